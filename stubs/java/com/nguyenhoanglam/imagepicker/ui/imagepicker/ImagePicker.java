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

        public Builder setToolbarColor(String color) { return this; }
        public Builder setStatusBarColor(String color) { return this; }
        public Builder setToolbarTextColor(String color) { return this; }
        public Builder setToolbarIconColor(String color) { return this; }
        public Builder setProgressBarColor(String color) { return this; }
        public Builder setBackgroundColor(String color) { return this; }
        public Builder setDoneTitle(String title) { return this; }
        public Builder setMultipleMode(boolean value) { return this; }
        public Builder setFolderMode(boolean value) { return this; }
        public Builder setShowCamera(boolean value) { return this; }
        public Builder setAlwaysShowDoneButton(boolean value) { return this; }
        public Builder setKeepScreenOn(boolean value) { return this; }

        /** true: take a photo with the camera; false: pick one from the gallery. */
        public Builder setCameraOnly(boolean cameraOnly) {
            camera = cameraOnly;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** Starts the picking screen for result. */
        public void start() {
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class).putExtra(ImagePickerActivity.CAMERA, camera), requestCode);
        }
    }
}
