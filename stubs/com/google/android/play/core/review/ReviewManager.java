// Stand-in for Play In-App Review's ReviewManager: checks the request and launch but shows no
// store UI, since none can be had without Google Play.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import b.c.a.b.a.f.e;

public class ReviewManager {
    private static final String TAG = "ReviewManager";
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String packageName;

    ReviewManager(Context context) {
        packageName = context.getPackageName();
    }

    public e<ReviewInfo> requestReviewFlow() {
        Log.i(TAG, "requestReviewFlow");
        e<ReviewInfo> task = new e<>();
        main.post(() -> task.setResult(new ReviewInfo(packageName)));
        return task;
    }

    public e<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        Log.i(TAG, "launchReviewFlow");
        e<Void> task = new e<>();
        Exception failure = info == null || !info.packageName.equals(activity.getPackageName())
                ? new IllegalArgumentException("ReviewInfo is not for " + activity.getPackageName())
                : activity.isFinishing() ? new IllegalStateException("Activity is finishing") : null;
        if (failure != null) Log.w(TAG, "launchReviewFlow fails: " + failure.getMessage());
        main.post(() -> {
            if (failure != null) task.setException(failure); else task.setResult(null);
        });
        return task;
    }
}
