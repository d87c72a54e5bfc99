/*
 * Mutable rectangle with public integer fields and no checks, so negative sizes are accepted.
 */
package unnamed;

public final class Rectangle {
    public int x;

    public int y;

    public int width;

    public int height;

    public Rectangle() {}

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Example: Rectangle(1, 2, 30, 40) prints "Rectangle2D [1,2 30x40]".
     */
    public final String toString() {
        return (new StringBuffer())
                .append("Rectangle2D [").append(this.x)
                .append(",")
                .append(this.y)
                .append(" ")
                .append(this.width)
                .append("x")
                .append(this.height)
                .append("]")
                .toString();
    }
}
