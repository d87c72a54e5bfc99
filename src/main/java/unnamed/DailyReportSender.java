/*
 * Builds one daily report request from the user id, the location (or "none"), the two-letter
 * language, the platform name and the referrer tag, and sends it as an HTTP GET. Only a 200
 * response moves the due time and calls writeDailyReport; any exception is swallowed and leaves
 * the due time unchanged.
 */
package unnamed;

import javax.microedition.io.HttpConnection;

/**
 * Reports the day's use once a day. After a 200 the next report is due in 24 hours and the date
 * is stored; after a failure DailyReportScheduler tries again within the hour.
 */
final class DailyReportSender extends Thread {

    public final void run() {
        HttpConnection connection = null;
        String device = System.getProperty("microedition.platform");
        String l = Codec.currentLanguage().substring(0, 2);
        try {
            // Both fields fall back to "none" when the location is unknown; known values are
            // encoded before going into the query.
            String country = "none";
            String city = "none";
            if (service.isLocationKnown()) {
                country = Codec.encode(service.getCountry());
                city = Codec.encode(service.getCity());
            }
            String url = new StringBuffer().append(ReaderService.baseUrl).append("DailyReport?userID=").append(ReaderService.userIdOf(service)).append("&country=").append(country).append("&city=").append(city).append("&lang=").append(l).append("&device=").append(Codec.encode(device)).append("&referrer=").append(ReaderService.referrerTag).toString();
            connection = ReaderService.openConnectionFor(service, url, "GET");
            if (ReaderService.setResponseCode(service, connection.getResponseCode()) == 200) {
                service.setDailyReportDue(System.currentTimeMillis() + 86400000L);
                LocalFileStore.getInstance().writeDailyReport();
            }
        } catch (Exception ignore) {
        } finally {
            // connection is still null here if opening it threw.
            GestureHandle.closeConnection(connection);
        }
    }
    private final ReaderService service;

    DailyReportSender(ReaderService target) {
        this.service = target;
    }
}
