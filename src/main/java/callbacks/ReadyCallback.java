package callbacks;

/**
 * Told when something is ready, or why it could not get ready.
 */
public interface ReadyCallback {
    void onReady();

    /**
     * The message may be null, as when a download error carries none.
     */
    void onError(String message, Throwable error);
}
