/*
 * Checks whether the main expansion file, at the configured version code and size, is on device
 * storage. If it is not, the code starts the downloader service and creates a client stub for its
 * progress callbacks. isExpansionFileDelivered also reports a single delivered or not-delivered
 * event through the native bridge backend, guarded by a shared-preferences flag.
 * startDownloadIfNeeded must run first and return true before the stub exists. Until then
 * connectDownloader and disconnectDownloader do nothing, and bindMessenger relies on that stub to
 * hand its messenger to the service proxy.
 */
package com.ralverex.expansion;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Messenger;

import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.logging.Logger;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

public class ExpansionFiles {
    private final Logger logger = Logger.getLogger(ExpansionFiles.class);

    private final Activity activity;
    private final IDownloaderClient downloaderClient;

    /**
     * Created only when startDownload learns that a download is needed; it stays null otherwise.
     */
    private IStub downloaderStub;
    /**
     * Proxy to the download service, set by bindMessenger from the messenger the service supplies.
     */
    private IDownloaderService messengerStub;

    public ExpansionFiles(Activity activity, IDownloaderClient downloaderClient) {
        this.activity = activity;
        this.downloaderClient = downloaderClient;
    }

    /**
     * The first call sets the flag whatever its result, so the event is reported only once per app
     * data set. A later change from not delivered to delivered is therefore never reported.
     */
    private void logExpansionDelivered(boolean isDelivered) {
        SharedPreferences prefs = activity.getSharedPreferences("ExpansionFileController", Context.MODE_PRIVATE);

        if (prefs.getBoolean("KeyExpansionFileDeliveredAlreadyLogged", false) == false) {
            String event = isDelivered ? "EVENT_OBB_FILE_DELIVERED" : "EVENT_OBB_FILE_DELIVERED_NOT";

            BigFishNativeBridge.getBackend().reportCustomEvent(event, "", false);

            // commit writes synchronously, so the flag is stored before the method returns.
            prefs.edit()
                    .putBoolean("KeyExpansionFileDeliveredAlreadyLogged", true)
                    .commit();
        }
    }

    /**
     * Gives names to the three library states for logging; any other value is printed as its
     * number.
     */
    private static String describeDownloadState(int state) {
        switch (state) {
            case DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED:
                return "NO_DOWNLOAD_REQUIRED";
            case DownloaderClientMarshaller.LVL_CHECK_REQUIRED:
                return "LVL_CHECK_REQUIRED";
            case DownloaderClientMarshaller.DOWNLOAD_REQUIRED:
                return "DOWNLOAD_REQUIRED";
            default:
                return Integer.toString(state);
        }
    }

    /**
     * Resolves the main expansion file (the true argument) for the application's main expansion
     * version code. getExpansionFilePath returns the same path as a string.
     */
    public static File getExpansionFile(Context context) {
        String fileName = Helpers.getExpansionAPKFileName(context, true, FriendsApplication.getInstance().getMainExpansionVersionCode());
        return new File(Helpers.generateSaveFileName(context, fileName));
    }

    public static String getExpansionFilePath(Context context) {
        String fileName = Helpers.getExpansionAPKFileName(context, true, FriendsApplication.getInstance().getMainExpansionVersionCode());
        return Helpers.generateSaveFileName(context, fileName);
    }

    private boolean startDownload() {
        Intent intent = activity.getIntent();
        // The relaunch intent recreates this activity with the launching intent's action and
        // categories. NEW_TASK plus CLEAR_TOP clear any activities above an existing instance of
        // it instead of stacking a copy.
        Intent intentFiltered = new Intent(activity, activity.getClass());
        intentFiltered.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentFiltered.setAction(intent.getAction());
        if (intent.getCategories() != null) {
            for (String category : intent.getCategories()) {
                intentFiltered.addCategory(category);
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates it on each
        // call.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intentFiltered, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity, pendingIntent, ExpansionDownloaderService.class);
            logger.info("StartDownload. startResult = " + describeDownloadState(startResult));

            // Returns true only when the library reports a license check or a download is
            // required. It returns false when no download is needed and when the package lookup
            // fails.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                downloaderStub = DownloaderClientMarshaller.CreateStub(downloaderClient,
                        ExpansionDownloaderService.class);
                return true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            // A package lookup failure is logged and treated as no download started.
            logger.error("", e);
        }
        return false;
    }

    public boolean isExpansionFileDelivered() {
        String fileName = Helpers.getExpansionAPKFileName(activity, true, FriendsApplication.getInstance().getMainExpansionVersionCode());
        // Checks existence against the exact main expansion file size configured in the
        // application.
        boolean isDelivered = Helpers.doesFileExist(activity, fileName, FriendsApplication.getInstance().getMainExpansionFileSize(), false);
        logger.info("IsExpansionFileDelivered = " + Boolean.toString(isDelivered));

        logExpansionDelivered(isDelivered);
        return isDelivered;

    }

    /**
     * Returns true only when the file is missing and the service was started. The check and its
     * guarded event run on every call.
     */
    public boolean startDownloadIfNeeded() {
        if (!isExpansionFileDelivered()) {
            return startDownload();
        }
        return false;
    }

    public void connectDownloader() {
        if (downloaderStub != null) {
            downloaderStub.connect(activity);
        }
    }

    /**
     * Must follow a startDownloadIfNeeded that returned true, because it reads downloaderStub's
     * messenger to register this client with the service.
     */
    public void bindMessenger(Messenger msgr) {
        messengerStub = DownloaderServiceMarshaller.CreateProxy(msgr);
        messengerStub.onClientUpdated(downloaderStub.getMessenger());
    }

    public void disconnectDownloader() {
        if (downloaderStub != null) {
            downloaderStub.disconnect(activity);
        }
    }
}
