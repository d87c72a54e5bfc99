package unnamed;

/**
 * Told by BrowserLinkElement how a link is opened: 2 when the browser suite is installed, 1 just
 * before platformRequest.
 */
public interface LinkListener {

    void onAction(int code);
}
