/*
 * Resizes bitmaps two ways: smoothly for photos, and by nearest pixel for label masks.
 */
package util;

import android.graphics.Bitmap;

public class ImageScaler {
    /** The photo resized to width x height, filtered. */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The mask resized to width x height without filtering, so its labels stay hard, as a mutable
     * bitmap that brush points can be painted into.
     */
    public static Bitmap scaleMask(Bitmap mask, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(mask, width, height, false);
        // Scaling may hand back an immutable bitmap, but brush painting needs a mutable one, so
        // such a result is copied, which also converts it to ARGB_8888.
        return scaled.isMutable() ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
    }
}
