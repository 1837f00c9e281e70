// Stand-in for the APK expansion downloader library's Helpers: expansion file names and checks.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.util.Log;

import java.io.File;

public final class Helpers {
    private Helpers() {
    }

    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context context, String fileName) {
        return new File(context.getObbDir(), fileName).getPath();
    }

    public static boolean doesFileExist(Context context, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(context, fileName));
        if (!file.exists()) return false;
        if (file.length() == fileSize) return true;
        if (deleteFileOnMismatch && !file.delete()) Log.w("Helpers", "could not delete " + file);
        return false;
    }
}
