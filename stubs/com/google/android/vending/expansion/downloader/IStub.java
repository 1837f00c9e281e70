// Stand-in for the APK expansion downloader library's client stub: binds to the downloader service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    /** Connects to the service. */
    void a(Context context);

    /** Disconnects from the service. */
    void c(Context context);

    Messenger getMessenger();
}
