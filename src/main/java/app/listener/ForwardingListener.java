/*
 * Passes each lifecycle callback through to a CropListener, doing nothing when the listener is
 * null. For onResult it hands on result.getValue() rather than the CropResult itself.
 */
package app.listener;

import app.callback.CropListener;

public final class ForwardingListener extends BaseCallback {
    private final CropListener listener;

    public ForwardingListener(CropListener crop) {
        this.listener = crop;
    }

    @Override
    public final void onResult(CropResult result) {
        // The listener is fixed at construction, so this null check covers the case where none was
        // supplied.
        if (listener != null) {
            listener.onResult(result.getValue());
        }
    }

    @Override
    public final void onStarted() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public final void onStopped() {
        if (listener != null) {
            listener.onStopped();
        }
    }

    @Override
    public final void onPaused() {
        if (listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public final void onResumed() {
        if (listener != null) {
            listener.onResumed();
        }
    }

}
