// Stand-in for the APK expansion downloader library's client marshaller: starts the downloader
// service and binds to it. No download happens, as the licence check needs Google Play.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

public final class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;
    static final String EXTRA_PENDING_INTENT = "EPI";
    private static final String TAG = "DownloaderClient";

    private DownloaderClientMarshaller() {
    }

    /**
     * Always starts the service and returns LVL_CHECK_REQUIRED without looking at any stored
     * download state, whereas the library returns NO_DOWNLOAD_REQUIRED when its records show the
     * expansion files are already in place.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Intent intent = new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        Log.i(TAG, "licence check needed for " + info.packageName + " but Google Play can't be reached");
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        return new Stub(client, serviceClass);
    }

    private static final class Stub implements IStub {
        private final IDownloaderClient client;
        private final Class<?> serviceClass;
        /**
         * Messages from the service are only logged here; the library's stub passes download state
         * and progress messages on to the IDownloaderClient.
         */
        private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
            Log.i(TAG, "message from service: " + msg.what);
            return true;
        }));
        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                client.onServiceConnected(new Messenger(binder));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i(TAG, "service disconnected");
            }
        };
        private boolean bound;

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            this.client = client;
            this.serviceClass = serviceClass;
        }

        @Override
        public void connect(Context context) {
            if (bound) return;
            bound = context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
            if (!bound) Log.w(TAG, "could not bind " + serviceClass.getName());
        }

        @Override
        public void disconnect(Context context) {
            if (!bound) return;
            context.unbindService(connection);
            bound = false;
        }

        @Override
        public Messenger getMessenger() {
            return messenger;
        }
    }
}
