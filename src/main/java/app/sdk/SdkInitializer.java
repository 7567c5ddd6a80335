/*
 * Reads the game's bundled configuration and seeds shared SDK state from it: the CoreData context
 * and activity, the URL domain, the debug and portrait flags, the referral channel and the common
 * request parameters. loadConfig must run before code that relies on that state. gameData is
 * static, so the configuration it loads is shared by every instance.
 */
package app.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.fenterex.AccountStore;
import com.fenterex.SdkConfigLoader;
import com.fenterex.ChannelReader;
import com.fenterex.UrlConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.core.GameCore;
import com.fenterex.lib.model.SDKCommonParams;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.utils.ZipString;

public class SdkInitializer {

    public Context context;
    public SdkConfigLoader.Listener listener;
    public static GameData gameData;

    private static void enableDebug() {
        GlobalFlags.debug = true;
    }

    private static void enablePortrait() {
        GlobalFlags.portrait = true;
    }

    public final void setListener(SdkConfigLoader.Listener listener) {
        this.listener = listener;
    }

    public final void loadConfig(Context context) {
        CoreData.getInstance().getUser();
        CoreData.getInstance().setContext(context);
        if (context instanceof Activity) {
            CoreData.getInstance().setActivity((Activity) context);
        }
        gameData = GameData.get(context);
        // The property key and the default domain are stored encoded and decoded here; the
        // resulting value is trimmed before use.
        UrlConfig.setDomain(
                gameData.getProperty(ZipString.zipString2Json(AppKeys.URL_PROPERTY_KEY),
                        new String(Base64.decode(AppKeys.DEFAULT_URL_BASE64, Base64.DEFAULT))).trim()
        );
        // These flags are only ever set to true here; a later load that reads 0 does not clear
        // them.
        if (gameData.getDebug() == 1) {
            enableDebug();
        }
        if (gameData.getIsPortrait() == 1) {
            enablePortrait();
        }
        String refer = ChannelReader.getRefer(context, gameData.getRefer());
        AccountStore.saveRefer(context, refer);
        GameCore.sdkCommonParams = new SDKCommonParams.ParamsBuilder()
                .setContext(context)
                .setRefer(refer)
                .build();
    }

    public interface InitListener {
        void onInitFailed();

        void onInitSuccess();
    }

}
