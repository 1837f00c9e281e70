package com.ralverex;

import android.os.Bundle;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.ralverex.bigfish.BigFishFactory;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.expansion.ExpansionFiles;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen. The BigFish manager is registered first so that it gets this activity's
 * onCreate and every later lifecycle call; the expansion file is checked when the game has one.
 */
public class MainActivity extends Cocos2dxActivity implements IDownloaderClient {
    private ExpansionFiles expansionFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifecycleListeners.add(BigFishFactory.createManager(this));
        super.onCreate(savedInstanceState);
        BigFishNativeBridge.flushPendingLogs();

        // Not null here, since Application.onCreate runs before any activity is created.
        if (FriendsApplication.getInstance().hasExpansionFile()) {
            expansionFiles = new ExpansionFiles(this, this);
            expansionFiles.startDownloadIfNeeded();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null when the game has no expansion file.
        if (expansionFiles != null) {
            expansionFiles.connectDownloader();
        }
    }

    @Override
    protected void onStop() {
        // Disconnects before super.onStop, mirroring the connect that follows super.onStart.
        if (expansionFiles != null) {
            expansionFiles.disconnectDownloader();
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger messenger) {
        // Reached through the downloader connected in onStart, which connects only when
        // expansionFiles exists.
        expansionFiles.bindMessenger(messenger);
    }
}
