/*
 * Stores a country, city, region and category at construction and, once started, passes them
 * unchanged to ReaderService.fetchPlacesNow on the new thread, so the caller does not wait for the
 * fetch.
 */
package unnamed;

/**
 * Runs fetchPlacesNow for a place and category off the calling thread.
 */
final class PlacesFetchThread extends Thread {

    public final void run() {
        service.fetchPlacesNow(country, city, region, category);
    }
    private final ReaderService service;
    private final String country;
    private final String city;
    private final String region;
    private final int category;

    PlacesFetchThread(ReaderService s, String country, String city, String region, int category) {
        this.service = s;
        this.country = country;
        this.city = city;
        this.region = region;
        this.category = category;
    }
}
