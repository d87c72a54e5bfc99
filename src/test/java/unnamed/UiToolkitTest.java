package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.gestures.GestureRegistrationManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The toolkit as the screens use it: a GestureCanvas root holding containers and GestureView
 * buttons, and the typed keys of the shipped /config.dat.
 */
public class UiToolkitTest {

    private static final int SELECT = -5;

    @BeforeClass
    public static void startEmulator() {
        Emulator.start();
    }

    /** Records every button whose action fires. */
    private static final class Actions implements ActionListener {
        final Vector fired = new Vector();

        public void onAction(GestureView source) {
            fired.addElement(source);
        }
    }

    private static GestureView button(GestureCanvas canvas, Actions actions) {
        GestureView view = new GestureView(canvas, new StyleConfig());
        view.setVisible(true);
        view.setActionListener(actions);
        return view;
    }

    @Test
    public void tapOnButtonInContainerReachesItsActionListener() {
        GestureCanvas canvas = new GestureCanvas(true);
        Actions actions = new Actions();
        WidgetContainer panel = new WidgetContainer();
        panel.setPosition(10, 40);
        panel.setSize(200, 60);
        panel.setVisible(true);
        canvas.getRoot().addChild(panel);
        GestureView view = button(canvas, actions);
        view.setPosition(20, 10);
        panel.addChild(view);

        // Press and release inside the button (canvas 35,55 is button 5,5), as the pointer sends
        // them: the action fires once, on the release.
        canvas.gestureAction(canvas, null, new GestureEventImpl(16384, 35, 55));
        assertEquals(0, actions.fired.size());
        canvas.gestureAction(canvas, null, new GestureEventImpl(32768, 35, 55));
        assertEquals(1, actions.fired.size());
        assertSame(view, actions.fired.elementAt(0));

        // A press on the panel beside the button reaches no handler.
        canvas.gestureAction(canvas, null, new GestureEventImpl(16384, 150, 55));
        canvas.gestureAction(canvas, null, new GestureEventImpl(32768, 150, 55));
        assertEquals(1, actions.fired.size());
    }

    @Test
    public void keysGoThroughFocusableChildrenToTheFirstThatTakesThem() {
        GestureCanvas canvas = new GestureCanvas(true);
        Actions actions = new Actions();
        ItemList list = new ItemList(1);
        list.setVisible(true);
        // An empty container is a Focusable child that takes no key; the key passes on to the buttons.
        WidgetContainer empty = new WidgetContainer();
        empty.setVisible(true);
        list.addChild(empty);
        GestureView first = button(canvas, actions);
        GestureView second = button(canvas, actions);
        list.addChild(first);
        list.addChild(second);
        canvas.getRoot().addChild(list);

        // Only the release of the select key fires.
        canvas.keyPressed(SELECT);
        assertEquals(0, actions.fired.size());
        canvas.keyReleased(SELECT);
        assertEquals(1, actions.fired.size());
        assertSame(first, actions.fired.elementAt(0));

        // Once the first button leaves the list, the next key reaches the second.
        list.removeChild(first);
        canvas.keyReleased(SELECT);
        assertEquals(2, actions.fired.size());
        assertSame(second, actions.fired.elementAt(1));
    }

    @Test
    public void resourceKeyOfAnotherTypeIsRefused() throws Exception {
        ConfigTable.load("/config.dat");
        try {
            ConfigTable.getInstance().getInt(0x04000000);
            fail("a font key read as an int");
        } catch (IllegalArgumentException expected) {
            // the key's top byte names the font section
        }
    }

    @Test
    public void hiddenCanvasReleasesItsGestureZoneOnRefresh() throws Exception {
        // A canvas never shown is hidden, so no hideNotify follows its refresh.
        GestureCanvas canvas = new GestureCanvas(true);
        canvas.enableGestures();
        canvas.refresh();
        String[] tables = {"zones", "listeners"};
        for (int i = 0; i < tables.length; i++) {
            Field f = GestureRegistrationManager.class.getDeclaredField(tables[i]);
            f.setAccessible(true);
            assertFalse(tables[i], ((Hashtable) f.get(null)).containsKey(canvas));
        }
    }

    /** Counts the change notifications a list sends its screen. */
    private static final class Changes implements ViewListener {
        int count;

        public void notifyChanged() {
            count++;
        }

        public void onEvent(Animation source) {
        }
    }

    @Test
    public void listKeepsItsListenerAfterRefreshStopsAScroll() {
        ListModel rows = new ListModel(2, 0);
        for (int i = 0; i < 3; i++) {
            WidgetContainer row = new WidgetContainer();
            row.setSize(240, 100);
            rows.append(row);
        }
        Changes changes = new Changes();
        ScrollList list = new ScrollList(2, rows, changes);
        list.setSize(240, 100);
        list.scrollToIndex(2);
        list.refresh();
        changes.count = 0;
        list.notifyChanged();
        assertTrue(changes.count > 0);
    }

    /** Keeps the alpha of the last pixel of each drawRGB call. */
    private static final class LastPixelAlpha extends Graphics {
        int alpha = -1;

        public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean a) {
            alpha = rgb[offset + (h - 1) * scan + w - 1] >>> 24;
        }
    }

    @Test
    public void ninePatchAtPartialAlphaFollowsSizeAndAlpha() {
        // 5x5 source: markers at the border's middle, black inside.
        int[] px = new int[25];
        for (int y = 1; y < 4; y++) {
            for (int x = 1; x < 4; x++) {
                px[y * 5 + x] = 0xFF000000;
            }
        }
        px[2] = 0xFF000000;
        px[10] = 0xFF000000;
        NinePatchElement patch = new NinePatchElement(true);
        patch.setRotatedImage(Image.createRGBImage(px, 5, 5, true), 0);
        LastPixelAlpha g = new LastPixelAlpha();
        patch.alpha = 50;
        patch.setSize(10, 10);
        patch.paint(g);
        assertEquals(127, g.alpha);
        // Grown at the same alpha, then faded further at the same size.
        patch.setSize(20, 20);
        patch.paint(g);
        assertEquals(127, g.alpha);
        patch.alpha = 25;
        patch.paint(g);
        assertEquals(63, g.alpha);
    }
}
