package autobackground.cutout;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share: a photo with a dark subject, the stand-in server, waiting on the app. */
public class TestSupport {
    /** A light grey 200x100 photo with a dark 60x40 subject at (80, 30). */
    public static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(220, 220, 220));
        canvas.clipRect(80, 30, 140, 70);
        canvas.drawColor(Color.rgb(40, 20, 90));
        return photo;
    }

    public static void startServer() throws Exception {
        StubServer.start(System.getProperty("stub.server.url"), System.getProperty("stubs.dir") + "/server");
    }

    /** Runs the main looper until the condition holds (work on other threads included), or fails. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
