/*
 * Tests the screen stack's lifecycle callbacks by recording them in order. The inner Screen class
 * appends "name.callback" to a shared log for each of the four callbacks. assertLog joins that
 * log, compares it with the expected text and empties it, so each check sees only the callbacks
 * since the previous one. The @Before method empties the static stack, and each test then drives
 * setCurrent, push, pop and clearCurrent, checking both the current screen and the callback order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The screen stack. ScreenState calls onPause when a screen is covered and onResume when it is
 * shown again; the log below records the callbacks under their own names.
 */
public class ScreenStateTest {

    /**
     * JUnit makes a new test instance for every test method, so each test starts with an empty
     * log. Every Screen in that test writes to this one log.
     */
    private final Vector log = new Vector();

    /**
     * This is an inner class rather than a static one so that its callbacks can reach the
     * enclosing test's log.
     */
    private final class Screen extends ScreenState {
        private final String name;

        Screen(String name) {
            this.name = name;
        }

        protected void onEnter() {
            log.addElement(name + ".onEnter");
        }

        protected void onPause() {
            log.addElement(name + ".onPause");
        }

        protected void onResume() {
            log.addElement(name + ".onResume");
        }

        protected void onLeave() {
            log.addElement(name + ".onLeave");
        }
    }

    @Before
    public void emptyStack() {
        // The static field is written directly, so the stack is emptied without running onLeave on
        // any screens an earlier test left behind.
        ScreenState.current = null;
    }

    /**
     * Entries are joined with single spaces: two entries give "home.onPause detail.onEnter", and
     * an empty log gives "". The log is emptied only after a passing comparison.
     */
    private void assertLog(String expected) {
        StringBuffer actual = new StringBuffer();
        for (int i = 0; i < log.size(); i++) {
            actual.append(i == 0 ? "" : " ").append(log.elementAt(i));
        }
        assertEquals(expected, actual.toString());
        log.removeAllElements();
    }

    @Test
    public void screenIsCoveredUncoveredAndDestroyedInOrder() {
        Screen home = new Screen("home");
        Screen detail = new Screen("detail");
        ScreenState.setCurrent(home);
        assertLog("home.onEnter");

        home.push(detail);
        assertSame(detail, ScreenState.getCurrent());
        assertLog("home.onPause detail.onEnter");

        detail.pop();
        assertSame(home, ScreenState.getCurrent());
        assertLog("detail.onLeave home.onResume");

        ScreenState.clearCurrent();
        assertNull(ScreenState.getCurrent());
        assertLog("home.onLeave");
    }

    @Test
    public void newCurrentDestroysTheWholeStackBottomFirst() {
        Screen home = new Screen("home");
        Screen detail = new Screen("detail");
        Screen other = new Screen("other");
        ScreenState.setCurrent(home);
        home.push(detail);
        // The setup callbacks are dropped so that the next assertion sees only what replacing the
        // stack causes.
        log.removeAllElements();

        ScreenState.setCurrent(other);
        assertSame(other, ScreenState.getCurrent());
        assertLog("home.onLeave detail.onLeave other.onEnter");

        // The destroyed screens are gone: popping the new one leaves no screen.
        other.pop();
        assertNull(ScreenState.getCurrent());
        assertLog("other.onLeave");
    }

    @Test
    public void wrongMovesAreRejected() {
        Screen home = new Screen("home");
        Screen detail = new Screen("detail");
        Screen third = new Screen("third");
        ScreenState.setCurrent(home);
        home.push(detail);
        log.removeAllElements();

        // A covered screen cannot be covered again; push swallows the refusal and changes nothing.
        home.push(third);
        assertSame(detail, ScreenState.getCurrent());
        assertLog("");

        // A destroyed screen cannot be entered again.
        ScreenState.clearCurrent();
        log.removeAllElements();
        try {
            ScreenState.setCurrent(home);
            fail("a destroyed screen was entered again");
        } catch (IllegalStateException expected) {
        }
    }
}
