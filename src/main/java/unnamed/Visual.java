package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A visual element (Fragment, Window or View) within this framework.
 */
public interface Visual {

    /**
     * Whether the visual is prepared to be rendered and ready for use.
     */
    boolean isReady();

    /**
     * Callback from the underlying framework to say that the container is
     * visible (showing).
     */
    void onShow();

    /**
     * Callback from the underlying framework to say that the container is not
     * visible (hidden).
     */
    void onHide();


    /**
     * Determine whether this visual is enabled.
     */
    boolean isVisible2();


    /**
     * Paint this view.
     * 
     * @return true to signify that that the control screen is overlaid.
     */
    boolean paint2(Graphics g);

}
