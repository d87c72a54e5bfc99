/*
 * Sends one TrendingItemsBySources GET for the stored feed id with the locale's two-letter
 * language and records the status on ReaderService. On 200 it passes the stream and the
 * Content-Type charset to the feed parser's parseTrendingItems. Exceptions are swallowed; after
 * closing, a FeedArticlesScreen is pushed whenever a TrendingScreen is current.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.HttpConnection;

/**
 * Requests the trending articles of one feed. The parser opens them over the trending list
 * (TrendingScreen); after a failure they open empty, which also removes its wait note.
 */
final class TrendingTopicsLoader extends Thread {

    public final void run() {
        HttpConnection connection = null;
        DataInputStream inputStream = null;
        // Computed outside the try, so a locale shorter than two characters throws before any
        // request and no screen is pushed.
        String l = Codec.currentLanguage().substring(0, 2);
        try {
            String url = new StringBuffer().append(ReaderService.baseUrl).append("TrendingItemsBySources?feedIDs=").append(feedId).append("&lang=").append(l).append("&referrer=").append(ReaderService.referrerTag).toString();
            connection = ReaderService.openConnectionFor(service, url, "GET");
            ReaderService.setResponseCode(service, connection.getResponseCode());
            if (ReaderService.responseCodeOf(service) == 200) {
                String encoding = null;
                String type = connection.getType();
                if (type != null && type.indexOf("charset=") != -1) {
                    // Everything after "charset=" is taken: a type of "text/xml; charset=UTF-8"
                    // gives "UTF-8". Without that marker, or with no type, encoding stays null.
                    encoding = type.substring(type.indexOf("charset=") + 8);
                }
                inputStream = connection.openDataInputStream();
                service.getFeedParser().parseTrendingItems(inputStream, encoding);
            }
        } catch (Exception ignore) {
        } finally {
            GestureHandle.closeConnection(connection);
            GestureHandle.closeInputStream(inputStream);
        }

        if (ScreenState.getCurrent() instanceof TrendingScreen) {
            ScreenState.getCurrent().push(new FeedArticlesScreen());
        }
    }
    private final ReaderService service;
    private final String feedId;

    TrendingTopicsLoader(ReaderService target, String feedId) {
        this.service = target;
        this.feedId = feedId;
    }
}
