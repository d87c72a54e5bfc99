package unnamed;

/**
 * The update document read by ReaderService.isUpdateRequired: the server's version, the expiry
 * time in ms, the download link and the URI of the next update document.
 */
public final class ItemData {
    public String key;
    public long timestamp;
    public String value;
    public String label;
}
