// Stand-in for the Cocos2d-x engine's activity: the game's root layout with its (empty) GL view,
// and the engine services the project calls. The native game and its renderer do not run here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralverex.BaseActivity;
import com.ralverex.overlay.LongOperationOverlay;
import com.ralverex.permission.PermissionHelper;

public class Cocos2dxActivity extends BaseActivity {
    private static Cocos2dxActivity current;

    private final PermissionHelper permissionHelper = new PermissionHelper(this);
    private LongOperationOverlay overlay;
    private FrameLayout frameLayout;
    private Cocos2dxGLSurfaceView glSurfaceView;

    /** The running game activity. */
    public static Cocos2dxActivity N() {
        return current;
    }

    /** Loads the native game library; there is none to load here. */
    public static void d0(Activity activity) {
        Log.i("Cocos2dxActivity", "native game library not loaded: not part of this build");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        current = this;
        super.onCreate(savedInstanceState);
        frameLayout = new FrameLayout(this);
        glSurfaceView = new Cocos2dxGLSurfaceView(this);
        frameLayout.addView(glSurfaceView);
        frameLayout.addView(glSurfaceView.getCocos2dxEditText(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(frameLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
    }

    /** The loading overlay, shown over S(). */
    public LongOperationOverlay Q() {
        if (overlay == null) {
            overlay = new LongOperationOverlay();
        }
        return overlay;
    }

    public PermissionHelper R() {
        return permissionHelper;
    }

    /** The root layout. */
    public FrameLayout S() {
        return frameLayout;
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.handleResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds the dialog on the calling thread, so call it from the main thread; the engine posts
     * it through a handler.
     */
    public void showDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Changes the window flags on the calling thread, where the engine posts the change to the UI
     * thread.
     */
    public void setKeepScreenOn(boolean value) {
        if (value) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
