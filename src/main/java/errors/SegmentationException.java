/*
 * Checked exception that carries only a message for segmentation failures.
 */
package errors;

public class SegmentationException extends Exception {
    public SegmentationException(String message) {
        super(message);
    }
}
