/*
 * Robolectric tests for the home screen, reached through the package's launch intent so the
 * manifest's launcher entry is exercised too. Each test first starts the stub HTTP server; helpers
 * then grant permissions, play through the permissions library's screen, answer the image picker
 * with a file and read which screen was started next. The tests follow a photo from the Gallery or
 * Capture tile into the mode dialog, then either to an automatic cutout that opens
 * BgEditorActivity or along the manual path into FreeCropActivity, with the picture carried in the
 * static FilePaths.cutoutBitmap. Background work is awaited with TestSupport.waitUntil, which runs
 * the main looper while it polls.
 */
package autobackground.cutout.Splash;

import static autobackground.cutout.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.segmentation.StickerMaskGenerator;

import autobackground.changer.cutout.R;
import autobackground.cutout.Activity.BgEditorActivity;
import autobackground.cutout.Activity.FreeCropActivity;
import autobackground.cutout.Subfile.FilePaths;
import autobackground.cutout.TestSupport;

import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePickerActivity;

import errors.SegmentationException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {
    /**
     * Kept alongside the activity so a test can drive the lifecycle on to destroy.
     */
    private ActivityController<? extends Activity> controller;
    private SelectActivity activity;

    @Before
    public void launch() throws Exception {
        // Started before the activity is built, so whatever it fetches at start finds the server
        // up.
        TestSupport.startServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("autobackground.changer.cutout");
        // The launcher is resolved by name; the cast below fails with a ClassCastException if the
        // manifest names a screen other than SelectActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = (SelectActivity) controller.get();
    }

    private void grant(String... permissions) {
        // Grants at the application level, so the activity's permission checks pass and no request
        // screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private void offline() {
        // No active network makes AdRequest.fills false in the ad classes used here, so every ad
        // load fails.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Taps the tile with a permission missing and answers the system's request; returns what it asked. */
    private String[] answer(int tile, boolean allow) {
        // With a permission missing, the click is expected to start the permissions library's
        // screen, which is then built from that intent.
        activity.findViewById(tile).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Drops the system dialog the library's screen started, so it is not mistaken later for a
        // screen the activity opened.
        shadowOf(screen).getNextStartedActivity(); // the system's request screen
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so the allowed case needs
        // no fill; grant() makes later checks agree with that answer, while a denial fills -1.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) grant(request.requestedPermissions);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // After the answer the library's screen must close itself.
        assertTrue(screen.isFinishing());
        return request.requestedPermissions;
    }

    /** Taps the tile, answers the picker with the photo, and waits for its bitmap. */
    private ShadowActivity.IntentForResult pick(int tile) throws Exception {
        activity.findViewById(tile).performClick();
        return answerPicker();
    }

    private ShadowActivity.IntentForResult answerPicker() throws Exception {
        // Writes TestSupport.photo as a PNG into the cache, so the picker result points at a real,
        // decodable file.
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            TestSupport.photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult picker = answerPicker(file);
        // The bitmap may appear only after the result returns, so this polls until sourceBitmap is
        // set.
        waitUntil(() -> activity.sourceBitmap != null);
        return picker;
    }

    private ShadowActivity.IntentForResult answerPicker(File file) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(file.getPath()));
        // Answers with RESULT_OK and a one-image list under the "ImagePickerImages" key, which the
        // activity's result handling is expected to read.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", images));
        return picker;
    }

    private String nextScreen() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give the class name; implicit ones such as the store page give their
        // data URI. Each call consumes one started intent, and when none is left the call throws a
        // NullPointerException.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void launcherOpensTheHomeScreen() throws Exception {
        for (int tile : new int[]{R.id.linCapture, R.id.linGallery, R.id.linAlbum, R.id.linRate}) {
            assertEquals(View.VISIBLE, activity.findViewById(tile).getVisibility());
        }
        // OpenCV's native library must load in the test JVM for the cutout tests to run.
        assertTrue(OpenCVLoader.initDebug());
        assertEquals(View.GONE, activity.findViewById(R.id.linTop).getVisibility());
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.my_template)).getText().toString());
        // Choosing manual clears useAuto and reveals the manual description.
        activity.manualCard.performClick();
        assertFalse(activity.useAuto);
        assertEquals(View.VISIBLE, activity.manualDescLayout.getVisibility());
        View decor = activity.getWindow().getDecorView();
        // Draws the whole window into a bitmap of the decor's laid-out size and saves it under
        // target; that folder must already exist, or the stream throws FileNotFoundException.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void houseAdsFillThePagerFromTheServerAndBadJsonLeavesItEmpty() throws Exception {
        // The pager gets its adapter only once the server's ads file has been read, so this waits
        // for it.
        waitUntil(() -> activity.autoPager.getAdapter() != null);
        // The server's ads file is expected to hold two entries.
        assertEquals(2, activity.autoPager.getAdapter().getCount());
        // Reaching page 1 without a swipe shows the slide timer moves the pager by itself.
        waitUntil(() -> activity.autoPager.getCurrentItem() == 1);
        activity.autoPager.getChildAt(0).performClick();
        assertTrue(nextScreen().startsWith("market://details?id=com.example."));
        // closing the screen stops the slides
        controller.pause().stop().destroy();
        // A cancelled java.util.Timer throws IllegalStateException on schedule, so this shows
        // destroy cancelled slideTimer.
        assertThrows(IllegalStateException.class, () -> activity.slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));

        // A temporary folder laid out like the server's, holding an ads/<package>.json cut off
        // after "[", so parsing fails.
        File bad = Files.createTempDirectory("bad").toFile();
        new File(bad, "ads").mkdir();
        Files.writeString(new File(bad, "ads/autobackground.changer.cutout.json").toPath(), "{\"data\": [");
        TestSupport.startServer(bad.getPath());
        SelectActivity second = Robolectric.buildActivity(SelectActivity.class).setup().get();
        // Success here means nothing happens, so there is no condition to wait on: the looper runs
        // 50 times over about 1.5 s instead.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Bad JSON must leave the pager without an adapter rather than crash the screen.
        assertNull(second.autoPager.getAdapter());
        // Points the server back at the default folder for whatever runs next.
        TestSupport.startServer();
    }

    @Test
    public void galleryAsksPermissionsThenPicksAndOpensTheModeDialog() throws Exception {
        // answer returns the permissions in request order; write storage is the second.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, answer(R.id.linGallery, true)[1]);
        ShadowActivity.IntentForResult picker = answerPicker();
        // The gallery uses request code 100 and opens the picker with the camera off.
        assertEquals(100, picker.requestCode);
        assertEquals(ImagePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertFalse(picker.intent.getBooleanExtra("camera", true));
        // After a pick, the dialog on top must be the activity's progressDialog, the mode dialog.
        assertSame(activity.progressDialog, ShadowDialog.getLatestDialog());
        assertTrue(activity.progressDialog.isShowing());
        // The photo is 200x100, so the loaded bitmap keeps its 2:1 shape.
        assertEquals(2 * activity.sourceBitmap.getHeight(), activity.sourceBitmap.getWidth());
    }

    @Test
    public void captureAsksTheCameraThenPicksInCameraMode() throws Exception {
        // The Capture tile asks for the camera first and opens the same picker in camera mode.
        assertEquals(Manifest.permission.CAMERA, answer(R.id.linCapture, true)[0]);
        assertTrue(answerPicker().intent.getBooleanExtra("camera", false));
        assertTrue(activity.progressDialog.isShowing());
    }

    @Test
    public void autoCutsTheSubjectOutAndTheResultOpensTheEditor() throws Exception {
        // Granted beforehand, so the Gallery tile goes straight to the picker.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(R.id.linGallery);
        // Done in the default auto mode starts the cutout and disables the auto choice while it
        // runs.
        activity.doneCard.performClick();
        assertFalse(activity.autoCard.isEnabled());
        waitUntil(() -> activity.resultCard.getVisibility() == View.VISIBLE);
        assertEquals(100, activity.progressBar.getProgress());
        Bitmap sticker = FilePaths.cutoutBitmap;
        // The oval spans x 80 to 140, 60 of 200 pixels, so a sticker cropped to the subject is 0.3
        // of the source width; the 6 pixels of slack allow for the mask edge.
        assertEquals(activity.sourceBitmap.getWidth() * 0.3, sticker.getWidth(), 6);
        // The box corner lies outside the oval, so it must be cleared to transparent.
        assertEquals(Color.TRANSPARENT, sticker.getPixel(0, 0));
        // The sticker's centre is the oval's centre, which must keep the subject's exact colour.
        assertEquals(TestSupport.SUBJECT, sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
        // Tapping the result closes the dialog and opens the editor.
        activity.resultCard.performClick();
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(BgEditorActivity.class.getName(), nextScreen());
    }

    @Test
    public void doneWithoutABitmapOrAfterAFailedRunLeavesTheDialogUsable() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permissions granted the tap starts only the picker, which is answered with a text
        // file that carries a picture extension.
        activity.findViewById(R.id.linGallery).performClick();
        File notAnImage = new File(activity.getCacheDir(), "notes.png");
        Files.writeString(notAnImage.toPath(), "not an image");
        answerPicker(notAnImage);
        // done while the file is loading, or after it failed: no bitmap to cut
        activity.doneCard.performClick();
        // Without a bitmap, done must not start a run: both choices stay enabled and the progress
        // stays hidden.
        assertTrue(activity.doneCard.isEnabled() && activity.manualCard.isEnabled());
        assertEquals(View.GONE, activity.progressLayout.getVisibility());
        // Manual done without a bitmap must start no screen either.
        activity.manualCard.performClick();
        activity.doneCard.performClick();
        // the picker is still the last screen started
        assertEquals(ImagePickerActivity.class.getName(), nextScreen());
        assertTrue(activity.progressDialog.isShowing());
        // Back to auto mode before the failing run.
        activity.autoCard.performClick();

        // A segmenter built on the activity's storage whose generateMask always throws, so the
        // automatic run fails.
        activity.segmenter = new StickerMaskGenerator(activity.storage) {
            @Override
            public Bitmap generateMask(Bitmap input, Bitmap rough, int radius, Set<PointF> points, ProgressListener listener) throws SegmentationException {
                throw new SegmentationException("could not create mat from bitmap");
            }
        };
        pick(R.id.linGallery);
        activity.doneCard.performClick();
        // The progress still reaches 100 on failure, which is what the wait keys on.
        waitUntil(() -> activity.progressBar.getProgress() == 100);
        assertEquals("We did not found any object . Try Manually", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.resultCard.getVisibility());
        // After the failure the dialog is usable again, and manual mode leads to FreeCropActivity.
        assertTrue(activity.doneCard.isEnabled() && activity.manualCard.isEnabled());
        activity.manualCard.performClick();
        activity.doneCard.performClick();
        assertEquals(FreeCropActivity.class.getName(), nextScreen());
    }

    @Test
    public void manualHandsThePhotoToFreeCropThroughTheAdOrDirectly() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pick(R.id.linGallery);
        activity.manualCard.performClick();
        // Offline, no interstitial loads, so done is expected to go straight to the crop screen.
        offline();
        activity.doneCard.performClick();
        // The very same Bitmap object is handed over, not a copy.
        assertSame(activity.sourceBitmap, FilePaths.cutoutBitmap);
        assertEquals(FreeCropActivity.class.getName(), nextScreen());
        // A second press opens the crop screen again.
        activity.doneCard.performClick();
        assertEquals(FreeCropActivity.class.getName(), nextScreen());
    }

    @Test
    public void albumTileAsksPermissionsThenOpensTheAlbumAndADenialStaysHome() {
        // A denial must leave the user on the home screen, with nothing else started.
        answer(R.id.linAlbum, false);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Read storage is asked first, and on approval the album opens.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, answer(R.id.linAlbum, true)[0]);
        assertEquals(AlbumActivity.class.getName(), nextScreen());
    }

    @Test
    public void rateOpensTheStorePageOrToasts() {
        activity.rateLayout.performClick();
        // The rate tile opens the store page of the app's own package.
        assertEquals("market://details?id=autobackground.changer.cutout", nextScreen());
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so the second tap takes the path that toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.rateLayout.performClick();
        // The toast text starts with a space, and the assertion keeps it.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }
}
