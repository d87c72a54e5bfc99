/*
 * Builds a SourcesByKeyword GET URL from the keyword and location, opens it through ReaderService,
 * stores the HTTP status on the service and hands a 200 body to ReaderService.readSearchResponse.
 * Exceptions are swallowed, and the connection and stream are closed after the request either way.
 * The loaded flag then decides the outcome: a non-200 status or any exception leaves it false.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.HttpConnection;

/**
 * Searches the sources for a keyword near a place. The parser opens the results; when nothing is
 * found the SearchScreen says so.
 */
final class SourcesLoader extends Thread {

    public final void run() {
        HttpConnection connection = null;
        DataInputStream inputStream = null;
        boolean loaded = false;
        // Computed outside the try, so a locale shorter than two characters throws out of run
        // before any request is made.
        String l = Codec.currentLanguage().substring(0, 2);
        try {
            String url;
            // A country of "-1" means no location: the international sources in English are
            // searched.
            if (country.equalsIgnoreCase("-1")) {
                url = new StringBuffer().append(ReaderService.baseUrl).append("SourcesByKeyword?keyword=").append(Codec.encode(keyword)).append("&country=international&lang=en&referrer=").append(ReaderService.referrerTag).toString();
            } else {
                url = new StringBuffer().append(ReaderService.baseUrl).append("SourcesByKeyword?keyword=").append(Codec.encode(keyword)).append("&country=").append(Codec.encode(country)).append("&city=").append(Codec.encode(city)).append("&lang=").append(l).append("&referrer=").append(ReaderService.referrerTag).toString();
            }
            connection = ReaderService.openConnectionFor(service, url, "GET");
            // The status is stored on the shared service and read back from it, so a later request
            // through the same service replaces it.
            ReaderService.setResponseCode(service, connection.getResponseCode());
            if (ReaderService.responseCodeOf(service) == 200) {
                inputStream = connection.openDataInputStream();
                ReaderService.readSearchResponse(service, connection, inputStream);
                // Set only after readSearchResponse returns without throwing; a parse failure
                // still counts as no results.
                loaded = true;
            }
        } catch (Exception ignore) {
        } finally {
            GestureHandle.closeConnection(connection);
            GestureHandle.closeInputStream(inputStream);
        }

        if (!loaded && ScreenState.getCurrent() instanceof SearchScreen) {
            ((SearchScreen) ScreenState.getCurrent()).showNoResults();
        }
    }
    private final ReaderService service;
    private final String country;
    private final String city;
    private final String keyword;

    SourcesLoader(ReaderService target, String country, String city, String keyword) {
        this.service = target;
        this.country = country;
        this.city = city;
        this.keyword = keyword;
    }
}
