// Stand-in for OpenCV's Android loader callback.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    @Override
    public void onManagerConnected(int status) {
        // Only logs; the library shows an error dialog.
        if (status != SUCCESS) Log.e("OpenCVLoader", "OpenCV could not be loaded: " + status);
    }
}
