package com.ralverex;

import android.app.Application;
import android.content.Context;

/**
 * An analytics service; BigFishServices picks the first implementation present in the build.
 */
public interface AnalyticsManager {
    /**
     * AnalyticsManagerDefaults.isEnabled answers true for every implementation.
     */
    boolean isEnabled(Application application);

    void init(Context context);

    void logEvent(String eventName, String paramName, String paramValue, boolean ignore1);
}
