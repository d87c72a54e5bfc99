/*
 * Polls a player about once a second on its own thread and passes the elapsed whole seconds to a
 * PositionListener's seek. start launches the thread only once and clears the pause flag. pause
 * keeps the loop running but suppresses updates. stop ends the loop and wakes the wait early. The
 * loop also ends by itself when the player is closed.
 */
package unnamed;

import javax.microedition.media.Player;

public final class PlaybackTicker implements Runnable {
  private boolean running;
  private boolean paused;
  private int endPosition;
  private PositionListener listener;
  private Player player;
  private long currentPosition;
  private long durationSeconds;

  public PlaybackTicker(Player player, int elementPosition, PositionListener listener) {
    this.listener=listener;
    this.player=player;
    this.endPosition = -1;
    this.running=false;
  }

  public final synchronized void start() {
    paused=false;
    if(!running) {
      running=true;
      (new Thread(this)).start();
    }
  }

  public final synchronized void pause() {
    paused=true;
  }

  public final synchronized void stop() {
    running=false;
    this.notifyAll();
  }

  /**
   * Reads the media time only when the player is neither prefetched (300) nor closed (0).
   * Otherwise it returns the last value read.
   */
  private long readPosition() {
    try {
      if (player.getState() != 300 && player.getState() != 0) {
        long position = player.getMediaTime() / 1000000L;
        currentPosition = position;
      }
    } catch (IllegalStateException e) {
    }
    return currentPosition;
  }

  private long readDuration() {
    try {
      if (player.getState() != 0) {
        long duration = player.getDuration() / 1000000L;
        durationSeconds = duration;
      }
    } catch (IllegalStateException e) {
    }
    return durationSeconds;
  }

  /**
   * Integer division truncates: 2,500,000 microseconds give 2 seconds.
   */
  public static final long microsToSeconds(long time) {
    return time / 1000000L;
  }
  
  public final void run() {
    while (running) {
      synchronized(this) {
        try {
          wait(1000L);
        } catch (InterruptedException e) {}
      }
      if (player.getState() == Player.CLOSED) {
        stop();
        break;
      }
      long currentTime = readPosition();
      if(running && !paused) {
        currentTime = readPosition();
        readDuration();
        listener.seek(currentTime);
      }
    }
  }
}
