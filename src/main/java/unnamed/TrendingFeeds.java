/*
 * Queues topic reports in trendingfeeds.txt and later posts them to the service.
 * appendTrendingFeed writes a feed id and URL pair, and startReport runs sendReport on a
 * TrendingReportThread. sendReport turns the file into an XML report with readReportXml, posts it,
 * and deletes the file with deleteReportFile only after an HTTP 200. Every method that touches the
 * file is synchronized on the single instance, so an append made during a send waits until the
 * file has been sent and deleted.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * trendingfeeds.txt holds pairs of writeUTF strings, a feed id followed by an article's URL.
 */
public final class TrendingFeeds {
    private static TrendingFeeds instance = null;

    private TrendingFeeds() {
    }

    public static TrendingFeeds getInstance() {
        if (instance == null) {
            instance = new TrendingFeeds();
        }
        return instance;
    }

    private String getFilePath() {
        return new StringBuffer().append(System.getProperty("fileconn.dir.private")).append("trendingfeeds.txt").toString();
    }

    /**
     * An IOException is swallowed, so the caller never learns that the pair was not stored.
     */
    public final synchronized void appendTrendingFeed(String feedId, String url) {
        FileConnection fc = null;
        OutputStream os = null;
        DataOutputStream dos = null;
        try {
            fc = (FileConnection) Connector.open(getFilePath());
            if (!fc.exists()) {
                fc.create();
            }
            os = fc.openOutputStream(fc.fileSize());
            dos = new DataOutputStream(os);
            dos.writeUTF(feedId);
            dos.writeUTF(url);
            dos.flush();
            os.flush();
        } catch (IOException e) {
            return;
        } finally {
            GestureHandle.closeConnection(fc);
            GestureHandle.closeOutputStream(os);
            GestureHandle.closeOutputStream(dos);
        }
    }

    public final void startReport() {
        new TrendingReportThread(this).start();
    }

    final synchronized void sendReport() {
        // The only instance is the one getInstance creates, so these calls re-enter the monitor
        // that sendReport already holds.
        String xmlPayload = getInstance().readReportXml();
        ReaderService rs = ReaderService.getInstance();
        // A null payload (no file) or an empty one (a file with no pairs) skips the post entirely.
        if (xmlPayload != null && xmlPayload.length() > 0) {
            HttpConnection httpConn = null;
            OutputStream os = null;
            String device = System.getProperty("microedition.platform");
            // Keeps the first two characters, so en-US becomes en.
            String language = Codec.currentLanguage().substring(0, 2);
            try {
                String country = "none";
                String city = "none";
                // Without a known location, country and city are sent as the literal none.
                // Otherwise the service's country and city values go through Codec.encode, as does
                // the platform name.
                String urlReport = !ReaderService.getInstance().isLocationKnown() ? new StringBuffer().append(ReaderService.baseUrl).append("TopicsReport?country=").append(country).append("&city=").append(city).append("&lang=").append(language).append("&device=").append(Codec.encode(device)).append("&referrer=").append(ReaderService.referrerTag).toString() : new StringBuffer().append(ReaderService.baseUrl).append("TopicsReport?country=").append(Codec.encode(rs.getCountry())).append("&city=").append(Codec.encode(rs.getCity())).append("&lang=").append(language).append("&device=").append(Codec.encode(device)).append("&referrer=").append(ReaderService.referrerTag).toString();
                HttpConnection httpConn2 = (HttpConnection) Connector.open(urlReport);
                httpConn2.setRequestMethod("POST");
                httpConn2.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                httpConn = httpConn2;
                os = httpConn2.openOutputStream();
                os.write(xmlPayload.getBytes("UTF-8"));
                os.flush();
                int responseCode = httpConn.getResponseCode();
                // Anything other than 200 becomes an IOException, so the catch below skips the
                // delete and the topics are kept for the next report.
                if (responseCode != 200) {
                    throw new IOException(new StringBuffer().append("HTTP response code: ").append(responseCode).toString());
                }
                getInstance().deleteReportFile();
            } catch (Exception e) {
                return;
            } finally {
                GestureHandle.closeConnection(httpConn);
                GestureHandle.closeOutputStream(os);
            }
        }
    }

    private synchronized String readReportXml() {
        FileConnection fc = null;
        DataInputStream dis = null;
        String urls = null;
        try {
            fc = (FileConnection) Connector.open(getFilePath());
            if (fc.exists()) {
                dis = fc.openDataInputStream();
                urls = new String();
                while (dis.available() > 0) {
                    // & is escaped before < so the & of a new &lt; is not escaped again; for
                    // example, a<b&c becomes a&lt;b&amp;c.
                    String feedId = Codec.replace(Codec.replace(dis.readUTF(), "&", "&amp;"), "<", "&lt;");
                    String url = Codec.replace(Codec.replace(dis.readUTF(), "&", "&amp;"), "<", "&lt;");
                    urls = new StringBuffer().append(urls).append("<topic><feedID>").append(feedId).append("</feedID><link>").append(url).append("</link></topic>").toString();
                }
                // Each pair becomes one topic element; the declaration and the report wrapper are
                // added only when at least one pair was read.
                if (urls.length() > 0) {
                    urls = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"utf-8\"?><report>").append(urls).append("</report>").toString();
                }
            }
        } catch (IOException e) {
            return urls;
        } finally {
            GestureHandle.closeConnection(fc);
            GestureHandle.closeInputStream(dis);
        }
        return urls;
    }

    private synchronized void deleteReportFile() {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(getFilePath());
            if (fc != null && fc.exists()) {
                fc.delete();
            }
        } catch (Exception e) {
            return;
        } finally {
            GestureHandle.closeConnection(fc);
        }
    }
}
