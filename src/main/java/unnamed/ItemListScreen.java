/*
 * Screen state that builds and shows an ItemListForm on enter, shows it again on resume, and pops
 * itself on the form's back command. On leave the form is refreshed, which marks it inactive for
 * its loader and frees its cells and images; the form is then detached and dropped.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ItemListScreen extends ScreenState implements CommandListener {
    
    private ItemListForm form = null;
    
    protected final void onEnter() {
        form = new ItemListForm();
        form.setCommandListener(this);
        form.build();
        ReaderMIDlet.getDisplay().setCurrent(form);
    }
    
    protected final void onPause() {
    }
    
    protected final void onResume() {
        // Resuming puts this form back on the display.
        ReaderMIDlet.getDisplay().setCurrent(form);
    }
    
    protected final void onLeave() {
        form.refresh();
        form.setCommandListener(null);
        form = null;
    }
    
    public final void commandAction (Command c, Displayable d) {
        if(c == form.backCommand)
            pop();
    }
}
