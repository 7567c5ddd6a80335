package app.sdk;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Fragment implementation for requesting App permissions
 */
public final class PermissionFragment extends Fragment {
  /** Keep track of pending requests */
  private SparseArray<PermissionHelper.PermissionCallback> callbacks = new SparseArray<>();
  private boolean requesting;
  private String[] requested;
  /** Request a random request code */
  private Random random = new Random();

  private int nextRequestCode() {
    int nextInt;
    int i = 0;
    do {
      nextInt = random.nextInt(65535);
      i++;
    } while (callbacks.indexOfKey(nextInt) >= 0 && i < 10);
    return nextInt;
  }

  public static PermissionFragment newInstance() {
    return new PermissionFragment();
  }

  public final void requestAll(String[] permissions, PermissionHelper.PermissionCallback callback) {
    if (!requesting) {
      requesting = true;
      int nextRequestCode = nextRequestCode();
      callbacks.put(nextRequestCode, callback);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        requesting = false;
        callback.onGranted();
      } else {
        requested = permissions;
        requestPermissions(permissions, nextRequestCode);
      }
    } else {
      callback.onDenied(new String[0]);
      Log.w(PermissionFragment.class.getSimpleName(), "Can reqeust only one set of permissions at a time");
    }
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setRetainInstance(true);
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    requesting = false;
    PermissionHelper.PermissionCallback permissionCallback = callbacks.get(requestCode);
    callbacks.remove(requestCode);
    if (permissionCallback != null) {
      ArrayList denied = new ArrayList();
      // An interrupted request comes back with empty arrays: nothing was granted
      if (grantResults.length == 0) {
        denied.addAll(Arrays.asList(requested));
      }
      for (int i = 0; i < grantResults.length; i++) {
        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
          denied.add(permissions[i]);
        }
      }
      if (denied.size() == 0) {
        permissionCallback.onGranted();
      } else {
        permissionCallback.onDenied((String[]) denied.toArray(new String[0]));
      }
    }
  }
}
