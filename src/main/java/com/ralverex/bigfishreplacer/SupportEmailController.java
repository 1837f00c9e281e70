/*
 * Backs the game's support email, analytics forwarding, store links, storage queries and alert
 * dialogs. openEmail is the main path. When setEmailProps has armed attachFiles, the flag is
 * consumed, storage permission may be requested with a retry through retryAfterPermission, and
 * collectAttachments copies logs and save files into the external cache via attachFile.
 * launchEmailChooser then builds one email intent per mail app with buildEmailIntent, and a
 * generic chooser is used when no mail app matches. When nothing can be attached, the log text is
 * inlined into the body instead. Every event-reporting method goes through logAnalyticsEvent to
 * the shared manager from BigFishServices.
 */
package com.ralverex.bigfishreplacer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.ralverex.AnalyticsManager;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishBackend;
import com.ralverex.bigfish.BigFishEvent;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.bigfish.BigFishManager;
import com.ralverex.crashmanager.CrashManagerBase;
import com.ralverex.helpers.FileUtils;
import com.ralverex.helpers.ListQuery;
import com.ralverex.helpers.TextFileReader;
import com.ralverex.logging.Logger;
import com.ralverex.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.s;

public class SupportEmailController implements BigFishBackend {
    private final Logger logger = Logger.getLogger(SupportEmailController.class);
    /**
     * Makes the StrictMode change in attachFile run at most once per controller.
     */
    private boolean strictModeDisabled = false;

    /**
     * A one-shot flag that openEmail clears before use. The next email goes out plain unless
     * setEmailProps or a granted permission sets it again.
     */
    private boolean attachFiles;

    /**
     * Returns true only when some app handles both the message/rfc822 intent and a mailto: SENDTO.
     * Example: two apps handle rfc822 but only one handles mailto, so the chooser gets one
     * targeted intent and no extras. With no match it returns false and starts nothing.
     */
    private static boolean launchEmailChooser(final String email, final String subject, final String text, final List<Uri> attachments) {
        final Activity activity = Cocos2dxActivity.N();
        final PackageManager packageManager = activity.getPackageManager();

        Intent intent = buildEmailIntent(email, subject, text, attachments, null);

        final Intent urlTest = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        final List<ResolveInfo> emailApps = packageManager.queryIntentActivities(intent, 0);
        final List<ResolveInfo> mailApps = packageManager.queryIntentActivities(urlTest, 0);

        // The where filter keeps only real mail clients. distinctBy keeps one entry per package,
        // so an app with several matching activities is offered once.
        final ArrayList<Intent> targetedShareIntents =
                ListQuery.of(emailApps)
                        .where(i -> ListQuery.of(mailApps).any(m -> i.activityInfo.packageName.equals(m.activityInfo.packageName)))
                        .distinctBy(i -> i.activityInfo.packageName)
                        .select(i -> buildEmailIntent(email, subject, text, attachments, i.activityInfo.packageName))
                        .toList();

        if (!targetedShareIntents.isEmpty()) {
            // The first intent is removed from the list so that it is not offered twice, once as
            // the target and again as an extra.
            final Intent chooserIntent = targetedShareIntents.remove(0);
            final Intent[] extraIntents = targetedShareIntents.toArray(new Intent[targetedShareIntents.size()]);
            final Intent chooser = Intent.createChooser(chooserIntent, activity.getString(s.g));

            if (extraIntents.length > 0) {
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            }
            activity.startActivity(chooser);
            return true;
        }

        return false;
    }

    private static void logAnalyticsEvent(final String eventName, final String param1, final String param2, final boolean timed) {
        final AnalyticsManager analyticsManager = BigFishServices.getAnalyticsManager();

        if (analyticsManager != null) analyticsManager.logEvent(eventName, param1, param2, timed);
    }

    private boolean isNetworkConnected() {
        final ConnectivityManager cm = (ConnectivityManager) FriendsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network at all, as well as when the active one is not
        // connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Permission callback. On a grant it re-arms attachFiles, which the first openEmail already
     * cleared, and sends the email again. On a denial no email is sent.
     */
    private void retryAfterPermission(final String email, final String subject, final String text, final boolean granted) {
        if (granted) {
            attachFiles = true;
            openEmail(email, subject, text);
        }
    }

    /**
     * Copies the file into the external cache and adds a Uri for it to attachments. A missing
     * input, a null cache dir, a copy failure or a FileProvider failure each leave the list
     * unchanged. With a size limit, the excess goes to copyFile as a skip count. Example: a
     * 3,000,000-byte log with a 2,500,000 limit gives 500,000. A 1,000,000-byte log gives
     * -1,500,000, which becomes null, and the file is copied whole.
     */
    private void attachFile(final ArrayList<Uri> attachments, final File inputFile, final String outputName, final Integer maxFileSize) {
        if (inputFile == null || !inputFile.exists()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!strictModeDisabled) {
                strictModeDisabled = true;
                // allow file:// uris to be passed to other apps
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                try {
                    // Called by reflection, and a failure is only printed, so the copy and attach
                    // steps still run.
                    StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Debug builds keep the real file name. Release builds use outputName, such as "main__" or
        // "save3", and fall back to the real name when it is null.
        String filename = FriendsApplication.getBuildInfo().isDebug() ? null : outputName;
        if (filename == null) {
            filename = inputFile.getName();
        }

        File outFile = null;
        try {
            File cacheDir = Cocos2dxActivity.N().getExternalCacheDir();
            if (cacheDir != null) {
                File dstFile = new File(cacheDir, filename);
                // Deletes a copy left by an earlier email, so the copy starts from an empty file.
                if (dstFile.exists()) {
                    dstFile.delete();
                }
                Integer skipBytes = maxFileSize != null ? (int) (inputFile.length() - maxFileSize) : null;
                if (skipBytes != null && skipBytes <= 0) {
                    skipBytes = null;
                }
                FileUtils.copyFile(inputFile, dstFile, skipBytes);
                outFile = dstFile;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (outFile != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Context context = Cocos2dxActivity.N();

                Uri outUri = null;
                try {
                    // Uses the authority packageName + ".provider". getUriForFile throws when no
                    // provider covers the file, and the file is then dropped.
                    outUri = FileProvider.getUriForFile(
                            context,
                            context.getApplicationContext().getPackageName() + ".provider",
                            outFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (outUri != null) attachments.add(outUri);
            } else {
                attachments.add(Uri.fromFile(outFile));
            }

        }
    }

    /**
     * Attachment order is fixed: the main log first, then Log.txt and LogJava.txt capped at
     * 2,500,000 bytes each, then the xml saves. outInfo is filled only when nothing could be
     * attached.
     */
    private ArrayList<Uri> collectAttachments(final StringBuilder outInfo) {
        ArrayList<Uri> attachments = new ArrayList<>();
        final File mainLogFile = CrashManagerBase.getMainFile();

        String mainFileName = mainLogFile != null ? mainLogFile.getName().toLowerCase() : null;

        attachFile(attachments, mainLogFile, "main__", null);
        final String dataDir = FriendsApplication.getDataPath();
        attachFile(attachments, new File(dataDir, "Log.txt"), null, 2500000);
        attachFile(attachments, new File(dataDir, "LogJava.txt"), null, 2500000);

        boolean fullFiles = FriendsApplication.getBuildInfo().isDebug();
        int maxSaveFiles = fullFiles ? 100000 : 5;

        File saveDir = new File(dataDir, "Saves");
        if (saveDir.exists() && saveDir.isDirectory()) {
            // index starts at 2 and rises before the check. With the release limit of 5, the saves
            // attached are save3 and save4, and the loop breaks at the third xml file.
            int index = 2;
            File[] files = saveDir.listFiles();
            for (File file : files) {
                if (!file.isFile()) continue;
                final String name = file.getName().toLowerCase();

                boolean isMainFile = false;
                // The main file is always skipped, having been attached already as main__.
                // players.xml is skipped only in release builds.
                if (mainFileName != null && name.equals(mainFileName)) isMainFile = true;

                boolean isPlayerFile = name.equals("players.xml");
                if (fullFiles) isPlayerFile = false;

                if (isMainFile || isPlayerFile) continue;
                // Files that are not xml are ignored and do not count toward the limit.
                String ext = MimeTypeMap.getFileExtensionFromUrl(name);
                if (ext.equals("xml")) {
                    index++;
                    if (index < maxSaveFiles) {
                        attachFile(attachments, file, String.format("save%d", index), null);
                    } else {
                        break;
                    }
                }
            }
        }

        if (attachments.isEmpty()) {
            File[] files = new File[]{mainLogFile, new File(dataDir, "Log.txt"), new File(dataDir, "LogJava.txt")};
            for (File f : files) {
                if (f == null) {
                    continue;
                }
                // Any xml file in this list is headed as main__.xml, matching its attachment name.
                // A null main log is skipped.
                String name = f.getName().endsWith(".xml") ? "main__.xml" : f.getName();
                outInfo.append("\n\n[[[[").append(name).append("]]]]\n\n");
                outInfo.append(TextFileReader.readFileToString(f, false));
            }
        }

        return attachments;
    }

    private static Intent buildEmailIntent(String email, String subject, String text, List<Uri> attachments, String packageName) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(Cocos2dxActivity.N());
        builder.setType("message/rfc822")
                .setEmailTo(new String[]{email})
                .setSubject(subject)
                .setText(text);

        if (attachments != null && !attachments.isEmpty()) {
            // Works on a copy, so removing the first Uri to use as the main stream leaves the
            // caller's list intact.
            ArrayList<Uri> list = new ArrayList<>(attachments);
            Uri mainUri = list.remove(0);
            builder.setStream(mainUri);
            for (Uri u : list) {
                builder.addStream(u);
            }
        }

        Intent intent = builder.getIntent();
        // A null package leaves the intent untargeted. launchEmailChooser uses that form only to
        // query which apps can handle it.
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    @Override
    public void setEmailProps(boolean attachFiles) {
        this.attachFiles = attachFiles;
    }

    @Override
    public void showTermsOfUse() {
        Cocos2dxHelper.openURL("http://developer.example/terms-and-conditions/");
    }

    @Override
    public void showPrivacyPolicy() {
        Cocos2dxHelper.openURL("http://developer.example/privacy-policy/");
    }

    @Override
    public String copyUserFiles(boolean cloudMode, boolean externalStorage, boolean clear) {
        FriendsApplication application = FriendsApplication.getInstance();
        if (!PermissionHelper.hasWriteStoragePermission(application)) {
            return "NO_PERMISSION";
        }

        File localDir = application.getFilesDir();
        File externalDir = FriendsApplication.getExternalDir(application);

        if (externalDir == null) {
            return "External storage is not exist";
        } else if (!cloudMode || !externalStorage) {
            //no implementation yet
            throw new RuntimeException("Not implemented");
        } else {
            File srcDir = new File(externalDir, "Saves");
            File dstDir = new File(localDir, "Saves");
            if (!srcDir.exists()) {
                return String.format("External directory with 'Saves' folder is not exist (%s).", srcDir);
            }

            if (!dstDir.exists()) {
                if (!dstDir.mkdirs()) {
                    return String.format("Cannot create 'Saves' folder in internal directory (%s)", dstDir.getAbsolutePath());
                }
            }

            File[] list = FileUtils.listFiles(srcDir, ".xml");
            // This check returns before any delete, so clear never empties the destination when
            // there is nothing to copy.
            if (list.length == 0) {
                return String.format("No xml files found in external directory with Saves (%s)", srcDir.getAbsolutePath());
            }

            try {
                // Any exception from the delete or the copy is returned as its message, not
                // thrown.
                if (clear) FileUtils.deleteFiles(dstDir, ".xml", true);

                FileUtils.copyDirectory(srcDir, dstDir, ".xml", true);
            } catch (Exception e) {
                return e.getMessage();
            }
        }

        return "";
    }

    @Override
    public void giveFeedback() {

    }

    @Override
    public boolean canSendEmail() {
        final Context context = FriendsApplication.getInstance();

        // Uses the same mailto: query that launchEmailChooser uses to pick mail clients.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        final List<ResolveInfo> mailList = context.getPackageManager().queryIntentActivities(intent, 0);
        return !mailList.isEmpty();
    }

    @Override
    public void showNewsletter() {

    }

    @Override
    public void showSupport() {

    }

    @Override
    public void rateTriggered() {
        if (!BigFishNativeBridge.IsInternetConnectionPresent()) {
            return;
        }
        BigFishManager.getInstance().getPlatformHelper().rateApp();
    }

    @Override
    public void reportCustomEvent(final String eventName, final String param1, final boolean timed) {
        // The value always goes out under the parameter name "param1".
        logAnalyticsEvent(eventName, "param1", param1, timed);
    }

    @Override
    public void rateNow() {

    }

    @Override
    public boolean canShowMainMenuRateButton() {
        return false;
    }

    @Override
    public String requestExternalWritePermission() {
        final Cocos2dxActivity activity = Cocos2dxActivity.N();
        if (PermissionHelper.hasWriteStoragePermission(activity)) {
            return "WRITE_EXTERNAL_STORAGE is already granted";
        }
        // The call takes no callback, so a true result means no request is pending and the
        // permission is reported as granted.
        if (activity.R().requestWriteStorage(null)) {
            return "WRITE_EXTERNAL_STORAGE is already granted";
        }
        return "In process: WRITE_EXTERNAL_STORAGE";
    }

    @Override
    public boolean checkInternetConnection(boolean onToastShow) {
        if (!isInternetConnectionPresent()) {
            if (onToastShow) {
                // Despite the parameter name, an alert dialog is shown, not a toast.
                BigFishNativeBridge.getBackend().showAlertDialog(s.h, s.i);
            }
            return false;
        }
        return true;
    }

    @Override
    public String getExternalFolderPath() {
        final FriendsApplication application = FriendsApplication.getInstance();
        if (!PermissionHelper.hasWriteStoragePermission(application)) {
            return "NO_PERMISSION";
        }
        File dir = FriendsApplication.getExternalDir(application);
        if (dir == null) {
            return "Cannot use external dir";
        }
        return dir.getAbsolutePath();
    }

    @Override
    public void reportEvent(BigFishEvent bigFishEvent) {
        // GAME_HINT_REQUEST is never forwarded to analytics; all other events are logged by name
        // with no parameters.
        if (bigFishEvent == BigFishEvent.GAME_HINT_REQUEST) {
            return;
        }
        logAnalyticsEvent(bigFishEvent.toString(), null, null, false);
    }

    @Override
    public void reportEventWithId(BigFishEvent bigFishEvent, String id) {
        logAnalyticsEvent(bigFishEvent.toString(), "param1", id, false);
    }

    @Override
    public void openEmail(final String recipient, final String subject, String text) {
        final Cocos2dxActivity activity = Cocos2dxActivity.N();
        Intent intent;

        if (attachFiles) {
            attachFiles = false;

            final File externalCacheDir = activity.getExternalCacheDir();
            final boolean hasCacheDir = FileUtils.isWritableDirectory(externalCacheDir);
            final boolean hasWritePermission = PermissionHelper.hasWriteStoragePermission(activity);
            // Captured before text is changed below, so a retry after the permission grant starts
            // from the caller's text.
            final String originalText = text;
            // Permission is requested only when a cache dir exists, is not writable, and the
            // permission is missing. A false result returns now and leaves retryAfterPermission to
            // resume; a true result continues at once.
            if (externalCacheDir != null && !hasCacheDir && !hasWritePermission) {
                if (!activity.R().requestWriteStorage(granted -> retryAfterPermission(recipient, subject, originalText, granted))) {
                    return;
                }
            }

            final StringBuilder info = new StringBuilder();
            ArrayList<Uri> attachments = collectAttachments(info);

            if (attachments.isEmpty()) {
                // Appended only when nothing was attached. info then holds the inlined log text
                // from collectAttachments.
                text += "\n[[Please describe a problem here]]\n\n-------------------------\nAttachment information:" + info.toString();
            }

            if (launchEmailChooser(recipient, subject, text, new ArrayList<>(attachments))) {
                return;
            }

            // Reached when no app handles both email forms. The streams are offered to any app
            // that accepts SEND_MULTIPLE plain text.
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(attachments));
        } else {
            if (launchEmailChooser(recipient, subject, text, null)) {
                return;
            }

            // The plain path falls back to a mailto: SENDTO, which opens only mail apps.
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
        }

        // These extras apply to both fallback intents.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        activity.startActivity(Intent.createChooser(intent, activity.getString(s.g)));
    }

    @Override
    public boolean isNewsletterHidden() {
        return false;
    }

    @Override
    public boolean isInternetConnectionPresent() {
        return isNetworkConnected();
    }

    @Override
    public void runOnUiThread(final Runnable action) {
        Cocos2dxActivity.N().runOnUiThread(action);
    }

    @Override
    public void showMoreGames() {
        final Activity activity = Cocos2dxActivity.N();

        // If starting the store page throws, the web page below is opened instead.
        try {
            if (FriendsApplication.getBuildInfo().isAmazonStore()) {
                Cocos2dxHelper.openURL("amzn://apps/android?s=com.example.developer");
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
            }
        } catch (Exception e) {
            Cocos2dxHelper.openURL("http://developer.example/hubs/hub-android/");
        }
    }

    @Override
    public void showAlertDialog(final int message, final int title) {
        // Both the positive button and cancelling the dialog call setSoundCallback(false), so
        // either way of closing takes the same path.
        BigFishNativeBridge.clearCallbacks();
        final AlertDialog.Builder alert = new AlertDialog.Builder(Cocos2dxActivity.N());
        alert.setMessage(message).setTitle(title);
        alert.setPositiveButton(s.j, (dialog, id) -> {
            dialog.dismiss();
            BigFishNativeBridge.setSoundCallback(false);
        });

        alert.setOnCancelListener(d -> BigFishNativeBridge.setSoundCallback(false));

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }
}
