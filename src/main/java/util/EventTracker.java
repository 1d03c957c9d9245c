/*
 * Defines the two event shapes that every tracker, such as EventLogger, must accept.
 */
package util;

/**
 * Receives the app's analytics events: an id with a name, and optionally a measured value with a
 * label.
 */
public interface EventTracker {
    void track(int id, String name);

    void track(int id, String name, long value, String label);
}
