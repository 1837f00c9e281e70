// Stand-in for the analytics agent (obfuscated b.b.a.b): logs events once a session was started.
package b.b.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class b_2 {
    private static final String TAG = "Analytics";
    private static volatile String apiKey;

    public static void c(String event) {
        if (started(event)) Log.i(TAG, "logEvent " + event);
    }

    public static void d(String event, Map<String, String> params) {
        if (started(event)) Log.i(TAG, "logEvent " + event + " " + params);
    }

    private static boolean started(String event) {
        if (apiKey == null) Log.w(TAG, "logEvent " + event + " dropped: agent not started");
        return apiKey != null;
    }

    public static class a_2 {
        private boolean b;
        private boolean c;
        private f d;

        public a_2 b(boolean value) {
            b = value;
            return this;
        }

        public a_2 c(boolean value) {
            c = value;
            return this;
        }

        public a_2 d(f value) {
            d = value;
            return this;
        }

        /** Starts the agent's session with the given key. */
        public void a(Context context, String key) {
            if (key == null || key.isEmpty()) {
                Log.e(TAG, "start refused: no API key");
                return;
            }
            apiKey = key;
            Log.i(TAG, "start for " + context.getPackageName() + " b=" + b + " c=" + c + " d=" + d);
        }
    }
}
