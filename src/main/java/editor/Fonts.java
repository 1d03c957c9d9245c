/*
 * Creates typefaces from the app's assets, where each font is stored as fonts/fontN.ttf for N from
 * 1 to 11. Every call reads the asset again and returns a new Typeface; nothing is cached here, so
 * callers that need a font repeatedly have to keep the result.
 */
package editor;

import android.content.Context;
import android.graphics.Typeface;

/** The text fonts, read from assets/fonts. */
public class Fonts {
    private static Typeface load(Context context, int number) {
        // For number 3 the path is fonts/font3.ttf. createFromAsset throws a RuntimeException when
        // that asset does not exist.
        return Typeface.createFromAsset(context.getAssets(), "fonts/font" + number + ".ttf");
    }

    public static Typeface font1(Context context) {
        return load(context, 1);
    }

    public static Typeface font2(Context context) {
        return load(context, 2);
    }

    public static Typeface font3(Context context) {
        return load(context, 3);
    }

    public static Typeface font4(Context context) {
        return load(context, 4);
    }

    public static Typeface font5(Context context) {
        return load(context, 5);
    }

    public static Typeface font6(Context context) {
        return load(context, 6);
    }

    public static Typeface font7(Context context) {
        return load(context, 7);
    }

    public static Typeface font8(Context context) {
        return load(context, 8);
    }

    public static Typeface font9(Context context) {
        return load(context, 9);
    }

    public static Typeface font10(Context context) {
        return load(context, 10);
    }

    public static Typeface font11(Context context) {
        return load(context, 11);
    }
}
