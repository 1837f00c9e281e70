/*
 * Base activity that makes sure storage access is in place before calling onPermissionsReady.
 * onResume runs checkPermissions whenever needsCheck is set. The check decides from the custom
 * storage path and the state of the expansion file whether write or read access is needed, then
 * either requests it through PermissionHelper or reports ready at once. A denial shows a toast;
 * after it, either the check runs again or the app settings open and needsCheck is set so the next
 * resume checks again.
 */
package com.ralverex.permission;

import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ralverex.BaseActivity;
import com.ralverex.FriendsApplication;
import com.ralverex.expansion.ExpansionFiles;
import com.ralverex.helpers.FileUtils;

import java.io.File;

import org.cocos2dx.lib.s;

public abstract class StoragePermissionActivity extends BaseActivity {
  private final PermissionHelper permissionHelper = new PermissionHelper(this);
  /**
   * True so the first onResume checks; set again after the user is sent to settings.
   */
  protected boolean needsCheck = true;
  private boolean storageGranted;

  protected StoragePermissionActivity() {}

  private void onToastFinished(Toast toast, boolean openSettings) {
    toast.cancel();
    if (openSettings) {
      permissionHelper.openAppSettings();
      // Coming back from settings resumes the activity, and onResume then checks again.
      needsCheck = true;
    } else {
      checkPermissions();
    }
  }

  private void onPermissionGranted() {
    storageGranted = true;
    onPermissionsReady();
  }

  private void showDeniedToast(boolean permanent) {
    Resources res = getResources();
    String message = res.getString(permanent ? s.b : s.d);
    // A permanent denial gets its own message and waits 3500 ms before acting, instead of 3000 ms.
    int duration = permanent ? 3500 : 3000;

    final Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
    toast.show();

    new Handler()
        .postDelayed(
            () -> {
              onToastFinished(toast, permanent);
            },
            duration);
  }

  protected boolean isPermissionGranted() {
    return storageGranted;
  }

  protected void checkPermissions() {
    // Before API 23 storage permissions are granted at install time, so the activity is ready at
    // once.
    boolean needsPermission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    if (!needsPermission) {
      onPermissionGranted();
      return;
    }

    boolean needsWrite;
    if (FriendsApplication.hasCustomStoragePath()) {
      needsWrite = true;
    } else {
      needsWrite = false;
    }

    boolean needsRead = true;
    if (FriendsApplication.getInstance().hasExpansionFile()) {
      // Example: an expected size of 500 MB with 300 MB on disk counts as incomplete, so write is
      // needed and read is not.
      long size = FriendsApplication.getInstance().getMainExpansionFileSize();
      File expansionFile = ExpansionFiles.getExpansionFile(this);
      Boolean exists = FileUtils.fileExists(expansionFile);
      Long currentSize = FileUtils.getFileSize(expansionFile);
      // A missing or incomplete expansion file has to be written, not read
      if (exists == null || !exists || currentSize == null || currentSize != size) {
        needsWrite = true;
        needsRead = false;
      }
      // A complete, non-empty expansion file needs no read request.
      if (needsRead && FileUtils.isFileNonEmpty(expansionFile)) needsRead = false;
      // Write permission is requested only when the target directory is not already writable.
      if (needsWrite) {
        File file = expansionFile.getParentFile();
        if (FriendsApplication.hasCustomStoragePath()) {
          file = new File(FriendsApplication.getCustomStoragePath());
        }
        boolean canWrite = FileUtils.isWritableDirectory(file);
        needsWrite = !canWrite;
      }
    } else {
      needsRead = false;
    }

    // Write takes precedence over read, and at most one permission is requested.
    boolean request = false;
    if (needsWrite) {
      request = permissionHelper.requestWriteStorage(null);
    } else if (needsRead) {
      request = permissionHelper.requestReadStorage(null);
    } else {
      request = true;
    }
    // false means a system dialog is open, and the outcome comes through
    // onRequestPermissionsResult.
    if (request) {
      onPermissionGranted();
    }
  }

  protected abstract void onPermissionsReady();

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // true only for this helper's own code with a granted result.
    if (permissionHelper.handleResult(requestCode, permissions, grantResults)) {
      onPermissionGranted();
      return;
    } else {
      String permission =
          ((permissions.length > 0)) ? permissions[0] : permissionHelper.getPendingPermission();
      boolean requestedAgain = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
      // The platform stops offering the rationale once further prompts are blocked, so false is
      // taken as permanent and leads to the settings screen.
      boolean permanent = !requestedAgain;
      showDeniedToast(permanent);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (needsCheck) {
      // Cleared before the check so later resumes, such as the one after the system dialog closes,
      // do not start another request.
      needsCheck = false;
      checkPermissions();
    }
  }
}
