package unnamed;

/**
 * Told when a GestureView is activated (tap or select key).
 */
public interface ActionListener {

    void onAction(GestureView source);
}
