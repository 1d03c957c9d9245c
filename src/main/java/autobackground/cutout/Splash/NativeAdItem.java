/*
 * Holds the six strings of one banner page, read directly by BannerAdapter in the same package.
 * icon and banner are image sources loaded by Glide, and appPackage is the id opened in the store
 * on a tap.
 */
package autobackground.cutout.Splash;

/**
 * One house ad: an app of the same maker, with the images and texts of its banner page.
 */
public class NativeAdItem {
    final String title;
    final String icon;
    final String description;
    final String button;
    final String banner;
    final String appPackage;

    public NativeAdItem(String title, String icon, String description, String button, String banner, String appPackage) {
        this.title = title;
        this.icon = icon;
        this.description = description;
        this.button = button;
        this.banner = banner;
        this.appPackage = appPackage;
    }
}
