/*
 * Implements EventTracker by writing each event as one info line tagged EventLogger, such as "7
 * save=1200 ms".
 */
package util;

import android.content.Context;
import android.util.Log;

/**
 * The app's EventTracker: writes each event to the log.
 */
public class EventLogger implements EventTracker {
    private final Context context;

    public EventLogger(Context context) {
        // Keeps the application context, not the caller's, so holding a logger doesn't keep an
        // activity alive.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void track(int id, String name) {
        Log.i("EventLogger", id + " " + name);
    }

    @Override
    public void track(int id, String name, long value, String label) {
        Log.i("EventLogger", id + " " + name + "=" + value + " " + label);
    }
}
