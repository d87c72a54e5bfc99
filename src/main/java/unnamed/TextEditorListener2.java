package unnamed;

/**
 * Told by TextEditorElement when a tap focuses its editor.
 */
public interface TextEditorListener2 {

    void onEditorFocused(Component c);
}
