/*
 * Shows a rate-this-app dialog through the AppRate library unless the user already chose to rate
 * or decline; rateApp only delegates to it.
 */
package com.ralverex.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ralverex.PlatformHelper;
import com.vorlonsoft.android.rate.AppRate;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AmazonPlatformHelper implements PlatformHelper {

    private void showRateDialog() {
        final Activity activity = Cocos2dxActivity.N();
        final SharedPreferences prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // The positive and negative buttons set this flag. Neutral leaves it unset, so the dialog
        // can appear again on a later call.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        // Zero install days lets the dialog show right away instead of waiting a period after
        // installation.
        AppRate.with(activity).setInstallDays((byte) 0);
        AppRate.with(activity).setOnClickButtonListener(res -> {
            if (res == DialogInterface.BUTTON_POSITIVE) {
                prefs.edit().putBoolean("dontshowagain", true).commit();
                AppRate.with(activity).dismissRateDialog();

            } else if (res == DialogInterface.BUTTON_NEUTRAL) {
                AppRate.with(activity).dismissRateDialog();

            } else if (res == DialogInterface.BUTTON_NEGATIVE) {
                prefs.edit().putBoolean("dontshowagain", true).commit();
                AppRate.with(activity).dismissRateDialog();
            }
        });
        AppRate.with(activity).showRateDialog(activity);
    }

    @Override
    public void rateApp() {
        showRateDialog();
    }
}
