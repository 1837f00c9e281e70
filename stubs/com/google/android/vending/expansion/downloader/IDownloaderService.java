// Stand-in for the APK expansion downloader library's service interface, seen from the client.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The library's interface also has pause, resume and abort requests; only this one is kept.
 */
public interface IDownloaderService {
    void onClientUpdated(Messenger clientMessenger);
}
