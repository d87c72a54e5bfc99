/*
 * Starts the screen's first play from build after a 500 ms pause, off the caller's thread; an
 * interrupted sleep still plays.
 */
package unnamed;

final class DelayedPlaybackStart extends Thread {
  private final AudioPlayerScreen screen;

  DelayedPlaybackStart(AudioPlayerScreen screen) {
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
