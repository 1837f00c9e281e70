// Stand-in for the APK expansion downloader library's service marshaller: a Messenger proxy
// for the downloader service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public final class DownloaderServiceMarshaller {
    static final int MSG_CLIENT_UPDATED = 1;

    private DownloaderServiceMarshaller() {
    }

    public static IDownloaderService CreateProxy(Messenger serviceMessenger) {
        return clientMessenger -> {
            Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
            msg.replyTo = clientMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.w("DownloaderService", "onClientUpdated not delivered", e);
            }
        };
    }
}
