package com.ralverex.analytics;

import android.app.Application;
import android.content.Context;

import b.b.a.b_2;
import b.b.a.f;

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
        // The key comes from the application; init must run before logEvent is used.
        final String apiKey = FriendsApplication.getInstance().getFlurryApiKey();
        new b_2.a_2()
                .b(false)
                .c(true)
                .d(f.d)
                .a(context, apiKey);
    }

    @Override
    public void logEvent(String eventName, String paramName, String paramValue, boolean ignore1) {

        // A null paramName logs the bare event; otherwise one name/value pair is sent, and
        // paramValue may be null.
        if (paramName == null) {
            b_2.c(eventName);
        } else {
            b_2.d(eventName, Collections.singletonMap(paramName, paramValue));
        }
    }
}
