// Stand-in for the phone's platform API (Nokia UI TextEditor).
package com.nokia.mid.ui;

public interface TextEditorListener {
    void inputAction(TextEditor editor, int actions);
}
