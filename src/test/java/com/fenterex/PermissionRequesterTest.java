/*
 * Robolectric tests of PermissionRequester and app.sdk.PermissionHelper that record each callback
 * as a string in answers. A request for permissions that are already granted is reported at once.
 * Otherwise the request starts an activity for a result, and the answer helper feeds back a result
 * intent shaped as the framework's. The outcome therefore arrives through the activity's result
 * path. The tests check the order and content of the recorded answers across repeated and
 * interrupted requests.
 */
package com.fenterex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * list.
     */
    private final List<String> answers = new ArrayList<>();
    private final PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
        @Override
        public void onGranted() {
            answers.add("granted");
        }

        @Override
        public void onDenied(String[] permissions) {
            // Denied permissions are joined with commas, so a single denial reads as "denied "
            // followed by that one permission name.
            answers.add("denied " + String.join(",", permissions));
        }
    };

    @Test
    public void grantedPermissionsAreReportedAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The permission is granted up front, so onGranted must be recorded during request itself,
        // with no result to answer.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        PermissionRequester.getInstance().request(activity, callback, Manifest.permission.CAMERA);

        assertEquals("granted", answers.get(0));
    }

    @Test
    public void askedPermissionsReportTheDeniedOnesThenAllGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};

        PermissionRequester.getInstance().request(activity, callback, asked);
        // The first round grants CAMERA and denies READ_CONTACTS, so only READ_CONTACTS is
        // reported. The second round grants both and records one "granted".
        answer(activity, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        PermissionRequester.getInstance().request(activity, callback, asked);
        answer(activity, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);

        assertArrayEquals(new Object[]{"denied " + Manifest.permission.READ_CONTACTS, "granted"}, answers.toArray());
    }

    @Test
    public void anInterruptedRequestGrantsNothing() {
        String[] asked = {Manifest.permission.CAMERA};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionRequester.getInstance().request(activity, callback, asked);
        // Empty names and no result codes, as from an interrupted request. The requester and
        // PermissionHelper must each report the asked permission as denied.
        answer(activity, new String[0]);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.sdk.PermissionHelper.requestPermissions(activity, new app.sdk.PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied(String[] permissions) {
                callback.onDenied(permissions);
            }
        }, asked);
        answer(activity, new String[0]);

        assertArrayEquals(new Object[]{"denied " + asked[0], "denied " + asked[0]}, answers.toArray());
    }

    /** The user's answer to the system's permission dialog, as the framework hands it back. */
    private static void answer(Activity activity, String[] permissions, int... results) {
        // Takes the next activity started for a result, which is the permission request that the
        // code under test has just made.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the data to the activity as the result for that intent. It carries RESULT_OK
        // and the names and result codes under the framework's permission extras.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }
}
