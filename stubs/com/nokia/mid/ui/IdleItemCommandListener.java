// Stand-in for the phone's platform API (Nokia home-screen items).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Command;

public interface IdleItemCommandListener {
    void commandAction(Command command, IdleItem item);
}
