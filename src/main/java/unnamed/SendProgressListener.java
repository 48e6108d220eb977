package unnamed;

/**
 * Receives the progress of the file being sent to the meter, on the sending thread.
 */
public interface SendProgressListener {

    void onSendProgress(SendProgressEvent event);
}
