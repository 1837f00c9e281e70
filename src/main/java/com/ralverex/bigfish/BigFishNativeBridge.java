/*
 * Static entry points that native game code calls, marked CalledFromNative, plus Java helpers that
 * call back into native code. Work with UI or backend side effects is posted through the backend's
 * runOnUiThread. Calls into native code are posted to the GL thread with
 * Cocos2dxHelper.runOnGLThread. Methods that return a value answer directly on the caller's
 * thread. One backend, built when the class loads, serves every call, and log messages sent before
 * the Cocos2d-x activity exists are queued until flushPendingLogs replays them.
 */
package com.ralverex.bigfish;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.EditText;

import com.ralverex.FriendsApplication;
import com.ralverex.InputFilters;
import com.ralverex.crashmanager.CrashManagerHolder;
import com.ralverex.helpers.CalledFromNative;
import com.ralverex.graphics.ImageUtils;
import com.ralverex.logging.Logger;
import com.ralverex.permission.PermissionHelper;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.s;

public class BigFishNativeBridge {
    public static final String TAG = "BigFishNativeBridge";
    /**
     * Created once at class initialization by the factory and shared by all entry points and
     * getBackend.
     */
    private static final BigFishBackend backend = BigFishFactory.createBackend();

    @CalledFromNative
    public static void EmailSetProps(final boolean attachFiles) {
        runOnUiThread(() -> backend.setEmailProps(attachFiles));
    }

    /**
     * Returns a value, so it calls the backend on the native caller's thread instead of posting.
     */
    @CalledFromNative
    public static boolean IsCanSendEmail() {
        return backend.canSendEmail();
    }

    @CalledFromNative
    public static void OpenEmail(final String recipient, final String subject, final String text) {
        runOnUiThread(() -> backend.openEmail(recipient, subject, text));
    }

    @CalledFromNative
    public static boolean IsCanShowNewsletterButton() {
        // The native side asks whether it may show the button, which is the opposite of the
        // backend's hidden flag.
        return !backend.isNewsletterHidden();
    }

    @CalledFromNative
    public static void OnNewsletterPressed() {
        Logger.logDebug(TAG, "OnNewsletterPressed");
        runOnUiThread(() -> backend.showNewsletter());
    }

    @CalledFromNative
    public static int GetScriptPackingMode() {
        return FriendsApplication.getInstance().getScriptPackingMode();
    }

    @CalledFromNative
    public static boolean IsFullGame() {
        return FriendsApplication.getInstance().isFullGame();
    }

    @CalledFromNative
    public static boolean IsVersionAmazon() {
        return FriendsApplication.getInstance().isAmazonStore();
    }

    @CalledFromNative
    public static boolean IsInternetConnectionPresent() {
        return backend.isInternetConnectionPresent();
    }

    /**
     * Reports this process's total PSS in kilobytes, read from ActivityManager for the current
     * pid; any exception, such as a missing service, yields 0.
     */
    @CalledFromNative
    public static int GetMemoryUsageInKb() {
        int value = 0;
        try {
            int[] pids = new int[]{android.os.Process.myPid()};
            android.os.Debug.MemoryInfo result = ((ActivityManager) Cocos2dxActivity.N().getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(pids)[0];
            value = result.getTotalPss();
        } catch (Exception ignore) {
        }
        return value;
    }

    @CalledFromNative
    public static void OnPrivacyPolicyPressed() {
        Logger.logDebug(TAG, "OnPrivacyPolicyPressed");
        runOnUiThread(() -> backend.showPrivacyPolicy());
    }

    @CalledFromNative
    public static void OnTermsOfUsePressed() {
        Logger.logDebug(TAG, "OnTermsOfUsePressed");
        runOnUiThread(() -> backend.showTermsOfUse());
    }

    @CalledFromNative
    public static void OnMoreGamesPressed() {
        Logger.logDebug(TAG, "OnMoreGamesPressed");
        runOnUiThread(() -> backend.showMoreGames());
    }

    @CalledFromNative
    public static void OnGuidePressed() {
    }

    /**
     * Runs on the UI thread and reaches the platform of the last constructed BigFishManager.
     */
    @CalledFromNative
    public static void OnUnlockNowPressed() {
        Logger.logDebug(TAG, "OnUnlockNowPressed");
        runOnUiThread(() -> BigFishManager.getInstance().getPlatform().startPurchase());
    }

    @CalledFromNative
    public static void OnAlreadyPurchasedPressed() {
        Logger.logDebug(TAG, "OnAlreadyPurchasedPressed");
        // Passing true marks the restore as requested by the user.
        runOnUiThread(() -> BigFishManager.getInstance().getPlatform().restorePurchases(true));
    }

    @CalledFromNative
    public static void OnSupportPressed() {
        Logger.logDebug(TAG, "OnSupportPressed");
        runOnUiThread(() -> backend.showSupport());
    }

    @CalledFromNative
    public static boolean IsDebugDefined() {
        return FriendsApplication.getInstance().isDebug();
    }

    @CalledFromNative
    public static boolean IsCanShowMainMenuRateButton() {
        return backend.canShowMainMenuRateButton();
    }

    @CalledFromNative
    public static void OnMainMenuGiveFeedback() {
        Logger.logDebug(TAG, "OnMainMenuGiveFeedback");
        runOnUiThread(() -> backend.giveFeedback());
    }

    @CalledFromNative
    public static void OnRateNowPressed() {
        Logger.logDebug(TAG, "OnRateNowPressed");
        runOnUiThread(() -> backend.rateNow());
    }

    @CalledFromNative
    public static void OnRateTriggered() {
        Logger.logDebug(TAG, "OnRateTriggered");
        runOnUiThread(() -> backend.rateTriggered());
    }

    @CalledFromNative
    public static void OnMainMenuAppeared() {
        Logger.logDebug(TAG, "OnMainMenuAppeared");
    }

    @CalledFromNative
    public static void OnMainMenuDisappeared() {
        Logger.logDebug(TAG, "OnMainMenuDisappeared");
    }

    @CalledFromNative
    public static boolean IsEnabledCryptedSavefiles() {
        return FriendsApplication.getInstance().isCryptedSavefilesEnabled();
    }

    @CalledFromNative
    public static String GetGameVersion() {
        try {
            final Activity context = Cocos2dxActivity.N();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From Android P the long version code is cast down to int; older releases read the
            // int versionCode field.
            int code = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
            // The result is the version name followed by the code in parentheses; any failure,
            // such as a missing package, returns the fixed "1.0.0".
            return String.format("%s (%d)", packageInfo.versionName, code);
        } catch (Exception e) {
            return "1.0.0";
        }
    }

    public static void clearCallbacks() {
        Cocos2dxHelper.runOnGLThread(() -> {
        });
    }

    public static void setSoundCallback(final boolean enabled) {
        Cocos2dxHelper.runOnGLThread(() -> {
        });
    }

    /**
     * Replays queued messages in the order they were logged, each through logToConsole, then
     * empties the queue.
     */
    public static void flushPendingLogs() {
        // Sends queued messages with consoleOnly false, so they go to the full native log.
        if (pendingLogs.isEmpty()) {
            return;
        }

        for (final String log : pendingLogs) {
            logToConsole(log, false);
        }

        pendingLogs.clear();
    }

    // Messages logged before the Cocos2d-x activity exists, sent on the next flush
    private static final ArrayList<String> pendingLogs = new ArrayList<>();

    /**
     * With no Cocos2d-x activity the message is queued and the consoleOnly flag is dropped. With
     * one, the native call is posted to the GL thread, and consoleOnly picks which native logger
     * gets the text.
     */
    public static void logToConsole(final String message, boolean consoleOnly) {
        if (Cocos2dxHelper.getActivity() == null) {
            pendingLogs.add(message);
            return;
        }

        Cocos2dxHelper.runOnGLThread(() -> {
            if (consoleOnly) {
                nativeLogToConsoleOnly(message);
            } else {
                nativeLogToConsole(message);
            }
        });
    }

    /**
     * Passes the purchase outcome to native code on the GL thread, where the game's native side
     * runs.
     */
    public static void onPurchaseCompleted(final String eventName) {
        Cocos2dxHelper.runOnGLThread(() -> nativeOnPurchaseCompleted(eventName));
    }

    public static void onPurchaseFailed(final String eventName) {
        Cocos2dxHelper.runOnGLThread(() -> nativeOnPurchaseFailed(eventName));
    }

    /**
     * Runs on the UI thread because it shows views on the activity.
     */
    public static void showLongOperation(final boolean animated) {
        runOnUiThread(() -> {
            Cocos2dxActivity context = Cocos2dxActivity.N();
            context.Q().show(context, context.S(), animated);
        });
    }

    public static void hideLongOperation(final boolean animated) {
        runOnUiThread(() -> Cocos2dxActivity.N().Q().hide(animated));
    }

    /**
     * Both native long-operation entry points always animate.
     */
    @CalledFromNative
    public static void ShowLongOperationUI() {
        showLongOperation(true);
    }

    @CalledFromNative
    public static void HideLongOperationUI() {
        hideLongOperation(true);
    }

    /**
     * Implemented in the game's native library; the two private ones are reached only through
     * onPurchaseCompleted and onPurchaseFailed.
     */
    public static native boolean nativeIsPurchased();

    public static native void nativeLogToConsole(final String message);

    public static native void nativeLogToConsoleOnly(final String message);

    private static native void nativeOnPurchaseCompleted(final String eventName);

    private static native void nativeOnPurchaseFailed(final String eventName);

    public static BigFishBackend getBackend() {
        return backend;
    }

    @CalledFromNative
    public static void ReportCustomEvent(final String event, final String eventFooter) {
        runOnUiThread(() -> backend.reportCustomEvent(event, eventFooter, false));
    }

    /**
     * The id is turned into an event on the UI thread. For example, id 16 maps to
     * GAME_HINT_REQUEST and is dropped without a log line. Id 10 is logged and sent as
     * MAIN_MENU_SHOWN. An id with no constant, such as 17, gives null and only a warning.
     */
    @CalledFromNative
    public static void ReportEvent(final int eventId) {
        runOnUiThread(() -> {
            final BigFishEvent event = BigFishEvent.fromId(eventId);
            if (event == null) {
                Logger.logWarning(TAG, "ReportEvent doesn't exists with id = " + eventId);
            } else if (event != BigFishEvent.GAME_HINT_REQUEST) {
                Logger.logInfo(TAG, "ReportEvent: " + event.toString());
                backend.reportEvent(event);
            }
        });
    }

    @CalledFromNative
    public static void ReportEventWithID(final int eventId, final String id) {
        // Unlike ReportEvent, this forwards every known event, hint requests included, together
        // with the caller's id string.
        runOnUiThread(() -> {
            final BigFishEvent event = BigFishEvent.fromId(eventId);
            if (event == null) {
                Logger.logWarning(TAG, "ReportEvent doesn't exists with id = " + eventId);
            } else {
                Logger.logInfo(TAG, "ReportEventWithID: " + event.toString() + " " + id);
                backend.reportEventWithId(event, id);
            }
        });
    }

    @CalledFromNative
    public static void SaveJavaDummyException() {
        // Records a Java-side exception labelled "LUA CRASH" through the crash manager holder.
        CrashManagerHolder.reportJavaException("LUA CRASH");
    }

    @CalledFromNative
    public static String GetExternalFolderPath() {
        return backend.getExternalFolderPath();
    }

    @CalledFromNative
    public static String RequestExternalWritePermission() {
        return backend.requestExternalWritePermission();
    }

    @CalledFromNative
    public static void SaveWallpaperJpg(final byte[] bytes) {
        Logger.logDebug(TAG, "SaveWallpaperJpg");

        final Runnable saveWallPaper = () -> {
            Cocos2dxActivity activity = Cocos2dxActivity.N();

            boolean success = ImageUtils.saveWallpaper(bytes, activity);
            // The dialog's title and message come from one of two resource string pairs, picked by
            // the boolean that ImageUtils returns.
            if (success) {
                activity.showDialog(activity.getResources().getString(s.c),
                        activity.getResources().getString(s.e));
            } else {
                activity.showDialog(activity.getResources().getString(s.a),
                        activity.getResources().getString(s.f));
            }
        };

        // With write permission the save runs at once; otherwise it runs from the permission
        // request's callback, which does not look at the granted value.
        runOnUiThread(() -> {
            Cocos2dxActivity activity = Cocos2dxActivity.N();

            if (PermissionHelper.hasWriteStoragePermission(activity)) {
                saveWallPaper.run();
            } else {
                activity.R().requestWriteStorage(granted -> saveWallPaper.run());
            }
        });
    }

    @CalledFromNative
    public static void PreventDeviceFromSleeping(final boolean prevent) {
        runOnUiThread(() -> Cocos2dxActivity.N().setKeepScreenOn(prevent));
    }

    /**
     * Length and password mode become input filters on the Cocos2d-x edit text; if the view has
     * none, nothing changes.
     */
    @CalledFromNative
    public static void SetKeyboardProperties(int length, boolean password) {
        runOnUiThread(() -> {
            EditText editText = Cocos2dxActivity.N().getGLSurfaceView().getCocos2dxEditText();
            if (editText != null) {
                editText.setFilters(InputFilters.forKeyboard(length, password));
            }
        });
    }

    /**
     * Every posted UI action in this class passes through here, so the backend decides the thread.
     */
    private static void runOnUiThread(Runnable runnable) {
        backend.runOnUiThread(runnable);
    }

    @CalledFromNative
    public static String CopyUserFilesInternal(boolean cloudMode, boolean externalStorage, boolean clear) {
        return backend.copyUserFiles(cloudMode, externalStorage, clear);
    }
}
