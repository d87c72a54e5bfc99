/*
 * Text element that answers a tap by opening its URL through the MIDlet's platformRequest, unless
 * the registry reports a particular MIDlet suite as present, in which case it only notifies the
 * listener. The listener receives 2 in the installed-suite case and 1 just before the platform
 * request.
 */
package unnamed;

import com.nokia.mid.impl.jms.core.MIDletRegistry;
import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class BrowserLinkElement extends TextElement implements GestureHandler {
	private String url;
	private Object midlet;
	
	private LinkListener listener = null;
	
	public BrowserLinkElement(
			final int color, 
			final Font font, 
			final String text, 
			final int width, 
			final int alignment, 
			final String url, 
			final Object midlet) {
		super(color, font, text, width, alignment);
		// Checked only after the superclass constructor has already laid out the text.
		if(url == null || midlet == null) {
			throw new NullPointerException();
		}
		this.url = url;
		this.midlet = midlet;
	}

	public final void setListener(final LinkListener listener) {
		this.listener = listener;
	}
	
	public final int getGestureMask() {
		return GestureInteractiveZone.GESTURE_TAP;
	}

	public final boolean handleGesture(final int x, final int y, final GestureEvent event) {
		final MIDletRegistry reg = MIDletRegistry.getMIDletRegistry();
		File suite = reg.findMIDletSuite("Nokia", "OviBrowser");
		if(suite != null && suite.exists()) {
			if(this.listener != null) {
				this.listener.onAction(2);
			}
		} else {
			// midlet is typed Object, so anything that is not a MIDlet makes the tap do nothing;
			// exceptions from platformRequest are swallowed.
			if(this.midlet instanceof MIDlet) {
				try {
					if(this.listener != null) {
						this.listener.onAction(1);
					}
					((MIDlet)this.midlet).platformRequest(url);
				} catch (Exception ex) {
				}
			}
		}
		// The tap is consumed in every branch.
		return true;
	}

	public final String getUrl() {
		return this.url;
	}
}
