/*
 * Asks Google Play's in-app review API to show its review flow when the application flag allows it
 * and the device runs API level 21 or higher; rateApp only delegates.
 */
package com.ralverex.helpers;

import android.app.Activity;
import android.os.Build;

import com.ralverex.FriendsApplication;
import com.ralverex.PlatformHelper;
import com.ralverex.logging.Logger;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GooglePlatformHelper implements PlatformHelper {
    private final static Logger logger = Logger.getLogger(GooglePlatformHelper.class);

    private static void requestReview() {
        if (!FriendsApplication.isReviewSupported()) {
            return;
        }

        // The In-App Review API is available on devices running Android 5.0 (API level 21) or higher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Activity context = Cocos2dxActivity.N();
        final ReviewManager reviewManager = ReviewManagerFactory.create(context);

        // Both steps are asynchronous. requestReview returns at once, and the listeners only log
        // the outcomes.
        reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
            if (request.isSuccessful()) {
                // We can get the ReviewInfo object
                logger.info("requestReviewFlow end success");

                // The ReviewInfo from the first request is passed to the launch step, which needs
                // it to show the flow.
                Task<Void> flow = reviewManager.launchReviewFlow(context, request.getResult());
                flow.addOnCompleteListener(result -> {
                    // The flow has finished.
                    if (result.isSuccessful()) {
                        logger.info("launchReviewFlow end success");
                    } else {
                        logger.info("launchReviewFlow end fail");
                    }
                });
            } else {
                logger.info("requestReviewFlow end fail");
            }
        });
    }

    @Override
    public void rateApp() {
        requestReview();
    }
}
