/*
 * Requests Android runtime permissions through a PermissionFragment with no UI attached to the
 * activity. requestPermissions keeps only the permissions not yet granted. If none remain, or
 * runtime permissions don't apply, it calls onGranted at once; otherwise the fragment asks for
 * them and reports back through the callback.
 */
package app.sdk;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Created on the first getInstance call.
     */
    private static PermissionHelper instance = null;

    public interface PermissionCallback {
        void onGranted();

        void onDenied(String[] permissions);
    }

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    /**
     * A fragment already attached under the tag is reused, so repeated requests share it. A new
     * one is committed even after the state is saved, and executePendingTransactions attaches it
     * at once, before requestAll is called.
     */
    private static PermissionFragment getPermissionFragment(Activity activity) {
        PermissionFragment activityPermissionFragment = (PermissionFragment) activity
                .getFragmentManager().findFragmentByTag("MENGYOU_PERMISSION");
        if (activityPermissionFragment == null) {
            activityPermissionFragment = PermissionFragment.newInstance();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().add(activityPermissionFragment, "MENGYOU_PERMISSION").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return activityPermissionFragment;
    }

    public static void requestPermissions(Activity activity, final PermissionCallback callback,
                                          String... permissions) {

        // Runtime checks apply only when both the app's target SDK and the device are at API 23 or
        // higher; otherwise permissions were granted at install and onGranted is called.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<String>();
            for (String permission : permissions) {
                // Checks against this process's pid and uid; for [CAMERA, STORAGE] with CAMERA
                // already granted, only STORAGE is requested.
                if (activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                    permissionList.add(permission);
                }
            }

            // An empty list, including when no permissions were passed, calls onGranted right away
            // on the caller's thread.
            if (permissionList.size() == 0) {
                callback.onGranted();
            } else {
                getPermissionFragment(activity).requestAll(
                        permissionList.toArray(new String[0]), callback);
            }
        } else {
            callback.onGranted();
        }
    }
}
