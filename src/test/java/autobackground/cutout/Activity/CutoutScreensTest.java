/*
 * Robolectric tests for two cutout screens, both of which read and replace FilePaths.cutoutBitmap.
 * FreeCropActivity cuts out the region enclosed by a traced outline, and EraseActivity clears the
 * pixels rubbed over. Strokes are given in picture pixels and mapped to touch coordinates by
 * stroke.
 */
package autobackground.cutout.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import autobackground.changer.cutout.R;
import autobackground.cutout.Subfile.FilePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CutoutScreensTest {

    // A finger stroke through points given in the pixels of the 200x200 picture the view fits.
    private static void stroke(View view, float... xy) {
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        // The 200x200 picture is taken to fit the view's smaller side, centred: a 400x600 view
        // gives s = 2, ox = 0 and oy = 100, so picture point (100, 100) becomes touch (200, 300).
        float s = Math.min(view.getWidth(), view.getHeight()) / 200f;
        float ox = (view.getWidth() - 200 * s) / 2, oy = (view.getHeight() - 200 * s) / 2;
        int n = xy.length / 2;
        // n points give n + 1 events: DOWN at the first point, MOVE at the middle ones, and UP
        // repeating the last; a single point gives just DOWN and UP there.
        for (int i = 0; i <= n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int k = Math.min(i, n - 1) * 2;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ox + xy[k] * s, oy + xy[k + 1] * s, 0));
        }
    }

    @Test
    public void traceCutsOutTheEnclosedPixelsAndOpensTheEditor() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(photo).drawRect(70, 70, 130, 130, red);
        FilePaths.cutoutBitmap = photo;
        FreeCropActivity activity = Robolectric.buildActivity(FreeCropActivity.class).setup().get();
        View view = activity.findViewById(R.id.traceView);

        stroke(view, 100, 100);
        // A single-point stroke encloses nothing, so the same cutout object stays and no screen
        // starts.
        assertSame(photo, FilePaths.cutoutBitmap);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a diamond round the centre, 120 pixels across
        stroke(view, 100, 40, 160, 100, 100, 160, 40, 100);
        Bitmap cut = FilePaths.cutoutBitmap;
        // The diamond spans picture x and y from 40 to 160, so the cutout is cropped to about
        // 120x120.
        assertEquals(120, cut.getWidth(), 2);
        assertEquals(120, cut.getHeight(), 2);
        // Cut (60, 60) is picture (100, 100), inside the red square. Cut (15, 60) is picture (55,
        // 100), inside the diamond since 45 + 0 <= 60, but outside the square.
        assertEquals(Color.RED, cut.getPixel(60, 60));
        assertEquals(Color.BLUE, cut.getPixel(15, 60));
        // The corners map to picture (40, 40) and about (159, 159), both outside the diamond, so
        // they are transparent.
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 1, cut.getHeight() - 1)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("autobackground.cutout.Activity.BgEditorActivity", next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rubbedPixelsBecomeTransparentAndDoneReturnsOk() {
        Bitmap cutout = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cutout.eraseColor(Color.GREEN);
        FilePaths.cutoutBitmap = cutout;
        EraseActivity activity = Robolectric.buildActivity(EraseActivity.class).setup().get();

        stroke(activity.findViewById(R.id.eraseView), 20, 100, 100, 100, 180, 100);
        activity.findViewById(R.id.eraseDone).performClick();

        // Done must return RESULT_OK, finish the screen, and leave the edited bitmap in FilePaths.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap edited = FilePaths.cutoutBitmap;
        // Pixels on the stroke line are cleared, while points 70 pixels above and below it stay
        // green.
        assertEquals(0, Color.alpha(edited.getPixel(100, 100)));
        assertEquals(0, Color.alpha(edited.getPixel(30, 100)));
        assertEquals(Color.GREEN, edited.getPixel(100, 30));
        assertEquals(Color.GREEN, edited.getPixel(100, 170));
    }
}
