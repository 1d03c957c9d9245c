/*
 * Robolectric tests that drive BgEditorActivity through its buttons, sliders and dialogs, and
 * judge results by drawing views into bitmaps and reading single pixels. Before each test, a local
 * test server starts, a 50x100 one-colour cutout is put in FilePaths.cutoutBitmap, and a fresh
 * activity opens. The click, tap and drag helpers dispatch events and then run the main looper
 * until idle, so posted work is done before any assertion. Work that finishes elsewhere, such as
 * downloads, image loads and saving, is awaited with waitUntil.
 */
package autobackground.cutout.Activity;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static autobackground.cutout.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import autobackground.changer.cutout.R;
import autobackground.cutout.Splash.ShareBlurActivity;
import autobackground.cutout.Subfile.FilePaths;
import autobackground.cutout.Subfile.HorizontalListView;
import autobackground.cutout.Subfile.StickerTextView;
import autobackground.cutout.TestSupport;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BgEditorActivityTest {
    /**
     * Red 200, green 100, blue 50, fully opaque; the contrast test derives its expected values
     * from these.
     */
    private static final int CUTOUT = 0xFFC86432;
    /**
     * Replaced whenever open() runs, so a test that reopens the editor works on the new instance.
     */
    private BgEditorActivity a;

    @Before
    public void setUp() throws Exception {
        // In the app SelectActivity, which opens first, loads libmy-blur.
        Class.forName("autobackground.cutout.Splash.SelectActivity");
        // Class.forName initialises the class, so its static initialisers run without starting
        // that activity.
        TestSupport.startServer();
        // Set before open(), because the first test expects the editor to show it as soon as it
        // opens.
        FilePaths.cutoutBitmap = solid(50, 100, CUTOUT);
        open();
    }

    @After
    public void tearDown() {
        // Releases Glide's shared instance so that loads and caches don't carry into the next
        // test.
        Glide.tearDown();
    }

    @Test
    public void opensWithCutoutOverDefaultBackground() {
        // Samples 10% across at mid-height, where the default background shows, and compares it
        // with the drawable's own centre pixel.
        assertEquals(resPixel(R.drawable.bg_1), pixel(R.id.iv_background, .1f));
        assertEquals(CUTOUT, pixel(R.id.imageZoom, .5f));
        ViewGroup banner = a.findViewById(R.id.banner_container);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        assertEquals(VISIBLE, vis(R.id.linWatermark));
    }

    @Test
    public void framesListPreviewsAndSetHdBackground() throws Exception {
        click(R.id.bg);
        HorizontalListView list = a.findViewById(R.id.framelist);
        assertEquals(25, list.getChildCount());
        int preview = stubPixel("preview/3.png");
        // Previews download from the test server, and the third item, at index 2, is awaited until
        // it shows the first pixel of preview/3.png.
        waitUntil(() -> shot(list.getChildAt(2)).getPixel(30, 30) == preview);
        // Tapping that item replaces the background with the full-size hd/3.png.
        tap(list, 2);
        int hd = stubPixel("hd/3.png");
        waitUntil(() -> pixel(R.id.iv_background, .5f) == hd);

        // With no active network, opening the frames again hides the list and shows the no-network
        // panel, and Retry only shows a toast.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        click(R.id.bg);
        assertEquals(GONE, list.getVisibility());
        assertEquals(VISIBLE, vis(R.id.linNoNet));
        click(R.id.btnRetry);
        assertEquals("No Internet Detected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPhotoBecomesBackground() throws Exception {
        // The Photos provider resolves this URI to the file's path through its _data column.
        pickPhoto("content://photos");
        assertEquals(Color.WHITE, pixel(R.id.iv_background, .9f));
        // without a "_data" column, or with no provider at all, the URI itself is loaded
        for (String uri : new String[]{"content://nodata", "file://"}) {
            // Each pass reopens the editor; otherwise the background would already be black and
            // pickPhoto's wait would pass at once.
            open();
            pickPhoto(uri);
        }
    }

    @Test
    public void blurSliderBlursBackground() throws Exception {
        pickPhoto("content://photos");
        click(R.id.blur);
        SeekBar bar = a.findViewById(R.id.blurBar);
        bar.setProgress(25);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself, as
        // lifting a finger would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // the black side near the edge turns grey
        int nearEdge = Color.red(pixel(R.id.iv_background, .47f));
        assertTrue(nearEdge > 20 && nearEdge < 235);
        // The blur does not reach this far from the boundary, so 10% across stays pure black.
        assertEquals(Color.BLACK, pixel(R.id.iv_background, .1f));
    }

    @Test
    public void contrastSliderFiltersCutoutAndResets() {
        click(R.id.contrast);
        SeekBar bar = a.findViewById(R.id.contrastBar);
        bar.setProgress(90);
        // 200, 100, 50 spread by 1.5 around mid-grey
        int c = pixel(R.id.imageZoom, .5f);
        assertEquals(236, Color.red(c), 1);
        assertEquals(86, Color.green(c), 1);
        assertEquals(11, Color.blue(c), 1);
        // A second press on contrast returns the slider to 0 and restores the unfiltered cutout.
        click(R.id.contrast);
        assertEquals(0, bar.getProgress());
        assertEquals(CUTOUT, pixel(R.id.imageZoom, .5f));
    }

    @Test
    public void textIsAddedInChosenFontAndColour() {
        click(R.id.text);
        ((TextView) a.findViewById(R.id.t_edtText)).setText("Hello");
        tap(a.findViewById(R.id.t_font), 4);
        click(R.id.t_color);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Swatches are found by their Integer tag, and the chosen swatch's background colour is
        // what the text must take.
        View swatch = dialog.getWindow().getDecorView().findViewWithTag(3);
        swatch.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's positive button posted before the text panel is confirmed.
        idle();
        click(R.id.t_ok);
        StickerTextView texts = a.findViewById(R.id.stickerText);
        TextView text = (TextView) texts.getChildAt(0);
        assertEquals("Hello", text.getText().toString());
        assertEquals(((ColorDrawable) swatch.getBackground()).getColor(), text.getCurrentTextColor());
        assertEquals(a.fontTypefaces.get(4), text.getTypeface());
        assertEquals(GONE, vis(R.id.linText));

        click(R.id.text);
        // Pressing OK straight after reopening the panel must add no second text view, and must
        // still close the panel.
        click(R.id.t_ok);
        assertEquals(1, texts.getChildCount());
        assertEquals(GONE, vis(R.id.linText));
    }

    @Test
    public void stickersAreAddedMovedBroughtToTopAndDeleted() {
        click(R.id.sticker);
        HorizontalListView list = a.findViewById(R.id.fmsticker);
        assertEquals(50, list.getChildCount());
        ViewGroup frame = a.findViewById(R.id.main_frame);
        // Each picked sticker is appended after the frame's n existing children, so the two
        // stickers sit at n and n + 1.
        int n = frame.getChildCount();
        tap(list, 0);
        tap(list, 1);
        assertEquals(n + 2, frame.getChildCount());
        View first = frame.getChildAt(n);
        View second = frame.getChildAt(n + 1);
        int x = frame.getWidth() / 2;
        int y = frame.getHeight() / 2;
        // A drag from the centre moves the topmost sticker, the second one, 100 pixels to the
        // right.
        drag(frame, x, y, x + 100, y);
        // Pixels are sampled in frame coordinates, which relies on each sticker view spanning the
        // whole frame; the second sticker's old spot is now fully transparent.
        assertEquals(resPixel(R.drawable.st2), shot(second).getPixel(x + 100, y));
        assertEquals(0, shot(second).getPixel(x, y));
        // the first sticker (80 px) is now uncovered: select it, bring it to top, delete it
        drag(frame, x, y, x, y);
        // After a tap at the centre selects the uncovered first sticker, a tap 40 pixels up and
        // right, at its corner, must move it to the last child.
        drag(frame, x + 40, y - 40, x + 40, y - 40);
        assertEquals(first, frame.getChildAt(n + 1));
        // A tap on its top-left corner removes it, leaving only the second sticker, at index n.
        drag(frame, x - 40, y - 40, x - 40, y - 40);
        assertEquals(n + 1, frame.getChildCount());
        assertEquals(second, frame.getChildAt(n));
    }

    @Test
    public void eraserResultShowsEditedCutout() {
        click(R.id.eraser);
        var started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EraseActivity.class.getName(), started.intent.getComponent().getClassName());
        // The edited cutout goes into FilePaths before the result arrives, since the editor is
        // expected to read it from there on RESULT_OK.
        FilePaths.cutoutBitmap = solid(50, 100, Color.GREEN);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(Color.GREEN, pixel(R.id.imageZoom, .5f));
    }

    @Test
    public void doneSavesPictureAndOpensShareScreen() throws Exception {
        // Cleared so that the wait below ends only on this save's path.
        FilePaths.savedImagePath = null;
        click(R.id.done);
        waitUntil(() -> FilePaths.savedImagePath != null);
        File saved = new File(FilePaths.savedImagePath);
        // The picture is saved in the app's folder directly under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Auto Background Changer"), saved.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The saved picture keeps the cutout at its centre and the default background in its
        // corner.
        assertEquals(CUTOUT, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        assertEquals(resPixel(R.drawable.bg_1), picture.getPixel(5, 5));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's lin2 section is hidden at first and appears once five seconds of
        // main-looper time have passed.
        assertEquals(GONE, dialog.findViewById(R.id.lin2).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(VISIBLE, dialog.findViewById(R.id.lin2).getVisibility());
        dialog.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals(ShareBlurActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedSaveIsNeitherScannedNorShownAsDone() throws Exception {
        File sd = new File(a.getCacheDir(), "sd");
        sd.mkdirs();
        File folder = new File(sd, "Auto Background Changer");
        // An empty plain file takes the folder's name, so the folder can't exist as a directory.
        Files.writeString(folder.toPath(), "");
        // the app folder can't be made under a file, and can't be written while a file stands in its place
        for (File storage : new File[]{new File(folder, "sd"), sd}) {
            // The first storage path lies under that file and the second is its parent; both must
            // end in the same failure toast.
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            FilePaths.savedImagePath = null;
            // Clears toasts from the previous pass so the wait can't match an old one.
            ShadowToast.reset();
            click(R.id.done);
            waitUntil(() -> "Could not save the image".equals(ShadowToast.getTextOfLatestToast()));
            // On failure, no path is recorded, nothing is scanned, and the save dialog is not left
            // showing.
            assertNull(FilePaths.savedImagePath);
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void watchedAdRemovesWatermark() {
        // Kept so that the network can be restored after the offline attempt.
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        open();
        watch();
        assertEquals("Unknown Error Occured.Try Again Later", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Back online, the first watch still leaves the watermark, and only the second removes it.
        watch();
        assertEquals(VISIBLE, vis(R.id.linWatermark));
        watch();
        assertEquals(GONE, vis(R.id.linWatermark));
    }

    @Test
    public void backClosesEditor() {
        click(R.id.back);
        assertTrue(a.isFinishing());
    }

    /** Gives the content URI's path as "_data". */
    public static class Photos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Returns one row holding the URI's path, under whatever projection the caller asks
            // for.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file at the URI's path read-only, so the URI itself can be loaded when no
            // _data path is used.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    /** A provider that has no "_data" column. */
    public static class NoData extends Photos {
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Swaps the projection for _display_name, so the cursor never has a _data column.
            return super.query(uri, new String[]{"_display_name"}, where, args, order);
        }
    }

    /** Picks a photo (black left half, white right half) through a URI made of the prefix and its path. */
    private void pickPhoto(String prefix) throws Exception {
        int[] colors = new int[200 * 100];
        for (int i = 0; i < colors.length; i++) {
            // i % 200 is the column, so columns 0 to 99 are black and 100 to 199 are white.
            colors[i] = i % 200 < 100 ? Color.BLACK : Color.WHITE;
        }
        File file = new File(a.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(colors, 200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers both providers under the authorities photos and nodata, which the picked URIs
        // name.
        Robolectric.setupContentProvider(Photos.class, "photos");
        Robolectric.setupContentProvider(NoData.class, "nodata");
        click(R.id.bg_color);
        var pick = shadowOf(a).getNextStartedActivityForResult();
        // 202 is the request code the editor uses for its gallery pick.
        assertEquals(202, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(prefix + file.getPath())));
        // Waits until the photo's black left half shows in the background at 10% across.
        waitUntil(() -> pixel(R.id.iv_background, .1f) == Color.BLACK);
    }

    private void open() {
        // setup() takes the activity through create, start and resume to visible, so its views are
        // laid out before any test reads them.
        a = Robolectric.buildActivity(BgEditorActivity.class).setup().get();
        idle();
    }

    private void watch() {
        // imgCancel opens a dialog; its cardWatch entry is pressed and the looper is run.
        click(R.id.imgCancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.cardWatch).performClick();
        idle();
    }

    private ConnectivityManager connectivity() {
        return a.getSystemService(ConnectivityManager.class);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // All three events carry time 0 and use the view's own coordinates, so equal start and end
        // points make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    private static void tap(View list, int position) {
        View item = ((ViewGroup) list).getChildAt(position);
        // This is the item's horizontal centre in list coordinates; the vertical centre assumes
        // the item's top is at 0.
        float x = item.getLeft() + item.getWidth() / 2f;
        drag(list, x, item.getHeight() / 2f, x, item.getHeight() / 2f);
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap shot(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int pixel(int id, float fx) {
        View view = a.findViewById(id);
        // fx is a fraction of the width, and the row read is always the vertical middle.
        return shot(view).getPixel((int) (view.getWidth() * fx), view.getHeight() / 2);
    }

    private int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    private int resPixel(int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(a.getResources(), id);
        // The centre pixel of the decoded resource serves as its reference colour.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int stubPixel(String name) {
        // Reads the first pixel of a file under the stubs.dir system property.
        return BitmapFactory.decodeFile(System.getProperty("stubs.dir") + "/server/frames/" + name).getPixel(0, 0);
    }
}
