/*
 * Shows one image centred on a full-screen gesture canvas filled with the theme background, with a
 * back command that the owning screen watches; refresh only drops the form's own image reference.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ImageForm extends GestureCanvas
{
    
    public Command backCommand;
    private Image image = null;
    
    public ImageForm(boolean unregister, Image image)
    {
        super(false);
        this.image = image;
        backCommand = new Command("", Command.BACK, 1);
        addCommand(backCommand);
        getRoot().setSize(getWidth(), getHeight());
        getRoot().setColor(Theme.getInstance().backgroundColor);
        
        ImageWidget w = new ImageWidget(this.image);
        w.setVisible(true);
        getRoot().addChild(w);
        // Centres the image in the root; for a 240x320 root and a 100x80 image this gives (70,
        // 120).
        w.setPosition((getRoot().bounds.width-w.bounds.width)/2,(getRoot().bounds.height-w.bounds.height)/2);
    }
    
    public final void refresh() {
        image = null;
    }
}
