/*
 * Supplies the platform objects that BigFishManager asks for and owns one analytics manager for
 * the whole process. getAnalyticsManager picks the first analytics class it finds by reflection
 * and keeps it in a static field. initAnalytics initializes that manager once, and
 * SupportEmailController reaches the same instance. createPlatform and getPlatformHelper choose
 * Amazon or Google class names from the build's store flag and instantiate them by reflection.
 */
package com.ralverex.bigfishreplacer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ralverex.AnalyticsManager;
import com.ralverex.FriendsApplication;
import com.ralverex.PlatformHelper;
import com.ralverex.bigfish.BigFishManager;
import com.ralverex.bigfish.BigFishPlatform;
import com.ralverex.helpers.ReflectUtils;

public class BigFishServices extends BigFishManager {
    private PlatformHelper platformHelper;

    /**
     * Shared by every instance. It stays null when no candidate class exists, so each later call
     * scans the list again.
     */
    private static AnalyticsManager analyticsManager;
    private static boolean analyticsInitialized;

    public static AnalyticsManager getAnalyticsManager() {
        if (BigFishServices.analyticsManager != null) {
            return BigFishServices.analyticsManager;
        }
        // The list order sets the priority, and the first class that exists wins. For example, if
        // both the Firebase and Flurry classes are present, Firebase is used and Flurry is never
        // instantiated.
        final String[] managersList = new String[]{
                "FirebaseAnalyticsManager",
                "FlurryAnalyticsManager",
                "AppCenterAnalyticsManager",
        };
        final String namespace = "com.ralverex.analytics.";
        for (String name : managersList) {
            final String fullClassName = namespace + name;
            if (ReflectUtils.classExists(fullClassName)) {
                BigFishServices.analyticsManager = ReflectUtils.instantiate(fullClassName);
                break;
            }
        }
        return BigFishServices.analyticsManager;
    }

    public static void initAnalytics(final Context context) {
        // The flag is set only after initialize returns, so a call that throws, or finds no manager,
        // can be tried again.
        if (BigFishServices.analyticsInitialized) return;

        final AnalyticsManager manager = getAnalyticsManager();
        if (manager == null) return;
        // Runs before the flag is set, so an exception thrown here leaves analytics uninitialized
        // and open to another attempt.
        manager.init(context);

        BigFishServices.analyticsInitialized = true;
    }

    public BigFishServices(Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BigFishPlatform createPlatform() {
        // Unlike getPlatformHelper, this builds a new controller on each call with no caching.
        final String className = String.format("com.ralverex.bigfishreplacer.%s",
                FriendsApplication.getBuildInfo().isAmazonStore() ? "AmazonPurchaseController" : "PurchaseController");
        return ReflectUtils.instantiate(className);
    }

    @Override
    public PlatformHelper getPlatformHelper() {
        // Cached per instance, so the reflective lookup runs only on the first call.
        if (platformHelper != null) return platformHelper;
        final String className = String.format("com.ralverex.helpers.%s",
                FriendsApplication.getBuildInfo().isAmazonStore() ? "AmazonPlatformHelper" : "GooglePlatformHelper");
        return platformHelper = ReflectUtils.instantiate(className);
    }
}
