/*
 * Segments an image with a TensorFlow graph into a black and white mask, lets brush points be
 * painted into the cached mask, and blends the input with a rough mask using OpenCV. generateMask
 * runs runSegmentation, segmentImage and buildMasks for a new input. For a repeated input it
 * instead runs paintPoints, which spreads points on the thread pool through PointSpreadTask before
 * painting. Both paths end in refineAndCache, which calls applyGuidedFilter, stores the input and
 * mask pair, and rebuilds the sticker from lowResMask. loadModel must run first, because
 * segmentImage returns null while the static model is unset.
 */
package app.segmentation;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import util.EventTracker;
import util.ImageScaler;
import util.MaskCropper;
import util.Pair;

import errors.SegmentationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

public class StickerMaskGenerator {
    /**
     * Shared by all instances and replaced by loadModel under the class lock.
     */
    private static TensorFlowInferenceInterface tfModel = null;
    /**
     * Selects the paint colour in paintPoints: BLUR paints black, ERASER white.
     */
    private BrushMode brushMode = BrushMode.BLUR;
    /**
     * Brush spread used by paintPoints, separate from the filter radius passed to generateMask.
     */
    private int radius = 14;
    /**
     * Twelve threads, matching the twelve chunks expandPoints aims for.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(12);
    private EventTracker analytics;

    private volatile Bitmap cachedInput = null;
    private volatile Bitmap cachedMaskAlt = null;
    private volatile Bitmap cachedMask = null;
    /**
     * Transparent-background mask at segmentation resolution (longer side 513), read by
     * buildStickerMask.
     */
    private volatile Bitmap lowResMask = null;

    private volatile Bitmap cachedInputAlt = null;
    /**
     * When true, isNewInput is false for every input, and the Alt pair is both read and written
     * instead of the primary one.
     */
    private boolean useAltCache = false;

    private volatile Bitmap stickerCache = null;

    public enum BrushMode {
        ERASER,
        BLUR
    }

    public StickerMaskGenerator(EventTracker analytics) {
        this.analytics = analytics;
    }


    /**
     * On every path the mask is scaled to the input size and applyGuidedFilter overwrites inputMat
     * with the blend, so the returned bitmap is the filtered image. Any exception releases both
     * Mats and is rethrown as SegmentationException.
     */
    private Bitmap refineAndCache(Bitmap input, Bitmap roughMask, int radius, long startTime, Bitmap mask, ProgressListener listener) throws SegmentationException {
        Mat maskMat = new Mat(roughMask.getHeight(), roughMask.getWidth(), CvType.CV_8U);
        Mat inputMat = new Mat(input.getHeight(), input.getWidth(), CvType.CV_8U);
        try {
            Utils.bitmapToMat(input, inputMat);
            Utils.bitmapToMat(roughMask, maskMat);
            Bitmap retVal;

            if (mask != null) {
                mask = ImageScaler.scaleMask(mask, input.getWidth(), input.getHeight());
                Mat smartMask = new Mat(mask.getHeight(), mask.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(mask, smartMask);

                listener.onProgress(55);
                applyGuidedFilter(inputMat, smartMask, maskMat, radius, listener);

                smartMask.release();
            }

            retVal = Bitmap.createBitmap(input.getWidth(), input.getHeight(), input.getConfig());
            Utils.matToBitmap(inputMat, retVal);

            // The pair stored here is what the next call with the same input reuses and paints
            // into.
            if (!useAltCache) {
                cachedInput = input;
                cachedMask = mask;
            } else {
                cachedInputAlt = input;
                cachedMaskAlt = mask;
            }

            analytics.track(5,
                    "processing_time",
                    System.currentTimeMillis() - startTime,
                    "processing_finished");

            inputMat.release();
            maskMat.release();

            // Runs after the cache update and drops the previous sticker first, so the sticker is
            // built from the input just stored.
            stickerCache = null;
            stickerCache = buildStickerMask(true);
            return retVal;
        } catch (Exception e) {
            inputMat.release();
            maskMat.release();
            throw new SegmentationException("could not create mat from bitmap");
        }
    }

    /**
     * Mutates points in place: expandPoints adds the disc around each point, then points off the
     * bitmap are removed before painting.
     */
    private void paintPoints(Bitmap initialMask, Set<PointF> points) {
        long start = System.currentTimeMillis();
        expandPoints(radius, points);
        removeOutsidePoints(points, initialMask);
        Log.i(StickerMaskGenerator.class.toString(), "generate points time " + (System.currentTimeMillis() - start));

        int pixelColor = (brushMode == BrushMode.BLUR) ? Color.BLACK : Color.WHITE;
        start = System.currentTimeMillis();
        if (points != null && points.size() > 0) {
            for (PointF point : points) {
                // The casts truncate fractional coordinates toward zero.
                initialMask.setPixel((int) point.x, (int) point.y, pixelColor);
            }
        }
        Log.i(StickerMaskGenerator.class.toString(), "set points time " + (System.currentTimeMillis() - start));
    }


    private void removeOutsidePoints(Set<PointF> points, Bitmap originalBitmap) {
        Iterator<PointF> iter = points.iterator();
        while (iter.hasNext()) {
            PointF point = iter.next();
            // Only points with 0 < x < width and 0 < y < height are kept, so row 0 and column 0
            // are dropped too.
            if (point.x >= originalBitmap.getWidth() || point.x <= 0 || point.y >= originalBitmap.getHeight() || point.y <= 0) {
                iter.remove();
            }
        }
    }

    /**
     * Labels are row major (index y * width + x), and any non-zero label counts as foreground.
     * mask gets opaque white or black, mask2 gets white or transparent. Returns whether at least
     * one foreground pixel was found.
     */
    private boolean buildMasks(int width, int height, int[] labels, Bitmap mask, Bitmap mask2) {
        boolean obj = false;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int label = labels[y * width + x];
                int color;

                if (label != 0) {
                    color = Color.WHITE;
                    obj = true;
                    mask2.setPixel(x, y, Color.WHITE);
                } else {
                    color = Color.BLACK;
                    mask2.setPixel(x, y, Color.TRANSPARENT);
                }

                mask.setPixel(x, y, color);
            }
        }

        return obj;
    }

    private boolean isNewInput(Bitmap inputBitmap) {
        return !inputBitmap.equals(cachedInput) && !useAltCache;
    }

    /**
     * The static synchronized method and the inner block lock the same class monitor. Returns true
     * whenever the model constructor does not throw.
     */
    public synchronized static boolean loadModel(EventTracker analytics, AssetManager assetManager) {
        synchronized (StickerMaskGenerator.class) {
            tfModel = new TensorFlowInferenceInterface(assetManager, "model.pb");
            analytics.track(1, "model_successfully_initialized");
            return true;
        }
    }

    private Bitmap runSegmentation(Bitmap original, ProgressListener listener) {
        // Scales so the longer side becomes 513, the limit segmentImage accepts, e.g. 1026x800
        // gives a scale of 0.5 and a size of 513x400.
        float scale = (float) 513 / Math.max(original.getWidth(), original.getHeight());
        Bitmap scaled = ImageScaler.scale(original, Math.round(original.getWidth() * scale), Math.round(original.getHeight() * scale));
        Pair<Bitmap, Bitmap> results = segmentImage(scaled, listener);
        // The opaque mask returned here is still low resolution, and refineAndCache scales it to
        // the input size.
        lowResMask = results.second();
        return results.first();
    }


    //Input: Bitmap source, corrections mask, filter radius, points, progress listener.
    //Output: the refined bitmap.
    //Result: runs segmentation if the source was not seen before,
    //              otherwise paints the points into the cached initial mask. Then calls the filter function for refinement and interpolation.
    public Bitmap generateMask(Bitmap inputBitmap, Bitmap roughMask, int radius, Set<PointF> points, ProgressListener progressListener) throws SegmentationException {
        long startTime = System.currentTimeMillis();
        Bitmap initialMask = null;

        boolean newInput = isNewInput(inputBitmap);

        // After segmenting, the previous primary pair is recycled and cleared, so it must not be
        // used elsewhere afterwards.
        if (newInput) {
            initialMask = runSegmentation(inputBitmap, progressListener);

            if (cachedMask != null && cachedInput != null) {
                cachedMask.recycle();
                cachedInput.recycle();
                cachedMask = null;
                cachedInput = null;
            }
        } else {
            if (cachedMask != null && cachedInput != null) {
                initialMask = cachedMask;
                inputBitmap = cachedInput;
            }

            if (useAltCache) {
                initialMask = cachedMaskAlt;
                inputBitmap = cachedInputAlt;
            }

            // Paints into the cached mask itself, so corrections build up across calls on the same
            // input.
            paintPoints(initialMask, points);
        }
        progressListener.onProgress(40);
        return refineAndCache(inputBitmap, roughMask, radius, startTime, initialMask, progressListener);
    }


    /**
     * With cropBackground true, a cached sticker is returned as is, which is why refineAndCache
     * clears it before rebuilding. Otherwise lowResMask is scaled to cachedInput's size and
     * cropped to a rectangle, and the input is drawn into that rectangle. Returns null if either
     * bitmap is missing or recycled.
     */
    public Bitmap buildStickerMask(boolean cropBackground) {
        if (cropBackground && stickerCache!=null) return stickerCache;
        Bitmap sticker = null;
        if(lowResMask!=null
                && cachedInput!=null && !lowResMask.isRecycled()
                && !cachedInput.isRecycled()){
            long start = System.currentTimeMillis();
            //TODO: directly maipulate pixels
            Pair<Rect, Bitmap> cropped = MaskCropper.crop(ImageScaler.scaleMask(lowResMask, cachedInput.getWidth(), cachedInput.getHeight()), 0);
            Bitmap stickerMask = cropped.second();


            Rect rect=cropped.first();
            long maskingTime = System.currentTimeMillis() - start;
            sticker = Bitmap.createBitmap(stickerMask.getWidth(), stickerMask.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(sticker);
            // The negative offset moves the crop corner to the origin, e.g. rect.left 40 and top
            // 25 put input pixel (40,25) at (0,0).
            canvas.drawBitmap(cachedInput, -rect.left, -rect.top, null);
            if (cropBackground){
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // DST_IN keeps the drawn input only where the mask has alpha, so the background
                // becomes transparent. Without cropBackground the result is the plain rectangle.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(stickerMask, 0, 0, paint);
                paint.setXfermode(null);
            }
            Log.i(StickerMaskGenerator.class.toString(), " create sticker mask " + maskingTime);
        }
        return sticker;
    }

    /**
     * Returns null when no model is loaded, the bitmap is null, or either side exceeds 513.
     * Otherwise it returns the opaque mask first and the transparent mask second.
     */
    public synchronized Pair<Bitmap, Bitmap> segmentImage(final Bitmap bitmap, ProgressListener progressListener) {
        if (tfModel == null) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }

        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        if (w > 513 || h > 513) {
            return null;
        }

        final int[] intValues = new int[w * h];
        final byte[] byteValues = new byte[w * h * 3];
        final int[] intOut = new int[w * h];
        bitmap.getPixels(intValues, 0, w, 0, 0, w, h);

        for (int i = 0; i < intValues.length; ++i) {
            final int val = intValues[i];
            // Drops alpha and feeds RGB bytes in a 1 x h x w x 3 layout, e.g. 0xFF336699 becomes
            // 0x33, 0x66, 0x99.
            byteValues[i * 3 + 0] = (byte) ((val >> 16) & 0xFF);
            byteValues[i * 3 + 1] = (byte) ((val >> 8) & 0xFF);
            byteValues[i * 3 + 2] = (byte) (val & 0xFF);
        }
        long start = System.currentTimeMillis();
        tfModel.feed("ImageTensor", byteValues, 1, h, w, 3);
        tfModel.run(new String[]{"SemanticPredictions"}, true);
        // One int label per pixel, read by buildMasks.
        tfModel.fetch("SemanticPredictions", intOut);
        long delay = System.currentTimeMillis() - start;

        progressListener.onProgress(23);

        final Bitmap finalResult = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Bitmap finalResult2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        boolean valid = buildMasks(w, h, intOut, finalResult, finalResult2);
        if (!valid) {
            analytics.track(7, "model_could_not_find");
        }

        progressListener.onProgress(38);

        Log.i(StickerMaskGenerator.class.toString(), "model processing time " + delay);
        return new Pair<>(finalResult, finalResult2);
    }


    /**
     * A subset is submitted once it holds chunk + 1 points. For example, 30 points give chunk 2
     * and ten tasks of three; fewer than 12 points give chunk 0 and one task per point. Each task
     * gets a copy because subSet is cleared afterwards.
     */
    public void expandPoints(int radius, Set<PointF> pointFS) {
        int count = pointFS.size();
        int threadParts = 12;
        int chunk = count / threadParts;

        Set<PointF> subSet = new HashSet<>();
        Set<Future<Set<PointF>>> results = new HashSet<Future<Set<PointF>>>(13);
        for (PointF point : pointFS) {
            subSet.add(point);
            if (subSet.size() > chunk) {
                results.add(executor.submit(new PointSpreadTask(new HashSet<>(subSet), radius)));
                subSet.clear();
            }
        }

        if (subSet.size() > 0) {
            results.add(executor.submit(new PointSpreadTask(new HashSet<>(subSet), radius)));
        }

        for (Future<Set<PointF>> result : results) {
            try {
                // get blocks until that task finishes. Results are added back into the caller's
                // set, and a failing task contributes nothing.
                pointFS.addAll(result.get());
            } catch (Exception e) {
                continue;
            }
        }
    }


    public void applyGuidedFilter(Mat I, Mat M, Mat R, int radius, ProgressListener listener) {

        Mat roughMaskConverted = new Mat(I.size(), CvType.CV_32FC4);
        Mat Iconverted = new Mat(I.size(), CvType.CV_32FC4);
        Mat Mconverted = new Mat(M.size(), CvType.CV_32FC4);

        I.convertTo(Iconverted, CvType.CV_32FC4, 1 / 255.0);
        R.convertTo(roughMaskConverted, CvType.CV_32FC4, 1 / 255.0);
        M.convertTo(Mconverted, CvType.CV_32FC4, 1 / 255.0);

        Imgproc.resize(Iconverted, Iconverted, M.size());

        // single channel blending weight from the mask: thresholded, then blurred by the radius
        Mat mean_I = new Mat(M.size(), CvType.CV_32FC1);
        Mat tmpMean_I = new Mat(M.size(), Mconverted.type());
        Imgproc.cvtColor(Mconverted, tmpMean_I, Imgproc.COLOR_BGR2GRAY);
        tmpMean_I.convertTo(mean_I, CvType.CV_32FC1);
        listener.onProgress(67);
        // Grey values above 0.9 become 1 and the rest 0. The Gaussian blur then softens this edge
        // with a radius x radius kernel and sigma 11, and OpenCV requires that kernel size to be
        // odd and positive.
        Imgproc.threshold(mean_I, mean_I, 0.9, 1, Imgproc.THRESH_BINARY);
        Imgproc.GaussianBlur(mean_I, mean_I, new Size(radius, radius), 11);


        Mat IR = new Mat(I.size(), I.type());
        ArrayList<Mat> rgbChannels = new ArrayList<>();
        ArrayList<Mat> rgbChannelsConverted = new ArrayList<>();
        listener.onProgress(71);
        Core.split(Iconverted, rgbChannels);
        Core.split(roughMaskConverted, rgbChannelsConverted);

        Mat mean_times2 = new Mat(M.size(), CvType.CV_32FC1, Scalar.all(1));
        listener.onProgress(84);
        // mean_times2 now holds 1 - weight.
        Core.subtract(mean_times2, mean_I, mean_times2);

        // With weight 0.25, image 0.8 and rough mask 0.4, the channel becomes 0.2 + 0.3 = 0.5.
        Core.add(rgbChannels.get(0).mul(mean_I), rgbChannelsConverted.get(0).mul(mean_times2), rgbChannels.get(0));
        Core.add(rgbChannels.get(1).mul(mean_I), rgbChannelsConverted.get(1).mul(mean_times2), rgbChannels.get(1));
        Core.add(rgbChannels.get(2).mul(mean_I), rgbChannelsConverted.get(2).mul(mean_times2), rgbChannels.get(2));

        listener.onProgress(91);

        Mconverted.release();
        mean_I.release();
        tmpMean_I.release();
        Iconverted.release();
        roughMaskConverted.release();
        System.gc();
        // The fourth channel comes from the resized image without blending.
        Core.merge(rgbChannels, IR);
        for (Mat channel : rgbChannels) channel.release();
        for (Mat channel : rgbChannelsConverted) channel.release();


        // Scales from 0..1 back to 0..255 in I, saturating values outside that range.
        IR.convertTo(I, CvType.CV_8UC4, 255);
        IR.release();
        mean_times2.release();
    }

    public synchronized boolean isModelLoaded() {
        return tfModel != null;
    }

    /**
     * Recycles the sticker and the Alt pair and resets useAltCache. The primary pair and
     * lowResMask are left as they are.
     */
    public void release() {
        if (stickerCache!=null){
            stickerCache.recycle();
        }
        if (cachedInputAlt!=null && !cachedInputAlt.isRecycled()){
            cachedInputAlt.recycle();
            cachedInputAlt = null;
        }

        if (cachedMaskAlt!=null && !cachedMaskAlt.isRecycled()){
            cachedMaskAlt.recycle();
            cachedMaskAlt = null;
        }
        stickerCache = null;
        useAltCache = false;
    }

    /**
     * Across one generateMask call, progress arrives as 23 and 38 from segmentImage, then 40, 55,
     * 67, 71, 84 and 91.
     */
    public interface ProgressListener {
        public void onProgress(int progress);
    }
}
