/*
 * Holds the process-wide application object and the build settings it reads from resources in
 * onCreate. Instance getters and static accessors expose those settings, and every static accessor
 * hands out the one stored instance. Storage choices come from two settings: getDataPath picks the
 * custom storage path or the private files folder, and needsStoragePermission combines the custom
 * path with the expansion-file flag. The static accessors depend on onCreate having run first.
 */
package com.ralverex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.File;

/**
 * The game's application. Its build settings come from res/values/settings.xml, read once in
 * onCreate; getConfig and getBuildInfo hand out the application itself, which holds them.
 */
public class FriendsApplication extends Application {
    /**
     * Set in onCreate. Before that, the static getters return null, and those reading a field
     * through it throw a NullPointerException.
     */
    private static FriendsApplication instance;

    protected boolean fullGame;
    protected boolean amazonStore;
    protected boolean debug;
    protected boolean cryptedSavefiles;
    protected boolean reviewSupported;
    protected int scriptPackingMode;
    protected String flurryApiKey;
    protected String billingKey;
    protected String appCenterSecret;
    protected String customStoragePath;
    protected boolean expansionFile;
    protected int mainExpansionVersionCode;
    protected long mainExpansionFileSize;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the static accessors reach the object even while the fields below
        // still hold their defaults of false, 0 and null.
        instance = this;

        final Resources res = getResources();
        fullGame = res.getBoolean(R.bool.full_game);
        amazonStore = res.getBoolean(R.bool.amazon_store);
        debug = res.getBoolean(R.bool.debug);
        cryptedSavefiles = res.getBoolean(R.bool.crypted_savefiles);
        reviewSupported = res.getBoolean(R.bool.review_supported);
        scriptPackingMode = res.getInteger(R.integer.script_packing_mode);
        flurryApiKey = res.getString(R.string.flurry_api_key);
        billingKey = res.getString(R.string.billing_key);
        appCenterSecret = res.getString(R.string.app_center_secret);
        customStoragePath = res.getString(R.string.custom_storage_path);
        expansionFile = res.getBoolean(R.bool.has_expansion_file);
        mainExpansionVersionCode = res.getInteger(R.integer.main_expansion_version_code);
        // The resource is an int widened to long, so the configured size must fit in
        // 2,147,483,647.
        mainExpansionFileSize = res.getInteger(R.integer.main_expansion_file_size);
    }

    public static FriendsApplication getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * getInstance, getApplication, getContext, getConfig and getBuildInfo all return the same
     * object, only typed differently.
     */
    public static FriendsApplication getConfig() {
        return instance;
    }

    public static FriendsApplication getBuildInfo() {
        return instance;
    }

    public Class<? extends Activity> getMainActivityClass() {
        return MainActivity.class;
    }

    public boolean isFullGame() {
        return fullGame;
    }

    public boolean isAmazonStore() {
        return amazonStore;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isCryptedSavefilesEnabled() {
        return cryptedSavefiles;
    }

    public static boolean isReviewSupported() {
        return instance.reviewSupported;
    }

    public int getScriptPackingMode() {
        return scriptPackingMode;
    }

    public String getFlurryApiKey() {
        return flurryApiKey;
    }

    public String getBillingKey() {
        return billingKey;
    }

    public String getAppCenterSecret() {
        return appCenterSecret;
    }

    public static String getCustomStoragePath() {
        return instance.customStoragePath;
    }

    /**
     * When custom_storage_path is empty or null, there is no custom path.
     */
    public static boolean hasCustomStoragePath() {
        return !TextUtils.isEmpty(getCustomStoragePath());
    }

    public boolean hasExpansionFile() {
        return expansionFile;
    }

    public int getMainExpansionVersionCode() {
        return mainExpansionVersionCode;
    }

    public long getMainExpansionFileSize() {
        return mainExpansionFileSize;
    }

    /**
     * Saves live in its Saves folder, the logs in Log.txt and LogJava.txt.
     */
    public static String getDataPath() {
        // Example: with custom_storage_path set to /sdcard/Game the result is /sdcard/Game. With
        // it left empty, the result is the absolute path of the app's private files folder.
        return hasCustomStoragePath() ? getCustomStoragePath() : instance.getFilesDir().getAbsolutePath();
    }

    public static File getExternalDir(final Context context) {
        // Can return null when shared storage is unavailable, as the platform method does.
        return context.getExternalFilesDir(null);
    }

    /**
     * A custom storage path lies outside the app's own folders, and the expansion file may have
     * to be written or read in shared storage.
     */
    public static boolean needsStoragePermission() {
        // Example: no custom path and has_expansion_file false gives false. Either one being set
        // gives true.
        return hasCustomStoragePath() || instance.hasExpansionFile();
    }
}
