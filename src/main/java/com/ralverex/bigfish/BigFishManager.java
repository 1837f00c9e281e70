/*
 * Lifecycle listener that keeps the most recently constructed instance in a static field and
 * forwards each lifecycle call to a store platform, which a subclass supplies through
 * createPlatform. In the full game no platform is made, and every forward then does nothing.
 * Native callers reach the platform through getInstance().getPlatform() to start purchases or
 * restores.
 */
package com.ralverex.bigfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralverex.FriendsApplication;
import com.ralverex.LifecycleListener;
import com.ralverex.PlatformHelper;
import com.ralverex.logging.Logger;

public abstract class BigFishManager implements LifecycleListener {
    /**
     * Each constructor call overwrites this, so it refers to the last manager created, whether or
     * not its activity is still alive.
     */
    private static BigFishManager instance;

    protected final Activity activity;
    private final Logger logger = Logger.forClass(BigFishManager.class);


    // Stays null in the full game
    private final BigFishPlatform platform;

    public BigFishManager(final Activity activity) {
        instance = this;
        this.activity = activity;
        // createPlatform runs inside this constructor, before the subclass's own field
        // initializers, so it can't rely on them.
        platform = FriendsApplication.getInstance().isFullGame() ? null : createPlatform();
    }

    public static BigFishManager getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        if (null != platform) {
            platform.onDestroy();
        }
    }

    @Override
    public void onPause() {
        if (null != platform) {
            platform.onPause();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (null != platform) {
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        if (null != platform) {
            platform.onResume();
        }
    }

    @Override
    public void onStart() {
        if (null != platform) {
            platform.onStart();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        if (null != platform) {
            platform.onCreate(savedInstanceState);
        }
    }

    public BigFishPlatform getPlatform() {
        return platform;
    }

    protected abstract BigFishPlatform createPlatform();

    public abstract PlatformHelper getPlatformHelper();
}
