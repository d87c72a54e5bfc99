/*
 * Full-screen audio player with its own media player. It shows a status line, an optional
 * elapsed/total time with a progress bar, and play, pause and stop buttons. build lays out the
 * widgets, shows the waiting state and starts play on a DelayedPlaybackStart thread. play creates
 * and starts the player and, when time is shown, a PlaybackTicker that calls seek about once a
 * second. applyState is the one place that swaps the button in each slot, writes the status and
 * records playState. stopPlayback releases the player and resets created, so the next play builds
 * a new one.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayerScreen extends GestureCanvas
    implements ActionListener, PositionListener, PlayerListener {
  private Player player = null;
  private PlaybackTicker ticker = null;
  private boolean streamed = true;
  private String filePath = null;
  private boolean created = false;
  private String streamUrl = null;
  private HttpConnection connection = null;
  private InputStream inputStream = null;
  private Image backgroundImage;
  private Image progressImage;
  private Image progressFillImage;
  private Image playImage;
  private Image inactivePlayImage;
  private Image stopImage;
  private Image inactiveStopImage;
  private Image pauseImage;
  private WidgetContainer layout;
  private ImageWidget backgroundSprite;
  private ImageWidget progressSprite;
  private ImageWidget progressFillSprite;
  private GestureView playButton;
  private GestureView inactivePlayButton;
  private GestureView stopButton;
  private GestureView inactiveStopButton;
  private GestureView pauseButton;
  private String statusText;
  private String errorMessage = null;
  private String timeText;
  private TextElement statusLabel;
  private TextElement timeLabel;
  private Font statusFont;
  private Font timeFont;
  private int pendingCount;
  private int timeColor;
  private long position = 0L;
  private long duration = 0L;
  public Command backCommand;
  private int playState = 1;
  private boolean showTime = false;

  public AudioPlayerScreen(String streamUrl, String filePath, String theme) {
    super(false);
    this.streamUrl = streamUrl;
    this.filePath = filePath;
    streamed = streamUrl != null;
  }

  /**
   * Builds the whole layout, enters the waiting state and starts playback on another thread after
   * 500 ms. The labels and buttons must exist before applyState(16), which attaches
   * buttons and writes the status.
   */
  public final void build() {
    enableGestures();
    // time and progress bar are only shown when there is no stream URL
    showTime = streamUrl == null;
    // With time shown, the rows are status at 16, time at 50, progress bar at 69 and buttons at
    // 97. Without it, the status moves down to 30 and the buttons up to 79.
    int statusY;
    int buttonY;
    if (showTime) {
      statusY = 16;
      buttonY = 97;
    } else {
      statusY = 30;
      buttonY = 79;
    }
    // loadImage returns null for a missing resource. The background and button images are used for
    // their sizes right away, so build needs them present.
    backgroundImage = loadImage("/vr_bg.png");
    progressImage = loadImage("/vr_prog.png");
    progressFillImage = loadImage("/vr_prog_fill.png");
    pauseImage = loadImage("/vr_button_pause.png");
    playImage = loadImage("/vr_button_play.png");
    inactivePlayImage = loadImage("/vr_button_inactive_play.png");
    stopImage = loadImage("/vr_button_stop.png");
    inactiveStopImage = loadImage("/vr_button_inactive_stop.png");
    backgroundSprite = new ImageWidget(backgroundImage);
    layout = new WidgetContainer();
    layout.setSize(backgroundImage.getWidth(), backgroundImage.getHeight());
    // Centres the layout horizontally and pins it to the bottom of the root. For example, a
    // 240-wide root and a 200-wide background give x = 20.
    layout.setPosition((getRoot().bounds.width - layout.bounds.width) / 2,
        getRoot().bounds.height - layout.bounds.height);
    layout.setVisible(true);
    getRoot().setColor(0xFF000000);
    getRoot().addChild(layout);
    backgroundSprite.setPosition(0, 0);
    backgroundSprite.setVisible(true);
    layout.addChild(backgroundSprite);
    statusFont = Font.getFont(64, 0, 0);
    pendingCount = 0;
    statusLabel = new TextElement();
    statusLabel.setSize(getWidth(), statusFont.getHeight());
    statusLabel.setFont(statusFont);
    statusLabel.setTextColor(0);
    statusLabel.setPosition(0, statusY);
    statusLabel.setVisible(true);
    layout.addChild(statusLabel);
    if (showTime) {
      timeFont = Font.getFont(64, 0, 8);
      timeColor = 0x222222;
      timeLabel = new TextElement();
      timeLabel.setSize(getWidth(), timeFont.getHeight());
      timeLabel.setFont(timeFont);
      timeLabel.setTextColor(timeColor);
      timeLabel.setPosition(0, 50);
      timeLabel.setVisible(true);
      layout.addChild(timeLabel);
      progressSprite = new ImageWidget(progressImage);
      progressSprite.setPosition((getWidth() - progressSprite.bounds.x) / 2,
          69);
      progressSprite.setVisible(true);
      layout.addChild(progressSprite);
      progressFillSprite = new ImageWidget(progressFillImage);
      progressFillSprite.setPosition(
          (getWidth() - progressFillSprite.bounds.x) / 2, 69);
      // The fill starts one pixel wide; paint widens it from position and duration.
      progressFillSprite.setSize(1, progressFillSprite.bounds.y);
      progressFillSprite.setVisible(true);
      layout.addChild(progressFillSprite);
    }
    // Play, inactive play and pause share x 69, and both stop buttons share x 133.
    // applyState attaches only one button per slot, so none is added here.
    playButton =
        new GestureView(this, createButton(playImage, playImage));
    playButton.setPosition(69, buttonY);
    playButton.setVisible(true);
    playButton.setActionListener(this);
    inactivePlayButton =
        new GestureView(this, createButton(inactivePlayImage, inactivePlayImage));
    inactivePlayButton.setPosition(69, buttonY);
    inactivePlayButton.setVisible(true);
    inactivePlayButton.setActionListener(this);
    pauseButton =
        new GestureView(this, createButton(pauseImage, pauseImage));
    pauseButton.setPosition(69, buttonY);
    pauseButton.setVisible(true);
    pauseButton.setActionListener(this);
    stopButton =
        new GestureView(this, createButton(stopImage, stopImage));
    stopButton.setPosition(133, buttonY);
    stopButton.setVisible(true);
    stopButton.setActionListener(this);
    inactiveStopButton =
        new GestureView(this, createButton(inactiveStopImage, inactiveStopImage));
    inactiveStopButton.setPosition(133, buttonY);
    inactiveStopButton.setVisible(true);
    inactiveStopButton.setActionListener(this);
    backCommand = new Command("Back", 2, 0);
    addCommand(backCommand);
    applyState(16);
    // play runs on a separate thread after 500 ms, so build returns without waiting for the player
    // to be created.
    new DelayedPlaybackStart(this).start();
  }

  /**
   * Each case attaches the buttons for its slots and detaches the rest. playState is only updated
   * after the switch, so requireState in cases 2 and 32 checks the state being left. An unknown
   * state changes no widgets but is still stored.
   */
  private void applyState(final int state) {
    switch (state) {
      case 1:
        timeText = null;
        position = 0L;
        layout.addChild(playButton);
        layout.addChild(inactiveStopButton);
        layout.removeChild(pauseButton);
        layout.removeChild(stopButton);
        setStatus("not playing", true);
        break;

      case 2:
        // Pausing is only allowed from playing (8).
        requireState(8);
        layout.addChild(playButton);
        layout.addChild(stopButton);
        layout.removeChild(inactiveStopButton);
        layout.removeChild(pauseButton);
        setStatus("paused", true);
        break;

      case 8:
        layout.addChild(pauseButton);
        layout.addChild(stopButton);
        layout.removeChild(playButton);
        layout.removeChild(inactivePlayButton);
        layout.removeChild(inactiveStopButton);
        setStatus("playing", true);
        break;

      case 4:
        layout.addChild(playButton);
        layout.addChild(inactiveStopButton);
        layout.removeChild(pauseButton);
        layout.removeChild(stopButton);
        setStatus("stopped", false);
        break;

      case 16:
        layout.addChild(inactivePlayButton);
        layout.addChild(inactiveStopButton);
        layout.removeChild(stopButton);
        layout.removeChild(playButton);
        layout.removeChild(pauseButton);
        setStatus("please wait..", true);
        break;

      case 32:
        // 0x1a is 2 | 8 | 16. From playing, 8 & 0x1a = 8 and the check passes; from stopped, 4 &
        // 0x1a = 0 and it throws.
        requireState(0x1a);
        layout.addChild(playButton);
        layout.addChild(inactiveStopButton);
        layout.removeChild(pauseButton);
        layout.removeChild(stopButton);
        layout.removeChild(inactivePlayButton);
        setStatus(errorMessage, false);
        break;
    }
    playState = state;
    notifyChanged();
  }

  // throws unless the current state is one of the bits in the mask
  private void requireState(int expect) {
    // The check passes when every bit of playState is inside the mask. For the single-bit states
    // used here, that means playState is one of the listed states.
    if ((playState & expect) != playState)
      throw new IllegalStateException();
    else
      return;
  }

  /**
   * Writes the status and, when time is shown, the time label as elapsed minutes:seconds. When
   * time is true, " / " and the total are appended: position 125 and duration 200 give "2:05 /
   * 3:20". The stopped and error states pass false, so only the elapsed time is shown.
   */
  private void setStatus(String status, boolean time) {
    statusText = status;
    statusLabel.setText(statusText);
    if (showTime) {
      String minutes = formatMinutes(position);
      String seconds = formatSeconds(position);
      StringBuffer buffer = new StringBuffer();
      buffer.append(minutes).append(":").append(seconds);
      if (time) {
        String maxMinutes = formatMinutes(duration);
        String maxSeconds = formatSeconds(duration);
        buffer.append(" / ");
        buffer.append(maxMinutes).append(":").append(maxSeconds);
      }
      timeText = buffer.toString();
      timeLabel.setText(timeText);
    }
    repaint();
  }
  
  private static final String formatMinutes(long seconds) {
    return Long.toString(seconds / 60L);
  }
  private static final String formatSeconds(long seconds) {
    // remove complete minutes (modulo 60)
    seconds %= 60L;
    // add leading zero for single digits
    if (seconds < 10L)
      return (new StringBuffer()).append("0").append(seconds).toString();
    else
      return Long.toString(seconds);
  }

  /**
   * Uses the same image for the normal and focused looks and sizes the item to that image.
   */
  private static StyleConfig createButton(Image normal, Image hover) {
    StyleConfig button = new StyleConfig();
    button.normalImage = normal;
    button.focusImage = hover;
    button.ninePatch = true;
    button.itemWidth = normal.getWidth();
    button.itemHeight = normal.getHeight();
    return button;
  }

  private static Image loadImage(String name) {
    try {
      return Image.createImage(name);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The fill width is the played fraction of the fill image's width: 30 of 120 seconds with a
   * 200-pixel image gives 50.
   */
  protected final void paint(Graphics canvas) {
    if (showTime)
      progressFillSprite.setSize((int) (((double) position / duration) * (double) progressFillImage.getWidth()), progressFillSprite.bounds.y);
    super.paint(canvas);
  }

  /**
   * The first call builds, realizes and starts a new player. After a pause, created is still true,
   * so only start runs again. Returns false on any failure; the screen then moves to the error
   * state unless it was stopped.
   */
  public final boolean play() {
    try {
      if (!created) {
        if (filePath != null && !streamed) {
          FileConnection fc = (FileConnection) Connector.open(filePath);
          InputStream is = fc.openInputStream();
          player = Manager.createPlayer(is, "audio/mpeg");
        } else {
          player = Manager.createPlayer(new StringBuffer().
              append(streamUrl).append(
                  "?streamable=true").toString());
        }
        created = true;
        player.addPlayerListener(this);
        player.realize();
        VolumeControl ctrl;
        if ((ctrl = (VolumeControl) player.getControl("VolumeControl")) != null)
          ctrl.setLevel(100);
        Thread.sleep(500L);
        // A stop during the 500 ms wait has left playState at 4. The player is then kept unstarted
        // and the stopped state is written again.
        if (playState == 4) {
          applyState(4);
        } else {
          player.start();
          position = 0L;
          // getDuration is in microseconds; an unknown duration (-1) becomes 0 seconds by integer
          // division.
          duration = PlaybackTicker.microsToSeconds(player.getDuration());
          applyState(8);
          if (showTime)
            ticker = new PlaybackTicker(player, -1, this);
        }
      } else {
        player.start();
        applyState(8);
      }
      if (player == null)
        return false;
      // start also clears a pause set by pause().
      if (ticker != null)
        ticker.start();
      return true;
    } catch (Exception e) {
      String message = e.getMessage();
      // A message ending in "Sounds not allowed." gets a hint to turn sounds on; any other failure
      // gets a generic message.
      if (message != null && message.endsWith("Sounds not allowed.")) {
        errorMessage = "please enable sounds";
      } else {
        errorMessage = "unexpected error";
      }
      // The error state requires state 2, 8 or 16. A player stopped meanwhile (refresh while it
      // was starting) fails here too, and stays stopped.
      if (playState != 4)
        stopPlayback(true);
      return false;
    }
  }

  /**
   * applyState(2) runs first and throws unless playing, so pausing from any other state
   * returns false and leaves the player untouched.
   */
  private boolean pause() {
    try {
      applyState(2);
      player.stop();
      if (ticker != null)
        ticker.pause();
    } catch (Exception e) {
      return false;
    }
    return true;
  }
  
  /**
   * position is cleared before applyState, so the status shows 0:00. The ticker is stopped before
   * the player is released. Each release step ignores its own failure, and the finally block drops
   * the references even if close throws.
   */
  private void stopPlayback(boolean error) {
    position = 0l;
    if (error)
      applyState(32);
    else
      applyState(4);
    if (ticker != null)
      ticker.stop();
    if (player == null) {
    } else {
      try {
        player.stop();
      } catch (Throwable epCloseErr) {
      }
      try {
        player.deallocate();
      } catch (Throwable epCloseErr) {
      }
      try {
        player.close();
      } catch (Exception epCloseErr) {
      } finally {
        connection = null;
        inputStream = null;
        player = null;
      }
    }
    // Clearing created makes the next play build a new player instead of resuming the old one.
    created = false;
  }
  
  /**
   * Called by PlaybackTicker with the elapsed whole seconds. Keeps the current status text and
   * redraws it with the total time.
   */
  public final void seek(long position) {
    this.position = position;
    setStatus(statusText, true);
  }
  
  /**
   * End of media moves the screen to stopped (4) and releases the player.
   */
  public final void playerUpdate(Player player, String event, Object eventData) {
    if (event == PlayerListener.END_OF_MEDIA)
      stopPlayback(false);
  }

  protected final void hideNotify() {
  }
  
  /**
   * Play and pause share one slot, so the button pressed shows which one was visible. Play with no
   * player shows the waiting state and calls play after 500 ms on a DelayedPlaybackRetry thread;
   * with a paused player it resumes at once. The inactive buttons fall through to notifyChanged
   * only.
   */
  public final void onAction(GestureView button) {
    if (button == pauseButton) {
      pause();
    } else if (button == playButton) {
      if (!created) {
        applyState(16);
        new DelayedPlaybackRetry(this).start();
      } else
        play();
    } else if (button == stopButton) {
      stopPlayback(false);
    }
    
    notifyChanged();
  }
  
  /**
   * Releases the player before the parent refresh. A play still in its 500 ms sleep then sees
   * state 4 and leaves its new player unstarted.
   */
  public final void refresh() {
    stopPlayback(false);
    super.refresh();
  }
}
