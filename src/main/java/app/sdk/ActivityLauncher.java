/*
 * Starts the SDK's screens from any Context. The user centre and the login screen open as
 * activities, with the login page chosen by an intent extra, while web pages open in a WebDialog.
 */
package app.sdk;

import android.content.Context;
import android.content.Intent;

import com.fenterex.WebDialog;
import com.fenterex.lib.moudle.login.view.LoginRegisterActivity;
import com.fenterex.lib.moudle.login.view.popview.FloatMenuActivity;

/** Opens the SDK's own screens. */
public final class ActivityLauncher {

    /** The user centre, opened from the float button. */
    public static void openHome(Context context) {
        context.startActivity(new Intent(context, FloatMenuActivity.class));
    }

    /** The login activity on the given page. */
    public static void openLoginRegister(Context context, int viewState) {
        // LoginRegisterActivity reads the page to show from the viewStateKey extra.
        context.startActivity(new Intent(context, LoginRegisterActivity.class)
                .putExtra(LoginRegisterActivity.viewStateKey, viewState));
    }

    public static void openWebView(Context context, String title, String url) {
        new WebDialog(context).showPage(title, url);
    }
}
