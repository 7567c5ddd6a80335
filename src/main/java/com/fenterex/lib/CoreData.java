/*
 * Holds the SDK's process-wide state in one eagerly created singleton: the current user, context,
 * activity, listener, game data and order. Fields are plain mutable references; setters replace
 * them and getters return whatever was last set, or null before any set. getDeviceId,
 * getNetworkType and setLogin read the stored context, so setContext or refreshSDKActivity has to
 * run first. Login status combines the in-memory user with a flag persisted through AccountStore.
 */
package com.fenterex.lib;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.sdk.JsonUtil;
import app.sdk.TimeFormatter;
import app.sdk.UserInfo;

import com.fenterex.AccountStore;
import com.fenterex.NetworkUtil;
import com.fenterex.UrlConfig;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.model.order.LSOrder;

import java.util.HashMap;

public class CoreData {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static CoreData ourInstance = new CoreData();

    private UserInfo user;
    private Context context;
    private Activity activity;

    private LSListener listener;
    private GameData gameData;

    private LSOrder order;

    public static CoreData getInstance() {
        return ourInstance;
    }

    private CoreData() {

    }

    public @Nullable
    Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceId() {
        return TimeFormatter.getDeviceId(context);
    }

    public String getGameId() {
        return UrlConfig.gameId;
    }

    public @Nullable GameData getGameData() {
        return gameData;
    }

    /**
     * Unlike the no-argument getter, this ignores the gameData field and asks GameData.get with
     * the given context; ActionLogImp reads its properties this way.
     */
    public @NonNull GameData getGameData(@NonNull Context context) {
        return GameData.get(context);
    }

    public LSListener getListener() {
        return listener;
    }

    /**
     * Maps NetworkUtil codes 1 to 4 to labels, e.g. code 3 gives "3G" and any other code gives
     * "UNKNOWN"; with no stored context it returns a fixed failure message instead.
     */
    public String getNetworkType() {
        if (context == null) {
            return "获取失败";
        }
        int netWorkType = NetworkUtil.getNetworkType(context);
        switch (netWorkType) {
            case 1:
                return "WIFI";
            case 2:
                return "2G";
            case 3:
                return "3G";
            case 4:
                return "4G";
            default:
                return "UNKNOWN";
        }
    }

    public LSOrder getOrder() {
        return order;
    }

    public @Nullable UserInfo getUser() {
        return user;
    }

    /**
     * Both must hold: a user set through setUser and the persisted flag; clearing either one makes
     * this false.
     */
    public boolean isLogin(Context context){
        return user != null && AccountStore.isLoggedIn(context);
    }

    public String mapToJsonData(HashMap<String ,String> param) {
        return JsonUtil.toJson(param);
    }


    /**
     * Sets activity and context to the same object, whereas setActivity leaves context unchanged.
     */
    public void refreshSDKActivity(Activity context) {
        activity = context;
        this.context = context;
    }

    public void setActivity(Activity context) {
        activity = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setGameData(GameData gameData) {
        this.gameData = gameData;
    }

    public void setListener(LSListener listener) {
        this.listener = listener;
    }

    /**
     * Writes only the persisted flag, using the stored context; the user field is left as it is.
     */
    public void setLogin(boolean login){
        AccountStore.setLoggedIn(context,login);
    }

    public void setOrder(LSOrder order) {
        this.order = order;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
