package unnamed;

/**
 * Receives the byte count of a running download from a ProgressReporter.
 */
interface InterruptedStub {

    void onProgress(int bytesRead);
}
