/*
 * Provides the one concrete GameCore as a lazily created singleton and picks its platform by
 * reflection from the game data. If no class is named, or the named class cannot be loaded or
 * constructed, it falls back to CorePlatform.
 */
package com.fenterex.lib.core;

import android.content.Context;

import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.platform.CorePlatform;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class LSCore extends GameCore {
    private static LSCore instance;

    private LSCore() {
    }

    /**
     * The lock is taken only while instance is still null, and the inner check stops two racing
     * threads from each creating one.
     */
    public static LSCore getInstance() {
        if (instance == null) {
            synchronized (LSCore.class) {
                if (instance == null) {
                    instance = new LSCore();
                }
            }
        }
        return instance;
    }

    @Override
    public ILSApi getPlatform(Context context, GameData gameData, LSListener lsListener) {
        ILSApi api = null;
        try {
            if (gameData.getPfc() == null) {
                api = new CorePlatform(context, gameData, lsListener);
            } else {
                // The named class needs a public constructor taking (Context, GameData,
                // LSListener). A missing class or constructor falls back to CorePlatform, but a
                // class that does not implement ILSApi throws a ClassCastException that is not
                // caught here.
                Class<?> aClass = Class.forName(gameData.getPfc());
                Constructor<?> constructor = aClass.getConstructor(Context.class, GameData.class, LSListener.class);
                api = (ILSApi) constructor.newInstance(context, gameData, lsListener);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            api = new CorePlatform(context, gameData, lsListener);
        }
        return api;
    }
}
