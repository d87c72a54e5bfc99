/*
 * Screen state that shows a CategoryFeedsForm built for the given item index, and puts the same
 * form back on the display when resumed. On leave the form is refreshed and detached from this
 * listener before being dropped; the back command pops the state.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ItemDetailScreen extends ScreenState implements CommandListener {
    
    private CategoryFeedsForm detailForm = null;
    /**
     * Stays -1 only if not set by the constructor; it is passed unchanged to build.
     */
    private int itemIndex = -1;
    
    public ItemDetailScreen (int itemIndex) {
        this.itemIndex = itemIndex;
    }
    
    protected final void onEnter() {
        detailForm = new CategoryFeedsForm();
        detailForm.setCommandListener(this);
        detailForm.build(itemIndex);
        ReaderMIDlet.getDisplay().setCurrent(detailForm);
    }
    
    protected final void onPause() {  }
    
    protected final void onResume() {
        // Resuming puts this form back on the display.
        ReaderMIDlet.getDisplay().setCurrent(detailForm);
    }
    
    protected final void onLeave() {
        detailForm.refresh();
        detailForm.setCommandListener(null);
        detailForm = null;
    }
    
    public final void commandAction (Command c, Displayable d) {
        if(c == detailForm.backCommand)
            pop();
    }
}
