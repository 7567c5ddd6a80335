/*
 * Robolectric tests for LSCore's start-up and game-facing calls, run against the SdkServer stub
 * and TestGame's recording listener. On a first start, init shows a ProtocolDialog: agreeing leads
 * to the runtime permission request, the /sdk/init request and a CorePlatform in GameCore.sdkapi,
 * while disagreeing or pressing back sends /sdk/exit and tells the game "exit". Other tests choose
 * the platform class from the game config's pfc, log in and out, and check that lifecycle calls
 * are forwarded to whatever ILSApi sits in GameCore.sdkapi.
 */
package com.fenterex.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.sdk.PrefsHelper;

import com.fenterex.LoginFlags;
import com.fenterex.ProtocolDialog;
import com.fenterex.ResourceHelper;
import com.fenterex.SdkConfigLoader;
import com.fenterex.TestGame;
import com.fenterex.lib.CoreData;
import com.fenterex.lib.ILSApi;
import com.fenterex.lib.LSListener;
import com.fenterex.lib.model.init.GameData;
import com.fenterex.lib.platform.CorePlatform;
import com.fenterex.stub.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start through LSCore: privacy terms, permissions, the init request, the platform; then what the game calls. */
@RunWith(RobolectricTestRunner.class)
public class LSCoreTest {
    private Activity activity;

    @Before
    public void setUp() {
        SdkServer.start();
        // The calls list is cleared because assertions look for exact strings in it, and
        // privacyAgreed is reset so each init is treated as a first start and shows the terms.
        TestGame.calls.clear();
        LoginFlags.privacyAgreed = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestGame.finish();
    }

    private Dialog firstStart() {
        // addCallback must come before init so the listener hears the init and exit results; the
        // terms dialog must be the latest dialog right after init, with no wait.
        LSCore.getInstance().addCallback(TestGame.listener);
        LSCore.getInstance().init(activity);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof ProtocolDialog);
        return terms;
    }

    @Test
    public void agreeingRunsIdPermissionsAndInitUpToThePlatform() throws Exception {
        Dialog terms = firstStart();
        // The agree button is found through ResourceHelper by its resource name, and clicking it
        // sets the flag at once.
        terms.findViewById(ResourceHelper.getId(activity, "ls_tv_agree")).performClick();
        assertTrue(LoginFlags.privacyAgreed);

        // The system's permission dialog: the player allows all
        TestGame.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Robolectric turns requestPermissions into an activity started for result. The answer
        // repeats the asked names with a results array of zeros, and since PERMISSION_GRANTED is
        // 0, every permission counts as granted.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] granted = new int[asked.length];
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
        // The permissions are also granted on the shadow application, so later permission checks
        // made by the code see them as granted.
        shadowOf(activity.getApplication()).grantPermissions(asked);

        // Init completes only after the permissions are answered; the listener then receives code
        // 0 with the success message, and the server must have seen /sdk/init.
        TestGame.waitFor(() -> TestGame.calls.contains("init 0 初始化成功"));
        assertTrue(SdkServer.lastRequest("/sdk/init") != null);
        assertTrue(GameCore.sdkapi instanceof CorePlatform);

        // A later start remembers the agreement
        TestGame.finish();
        TestGame.calls.clear();
        LSCore.getInstance().addCallback(TestGame.listener);
        LSCore.getInstance().init(activity);
        // No new dialog appears: the latest dialog is still the terms from the first start, and
        // init reaches success without any click.
        assertTrue(ShadowDialog.getLatestDialog() == terms);
        TestGame.waitFor(() -> TestGame.calls.contains("init 0 初始化成功"));
    }

    /** A game's own platform, for the game config's pfc to name. */
    public static class ChannelPlatform extends CorePlatform {
        public ChannelPlatform(Context context, GameData gameData, LSListener listener) {
            // Everything is passed to CorePlatform, so this class differs from CorePlatform only
            // in type, which is what the test checks.
            super(context, gameData, listener);
        }
    }

    private static GameData naming(final String pfc) {
        // An anonymous GameData whose only override is getPfc, which returns the given name.
        return new GameData() {
            @Override
            public String getPfc() {
                return pfc;
            }
        };
    }

    /** Starts the game with the init answer's hide.login; the game config, once loaded, names ChannelPlatform. */
    private static void startHidingLogin(int hide) throws Exception {
        // The test below asserts that hide.login 0 keeps CorePlatform and 1 uses the
        // ChannelPlatform named by the pfc.
        SdkServer.initData().getJSONObject("hide").put("login", hide);
        // gameData is cleared so the hook below replaces it only after this start's config load
        // has set it again.
        SdkConfigLoader.gameData = null;
        // The init request goes out after the config is loaded; its answer starts the platform
        ShadowPausedAsyncTask.overrideExecutor(request -> {
            // Every AsyncTask passes through this hook: once the loader holds game data, that data
            // is replaced by one naming ChannelPlatform. Each task then still runs on the normal
            // thread pool, so none is held back.
            if (SdkConfigLoader.gameData != null) {
                SdkConfigLoader.gameData = naming(ChannelPlatform.class.getName());
            }
            AsyncTask.THREAD_POOL_EXECUTOR.execute(request);
        });
        TestGame.start();
    }

    @Test
    public void withLoginHiddenThePlatformIsTheOneTheGameConfigNames() throws Exception {
        startHidingLogin(0);
        // The exact class is compared, so a subclass such as ChannelPlatform would fail here.
        assertEquals(CorePlatform.class, GameCore.sdkapi.getClass());
        TestGame.finish();

        startHidingLogin(1);
        assertTrue(GameCore.sdkapi instanceof ChannelPlatform);
        // A name that isn't a class falls back to the SDK's own platform
        ILSApi fallback = LSCore.getInstance().getPlatform(activity, naming("com.example.NoSuchPlatform"), TestGame.listener);
        assertEquals(CorePlatform.class, fallback.getClass());
    }

    @Test
    public void disagreeingReportsTheExitAndTellsTheGame() {
        firstStart().findViewById(ResourceHelper.getId(activity, "ls_tv_disagree")).performClick();
        TestGame.waitFor(() -> TestGame.called("exit"));
        assertTrue(SdkServer.lastRequest("/sdk/exit") != null);
        // Disagreeing leaves sdkapi null and never writes privacy_agreed, so the next start shows
        // the terms again.
        assertNull(GameCore.sdkapi);
        assertFalse(PrefsHelper.getBoolean(activity, "privacy_agreed", false));
    }

    @Test
    public void backOnTheTermsCountsAsDisagreeing() {
        // Back on the terms dialog takes the same exit path, including the /sdk/exit request.
        firstStart().onBackPressed();
        TestGame.waitFor(() -> TestGame.called("exit"));
        assertTrue(SdkServer.lastRequest("/sdk/exit") != null);
    }

    @Test
    public void afterLoginTheGameReadsTheUserAndLogsOut() throws Exception {
        Activity game = TestGame.start();
        // l starts the login; the listener's "login 0" call carries the same token that
        // GameCore.getToken returns afterwards.
        LSCore.getInstance().l(game);
        TestGame.waitFor(() -> TestGame.called("login 0"));
        String token = GameCore.getToken(game);
        assertTrue(TestGame.calls.contains("login 0 " + token));
        assertFalse(GameCore.getUserId(game).isEmpty());
        assertFalse(GameCore.getUserName(game).isEmpty());
        assertTrue(LSCore.getInstance().isLogin(game));

        // ael sends the JSON's event value as a /sdk/recharge request parameter.
        LSCore.getInstance().ael(new JSONObject().put("event", "level_up"));
        TestGame.waitFor(() -> SdkServer.lastRequest("/sdk/recharge") != null);
        assertEquals("level_up", SdkServer.lastRequest("/sdk/recharge").params.get("event"));

        // logout clears the login state and the stored token at once, with no wait.
        LSCore.getInstance().logout(game);
        assertFalse(LSCore.getInstance().isLogin(game));
        assertNull(GameCore.getToken(game));
    }

    @Test
    public void lifecycleCallsReachThePlatform() {
        // The activity is set, and sdkapi is replaced by a proxy that records method names and
        // returns null, so the forwarding can be checked without a real platform.
        CoreData.getInstance().refreshSDKActivity(activity);
        final List<String> reached = new ArrayList<>();
        GameCore.sdkapi = (ILSApi) Proxy.newProxyInstance(ILSApi.class.getClassLoader(), new Class<?>[]{ILSApi.class},
                (proxy, method, args) -> {
                    reached.add(method.getName());
                    return null;
                });
        LSCore core = LSCore.getInstance();
        core.onStart();
        core.onResume();
        core.onPause();
        core.onStop();
        core.onRestart();
        core.onNewIntent(new Intent());
        core.onActivityResult(1, Activity.RESULT_OK, null);
        core.onRequestPermissionsResult(1, new String[0], new int[0]);
        core.onDestroy();
        // Each LSCore call must forward exactly once to the platform method of the same name, in
        // the order the calls were made.
        assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onNewIntent",
                "onActivityResult", "onRequestPermissionsResult", "onDestroy"), reached);
    }
}
