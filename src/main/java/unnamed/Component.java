package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Interface for widget components in the framework.
 */
public interface Component {

    /**
     * Get the width of this component in pixels, minus any padding that has
     * been set.
     */
    public int getWidth2();

    /**
     * Get the height of this component in pixels, minus any padding that has
     * been set.
     */
    public int getHeight2();

    /**
     * Get the X-position of this component.
     */
    public int getX();

    /**
     * Get the Y-position of this component.
     */
    public int getY();

    /**
     * Is this component visible?
     */
    public boolean isVisible();

    /**
     * Set the visibility of this component.
     */
    public void setVisible(boolean visible);

    /**
     * Set position of this component, which may define this components bounds
     * through some implementations.
     * 
     * @param x
     * @param y
     */
    public void setPosition(int x, int y);

    /**
     * Set the size of this component.
     * 
     * @param w
     * @param h
     */
    public void setSize(int w, int h);

    /**
     * Paint this widget.
     * 
     * @param g
     */
    public void paint(Graphics g);

    /**
     * Get the parent of this component, if any.
     */
    public Component getParent();

    /**
     * Set the parent of this component.
     */
    public void setParent(Component parent);

    /**
     * Get the top padding for this component.
     */
    public int getPaddingTop();

    /**
     * Get the right padding for this component.
     */
    public int getPaddingRight();

    /**
     * Get the bottom padding for this component.
     */
    public int getPaddingBottom();

    /**
     * Get the left padding for this component.
     */
    public int getPaddingLeft();
}
