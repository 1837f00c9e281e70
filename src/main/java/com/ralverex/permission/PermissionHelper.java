/*
 * Wraps runtime permission requests for one activity. requestPermission returns true at once when
 * the permission is already held, or on versions before M; otherwise it starts a system request
 * under a random code, keeps the callback under that code and returns false. The activity must
 * forward onRequestPermissionsResult to handleResult. That method finds the callback by code,
 * removes it, calls it and reports whether the first result was granted.
 */
package com.ralverex.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Random;

public final class PermissionHelper {
  private final Activity activity;

  /**
   * Keyed by request code; each entry is removed when its result arrives in handleResult.
   */
  private final HashMap<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();

  /**
   * Holds only the most recent requested permission, for results that arrive with an empty
   * permissions array.
   */
  private String pendingPermission;

  public PermissionHelper(Activity activity) {
    this.activity = activity;
  }

  private static boolean hasPermission(Context context, String permission) {
    int status = ContextCompat.checkSelfPermission(context, permission);
    return status == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasWriteStoragePermission(Context context) {
    return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  private boolean requestPermission(String permission, PermissionCallback callback) {
    boolean granted = false;
    // Before API 23, permissions are granted at install time and are treated as held.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
      granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    } else {
      granted = true;
    }
    if (granted) {
      return true;
    } else {
      // The code falls between 0 and 99, inside the range that requestPermissions accepts.
      int code = new Random().nextInt(100);
      pendingCallbacks.put(code, callback);
      pendingPermission = permission;
      ActivityCompat.requestPermissions(activity, new String[] {permission}, code);
      // false means the answer arrives later through handleResult.
      return false;
    }
  }

  public String getPendingPermission() {
    return pendingPermission;
  }

  public boolean handleResult(int requestCode, String permissions[], int[] grantResults) {
    // Codes this helper did not issue return false and leave the pending entries untouched.
    if (!pendingCallbacks.containsKey(requestCode)) {
      return false;
    }
    PermissionCallback callback = pendingCallbacks.get(requestCode);
    pendingCallbacks.remove(requestCode);

    // Each request asks for a single permission, so only the first result counts; an empty array,
    // as from a cancelled dialog, counts as denied.
    boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    // Callers may pass a null callback and rely on the return value alone.
    if (callback != null) {
      callback.onResult(granted);
    }
    return granted;
  }

  public void openAppSettings() {
    // Opens the app's system details screen in a new task, kept out of history and recents.
    Intent intent =
        new Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + activity.getPackageName()));
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    activity.startActivity(intent);
  }

  public boolean requestReadStorage(PermissionCallback callback) {
    return requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, callback);
  }

  public boolean requestWriteStorage(PermissionCallback callback) {
    return requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
  }

  public interface PermissionCallback {
    void onResult(boolean approved);
  }
}
