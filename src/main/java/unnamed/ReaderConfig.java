package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;

/**
 * The reader's settings, read once from the application descriptor (JAD) by init, which must run
 * before ReaderService is first touched.
 */
public final class ReaderConfig {
    private static ReaderConfig instance;
    private String readerJid;
    private String readerRestUrl;
    private String bannerId;
    private boolean showBanner;
    private String version;
    private String updateUrl;

    public static void init() {
        ReaderMIDlet midlet = ReaderMIDlet.getInstance();
        ReaderConfig config = new ReaderConfig();
        config.readerJid = midlet.getAppProperty("Reader-Jid");
        config.readerRestUrl = midlet.getAppProperty("Reader-Rest-Url");
        config.bannerId = midlet.getAppProperty("Reader-Banner-Id");
        config.showBanner = "true".equals(midlet.getAppProperty("Reader-Show-Banner"));
        config.version = midlet.getAppProperty("MIDlet-Version");
        config.updateUrl = midlet.getAppProperty("Reader-Update-Url");
        instance = config;
    }

    public static ReaderConfig getInstance() {
        return instance;
    }

    /** The JID of the reader's publish-subscribe service, without a node. */
    public final String getReaderJid() {
        return readerJid;
    }

    /** The base of every REST request; it ends in "/". */
    public final String getReaderRestUrl() {
        return readerRestUrl;
    }

    public final String getBannerId() {
        return bannerId;
    }

    public final boolean isShowBanner() {
        return showBanner;
    }

    public final String getVersion() {
        return version;
    }

    public final String getUpdateUrl() {
        return updateUrl;
    }
}
