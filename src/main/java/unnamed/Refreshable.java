/*
 * Callback that DisplayUtils.clearDisplay runs on the current screen before clearing it.
 */
package unnamed;

public interface Refreshable {
    void refresh();
}
