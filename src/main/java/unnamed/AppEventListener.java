package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Callbacks for application start and screen visibility. Each one receives the event together with
 * the displayable and MIDlet involved.
 */
public abstract interface AppEventListener
{
	public abstract void onScreenShown(EnablerResultListener appEvent, Displayable paramCanvas, MIDlet paramMIDlet);

	public abstract void onAppStarted(EnablerResultListener appEvent, MIDlet paramMIDlet);

	public abstract void onScreenHidden(EnablerResultListener appEvent, Displayable paramCanvas, MIDlet paramMIDlet);
}
