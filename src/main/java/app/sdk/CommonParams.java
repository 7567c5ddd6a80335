/*
 * Builds the fields shared by SDK requests at construction time: device id, game id and refer from
 * CoreData and LoginFlags, the network type, and the current time in whole seconds (12345678 ms
 * becomes "12345").
 */
package app.sdk;

import android.content.Context;

import com.fenterex.LoginFlags;
import com.fenterex.lib.CoreData;

import java.util.Date;

public class CommonParams {
    public String dev;
    public String game_id;
    public String network;
    public String refer;
    public String time;

    public CommonParams() {
        Context context = CoreData.getInstance().getContext();
        this.dev = CoreData.getInstance().getDeviceId();
        this.network = TimeFormatter.getNetworkType(context);
        this.time = "" + new Date().getTime() / 1000;
        this.game_id = CoreData.getInstance().getGameId();
        this.refer = LoginFlags.getRefer(context);
    }
}
