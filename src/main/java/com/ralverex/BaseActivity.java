/*
 * Forwards the activity's create, start, resume, pause, destroy and activity-result callbacks to
 * the listeners in lifecycleListeners, each after the superclass has handled it. Permission
 * answers are wrapped in a Permissions object and passed to onPermissionsResult. Listeners run in
 * the order they were added, and find looks one up by type.
 */
package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

import com.ralverex.bigfish.LifecycleActivity;

import java.util.ArrayList;

/**
 * Hands every lifecycle call to the registered listeners, after the framework's own handling.
 */
public class BaseActivity extends LifecycleActivity {
    /**
     * A listener only receives onCreate if it is added before super.onCreate runs here, as
     * MainActivity does. Listeners are called in insertion order.
     */
    protected final LifecycleListeners lifecycleListeners = new LifecycleListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass handles each callback before any listener sees it.
        super.onCreate(savedInstanceState);
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (LifecycleListener listener : lifecycleListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The two parallel arrays are passed by reference, not copied, so names[i] still pairs
        // with results[i].
        onPermissionsResult(new Permissions(permissions, grantResults));
    }

    /**
     * Called with the answer to each permission request.
     */
    protected void onPermissionsResult(Permissions permissions) {
    }

    public static class LifecycleListeners extends ArrayList<LifecycleListener> {
        /**
         * The first listener of that class, or null.
         */
        public <T extends LifecycleListener> T find(Class<T> listenerClass) {
            for (LifecycleListener listener : this) {
                // isInstance also matches subclasses, so asking for a supertype returns the
                // earliest added listener of any subtype.
                if (listenerClass.isInstance(listener)) {
                    return listenerClass.cast(listener);
                }
            }
            return null;
        }
    }

    /**
     * The permission names of one request and their grant results, index by index.
     */
    public static class Permissions {
        public final String[] names;
        public final int[] results;

        public Permissions(String[] names, int[] results) {
            this.names = names;
            this.results = results;
        }
    }
}
