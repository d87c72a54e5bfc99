/*
 * Waits about 500 ms on its own thread, then calls play on the screen; an interrupt only shortens
 * the wait.
 */
package unnamed;

final class DelayedPlaybackRetry extends Thread {
  private final AudioPlayerScreen screen;

  DelayedPlaybackRetry(AudioPlayerScreen screen) {
    this.screen = screen;
  }

  public final void run() {
    try {
      Thread.sleep(500L);
    } catch (InterruptedException e) {
    }
    screen.play();
  }
}
