/*
 * Abstract sink for a crop run: one method takes the CropResult, and the others mark lifecycle
 * changes.
 */
package app.listener;

/** The events of a crop run. */
public abstract class BaseCallback {
    public abstract void onResult(CropResult result);

    public abstract void onStarted();

    public abstract void onStopped();

    public abstract void onPaused();

    public abstract void onResumed();
}
