/*
 * Drives one shared media player from background threads and reports each state change to a single
 * listener. startPlayback hands the work to a PlaybackStarter thread, which either builds,
 * prefetches and starts a new player or restarts the existing one. pause stops the player in
 * place. stop, end of media and device loss all go through release, which reports the final state
 * and frees the player. The created flag links these paths: release clears it, so the next start
 * builds a fresh player. Errors travel through errorMessage, which is set before release and
 * cleared once it has been reported.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class AudioEngine implements PlayerListener {
  /**
   * Each state code is a distinct bit, so several states can be tested with one mask.
   */
  public static final int READY = 1;
  protected static final int PREPARING = 16;
  public static final int PLAYING = 8;
  public static final int PAUSED = 2;
  protected static final int STOPPING = 64;
  public static final int STOPPED = 4;
  public static final int ERROR = 32;
  private static AudioEngine instance;
  private int state;
  private Player player;
  private boolean streamed;
  private String filePath;
  private boolean created;
  private String streamUrl;
  private HttpConnection connection;
  private InputStream inputStream;
  private StateListener stateListener;
  private String errorMessage;

  private AudioEngine() {
    state = READY;
    player = null;
    streamed = true;
    filePath = null;
    created = false;
    streamUrl = null;
    connection = null;
    inputStream = null;
    stateListener = null;
    errorMessage = null;
  }

  /**
   * Returns the one engine, creating it on the first call.
   */
  public static AudioEngine getInstance() {
    if (instance == null)
      instance = new AudioEngine();
    return instance;
  }
  
  /**
   * Only the stream URL and file path are kept. createAndStart reads them when it builds the next
   * player, so changing them has no effect on a player already created.
   */
  public final void setSource(String streamUrl, String filePath, String cloningPath) {
    this.streamUrl = streamUrl;
    this.filePath = filePath;
  }
  
  public final synchronized void setStateListener(StateListener listener) {
    stateListener = listener;
  }

  /**
   * The listener receives errorMessage only for the error state; every other state is reported
   * with a null message.
   */
  protected final void setState(int newState) {
    state = newState;
    if (stateListener != null)
      if (state == ERROR)
        stateListener.setState(state, errorMessage);
      else
        stateListener.setState(state, null);
  }

  public final int getState() {
    return state;
  }

  public final void startPlayback()
  {
    new PlaybackStarter(this).start();
  }
  
  public final boolean pause() {
    try {
      setState(PAUSED);
      player.stop();
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public final void stop() {
    release(false);
  }
  
  /**
   * Picks the reported state in this order: 64 when playback ended by itself, 32 when an error
   * message is pending, otherwise 1. The state is reported before errorMessage is cleared, so the
   * listener still receives the message.
   */
  private void release(boolean disconnected) {
    if (disconnected)
      setState(64);
    else if (errorMessage != null)
      setState(ERROR);
    else
      setState(READY);
    errorMessage = null;
    // Stop, deallocate and close are tried one by one, and each failure is ignored. A broken
    // player is therefore still dropped and created is still reset.
    if (player == null) {
    } else {
      try {
        player.stop();
      } catch (Throwable epCloseErr) {}
      try {
        player.deallocate();
      } catch (Throwable epCloseErr) {}
      try {
        player.close();
      } catch (Exception epCloseErr) {
      } finally {
        connection = null;
        inputStream = null;
        player = null;
      }
    }
    created = false;
  }
  
  /**
   * End of media releases the player on a separate PlaybackEndHandler thread and reports 64.
   * Device loss releases it at once with an error message and reports 32.
   */
  public final void playerUpdate(Player player, String event, Object eventData) {
    if (event == PlayerListener.END_OF_MEDIA)
      new PlaybackEndHandler(this).start();
    else if (event == "deviceUnavailable") {
      errorMessage = "unexpected error";
      release(false);
    }
  }
  
  static boolean isPrepared(AudioEngine engine) {
    return engine.created;
  }
  
  /**
   * Runs on the PlaybackStarter thread after state 16 has been reported. Builds the player from
   * the file when there is a file path and the source is not streamed; otherwise it uses the
   * stream URL with a streaming flag appended. Then it realizes the player, sets the volume to
   * full and prefetches it before the 500 ms pause.
   */
  static void createAndStart(AudioEngine engine) throws Exception {
    if (engine.filePath != null && !engine.streamed) {
      FileConnection fc = (FileConnection) Connector.open(engine.filePath);
      InputStream is = fc.openInputStream();
      engine.player = Manager.createPlayer(is, "audio/mpeg");
    } else {
      engine.player = Manager.createPlayer(new StringBuffer().append(engine.streamUrl).append(
          "?streamable=true").toString());
    }
    // created is set before realize, so a failure from here on still leaves a player for release
    // to close.
    engine.created = true;
    engine.player.addPlayerListener(engine);
    engine.player.realize();
    VolumeControl ctrl;
    if ((ctrl = (VolumeControl) engine.player.getControl("VolumeControl")) != null)
      ctrl.setLevel(100);
    engine.player.prefetch();
    Thread.sleep(500L);
    // If stop was requested during the delay, it has already reported its state (1, or 32 with an
    // error) and released the player, which stays unstarted.
    if (engine.state != PREPARING) {
      return;
    }
    engine.player.start();
    engine.setState(PLAYING);
  }
  
  static Player getPlayer(AudioEngine engine) {
    return engine.player;
  }
  
  static void setError(AudioEngine engine, String message) {
    engine.errorMessage=message;
  }
  
  static void finishPlayback(AudioEngine engine, boolean error) {
    engine.release(true);
  }
}
