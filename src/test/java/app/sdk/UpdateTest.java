/*
 * Follows the update block of the init answer from the dialog to the install.
 * SdkServer.offerUpdate serves APK, TestGame.start runs init until an UpdateDialog shows, and a
 * click on its button downloads game.apk into LSUpdateProvider's download directory. After the
 * download is checked, an ACTION_VIEW install intent is started. The tests cover a clean download
 * on wifi, a resumed partial file that fails the MD5 check and then downloads fully on restart,
 * and mobile data, where a warning dialog must come before any request.
 */
package app.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.fenterex.DensityUtil;
import com.fenterex.ResourceHelper;
import com.fenterex.TestGame;
import com.fenterex.lib.utils.fileprovider.LSUpdateProvider;
import com.fenterex.stub.SdkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The init answer's update block: dialog, download from the server, MD5 check, install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * 200 KiB of bytes from a Random seeded with 1, so every run serves identical content.
     */
    private static final byte[] APK = new byte[200 * 1024];

    static {
        new Random(1).nextBytes(APK);
    }

    @After
    public void tearDown() {
        TestGame.finish();
    }

    /**
     * Makes a connected network of the given type and subtype the active one; the update dialog
     * reads it when deciding whether to warn before downloading.
     */
    private static void network(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private static UpdateDialog offeredUpdate() {
        SdkServer.offerUpdate(APK, "0");
        TestGame.start();
        // The dialog appears only after the init answer comes back, so the test polls for it.
        TestGame.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private static TextView view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceHelper.getId(dialog.getContext(), id));
    }

    private static String text(String name) {
        return ResourceHelper.getString(RuntimeEnvironment.getApplication(), name);
    }

    private static File apkFile() {
        return new File(LSUpdateProvider.getDownloadDir(RuntimeEnvironment.getApplication()), "game.apk");
    }

    private static Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the assignment inside the
        // lambda keeps it for the caller; the test polls because the download and install run
        // asynchronously.
        TestGame.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void updateDownloadsChecksAndInstalls() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);
        UpdateDialog dialog = offeredUpdate();
        // The window is as wide as its layout asks (300dp)
        shadowOf(Looper.getMainLooper()).idle();
        // At least 300dp, not exactly, so a wider window still passes.
        assertTrue(dialog.getWindow().getDecorView().getWidth() >= DensityUtil.dp2px(dialog.getContext(), 300));
        TextView action = view(dialog, "ls_btn_dialog_update");
        assertEquals(text("ls_start_download"), action.getText().toString());
        action.performClick();

        // The install intent is only started after the download has finished and passed its check.
        Intent install = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must equal the served bytes exactly.
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));
        // The installer finds the file through the update provider
        Robolectric.setupContentProvider(LSUpdateProvider.class, install.getData().getAuthority());
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The provider's row gives the file name in column 0 and its byte length in column 1.
            assertEquals("game.apk", cursor.getString(0));
            assertEquals(APK.length, cursor.getLong(1));
        }
        // After the install, the same button reads ls_install_now instead of ls_start_download.
        assertEquals(text("ls_install_now"), action.getText().toString());
    }

    @Test
    public void aPartialFileIsResumed_aResultFailingTheMd5CheckIsDeletedAndRestartDownloadsAgain() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);
        // A stopped download left 1000 bytes behind, not the new version's
        Files.write(apkFile().toPath(), new byte[1000]);
        UpdateDialog dialog = offeredUpdate();
        TextView action = view(dialog, "ls_btn_dialog_update");
        action.performClick();

        // After the failed check the button switches to ls_restart_download, and that is when the
        // test moves on.
        TestGame.waitFor(() -> text("ls_restart_download").equals(action.getText().toString()));
        // The file that failed the check is deleted, and no install is started.
        assertFalse(apkFile().exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("下载的文件异常，请尝试重启App后重新下载", ShadowToast.getTextOfLatestToast());

        // The bad file is gone, so the second click downloads the whole APK, which passes the
        // check and reaches the install.
        action.performClick();
        assertEquals(Intent.ACTION_VIEW, waitForStartedActivity().getAction());
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void onMobileDataTheWarningComesFirst() {
        // A connected LTE mobile network, which makes the dialog warn before downloading.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        UpdateDialog dialog = offeredUpdate();
        view(dialog, "ls_btn_dialog_update").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof UpdateTipsDialog);
        // No request for the APK may have been sent while the warning is still open.
        assertNull(SdkServer.lastRequest("/update/game.apk"));
        // Continue closes the warning, and the download then runs through to the install intent.
        view(tips, "ls_tips_continue").performClick();
        assertFalse(tips.isShowing());
        assertEquals(Intent.ACTION_VIEW, waitForStartedActivity().getAction());
    }
}
