package unnamed;

// Resolved by name through Class.forName in WidgetContainer.
public interface Focusable {

    /**
     * Returning true makes WidgetContainer try this handler first for later keys.
     */
    boolean handleKey(int keyCode, int gameAction, int keyCommand);

    void setFocused(boolean focused);

    boolean isFocusable();
}
