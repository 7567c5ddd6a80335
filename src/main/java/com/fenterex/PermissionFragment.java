/*
 * Runs a runtime permission request from a retained fragment that has no view, and turns the
 * system result into one onGranted or onDenied call. requestAll stores the callback under a random
 * request code and, on Android 6.0 and later, asks the system. onRequestPermissionsResult finds
 * the callback by that code, removes it, and gathers each permission that was not granted. Only
 * one request can be in flight, tracked by the pending flag.
 */
package com.fenterex;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public final class PermissionFragment extends Fragment {
    /**
     * True from requestAll until the matching result arrives; a second request during that time is
     * refused.
     */
    private boolean pending;
    /**
     * Kept so that an interrupted request, which returns empty arrays, can still report every
     * requested permission as denied.
     */
    private String[] requested;
    private SparseArray<PermissionRequester.PermissionCallback> callbacks = new SparseArray<>();
    private Random random = new Random();

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps callbacks and pending across configuration changes of the
        // host activity.
        setRetainInstance(true);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared before the lookup, so a result with an unknown code still allows further
        // requests.
        this.pending = false;

        PermissionRequester.PermissionCallback callback = this.callbacks.get(requestCode);
        this.callbacks.remove(requestCode);

        if (callback == null) {
            return;
        }

        ArrayList<String> ungrantedPermissions = new ArrayList<>();
        // An interrupted request comes back with empty arrays: nothing was granted
        if (grantResults.length == 0) {
            ungrantedPermissions.addAll(Arrays.asList(requested));
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissions.add(permissions[i]);
            }
        }

        if (ungrantedPermissions.size() == 0) {
            callback.onGranted();
        } else {
            callback.onDenied(ungrantedPermissions.toArray(new String[0]));
        }
    }

    /**
     * Picks a code in 0..65534 that is not yet in callbacks, stops after 10 tries and returns the
     * last candidate either way.
     */
    private int nextRequestCode() {
        int requestCode;
        int i = 0;
        do {
            requestCode = random.nextInt(0xFFFF);
            i++;
        } while (callbacks.indexOfKey(requestCode) >= 0 && i < 10);
        return requestCode;
    }

    public final void requestAll(String[] permissions, PermissionRequester.PermissionCallback callback) {
        if (pending) {
            // A refused request still fires the callback once, as a denial with an empty list.
            callback.onDenied(new String[0]);
            Log.w(getClass().getSimpleName(), "Can reqeust only one set of permissions at a time");
            return;
        }
        pending = true;
        int requestCode = nextRequestCode();
        callbacks.put(requestCode, callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requested = permissions;
            requestPermissions(permissions, requestCode);
        } else {
            // Before Android 6.0 permissions are granted at install time, so success is reported
            // at once.
            pending = false;
            callback.onGranted();
        }
    }
}
