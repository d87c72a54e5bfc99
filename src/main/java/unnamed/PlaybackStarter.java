/*
 * Runs one startPlayback request on its own thread. An engine without a player reports 16, then
 * builds and starts one; a prepared engine reports 8 and resumes. Any failure stores a message,
 * with a hint when sounds are disabled, and stop then reports state 32 with it.
 */
package unnamed;

final class PlaybackStarter extends Thread {
  private final AudioEngine manager;

  PlaybackStarter(AudioEngine manager) {
    this.manager = manager;
  }

  public final void run() {
    try {
      if (!AudioEngine.isPrepared(manager)) {
        manager.setState(AudioEngine.PREPARING);
        AudioEngine.createAndStart(manager);
      } else {
        manager.setState(AudioEngine.PLAYING);
        AudioEngine.getPlayer(manager).start();
      }
    } catch (Exception e) {
      String message;
      
      if ((message=e.getMessage())!=null && message.endsWith("Sounds not allowed.")) {
          AudioEngine.setError(manager, "please enable sounds");
      } else {
        AudioEngine.setError(manager, "something went wrong");
      }
      manager.stop();
    }
  }
}
