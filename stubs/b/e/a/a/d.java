// Stand-in for the rate-this-app dialog library (obfuscated b.e.a.a.d): shows a three-button
// AlertDialog once enough days have passed since install.
package b.e.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

public class d {
    public interface OnButtonListener {
        void onButton(int which);
    }

    private static final String TAG = "RateDialog";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static d instance;

    private Context context;
    private int days;
    private OnButtonListener listener;
    private AlertDialog dialog;

    public static synchronized d g(Context context) {
        if (instance == null) instance = new d();
        Context app = context.getApplicationContext();
        instance.context = app != null ? app : context;
        return instance;
    }

    public d d(int days) {
        this.days = days;
        return this;
    }

    public d c(OnButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public void f(Activity activity) {
        if (dialog != null && dialog.isShowing()) return;
        if (activity.isFinishing() || !dueSinceInstall()) return;
        DialogInterface.OnClickListener click = (dlg, which) -> {
            Log.i(TAG, "button " + which);
            if (listener != null) listener.onButton(which);
        };
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("Enjoying the game? Please take a moment to rate it.")
                .setPositiveButton("Rate", click)
                .setNeutralButton("Later", click)
                .setNegativeButton("No, thanks", click)
                .create();
        dialog.show();
    }

    public void b() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    private boolean dueSinceInstall() {
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            boolean due = System.currentTimeMillis() - installed >= days * DAY_MS;
            if (!due) Log.i(TAG, "not shown: installed less than " + days + " days ago");
            return due;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "not shown: package info unavailable", e);
            return false;
        }
    }
}
