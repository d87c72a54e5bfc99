/*
 * Background thread that fetches the categories for a country, region and city, then updates
 * whichever BrowserScreen is current. run builds the CategoriesByPlace URL and opens it through
 * the ReaderService, which also stores the response code. On 200 it hands the stream to
 * readCategoriesResponse. Any exception just leaves loaded false. The connection and stream are
 * closed in finally, and the screen is touched only if a BrowserScreen is still current when the
 * request ends.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.HttpConnection;

/**
 * Requests the categories offered at a place. On success the directory (SearchScreen) opens over
 * the BrowserScreen; otherwise the BrowserScreen shows that nothing was found.
 */
final class CategoriesLoader extends Thread {

    public final void run() {
        HttpConnection connection = null;
        DataInputStream inputStream = null;
        boolean loaded = false;
        // Only the two-letter language prefix is sent, e.g. "en" from "en-US".
        String l = Codec.currentLanguage().substring(0, 2);
        try {
            String url;
            // All three values "-1" mean no location, so the international English list is
            // requested.
            if (country.equalsIgnoreCase("-1") && city.equalsIgnoreCase("-1") && region.equalsIgnoreCase("-1")) {
                url = new StringBuffer().append(ReaderService.baseUrl).append("CategoriesByPlace?country=international&lang=en&referrer=").append(ReaderService.referrerTag).toString();
            } else {
                StringBuffer query = new StringBuffer().append(ReaderService.baseUrl).append("CategoriesByPlace?country=").append(Codec.encode(country));
                // The region parameter is added only for countries the service marks as supported.
                // Otherwise only country and city are sent.
                if (ReaderService.isSupportedCountryFor(service, country)) {
                    query.append("&region=").append(Codec.encode(region));
                }
                url = query.append("&city=").append(Codec.encode(city)).append("&lang=").append(l).append("&referrer=").append(ReaderService.referrerTag).toString();
            }
            connection = ReaderService.openConnectionFor(service, url, "GET");
            ReaderService.setResponseCode(service, connection.getResponseCode());
            if (ReaderService.responseCodeOf(service) == 200) {
                inputStream = connection.openDataInputStream();
                ReaderService.readCategoriesResponse(service, connection, inputStream);
                loaded = true;
            }
        } catch (Exception ignore) {
        } finally {
            GestureHandle.closeConnection(connection);
            GestureHandle.closeInputStream(inputStream);
        }

        // If the user has moved off the BrowserScreen, the result is dropped with no screen
        // change.
        if (ScreenState.getCurrent() instanceof BrowserScreen) {
            BrowserScreen browser = (BrowserScreen) ScreenState.getCurrent();
            if (loaded) {
                browser.push(new SearchScreen());
            } else {
                browser.hideProgress();
                browser.showNoResults();
            }
        }
    }
    private final ReaderService service;
    private final String country;
    private final String city;
    private final String region;

    CategoriesLoader(ReaderService target, String country, String city, String region) {
        this.service = target;
        this.country = country;
        this.city = city;
        this.region = region;
    }
}
