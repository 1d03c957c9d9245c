// Stand-in for Google's native-ad template styles (not published on Maven Central).
package com.google.android.ads.nativetemplates;

public class NativeTemplateStyle {
    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
