/*
 * Requests runtime permissions through a headless fragment attached to the activity under a fixed
 * tag. request drops permissions that are already granted. It calls onGranted directly when none
 * are left, or when the app target or the device is below API 23. Otherwise it passes the rest and
 * the callback to the fragment's requestAll. request and its helper are static, so getInstance is
 * not needed to use them.
 */
package com.fenterex;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    private PermissionRequester() {

    }

    /**
     * The tag lookup reuses a fragment that is already attached; executePendingTransactions makes
     * a new add take effect before requestAll is called on it.
     */
    private static PermissionFragment getPermissionFragment(Activity activity) {
        PermissionFragment permissionFragment = (PermissionFragment) activity.getFragmentManager().findFragmentByTag("MENGYOU_PERMISSION");
        if (permissionFragment == null) {
            permissionFragment = PermissionFragment.newInstance();
            FragmentManager fragmentManager = activity.getFragmentManager();
            fragmentManager.beginTransaction().add(permissionFragment, "MENGYOU_PERMISSION").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return permissionFragment;
    }

    private static PermissionRequester instance;

    public static PermissionRequester getInstance() {
        if (instance == null) {
            synchronized (PermissionRequester.class) {
                if (instance == null) {
                    instance = new PermissionRequester();
                }
            }
        }
        return instance;
    }

    public static void request(@NonNull Activity activity, PermissionCallback permissionCallback, String... permissions) {
        // Both the app's target and the device must be at API 23 or above; if either is older,
        // every permission counts as granted.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
            List<String> request_list = new ArrayList<>();
            for (String permission : permissions) {
                // Checked against this process's own pid and uid; only denied entries are kept, so
                // an empty argument list reaches onGranted.
                if (activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                    request_list.add(permission);
                }
            }
            if (request_list.size() == 0) {
                permissionCallback.onGranted();
            } else {
                getPermissionFragment(activity).requestAll(request_list.toArray(new String[0]), permissionCallback);
            }
        } else {
            permissionCallback.onGranted();
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied(String[] permissions);
    }
}
