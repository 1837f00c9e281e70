// Stand-in for the APK expansion downloader library's service: talks to its client over a
// Messenger but downloads nothing, as Google Play can't be reached here.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

public class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";
    private Messenger clientMessenger;
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        // Only client updates are handled; the library's service also takes pause, resume and
        // abort requests.
        if (msg.what != DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) return false;
        clientMessenger = msg.replyTo;
        Log.i(TAG, "client updated: " + clientMessenger);
        return true;
    }));

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "started: no download is made because Google Play can't be reached");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "bound: no download is made because Google Play can't be reached");
        return messenger.getBinder();
    }
}
