/* libmy-blur: the URLs of the house-ads list and of the background frames.
 * BASE_URL is set at build time (Maven property stub.server.url). */
#include <jni.h>

#ifndef BASE_URL
#define BASE_URL "http://127.0.0.1:8642/"
#endif

/* SmallAd() + packageName + getCode() is the house-ads request */
JNIEXPORT jstring JNICALL Java_autobackground_cutout_Splash_SelectActivity_SmallAd(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, BASE_URL "ads/");
}

JNIEXPORT jstring JNICALL Java_autobackground_cutout_Splash_SelectActivity_getCode(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, ".json");
}

/* format strings with one %d: the frame number 1..25 */
JNIEXPORT jstring JNICALL Java_autobackground_cutout_Activity_BgEditorActivity_Preview(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, BASE_URL "frames/preview/%d.png");
}

JNIEXPORT jstring JNICALL Java_autobackground_cutout_Activity_BgEditorActivity_HDBG(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, BASE_URL "frames/hd/%d.png");
}
