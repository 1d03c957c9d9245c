/*
 * Finds the bounding box of a mask's visible pixels in one pass, pads it, and cuts the mask down
 * to that box.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class MaskCropper {
    /**
     * The bounds of the mask's opaque pixels, grown by padding within the mask, and the mask cut to
     * them. A mask with no opaque pixel has nothing to cut away: its whole area is returned.
     */
    public static Pair<Rect, Bitmap> crop(Bitmap mask, int padding) {
        int w = mask.getWidth();
        int h = mask.getHeight();
        int[] pixels = new int[w * h];
        mask.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Any alpha above zero counts, not only full opacity.
                if (pixels[y * w + x] >>> 24 != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // If right is still -1, no pixel matched, and the original mask object is returned rather
        // than a copy.
        if (right < 0) {
            return new Pair<>(new Rect(0, 0, w, h), mask);
        }
        // Right and bottom are exclusive, hence the +1: one pixel at (12, 7) with padding 2 gives
        // Rect(10, 5, 15, 10), clamped to the mask.
        Rect rect = new Rect(Math.max(0, left - padding), Math.max(0, top - padding),
                Math.min(w, right + 1 + padding), Math.min(h, bottom + 1 + padding));
        return new Pair<>(rect, Bitmap.createBitmap(mask, rect.left, rect.top, rect.width(), rect.height()));
    }
}
