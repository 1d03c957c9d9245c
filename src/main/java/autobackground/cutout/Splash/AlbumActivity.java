/*
 * Shows the images saved in a folder named after the app on external storage as a two-column grid,
 * with an adaptive banner ad below it. onCreate scans the folder through loadImagePaths, shows
 * either the grid or an empty-state layout, and wires the adapter callbacks. A tap stores the
 * chosen path in FilePaths.savedImagePath and opens ShareBlurActivity, and a delete tap goes
 * through confirmDelete. confirmDelete updates the list that was handed to the adapter, toggles
 * the layouts and calls adapter.refresh. The AdView is created and attached before loadBannerAd
 * runs, and it is destroyed in onDestroy.
 */
package autobackground.cutout.Splash;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autobackground.changer.cutout.R;
import autobackground.cutout.Subfile.FilePaths;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class AlbumActivity extends AppCompatActivity {
    RecyclerView albumGrid;
    /**
     * Adapter callbacks pass positions that are looked up in this list, so deletions must remove
     * entries from it.
     */
    ArrayList<String> imagePaths;
    AlbumAdapter adapter;
    /**
     * imageLayout holds the grid and emptyLayout holds the no-images view; the code keeps exactly
     * one of them visible.
     */
    LinearLayout imageLayout,emptyLayout;

    private AdView adView;

    // Banner size based on the screen width in dp
    private AdSize getAdSize()
    {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, for example 1080 px at density 3.0 gives 360 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        AdSize adSize = getAdSize();
        // The size is set before loadAd, on the AdView created in onCreate.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    public void confirmDelete(final String path){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to delete ?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // If the file is already gone, nothing changes, neither the list nor the layouts.
                if((new File(path)).exists()) {
                    // Removes the entry by value, not by index, so only the first matching path is
                    // dropped.
                    imagePaths.remove(path);
                    (new File(path)).delete();
                    // Tells the media scanner that the path changed, so other media views stop
                    // listing the deleted file.
                    MediaScannerConnection.scanFile(AlbumActivity.this, new String[]{path}, null, null);
                    // Chooses the layout from the number of images that remain after the removal.
                    if (imagePaths.size () > 0) {
                        imageLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }else {
                        imageLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.refresh();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    // Collects image files larger than 1 KB from the app's folder on external storage
    public ArrayList<String> loadImagePaths(){
        ArrayList<String> imagePathlist = new ArrayList<>();
        // The folder is the external storage root plus the app_name string; listFiles returns null
        // when the folder is missing or unreadable, and that case yields an empty list.
        File dir = new File(Environment.getExternalStorageDirectory().getPath()+"/"+getString(R.string.app_name)+"/");
        File[] fileList = dir.listFiles();
        if (fileList!= null){
            for (int k = 0; k <fileList.length ; k++) {
                if (fileList[k].isFile()){
                    System.out.println("File " + fileList[k].getName());
                    // Matches the extension anywhere in the name and is case-sensitive, so
                    // "a.jpg.bak" is kept but "A.JPG" is not.
                    if(fileList[k].getName().contains(".jpg") || fileList[k].getName().contains(".jpeg") || fileList[k].getName().contains(".png") || fileList[k].getName().contains(".gif")){
                        long size = fileList[k].length();
                        // Files of 1024 bytes or less are skipped.
                        if(size>1024) {
                            imagePathlist.add(fileList[k].getPath());
                        }
                    }
                }
                else if (fileList[k].isDirectory()){
                    System.out.println("Directory " + fileList[k].getName());
                }
            }
        }
        return imagePathlist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_layout);
        // Shows the up arrow, which onOptionsItemSelected handles by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        albumGrid = findViewById(R.id.recAlbum);
        albumGrid.setLayoutManager(new GridLayoutManager(this,2));
        imageLayout = findViewById(R.id.top1);
        emptyLayout = findViewById(R.id.top2);
        imagePaths = loadImagePaths();
        if (imagePaths.size () > 0) {
            imageLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // The adapter is only built when at least one image exists; with an empty folder the
            // grid gets no adapter.
            adapter = new AlbumAdapter(this,imagePaths, new AlbumAdapter.AlbumListener() {
                @Override
                public void onItemClick(int position) {
                    // The selected path travels to the next screen through the static field, not
                    // through an Intent extra.
                    FilePaths.savedImagePath = imagePaths.get(position);
                    // CLEAR_TOP clears any activities above an existing ShareBlurActivity in the
                    // task.
                    Intent intent=new Intent(AlbumActivity.this,ShareBlurActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                @Override
                public void onDeleteClick(int position) {
                    confirmDelete(imagePaths.get(position));
                }
            });

            albumGrid.setAdapter(adapter);
        }else{
            imageLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        adView = new AdView(this);
        adView.setAdUnitId(getResources().getString(R.string.admob_banner));
        LinearLayout adContainer = findViewById(R.id.native_ad_container);
        // Empties the container so that only this banner is shown.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        loadBannerAd();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (adView != null) {
            // Releases the ad view's resources when the activity ends.
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
