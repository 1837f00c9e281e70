package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the lifecycle calls of the activity it is registered with (BaseActivity's
 * lifecycleListeners); a listener overrides the calls it needs.
 */
public interface LifecycleListener {
    /**
     * Every call does nothing by default. savedInstanceState is null on a fresh start.
     */
    default void onCreate(Bundle savedInstanceState) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
