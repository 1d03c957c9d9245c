/*
 * Robolectric tests for the album screen, run against a picture folder that each test rebuilds in
 * external storage. The setup writes two small decodable pictures, an empty .png and a 4096-byte
 * .txt, and the tests expect only the two pictures in the grid. They check the full-width banner
 * and Up, the hand-off of a tapped picture to ShareBlurActivity through the static
 * FilePaths.savedImagePath and on to a send chooser, and deletion that asks first and ends on the
 * empty layout.
 */
package autobackground.cutout.Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import autobackground.changer.cutout.R;
import autobackground.cutout.Subfile.FilePaths;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private File folder;

    @Before
    public void saveSomePictures() throws Exception {
        // The activity is expected to list this folder; every item count below depends on the four
        // files written here.
        folder = new File(Environment.getExternalStorageDirectory(), "Auto Background Changer");
        // mkdirs also creates missing parents; its false result when the folder already exists is
        // ignored.
        folder.mkdirs();
        save("1.jpg", Bitmap.CompressFormat.JPEG);
        save("2.png", Bitmap.CompressFormat.PNG);
        // A zero-length file with a picture extension; the count of 2 expects the grid to skip it.
        new FileOutputStream(new File(folder, "tiny.png")).close();
        new FileOutputStream(new File(folder, "notes.txt")).write(new byte[4096]);
    }

    /**
     * Writes a 64x64 picture of noise seeded by the name, so each name gives the same pixels on
     * every run; 64 is the width the share test checks.
     */
    private void save(String name, Bitmap.CompressFormat format) throws Exception {
        int[] noise = new int[64 * 64];
        Random random = new Random(name.hashCode());
        // Setting the top byte forces full alpha so the picture is opaque: a draw of 0x12345678
        // becomes 0xFF345678.
        for (int i = 0; i < noise.length; i++) noise[i] = random.nextInt() | 0xFF000000;
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            Bitmap.createBitmap(noise, 64, 64, Bitmap.Config.ARGB_8888).compress(format, 100, out);
        }
    }

    private AlbumActivity open() {
        // setup() runs create, start and resume and makes the window visible, so the grid is laid
        // out before its holders are read.
        return Robolectric.buildActivity(AlbumActivity.class).setup().get();
    }

    private View item(AlbumActivity album, int position, int id) {
        // Only laid-out positions have a holder; any other position gives null and a
        // NullPointerException here.
        return album.albumGrid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsJustThePicturesWithABannerAndUpCloses() {
        AlbumActivity album = open();
        // Two of the four files: the empty .png and the .txt are not listed.
        assertEquals(2, album.albumGrid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, album.imageLayout.getVisibility());
        assertEquals(View.GONE, album.emptyLayout.getVisibility());
        View banner = ((android.view.ViewGroup) album.findViewById(R.id.native_ad_container)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        // The AdView in use turns its dp size into pixels by density, so this expects the banner
        // to be sized for the full screen width.
        assertEquals(album.getResources().getDisplayMetrics().widthPixels, banner.getWidth());
        album.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(album.isFinishing());
        // Emptying the folder and opening a fresh activity makes it list again at creation, which
        // should show the empty layout.
        for (File f : folder.listFiles()) f.delete();
        album = open();
        assertEquals(View.VISIBLE, album.emptyLayout.getVisibility());
    }

    @Test
    public void tappingAPictureOpensItInTheShareScreenWhichSendsIt() {
        AlbumActivity album = open();
        item(album, 0, R.id.imgAlbum).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(ShareBlurActivity.class.getName(), next.getComponent().getClassName());
        // The tapped item's path is expected in the static field, which the share screen's URI is
        // checked against below.
        assertEquals(album.imagePaths.get(0), FilePaths.savedImagePath);

        // Robolectric only records the started intent, so the share screen is built from it by
        // hand.
        ShareBlurActivity share = Robolectric.buildActivity(ShareBlurActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imgShare)).getDrawable()).getBitmap();
        // 64 is the saved size, so the share screen is expected to show the picture at its own
        // size.
        assertEquals(64, shown.getWidth());
        share.findViewById(R.id.btnShare).performClick();
        // The started intent is a chooser, so the actual send intent is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture must go out as a content URI whose path ends with the saved file's name.
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith(new File(FilePaths.savedImagePath).getName()));
    }

    @Test
    public void deleteAsksThenNoKeepsAndYesDeletesUntilEmpty() {
        AlbumActivity album = open();
        // Item 0 is kept to check it survives No and is gone at the end.
        String first = album.imagePaths.get(0);
        item(album, 0, R.id.txtDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(new File(first).exists());
        // Deletes item 0 with Yes twice; the count goes from 2 to 1, then to 0.
        for (int left = 2; left > 0; left--) {
            item(album, 0, R.id.txtDelete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the main looper so work the delete posted finishes before the count is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(left - 1, album.albumGrid.getAdapter().getItemCount());
        }
        assertFalse(new File(first).exists());
        assertEquals(View.VISIBLE, album.emptyLayout.getVisibility());
        assertEquals(View.GONE, album.imageLayout.getVisibility());
    }
}
