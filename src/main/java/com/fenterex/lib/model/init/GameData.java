/*
 * Loads a properties file from the app's assets and answers string and integer lookups on it. A
 * missing or unreadable file is only logged, so get still returns an object with no properties and
 * every lookup falls to its default.
 */
package com.fenterex.lib.model.init;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

// 游戏配置: assets/game.properties
public class GameData {
    private static final String FILE_NAME = "game.properties";
    private final Properties properties = new Properties();

    /**
     * Each call reopens and reparses the file; nothing is cached between calls.
     */
    public static GameData get(Context context) {
        GameData gameData = new GameData();
        try {
            InputStream in = context.getAssets().open(FILE_NAME);
            gameData.properties.load(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gameData;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String def) {
        return properties.getProperty(key, def);
    }

    /**
     * An absent key reads as "0", so the int getters return 0. Surrounding spaces are trimmed, so
     * " 1 " gives 1, but a non-numeric value such as "yes" throws NumberFormatException.
     */
    private int getInt(String key) {
        return Integer.parseInt(getProperty(key, "0").trim());
    }

    public int getDebug() {
        return getInt("debug");
    }

    public int getIsPortrait() {
        return getInt("isPortrait");
    }

    public int getIsSplashShow() {
        return getInt("isSplashShow");
    }

    public int getUsePlatformExit() {
        return getInt("usePlatformExit");
    }

    // 平台类名, 未配置时为 null
    public String getPfc() {
        return getProperty("pfc");
    }

    public String getRefer() {
        return getProperty("refer");
    }
}
