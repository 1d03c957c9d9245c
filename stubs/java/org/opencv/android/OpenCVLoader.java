// Stand-in for OpenCV's Android loader: loads openpnp's OpenCV natives for this machine.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                loaded = false;
            }
        }
        return loaded;
    }

    /** No OpenCV Manager app exists here: reports the result of loading the natives in process. */
    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        // Calls back at once on this thread; the library calls back later.
        callback.onManagerConnected(initDebug() ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return true;
    }
}
