package com.fenterex;

import android.content.Context;
import android.util.Base64;

import app.sdk.GlobalFlags;

import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.SDKCommonParams;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.utils.ZipString;

// 配置加载
public class SdkConfigLoader {
    public Listener listener;
    public static GameData gameData;

    public static void loadConfig(Context context) {
        gameData = GameData.get(context);

        String key = ZipString.zipString2Json(StringConstants.propertyKey);
        String defaultPrefix = new String(Base64.decode(StringConstants.encodedDefault, Base64.DEFAULT));
        String domain = gameData.getProperty(key, defaultPrefix).trim();
        UrlConfig.setDomain(domain);
        UrlConfig.gameId = gameData.getProperty("game_id");

        GlobalFlags.debug = gameData.getDebug() == 1;

        GameCore.sdkCommonParams = new SDKCommonParams.ParamsBuilder()
                .setContext(context)
                .setRefer(GameCore.getRefer(context))
                .build();
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onPrepare();

        void onComplete();
    }

}
