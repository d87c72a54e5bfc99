package unnamed;

/**
 * Receives the byte count of a running download from a ProgressReporter.
 */
interface ProgressListener {

    void onProgress(int bytesRead);
}
