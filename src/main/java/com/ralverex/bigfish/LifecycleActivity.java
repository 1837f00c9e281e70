/*
 * Activity base class that forwards its lifecycle events, back presses, new intents and finish to
 * a LifecycleCallbacks object from BigFishFactory. Each override calls the framework method first
 * and the callback after it, so callbacks see the activity already in its new state. The default
 * callbacks do nothing, so behaviour changes only when the factory hands out a subclass.
 */
package com.ralverex.bigfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LifecycleActivity extends AppCompatActivity {
    /**
     * Built during construction, before onCreate, with this activity, so callbacks must not use
     * the activity until their own onCreate runs.
     */
    private final LifecycleCallbacks callbacks = BigFishFactory.createLifecycle(this);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        callbacks.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbacks.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        callbacks.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        callbacks.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        callbacks.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        callbacks.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        callbacks.onFinish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        callbacks.onNewIntent(intent);
    }


    /**
     * The default hooks are empty, so a subclass overrides only the events it needs. The protected
     * constructor limits creation to this package and to subclasses.
     */
    public static class LifecycleCallbacks {
        protected final Activity activity;

        protected LifecycleCallbacks(final Activity activity) {
            this.activity = activity;
        }

        public void onFinish() {
        }

        public void onBackPressed() {
        }

        public void onCreate(final Bundle bundle) {
        }

        public void onNewIntent(final Intent intent) {
        }

        public void onPause() {
        }

        public void onResume() {
        }

        public void onStart() {
        }

        public void onStop() {
        }
    }
}
