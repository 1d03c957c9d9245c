// Stand-in for the nguyenhoanglam image picker's screen: asks the system camera (a capture intent)
// or gallery (a pick intent) for one image, copies it into the app's cache and returns it as
// ArrayList<Image> under "ImagePickerImages".
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {
    static final String CAMERA = "camera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        // Without EXTRA_OUTPUT the camera gives back only a small thumbnail bitmap, so camera
        // images here are far smaller than the library's full-size photos.
        Intent ask = getIntent().getBooleanExtra(CAMERA, false)
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK).setType("image/*");
        startActivityForResult(ask, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                if (data.getData() != null) {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                } else {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                ArrayList<Image> images = new ArrayList<>();
                images.add(new Image(file.getPath()));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", images));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
