package com.fenterex.lib.moudle.login.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.fenterex.AccountStore2;
import com.fenterex.LoginApi;
import com.fenterex.ResourceHelper;
import com.fenterex.UrlConfig;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.LSListener;
import com.fenterex.stub.SdkServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The login tests' game side: the stand-in server, the game config's domain and a listener that records. */
public final class LoginTestSupport {
    /** The listener's login calls, as "code text". */
    public static final List<String> logins = new ArrayList<>();

    public static Application setUp() {
        SdkServer.start();
        SdkServer.reset();
        logins.clear();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UrlConfig.loadConfig(app);
        CoreData.getInstance().setContext(app);
        CoreData.getInstance().setListener(new LSListener() {
            @Override
            public void init(int code, String msg) {
            }

            @Override
            public void login(int code, String msg) {
                logins.add(code + " " + msg);
            }

            @Override
            public void paySuccess(int code, String msg) {
            }

            @Override
            public void payCancel() {
            }

            @Override
            public void exit() {
            }
        });
        return app;
    }

    /** Leaves no listener behind, so the next game's LSCore.addCallback installs its own. */
    public static void tearDown() {
        CoreData.getInstance().setListener(null);
        SdkServer.reset();
    }

    /** Runs the main looper, its clock included, until done holds (server answers arrive on it). */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A new account, registered as the game's silent login does; it becomes the saved account. */
    public static String register(final Application app, String password) throws Exception {
        final String before = AccountStore2.getToken(app);
        LoginApi.getInstance().login(app, password, null);
        waitUntil(() -> !AccountStore2.getToken(app).equals(before));
        logins.clear();
        return AccountStore2.getAccount(app);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, String id) {
        return (T) activity.findViewById(ResourceHelper.getId(activity, id));
    }

    public static <T extends View> T find(View root, String id) {
        return root.findViewById(ResourceHelper.getId(root.getContext(), id));
    }
}
