package unnamed;

import java.io.IOException;

public final class ConfigTable extends ResourceTable {

    /**
     * Lazily loads the table from the last resource given to load. An IOException leaves it
     * null, and the next call tries again.
     */
    public static final ConfigTable getInstance() {
        if ((instance == null) && (resourceName != null)) {
            try {
                instance = new ConfigTable(resourceName);
            } catch (IOException e) {
            }
        }
        return instance;
    }

    private ConfigTable(String name) throws IOException {
        super(name);
    }

    /**
     * The name is stored only if loading the table succeeds.
     */
    public static final void load(String name) throws IOException {
        instance = new ConfigTable(name);
        resourceName = name;
    }
    private static ConfigTable instance;
    private static String resourceName;
}
