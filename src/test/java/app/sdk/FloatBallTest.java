/*
 * Drives the floating button and the welfare ball through Robolectric. The first test starts the
 * game and logs in, then finds the FloatButtonView among the window manager's views. It taps the
 * button's logo to open FloatMenuActivity, checks the menu's pages and entries, closes it, and
 * logs out. The second test checks that FloatWindowManager still shows a welfare ball after an
 * init, destroy, init sequence. Both tests get their activity and recorded calls from TestGame,
 * and tearDown ends that game so each test starts clean.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenterex.AccountStore;
import com.fenterex.ResourceHelper;
import com.fenterex.TestGame;
import com.fenterex.lib.core.LSCore;
import com.fenterex.lib.moudle.login.view.popview.FloatMenuActivity;
import com.fenterex.stub.SdkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** After login the float button shows; a tap opens the user centre, closing it brings the button back. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    @After
    public void tearDown() {
        // Runs after every test, so a game started by one test never carries into the next.
        TestGame.finish();
    }

    @Test
    public void afterLoginTheFloatButtonOpensTheUserCentre() throws Exception {
        // Grants the draw-over-apps setting before the game starts, so the button's window does
        // not depend on Robolectric's default.
        ShadowSettings.setCanDrawOverlays(true);
        // Sets the gift flag in the server's red block before start; the menu's gift entry must
        // then carry the drawable checked further down.
        SdkServer.initData().getJSONObject("red").put("gift", 1);
        Activity activity = TestGame.start();
        LSCore.getInstance().l(activity);
        // Polls until TestGame has recorded a call reading "login 0", so the button check below
        // only runs once the login has answered.
        TestGame.waitFor(() -> TestGame.called("login 0"));
        // As a login answer with more_switch "1" stores it
        AccountStore.setMoreSwitch(activity, false);

        // The float button is a window added through the window manager, not part of the
        // activity's layout, so it is looked for in the shadow's list of added views.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // A one-element array lets the lambda hand the found view out, because a lambda may only
        // capture effectively final locals.
        View[] button = new View[1];
        // Polls because the button is attached only after the login answer has been handled.
        TestGame.waitFor(() -> {
            for (View view : windows.getViews()) {
                if (view instanceof FloatButtonView) {
                    button[0] = view;
                }
            }
            return button[0] != null;
        });
        View logo = button[0].findViewById(ResourceHelper.getId(activity, "ls_float_img_small_logo"));
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag; the
        // button hides itself as the menu opens.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.GONE, button[0].getVisibility());

        // The menu is started through the application context, and Robolectric does not launch it,
        // so the intent is read from the application's shadow and built by hand below.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FloatMenuActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FloatMenuActivity> menu = Robolectric.buildActivity(FloatMenuActivity.class, intent).setup();
        WebView page = menu.get().findViewById(ResourceHelper.getId(activity, "ls_webview_common"));
        // The menu's webview first loads the user centre page at HOST plus /h5/my.
        TestGame.waitFor(() -> (TestGame.HOST + "/h5/my").equals(shadowOf(page).getLastLoadedUrl()));

        // The user centre's entries: gift has its red point and loads its page, more is switched off
        assertEquals(View.GONE, menu.get().findViewById(ResourceHelper.getId(activity, "ls_tv_menu_more")).getVisibility());
        TextView gift = menu.get().findViewById(ResourceHelper.getId(activity, "ls_tv_menu_gift"));
        // Index 2 of getCompoundDrawables is the right-hand drawable, which is where the gift
        // entry's red point sits.
        assertNotNull(gift.getCompoundDrawables()[2]);
        gift.performClick();
        TestGame.waitFor(() -> (TestGame.HOST + "/h5/gift").equals(shadowOf(page).getLastLoadedUrl()));

        menu.get().findViewById(ResourceHelper.getId(activity, "ls_img_webview_close")).performClick();
        // The close button only finishes the menu, so its pause, stop and destroy are driven by
        // hand before the button is checked to be VISIBLE again.
        assertTrue(menu.get().isFinishing());
        menu.pause().stop().destroy();
        assertEquals(View.VISIBLE, button[0].getVisibility());

        // Logout takes the button off the screen
        LSCore.getInstance().logout(activity);
        // Logout's removal of the window runs on the main looper, so idle runs the posted work
        // before the window list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(windows.getViews().contains(button[0]));
    }

    @Test
    public void welfareBallClosedBeforeItsAttachComesBackAtTheNextInit() {
        Activity activity = TestGame.start();
        // Destroy comes before the looper has run, so it lands before the ball's posted attach;
        // the second init must still leave a ball attached after idle.
        FloatWindowManager.getInstance().init(activity, false, null);
        FloatWindowManager.getInstance().destroy();
        FloatWindowManager.getInstance().init(activity, false, null);
        shadowOf(Looper.getMainLooper()).idle();

        boolean shown = false;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // The or-assignment keeps shown true once any attached view is a FloatingWelfareView.
            shown |= view instanceof FloatingWelfareView;
        }
        assertTrue(shown);
    }
}
