/*
 * Robolectric tests of StickerMaskGenerator, with OpenCV's native library loaded once for the
 * class. Every generator is built after a static model load and reports progress percentages into
 * one list. The tests expect generateMask to rebuild everything for a new photo. For the same
 * photo, it should instead paint expanded brush discs into the cached mask.
 */
package app.segmentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import autobackground.cutout.TestSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.EventLogger;
import util.MaskCropper;
import util.Pair;

@RunWith(RobolectricTestRunner.class)
public class StickerMaskGeneratorTest {
    /**
     * JUnit makes a new instance for each test, so the recorded sequence starts empty every time.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final StickerMaskGenerator.ProgressListener listener = progress::add;

    @BeforeClass
    public static void loadOpenCv() {
        // Fails the whole class early if OpenCV's native library can't load in this JVM.
        assertTrue(OpenCVLoader.initDebug());
    }

    private StickerMaskGenerator generator() {
        EventLogger logger = new EventLogger(RuntimeEnvironment.getApplication());
        // The model is loaded statically, and the next test shows that a generator built
        // afterwards sees it, even with a null logger.
        StickerMaskGenerator.loadModel(logger, RuntimeEnvironment.getApplication().getAssets());
        return new StickerMaskGenerator(logger);
    }

    @Test
    public void loadModelServesEveryInstance() {
        generator();
        assertTrue(new StickerMaskGenerator(null).isModelLoaded());
    }

    @Test
    public void newInputGivesTheSubjectCroppedOnTransparency() throws Exception {
        StickerMaskGenerator generator = generator();
        Bitmap photo = TestSupport.photo();
        generator.generateMask(photo, photo.copy(Bitmap.Config.ARGB_8888, true), 11, new HashSet<>(), listener);
        Bitmap sticker = generator.buildStickerMask(true);
        // About 60x40, give or take two, so the sticker is cropped to the subject rather than kept
        // at the photo's 200x100.
        assertEquals(60, sticker.getWidth(), 2);
        assertEquals(40, sticker.getHeight(), 2);
        assertEquals(TestSupport.SUBJECT, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
        // This is the exact progress sequence, so adding or removing a stage changes this list.
        assertEquals(List.of(23, 38, 40, 55, 67, 71, 84, 91), progress);
        // a second input replaces the sticker of the first
        Bitmap half = Bitmap.createScaledBitmap(TestSupport.photo(), 100, 50, true);
        generator.generateMask(half, half.copy(Bitmap.Config.ARGB_8888, true), 11, new HashSet<>(), listener);
        assertEquals(30, generator.buildStickerMask(true).getWidth(), 2);
    }

    @Test
    public void sameInputPaintsTheBrushDiscsIntoTheCachedMask() throws Exception {
        StickerMaskGenerator generator = generator();
        Bitmap photo = TestSupport.photo();
        Bitmap rough = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        rough.eraseColor(Color.RED);
        // The first call with this photo builds the mask and caches it.
        Bitmap first = generator.generateMask(photo, rough, 11, new HashSet<>(), listener);
        assertEquals(TestSupport.SUBJECT, first.getPixel(110, 50));
        Set<PointF> points = new HashSet<>();
        points.add(new PointF(110, 50));
        Bitmap second = generator.generateMask(photo, rough, 11, points, listener);
        // the disc (radius 14) around the point now takes the rough mask's colour; far from it the photo stays
        assertEquals(Color.RED, second.getPixel(110, 50) | 0xFF000000);
        // This point is twenty pixels left of the brush point, beyond the disc, so the cached
        // result remains.
        assertEquals(TestSupport.SUBJECT, second.getPixel(90, 50));
        // The caller's set is grown in place, and a disc of radius 14 covers about 3.14 x 14 x 14
        // = 615 pixels.
        assertTrue(points.size() > 500);
    }

    @Test
    public void photoWithoutSubjectEndsWithoutACrash() throws Exception {
        StickerMaskGenerator generator = generator();
        Bitmap blank = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        generator.generateMask(blank, blank.copy(Bitmap.Config.ARGB_8888, true), 11, new HashSet<>(), listener);
        Bitmap sticker = generator.buildStickerMask(true);
        // Reading (100, 50) also requires the sticker to stay at least 101x51, so a result with no
        // subject is not cut down.
        assertEquals(0, Color.alpha(sticker.getPixel(100, 50)));
    }

    @Test
    public void segmentImageLabelsDarkPixelsAndRefusesLargeImages() {
        StickerMaskGenerator generator = generator();
        Pair<Bitmap, Bitmap> masks = generator.segmentImage(TestSupport.photo(), listener);
        // The first mask labels the subject white and the rest black; the second keeps the subject
        // white and leaves the rest transparent.
        assertEquals(Color.WHITE, masks.first().getPixel(100, 50));
        assertEquals(Color.BLACK, masks.first().getPixel(10, 10));
        assertEquals(Color.WHITE, masks.second().getPixel(100, 50));
        assertEquals(Color.TRANSPARENT, masks.second().getPixel(10, 10));
        // An image with a 514-pixel side is refused with null rather than an exception.
        assertNull(generator.segmentImage(Bitmap.createBitmap(514, 10, Bitmap.Config.ARGB_8888), listener));
    }

    @Test
    public void expandPointsGrowsEachPointToADiscInChunks() {
        Set<PointF> one = new HashSet<>();
        one.add(new PointF(5, 5));
        generator().expandPoints(1, one);
        // Radius 1 adds the four neighbours, so one point becomes five.
        assertEquals(5, one.size());
        assertTrue(one.contains(new PointF(4, 5)) && one.contains(new PointF(5, 6)));
        Set<PointF> many = new HashSet<>();
        for (int i = 0; i < 100; i++) many.add(new PointF(i * 10, 0));
        generator().expandPoints(1, many);
        // Points 10 apart give discs that never overlap, so 100 points become exactly 500.
        assertEquals(500, many.size());
    }

    @Test
    public void brushPointsOnTheEdgesAreDropped() throws Exception {
        StickerMaskGenerator generator = generator();
        Bitmap photo = TestSupport.photo();
        generator.generateMask(photo, photo.copy(Bitmap.Config.ARGB_8888, true), 11, new HashSet<>(), listener);
        Set<PointF> points = new HashSet<>();
        points.add(new PointF(0, 0));
        points.add(new PointF(199.5f, 99.5f));
        // After this call, the set must hold only points strictly inside the 200x100 photo, and
        // must not be empty, even though both given points lie on its border.
        generator.generateMask(photo, photo, 11, points, listener);
        for (PointF p : points) {
            assertTrue(p.x > 0 && p.y > 0 && p.x < 200 && p.y < 100);
        }
        assertFalse(points.isEmpty());
    }

    @Test
    public void cropOfAnEmptyMaskKeepsTheWholeMask() {
        Bitmap empty = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        Pair<Rect, Bitmap> cropped = MaskCropper.crop(empty, 0);
        assertEquals(new Rect(0, 0, 30, 20), cropped.first());
        assertNotNull(cropped.second());
        empty.setPixel(12, 7, Color.WHITE);
        assertEquals(new Rect(10, 5, 15, 10), MaskCropper.crop(empty, 2).first());
    }
}
