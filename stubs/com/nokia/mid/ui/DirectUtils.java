// Stand-in for the phone's platform API (Nokia UI DirectUtils), drawing through MicroEmulator.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectUtils {
    /**
     * The colour is set as usual; on the emulator's own graphics the alpha is passed to the AWT
     * graphics too, so the next fills and strings blend until the next Graphics.setColor.
     */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void setARGBColor(int argb) {
                g.setColor(argb & 0xFFFFFF);
                if (g instanceof J2SEDisplayGraphics) {
                    ((J2SEDisplayGraphics) g).getGraphics().setColor(new java.awt.Color(argb, true));
                }
            }
        };
    }

    /**
     * A mutable image (the callers draw into it), filled with the colour unless it is fully
     * transparent. Emulator images have no alpha, so untouched pixels stay white.
     */
    public static Image createImage(int width, int height, int argb) {
        Image image = Image.createImage(width, height);
        if ((argb >>> 24) != 0) {
            Graphics g = image.getGraphics();
            g.setColor(argb & 0xFFFFFF);
            g.fillRect(0, 0, width, height);
        }
        return image;
    }

    public static Font getFont(int face, int style, int height) {
        return Font.getFont(face, style, height < 12 ? Font.SIZE_SMALL : height < 18 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
    }
}
