/*
 * Gives the display's longer side in pixels, the same in either orientation, such as 2400 for a
 * 1080x2400 screen.
 */
package util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    /** The largest side, in pixels, that an image is decoded at for this display. */
    public static int getMaxImageSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
