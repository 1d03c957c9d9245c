/*
 * Static slots that pass the current cut-out bitmap and image path between screens; both start as
 * null and last as long as the process.
 */
package autobackground.cutout.Subfile;

import android.graphics.Bitmap;

/**
 * What one screen hands to the next: the cut-out being edited and the last saved or chosen image.
 */
public class FilePaths {
    public static Bitmap cutoutBitmap;
    public static String savedImagePath;
}
