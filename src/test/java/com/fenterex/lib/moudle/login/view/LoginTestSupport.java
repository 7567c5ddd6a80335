/*
 * Static helpers shared by the login tests. setUp starts and resets the stub server, clears the
 * listener's calls, mounts external storage, loads the URL config, and points CoreData at the
 * application and TestGame.listener; tearDown undoes the listener and resets the server again.
 * register() and find() are meant for use inside tests after setUp.
 */
package com.fenterex.lib.moudle.login.view;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.view.View;

import com.fenterex.AccountStore;
import com.fenterex.LoginApi;
import com.fenterex.ResourceHelper;
import com.fenterex.TestGame;
import com.fenterex.UrlConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.stub.SdkServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The login tests' game side: the stand-in server, the game config's domain and the test game's listener. */
public final class LoginTestSupport {
    public static Application setUp() {
        SdkServer.start();
        SdkServer.reset();
        TestGame.calls.clear();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UrlConfig.loadConfig(app);
        CoreData.getInstance().setContext(app);
        CoreData.getInstance().setListener(TestGame.listener);
        return app;
    }

    /** Leaves no listener behind, so the next game's LSCore.addCallback installs its own. */
    public static void tearDown() {
        CoreData.getInstance().setListener(null);
        SdkServer.reset();
    }

    /** A new account, registered as the game's silent login does; it becomes the saved account. */
    public static String register(final Application app, String password) throws Exception {
        // Registration is asynchronous, so completion is detected by the saved token differing
        // from its value before the call; the login call it causes is then cleared so tests start
        // with an empty calls list.
        final String before = AccountStore.getToken(app);
        LoginApi.getInstance().register(app, password, null);
        TestGame.waitFor(() -> !AccountStore.getToken(app).equals(before));
        TestGame.calls.clear();
        return AccountStore.getAccount(app);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, String id) {
        // The id is looked up by resource name through ResourceHelper, and because of the
        // unchecked cast, a wrong view type fails where the caller uses the result.
        return (T) activity.findViewById(ResourceHelper.getId(activity, id));
    }

    public static <T extends View> T find(View root, String id) {
        return root.findViewById(ResourceHelper.getId(root.getContext(), id));
    }
}
