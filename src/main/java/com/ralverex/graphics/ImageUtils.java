/*
 * Static helpers for the game's views and images, sharing no state. They decode resource bitmaps,
 * place a view in a FrameLayout by margins, and load and scale animation frames from a typed
 * array. They also fade a view's alpha and write a JPEG into shared Pictures storage.
 */
package com.ralverex.graphics;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageUtils {
    public static Bitmap decodeBitmap(final Context context, final int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Places a view of a FrameLayout at offset with the given size.
     */
    public static void layoutView(final View view, final ImageSize offset, final ImageSize size) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.width, size.height);
        // offset.width becomes the left margin and offset.height the top margin, so offset (10,
        // 20) puts the view 10 pixels right of and 20 pixels below the layout's top-left corner.
        params.leftMargin = offset.width;
        params.topMargin = offset.height;
        view.setLayoutParams(params);
    }

    /**
     * Decodes each drawable of a typed array resource with the options (null for defaults) and
     * scales it to size times scale.
     */
    public static ArrayList<Drawable> loadFrames(final Context context, final int arrayResId, final ImageSize size,
                                                 final BitmapFactory.Options options, final float scale) {
        final Resources res = context.getResources();
        final TypedArray array = res.obtainTypedArray(arrayResId);
        final ArrayList<Drawable> frames = new ArrayList<>();
        // Clamped to at least 1 because createScaledBitmap rejects zero sizes. For example, 64 ×
        // 0.5 gives 32, while 64 × 0.01 truncates to 0 and becomes 1.
        final int width = Math.max(1, (int) (size.width * scale));
        final int height = Math.max(1, (int) (size.height * scale));
        for (int i = 0; i < array.length(); i++) {
            final Bitmap bitmap = BitmapFactory.decodeResource(res, array.getResourceId(i, 0), options);
            frames.add(new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, width, height, true)));
        }
        // The typed array has to be recycled once all resource ids have been read.
        array.recycle();
        return frames;
    }

    public static void animateAlpha(final View view, final long durationMs, final float from, final float to) {
        ObjectAnimator.ofFloat(view, View.ALPHA, from, to).setDuration(durationMs).start();
    }

    /**
     * Writes the JPEG into the app's folder under the public Pictures folder; true when written.
     */
    public static boolean saveWallpaper(final byte[] bytes, final Activity activity) {
        final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getPackageName());
        // The millisecond timestamp gives each save its own name, though two saves in the same
        // millisecond would share one.
        final File file = new File(dir, "wallpaper_" + System.currentTimeMillis() + ".jpg");
        // The mkdirs result is not checked. If the folder can't be made, opening the stream fails
        // with an IOException and false is returned.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
