/*
 * Blurs a bitmap with a separable box filter applied to each ARGB channel. blur copies the source
 * to ARGB_8888 and reads its pixels into an array. pass then runs along the rows into a second
 * array, and along the columns back into the first, before the pixels are written into the copy.
 */
package blur;

import android.graphics.Bitmap;

/** Box blur on the pixels, done in Java. */
public class BlurUtils {
    /** Returns a blurred copy of the bitmap; radius 0 returns an unchanged copy. */
    public static Bitmap blur(Bitmap source, int radius) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return result;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        // A second buffer is needed because a pass must read unchanged input pixels while it
        // writes its results.
        int[] rows = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // A horizontal pass over each row, then a vertical pass over each column.
        pass(pixels, rows, width, height, 1, width, radius);
        // For columns, length is the height and lines is the width. In a 4x3 image, a column's
        // pixels are 4 apart and neighbouring columns start 1 apart.
        pass(rows, pixels, height, width, width, 1, radius);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel of every line with its radius neighbours on that line, the edge pixel
     * standing in for those outside. step is the distance between pixels of a line, lineStep
     * between the starts of two lines.
     */
    private static void pass(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int size = 2 * radius + 1;
        int[] sum = new int[4];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            // The window starts centred on pixel 0, with the edge pixel repeated for the positions
            // before it. With radius 2 it holds p0, p0, p0, p1, p2.
            sum[0] = sum[1] = sum[2] = sum[3] = 0;
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[start + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                // Each channel's average uses integer division, which rounds down. With radius 2,
                // size is 5, so a sum of 1022 gives 204.
                out[start + i * step] = (sum[0] / size) << 24 | (sum[1] / size) << 16
                        | (sum[2] / size) << 8 | sum[3] / size;
                // The window then slides one step: the pixel entering on the right is added and
                // the pixel leaving on the left is subtracted, so each output costs the same
                // whatever the radius.
                add(sum, in[start + clamp(i + radius + 1, length) * step], 1);
                add(sum, in[start + clamp(i - radius, length) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        // Alpha uses an unsigned shift so that it stays between 0 and 255 instead of going
        // negative.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
