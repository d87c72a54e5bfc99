/*
 * Screen state that builds a new ImageForm for its image on each enter, shows it, and listens to
 * its commands so the back command pops the state. On leave the form is refreshed and dropped.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ImageScreen extends ScreenState implements CommandListener {
    
    private ImageForm imageForm;
    private Image image = null;
    
    public ImageScreen (Image image) {
        this.image = image;
    }
    protected final void onEnter() {
        imageForm = new ImageForm(false, image);
        imageForm.setCommandListener(this);
        ReaderMIDlet.getDisplay().setCurrent(imageForm);
    }
    
    protected final void onPause() { }
    
    protected final void onResume() { }
    
    protected final void onLeave() {
        imageForm.refresh();
        imageForm = null;
    }
    
    public final void commandAction (Command c, Displayable d) {
        // imageForm is only set between onEnter and onLeave, so this comparison expects commands
        // to arrive while the form is shown.
        if(c == imageForm.backCommand)
            pop();
    }
}
