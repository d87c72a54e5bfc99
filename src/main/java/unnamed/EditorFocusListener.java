package unnamed;

/**
 * Told by TextEditorElement when a tap focuses its editor.
 */
public interface EditorFocusListener {

    void onEditorFocused(Component c);
}
