/*
 * Maps the app's request codes to one Android runtime permission each. It returns at once when no
 * prompt is needed and otherwise hands the permission to the caller's ActivityResultLauncher.
 */
package core.schoox.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/** Runtime permission checks for the app's two needs: 1 = writing downloads, 3 = location. */
public final class PermissionUtils {
  private static final int STORAGE = 1;
  private static final int LOCATION = 3;

  private PermissionUtils() {
  }

  /**
   * True when the permission for request is granted (or not needed); otherwise asks for it with
   * launcher and returns false, and the launcher's callback gets the answer.
   */
  public static boolean requestIfNeeded(Context context, ActivityResultLauncher<String> launcher, int request) {
    String permission;
    if (request == STORAGE) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // DownloadManager writes to the public Downloads folder without a permission since Android 10.
        return true;
      }
      permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    } else if (request == LOCATION) {
      permission = Manifest.permission.ACCESS_FINE_LOCATION;
    } else {
      // Unknown request codes, such as 2, need nothing and return true.
      return true;
    }
    if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
      return true;
    }
    // The prompt is asynchronous, so the caller must wait for the launcher's result rather than
    // act on this false.
    launcher.launch(permission);
    return false;
  }

  /** requestIfNeeded for a fragment's screen. */
  public static boolean requestIfNeeded(Fragment fragment, ActivityResultLauncher<String> launcher, int request) {
    // requireContext throws when the fragment isn't attached, so call this only while it is.
    return requestIfNeeded(fragment.requireContext(), launcher, request);
  }
}
