/*
 * Helpers the tests share: a synthetic photo with a subject of known colour and place, starting
 * the stub HTTP server from system properties, and waiting on the app by running the main looper
 * until a condition holds. Tests call startServer before building an activity and waitUntil before
 * asserting on work that finishes later.
 */
package autobackground.cutout;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share: a photo with a dark subject, the stand-in server, waiting on the app. */
public class TestSupport {
    /**
     * The colour asserted at the centre of the cut-out sticker.
     */
    public static final int SUBJECT = Color.rgb(40, 20, 90);

    /** A light grey 200x100 photo with a dark oval subject in the box (80, 30)-(140, 70). */
    public static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(220, 220, 220));
        Paint paint = new Paint();
        paint.setColor(SUBJECT);
        // A default Paint fills without antialiasing, so the oval's inside, centred at (110, 50),
        // is exactly SUBJECT.
        new Canvas(photo).drawOval(new RectF(80, 30, 140, 70), paint);
        return photo;
    }

    public static void startServer() throws Exception {
        // Both paths come from system properties set outside the tests; an unset stubs.dir turns
        // into the path "null/server".
        startServer(System.getProperty("stubs.dir") + "/server");
    }

    public static void startServer(String dir) throws Exception {
        StubServer.start(System.getProperty("stub.server.url"), dir);
    }

    /** Runs the main looper until the condition holds (work on other threads included), or fails. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give about 10 s, plus looper time, before failing.
        for (int i = 0; i < 500; i++) {
            // Idles before testing so posted callbacks run first; a condition that already holds
            // returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
