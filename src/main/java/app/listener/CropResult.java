/*
 * Immutable holder for a crop run's outcome, an untyped value that may be null.
 */
package app.listener;

/** The outcome of a crop run. */
public class CropResult {
    private final Object value;

    public CropResult(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
