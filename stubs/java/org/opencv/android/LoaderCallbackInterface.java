// Stand-in for OpenCV's Android loader (openpnp's OpenCV has no org.opencv.android package).
package org.opencv.android;

/**
 * Lacks the library's onPackageInstall.
 */
public interface LoaderCallbackInterface {
    int SUCCESS = 0;
    int INIT_FAILED = 255;

    void onManagerConnected(int status);
}
