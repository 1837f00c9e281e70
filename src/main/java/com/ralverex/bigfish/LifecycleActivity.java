package com.ralverex.bigfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LifecycleActivity extends AppCompatActivity {
    /**
     * Created during construction, before onCreate, so the factory gets an activity without a
     * window yet.
     */
    private final LifecycleCallbacks callbacks = BigFishFactory.createLifecycle(this);

    @Override
    public void onBackPressed() {
        // Each callback runs after the super call, so it sees the state the framework has already
        // set.
        super.onBackPressed();
        callbacks.onBackPressed2();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbacks.onCreate2(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        callbacks.onStart2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        callbacks.onResume2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        callbacks.onPause2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        callbacks.onStop2();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so onFinish fires on every finish call, not only on destroy.
        callbacks.onFinish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        callbacks.onNewIntent2(intent);
    }


    /**
     * Every hook is empty; subclasses override only the ones they need.
     */
    public static class LifecycleCallbacks {
        protected final Activity activity;

        protected LifecycleCallbacks(final Activity activity) {
            this.activity = activity;
        }

        public void onFinish() {
        }

        public void onBackPressed2() {
        }

        public void onCreate2(final Bundle bundle) {
        }

        public void onNewIntent2(final Intent intent) {
        }

        public void onPause2() {
        }

        public void onResume2() {
        }

        public void onStart2() {
        }

        public void onStop2() {
        }
    }
}
