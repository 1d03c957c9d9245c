/*
 * Callback with a single action, taking the current sticker out of edit mode.
 */
package editor;

/** Switches the selected sticker out of edit mode. */
public interface ClearEditListener {
    void clearEdit();
}
