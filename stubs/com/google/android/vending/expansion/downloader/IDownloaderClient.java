// Stand-in for the APK expansion downloader library's client callback.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The library's client also gets download state and progress callbacks; this stub has none.
 */
public interface IDownloaderClient {
    void onServiceConnected(Messenger m);
}
