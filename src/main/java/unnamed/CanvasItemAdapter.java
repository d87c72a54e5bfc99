/*
 * Adapts a platform CanvasItem to the Component interface by forwarding size, position and
 * visibility calls to the wrapped item. It reports no parent and zero padding, and paints nothing
 * itself. It also holds a static string splitter.
 */
package unnamed;

import com.nokia.mid.ui.CanvasItem;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class CanvasItemAdapter implements Component {
    /**
     * Must be assigned before any forwarding method is called, since each one dereferences it.
     */
    public CanvasItem canvasItem;

    /**
     * Splits at every delimiter and keeps empty pieces. "a,,b" with ',' gives ["a","","b"], ""
     * gives [""], and null returns null.
     */
    public static String[] splitString(String input, char delimiter) {
        if (input == null)
            return null;

        Vector parts = new Vector(2);
        int start = 0;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == delimiter) {
                parts.addElement(input.substring(start, i));
                start = i + 1;
            }
        }

        // The text after the last delimiter is always added, so n delimiters always yield n+1
        // parts.
        parts.addElement(input.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * The parent is discarded, which is why getParent always returns null.
     */
    public void setParent(Component parent) {
    }

    public Component getParent() {
        return null;
    }

    public int getWidth2() {
        return this.canvasItem.getWidth();
    }

    public int getHeight2() {
        return this.canvasItem.getHeight();
    }

    public int getX() {
        return this.canvasItem.getPositionX();
    }

    public int getY() {
        return this.canvasItem.getPositionY();
    }

    public boolean isVisible() {
        return this.canvasItem.isVisible();
    }

    public int getPaddingTop() {
        return 0;
    }

    public int getPaddingRight() {
        return 0;
    }

    public int getPaddingBottom() {
        return 0;
    }

    public int getPaddingLeft() {
        return 0;
    }

    public void setVisible(boolean visible) {
        this.canvasItem.setVisible(visible);
    }

    public void setPosition(int x, int y) {
        this.canvasItem.setPosition(x, y);
    }

    public void setSize(int width, int height) {
        this.canvasItem.setSize(width, height);
    }

    public void paint(Graphics graphics) {
    }
}
