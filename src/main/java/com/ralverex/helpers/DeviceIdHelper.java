/*
 * Returns a random UUID per install, created on first use, saved to private shared preferences and
 * cached in a static field.
 */
package com.ralverex.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdHelper {
    /**
     * volatile lets the double-checked lock see a value fully written by another thread.
     */
    private static volatile String deviceId;

    public static String getDeviceId(Context context) {
        if (deviceId == null) {
            synchronized (DeviceIdHelper.class) {
                if (deviceId == null) {
                    try {
                        String prefsName = "device_id.xml";
                        String key = "device_id";

                        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

                        String value = prefs.getString(key, null);
                        if (value != null) {
                            deviceId = value;

                        } else {
                            // Generated only when no stored value exists, and persisted so the
                            // same id survives process restarts.
                            deviceId = UUID.randomUUID().toString();

                            prefs.edit()
                                    .putString(key, deviceId)
                                    .commit();
                        }

                    } catch (Exception e) {
                        // Any failure caches an empty id for the rest of the process, and it is
                        // never retried.
                        deviceId = "";
                    }
                }
            }
        }

        return deviceId;
    }
}
