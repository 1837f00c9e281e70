/*
 * Sends analytics events to Flurry. isEnabled defers to the shared defaults. init starts the agent
 * with the application's API key, with log output off, uncaught exceptions captured and all
 * performance metrics on. logEvent then forwards each event.
 */
package com.ralverex.analytics;

import android.app.Application;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;
import com.ralverex.AnalyticsManager;
import com.ralverex.AnalyticsManagerDefaults;
import com.ralverex.FriendsApplication;

import java.util.Collections;

public class FlurryAnalyticsManager implements AnalyticsManager {
    @Override
    public boolean isEnabled(final Application application) {
        return AnalyticsManagerDefaults.isEnabled(this, application);
    }

    @Override
    public void init(final Context context) {
        final String apiKey = FriendsApplication.getInstance().getFlurryApiKey();
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .withCaptureUncaughtExceptions(true)
                .withPerformanceMetrics(FlurryPerformance.ALL)
                .build(context, apiKey);
    }

    @Override
    public void logEvent(String eventName, String paramName, String paramValue, boolean ignore1) {

        // With no parameter name the event is sent with no parameters; otherwise the single name
        // and value pair goes as a one-entry map.
        if (paramName == null) {
            FlurryAgent.logEvent(eventName);
        } else {
            FlurryAgent.logEvent(eventName, Collections.singletonMap(paramName, paramValue));
        }
    }
}
