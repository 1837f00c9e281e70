package com.ralverex;

import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * Flurry sends its events to its servers, which tests can't read: this shadow logs each event
 * under "Analytics" instead.
 */
@Implements(FlurryAgent.class)
public class ShadowFlurryAgent {
    /**
     * Only these two overloads are replaced; any other FlurryAgent call runs the real code.
     */
    @Implementation
    protected static FlurryEventRecordStatus logEvent(String event) {
        Log.i("Analytics", "logEvent " + event);
        // Always reports the event as recorded.
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    @Implementation
    protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> params) {
        Log.i("Analytics", "logEvent " + event + " " + params);
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
