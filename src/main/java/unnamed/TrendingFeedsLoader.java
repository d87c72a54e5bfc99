/*
 * Builds a TrendingFeeds GET URL from country, city and region, records each HTTP status on the
 * ReaderService and passes a 200 body to ReaderService.readTrendingResponse. For a located
 * request, a 204 or 400 status closes that connection and makes one fallback request for the
 * international English list. Other failures, including any exception, hide the progress and show
 * no results on a current BrowserScreen. The final screen push runs on success and failure alike.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.io.HttpConnection;

/**
 * Requests trending feeds for a location. Afterwards it pushes a TrendingScreen if a BrowserScreen is
 * current.
 */
final class TrendingFeedsLoader extends Thread {

    public final void run() {
        HttpConnection connection = null;
        DataInputStream inputStream = null;

        String lang = Codec.currentLanguage();

        // The language is the locale's first two characters. A shorter locale throws here, outside
        // the try.
        String l = lang.substring(0, 2);

        try {

            // All three values "-1" mean no location, so the international English list is
            // requested directly.
            if (country.equalsIgnoreCase("-1") && city.equalsIgnoreCase("-1") && region.equalsIgnoreCase("-1")) {
                // The three values are compared ignoring case and all must be "-1": country "-1"
                // with a real city goes to the located branch and sends "-1" as the country. A
                // null value throws inside the try and ends as no results.
                String url = new StringBuffer().append(ReaderService.baseUrl).append("TrendingFeeds?country=international&lang=en&referrer=").append(ReaderService.referrerTag).toString();
                connection = ReaderService.openConnectionFor(this.service, url, "GET");
                // The status lives on the shared service and is read back through responseCodeOf;
                // each later request in this method overwrites it.
                ReaderService.setResponseCode(this.service, connection.getResponseCode());
                if (ReaderService.responseCodeOf(this.service) == 200) {
                    inputStream = connection.openDataInputStream();            
                    ReaderService.readTrendingResponse(this.service, connection, inputStream);                    
                } else if (ScreenState.getCurrent() instanceof BrowserScreen) {
                    ((BrowserScreen) ScreenState.getCurrent()).hideProgress();
                    ((BrowserScreen) ScreenState.getCurrent()).showNoResults();
                }
            } else {
                // Always replaced by one of the two branches below before the connection opens.
                String url = "";

                // region is sent only for countries the service supports.
                if (ReaderService.isSupportedCountryFor(this.service, country)) {
                    url = new StringBuffer().append(ReaderService.baseUrl).append("TrendingFeeds?country=").append(Codec.encode(country)).append("&region=").append(Codec.encode(region)).append("&city=").append(Codec.encode(city)).append("&lang=").append(l).append("&referrer=").append(ReaderService.referrerTag).toString();
                } else {
                    // For an unsupported country the region is left out, so only country, city and
                    // lang are sent.
                    url = new StringBuffer().append(ReaderService.baseUrl).append("TrendingFeeds?country=").append(Codec.encode(country)).append("&city=").append(Codec.encode(city)).append("&lang=").append(l).append("&referrer=").append(ReaderService.referrerTag).toString();
                }

                connection = ReaderService.openConnectionFor(this.service, url, "GET");

                ReaderService.setResponseCode(this.service, connection.getResponseCode());

                // The response body is read only on status 200.
                if (ReaderService.responseCodeOf(this.service) == 200) {
                    inputStream = connection.openDataInputStream();
                    // If readTrendingResponse throws, control goes to the catch and the request
                    // ends as no results.
                    ReaderService.readTrendingResponse(this.service, connection, inputStream);
                } else if (ReaderService.responseCodeOf(this.service) == 204) {

                    // The connection variable is reused for the fallback, so the first connection
                    // must be closed here; the finally block only reaches the last one. No stream
                    // was opened on this path.
                    GestureHandle.closeConnection(connection);
                    // A 204 for the location is treated as an empty list, and the same
                    // international English URL as the no-location case is requested.
                    url = new StringBuffer().append(ReaderService.baseUrl).append("TrendingFeeds?country=international&lang=en&referrer=").append(ReaderService.referrerTag).toString();
                    connection = ReaderService.openConnectionFor(this.service, url, "GET");
                    ReaderService.setResponseCode(this.service, connection.getResponseCode());

                    // The fallback is tried once; any status but 200 ends in no results with no
                    // further retry.
                    if (ReaderService.responseCodeOf(this.service) == 200) {
                        inputStream = connection.openDataInputStream();
                        ReaderService.readTrendingResponse(this.service, connection, inputStream);                    
                    } else if (ScreenState.getCurrent() instanceof BrowserScreen) {
                        ((BrowserScreen) ScreenState.getCurrent()).hideProgress();
                        ((BrowserScreen) ScreenState.getCurrent()).showNoResults();
                    }
                } else if (ReaderService.responseCodeOf(this.service) == 400) {
                    // A 400 for the location takes the same single fallback as 204.
                    GestureHandle.closeConnection(connection);
                    url = new StringBuffer().append(ReaderService.baseUrl).append("TrendingFeeds?country=international&lang=en&referrer=").append(ReaderService.referrerTag).toString();
                    connection = ReaderService.openConnectionFor(this.service, url, "GET");
                    ReaderService.setResponseCode(this.service, connection.getResponseCode());

                    if (ReaderService.responseCodeOf(this.service) == 200) {
                        inputStream = connection.openDataInputStream();
                        ReaderService.readTrendingResponse(this.service, connection, inputStream);                    
                    } else if (ScreenState.getCurrent() instanceof BrowserScreen) {
                        ((BrowserScreen) ScreenState.getCurrent()).hideProgress();
                        ((BrowserScreen) ScreenState.getCurrent()).showNoResults();
                    }
                } else {
                    // Any other status hides the progress and shows no results when a
                    // BrowserScreen is current.
                    if (ScreenState.getCurrent() instanceof BrowserScreen) {
                        ((BrowserScreen) ScreenState.getCurrent()).hideProgress();
                        ((BrowserScreen) ScreenState.getCurrent()).showNoResults();
                    }
                }
            }
        } catch (Exception ignore) {
            // A failed request or read shows no results, as a failed status does.
            if (ScreenState.getCurrent() instanceof BrowserScreen) {
                ((BrowserScreen) ScreenState.getCurrent()).hideProgress();
                ((BrowserScreen) ScreenState.getCurrent()).showNoResults();
            }
        } finally {
            // This closes the last connection and stream; on a fallback path the first connection
            // was already closed.
            GestureHandle.closeConnection(connection);
            GestureHandle.closeInputStream(inputStream);           
        }

        // The TrendingScreen is pushed even after a failed request, provided a BrowserScreen is
        // current.
        if (!(ScreenState.getCurrent() instanceof BrowserScreen)) {
            // ScreenState.getCurrent() is read again after the request, so if the BrowserScreen is
            // no longer current by then no TrendingScreen is pushed.
            return;
        }
        ((BrowserScreen) ScreenState.getCurrent()).push(new TrendingScreen());        
    }
    private final ReaderService service;    
    private final String country;
    private final String city;
    private final String region;

    /**
     * The values are stored as given; run encodes country, city and region itself and compares
     * them against "-1".
     */
    TrendingFeedsLoader(ReaderService target, String country, String city, String region) {
        this.service = target;
        this.country = country;
        this.city = city;
        this.region = region;
    }
}
