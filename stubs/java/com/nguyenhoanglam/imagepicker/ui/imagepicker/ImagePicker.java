// Stand-in for the nguyenhoanglam image picker: only the camera switch and the request code change
// what it does; the other settings (colours, titles, multiple choice, folder mode) are taken and
// not used.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private boolean camera;
        private int requestCode = 100;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder a(String color) { return this; }
        public Builder b(String title) { return this; }
        public Builder c(String color) { return this; }
        public Builder d(String color) { return this; }
        public Builder e(String color) { return this; }
        public Builder f(String color) { return this; }
        public Builder g(String color) { return this; }
        public Builder a(boolean value) { return this; }
        public Builder c(boolean value) { return this; }
        public Builder d(boolean value) { return this; }
        public Builder e(boolean value) { return this; }
        public Builder f(boolean value) { return this; }

        /** true: take a photo with the camera; false: pick one from the gallery. */
        public Builder b(boolean cameraOnly) {
            camera = cameraOnly;
            return this;
        }

        public Builder a(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** Starts the picking screen for result. */
        public void a() {
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class).putExtra(ImagePickerActivity.CAMERA, camera), requestCode);
        }
    }
}
