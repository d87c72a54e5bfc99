package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Callbacks for application start and screen visibility. Each one receives the event together with
 * the displayable and MIDlet involved.
 */
public abstract interface AppEventListener
{
	public abstract void onScreenShown(AppEvent appEvent, Displayable paramCanvas, MIDlet paramMIDlet);

	public abstract void onAppStarted(AppEvent appEvent, MIDlet paramMIDlet);

	public abstract void onScreenHidden(AppEvent appEvent, Displayable paramCanvas, MIDlet paramMIDlet);
}
