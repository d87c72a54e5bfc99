package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Starts a check of the notifications enabler: at application start, from a screen (updating the
 * enabler when needed), or to install it anew. Each reports its result code to the listener; the
 * displayable is the screen to come back to.
 */
public abstract interface EnablerChecker
{
	public abstract void checkEnabler(EnablerResultListener listener, Displayable screen, MIDlet midlet);

	public abstract void checkEnablerAtStart(EnablerResultListener listener, MIDlet midlet);

	public abstract void installEnabler(EnablerResultListener listener, Displayable screen, MIDlet midlet);
}
