package unnamed;

/**
 * Text direction of the phone's language, read from microedition.locale. refresh() reads it again
 * after a language change.
 */
final class LocaleState {

    private static LocaleState instance;

    private boolean rtl;

    private LocaleState() {
        refresh();
    }

    static synchronized LocaleState getInstance() {
        if (instance == null) {
            instance = new LocaleState();
        }
        return instance;
    }

    void refresh() {
        String language = System.getProperty("microedition.locale");
        language = language == null ? "" : language.toLowerCase();
        if (language.length() > 2) {
            language = language.substring(0, 2);
        }
        rtl = language.equals("ar") || language.equals("he") || language.equals("iw")
                || language.equals("fa") || language.equals("ur");
    }

    boolean isRtl() {
        return rtl;
    }
}
