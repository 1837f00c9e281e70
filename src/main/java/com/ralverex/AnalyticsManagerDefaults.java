package com.ralverex;

import android.app.Application;

/**
 * Shared default answers for AnalyticsManager implementations.
 */
public class AnalyticsManagerDefaults {
    /**
     * Analytics are on in every build.
     */
    public static boolean isEnabled(final AnalyticsManager manager, final Application application) {
        return true;
    }
}
