/*
 * Callback for a crop run's result value and for its start, stop, pause and resume.
 */
package app.callback;

/** Receives the crop events that ForwardingListener hands on. */
public interface CropListener {
    void onResult(Object value);

    void onStarted();

    void onStopped();

    void onPaused();

    void onResumed();
}
