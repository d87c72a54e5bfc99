/*
 * Shows an audio control bar: a status label plus play, pause and stop buttons that drive the
 * AudioEngine singleton. The constructor registers the panel as the engine's state listener, lays
 * out the widgets and applies the engine's current state. Later state codes arrive through
 * setState, which stores the message before applyState swaps the visible buttons and the status
 * text. Button presses come back through onAction and become engine calls, and refresh detaches
 * the listener.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerPanel extends WidgetContainer implements
        ActionListener, StateListener {

    private AudioEngine controller = null;

    private Image backgroundImage;
    private Image playImage;
    private Image inactivePlayImage;
    private Image stopImage;
    private Image inactiveStopImage;
    private Image pauseImage;

    private ImageWidget backgroundSprite;
    private GestureView playButton;
    private GestureView inactivePlayButton;
    private GestureView stopButton;
    private GestureView inactiveStopButton;
    private GestureView pauseButton;

    private String statusText;
    private String message = null;

    private TextElement statusLabel;
    private Font font;

    private int state;

    private GestureCanvas display;

    public PlayerPanel(GestureCanvas displayRef) {
        controller = AudioEngine.getInstance();
        controller.setStateListener(this);

        display = displayRef;

        // loadImage gives null for a missing resource. The background must load, because its width
        // and height size the panel, and each button image sizes its own skin.
        backgroundImage = loadImage("/apc_bg.png");
        pauseImage = loadImage("/apc_button_pause.png");
        playImage = loadImage("/apc_button_play.png");
        inactivePlayImage = loadImage("/apc_button_inactive_play.png");
        stopImage = loadImage("/apc_button_stop.png");
        inactiveStopImage = loadImage("/apc_button_inactive_stop.png");

        backgroundSprite = new ImageWidget(backgroundImage);
        setSize(backgroundImage.getWidth(), backgroundImage.getHeight());
        setVisible(true);
        backgroundSprite.setPosition(0, 0);
        backgroundSprite.setVisible(true);
        addChild(backgroundSprite);

        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_MEDIUM);
        state = 0;
        statusLabel = new TextElement();
        statusLabel.setFont(font);
        statusLabel.setTextColor(0xFF000000);
        statusLabel.setAlignment(3);
        statusLabel.setVisible(true);

        // Every button skin uses one image for both the normal and focus states. All five buttons
        // are created here, but only the background and label are added; applyState decides which
        // buttons become children.
        playButton = new GestureView(display, createButtonSkin(playImage,
                playImage));
        playButton.setVisible(true);
        playButton.actionListener = this;
        inactivePlayButton = new GestureView(display, createButtonSkin(
                inactivePlayImage, inactivePlayImage));
        inactivePlayButton.setVisible(true);
        inactivePlayButton.actionListener = this;
        pauseButton = new GestureView(display, createButtonSkin(pauseImage,
                pauseImage));
        pauseButton.setVisible(true);
        pauseButton.actionListener = this;
        stopButton = new GestureView(display, createButtonSkin(stopImage,
                stopImage));
        stopButton.setVisible(true);
        stopButton.actionListener = this;

        inactiveStopButton = new GestureView(display, createButtonSkin(
                inactiveStopImage, inactiveStopImage));
        inactiveStopButton.setVisible(true);
        inactiveStopButton.actionListener = this;

        // buttonWidth comes from the play button alone. For bw 240 and buttonWidth 48, the label
        // gets 240-96-16-24 = 104 pixels at x 8, the play slot starts at 104+16 = 120, and the
        // stop slot starts at 104+48+32 = 184 and ends at 232.
        int bw = getWidth2();
        int bh = getHeight2();
        int buttonWidth = playButton.getWidth2();

        int padding = 8;
        int buttonSpacing = 16;
        int remainingWidth = bw - (buttonWidth * 2) - buttonSpacing
                - padding * 3;

        statusLabel.setSize(remainingWidth, bh);
        // Widgets are centred vertically as (bh - height) / 2, so a 30 pixel widget in a 40 pixel
        // bar sits at y 5.
        statusLabel.setPosition(padding, (bh - statusLabel.getHeight2()) / 2);
        addChild(statusLabel);
        playButton.setPosition(statusLabel.getWidth2() + buttonSpacing,
                (bh - playButton.getHeight2()) / 2);
        inactivePlayButton.setPosition(statusLabel.getWidth2() + buttonSpacing,
                (bh - inactivePlayButton.getHeight2()) / 2);
        pauseButton.setPosition(statusLabel.getWidth2() + buttonSpacing,
                (bh - pauseButton.getHeight2()) / 2);
        stopButton.setPosition(statusLabel.getWidth2() + buttonWidth
                + buttonSpacing + buttonSpacing,
                (bh - stopButton.getHeight2()) / 2);
        inactiveStopButton.setPosition(statusLabel.getWidth2() + buttonWidth
                + buttonSpacing + buttonSpacing, (bh - inactiveStopButton
                .getHeight2()) / 2);
        // Without this call no button is a child until the first setState.
        applyState(controller.getState());
    }

    /**
     * A playing or paused engine is stopped first, then the title and icon reference are set and
     * playback starts. artistName is not forwarded, because the second source argument is null.
     */
    public final void play(String songTitle, String artistName, String iconRef) {
        // 8 = playing, 2 = paused
        if (controller.getState() == AudioEngine.PLAYING
                || controller.getState() == AudioEngine.PAUSED) {
            controller.stop();
        }

        controller.setSource(songTitle, null, iconRef);
        controller.startPlayback();
    }

    /**
     * StateListener callback. The message is stored before applyState because state 32 displays
     * it.
     */
    public final void setState(int newState, String errorMsg) {
        message = errorMsg;
        applyState(newState);
    }

    /**
     * Maps a state code to one of three button layouts: pause and stop for 8; play and stop for 4,
     * 2 and 32; inactive play and inactive stop for 16, 1 and 64. Each case first removes the
     * buttons of the other layouts. Unlisted codes leave the children unchanged but still send the
     * change notice.
     */
    private void applyState(int newState) {
        switch (newState) {
        case 8:
            removeChild(playButton);
            removeChild(inactivePlayButton);
            removeChild(inactiveStopButton);

            addChild(pauseButton);
            addChild(stopButton);

            setStatus("playing");
            break;

        case 16:
            removeChild(playButton);
            removeChild(pauseButton);
            removeChild(stopButton);

            addChild(inactivePlayButton);
            addChild(inactiveStopButton);

            setStatus("please wait..");
            break;

        case 4:
            removeChild(pauseButton);
            removeChild(inactivePlayButton);
            removeChild(inactiveStopButton);
            addChild(playButton);
            addChild(stopButton);
            setStatus("stopped");
            break;

        // Shows the message saved by setState, which may be null.
        case 32:
            removeChild(pauseButton);
            removeChild(inactivePlayButton);
            removeChild(inactiveStopButton);
            addChild(playButton);
            addChild(stopButton);

            setStatus(message);

            break;
        case 1:
            removeChild(playButton);
            removeChild(pauseButton);
            removeChild(stopButton);

            addChild(inactivePlayButton);
            addChild(inactiveStopButton);

            setStatus("");
            break;

        case 2:
            removeChild(pauseButton);
            removeChild(inactivePlayButton);
            removeChild(inactiveStopButton);

            addChild(playButton);
            addChild(stopButton);

            setStatus("paused");
            break;

        // Besides disabling the buttons, this state hides the hint, which requires the display to
        // be a BookshelfCanvas.
        case 64:
            removeChild(playButton);
            removeChild(pauseButton);
            removeChild(stopButton);

            addChild(inactivePlayButton);
            addChild(inactiveStopButton);

            setStatus("");
            ((BookshelfCanvas) display).hideHint();
            break;

        default:
            break;
        }

        display.notifyChanged();
    }

    /**
     * After the text changes, the label is re-centred against its parent's height. This needs the
     * label to be a child already, which the constructor ensures.
     */
    private void setStatus(String msg) {
        statusText = msg;
        statusLabel.setText(statusText);
        statusLabel.setPosition(
                statusLabel.getX(),
                (statusLabel.getParent().getHeight2() - statusLabel.getHeight2()) / 2);
        display.notifyChanged();
    }

    /**
     * Turns a button press into an engine call. Inactive buttons do nothing beyond the change
     * notice, and stop also starts a HintHideThread.
     */
    public final void onAction(GestureView view) {
        if (view == pauseButton) {
            controller.pause();
        } else if (view == playButton) {
            controller.startPlayback();
        } else if (view == stopButton) {
            controller.stop();
            new HintHideThread(this).start();
        } else if (view == inactiveStopButton) {

        } else if (view == inactivePlayButton) {

        }

        display.notifyChanged();
    }

    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Builds a nine-patch skin sized to the normal image, with pressed as the focus image.
     */
    private static StyleConfig createButtonSkin(Image normal, Image pressed) {
        StyleConfig config = new StyleConfig();
        config.normalImage = normal;
        config.focusImage = pressed;
        config.ninePatch = true;
        config.itemWidth = normal.getWidth();
        config.itemHeight = normal.getHeight();
        return config;
    }

    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Detaches the panel from the engine after the superclass refresh, so later state changes no
     * longer reach it.
     */
    public final void refresh() {
        super.refresh();
        controller.setStateListener((StateListener) null);
    }

    /**
     * Lets HintHideThread reach the panel's private display.
     */
    static GestureCanvas getDisplay(PlayerPanel screen) {
        return screen.display;
    }

}
