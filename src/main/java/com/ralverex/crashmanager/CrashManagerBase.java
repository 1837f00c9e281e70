package com.ralverex.crashmanager;

import com.ralverex.FriendsApplication;
import com.ralverex.helpers.FileUtils;
import com.ralverex.helpers.ListQuery;

import java.io.File;

public abstract class CrashManagerBase {
    /**
     * The newest save file (.xml) in the data path's Saves folder, or null when there is none.
     */
    public static File getMainFile() {
        final File savesDir = new File(FriendsApplication.getDataPath(), "Saves");
        // Ascending by modification time, so last() is the most recently changed file.
        return ListQuery.ofArray(FileUtils.listFiles(savesDir, ".xml"))
                .orderBy((a, b) -> Long.compare(a.lastModified(), b.lastModified()))
                .last();
    }
}
