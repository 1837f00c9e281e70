// Stand-in for the APK expansion downloader library's client stub: binds to the downloader service.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    void connect(Context context);

    void disconnect(Context context);

    Messenger getMessenger();
}
