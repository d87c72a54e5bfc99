/*
 * Releases the engine's player on its own thread after end of media, which reports state 64.
 */
package unnamed;

final class PlaybackEndHandler extends Thread {
  private final AudioEngine manager;

  PlaybackEndHandler(AudioEngine manager) {
    this.manager = manager;
  }

  public final void run() {
    AudioEngine.finishPlayback(manager, true);
  }
}
