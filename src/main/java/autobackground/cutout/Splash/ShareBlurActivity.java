/*
 * Shows the image saved at FilePaths.savedImagePath and shares it through the system chooser. The
 * path must be set before this screen opens. The file is decoded once for display and shared later
 * through a content URI.
 */
package autobackground.cutout.Splash;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import autobackground.changer.cutout.R;
import autobackground.cutout.Subfile.FilePaths;

import java.io.File;

/**
 * Shows the picture at FilePaths.savedImagePath and shares it with other apps.
 */
public class ShareBlurActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        final File image = new File(FilePaths.savedImagePath);
        ((ImageView) findViewById(R.id.imgShare)).setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A FileProvider with the authority "package name + .fileprovider" must cover the
                // file's folder, or getUriForFile throws IllegalArgumentException. The read grant
                // flag lets the receiving app open the URI.
                Uri uri = FileProvider.getUriForFile(ShareBlurActivity.this, getPackageName() + ".fileprovider", image);
                Intent share = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, "Share image"));
            }
        });
    }
}
