package unnamed;

/**
 * Receives changes of a subscribed device property, such as "power_saving".
 */
public interface PropertyListener {

    void onChange(String name, String[] values);
}
