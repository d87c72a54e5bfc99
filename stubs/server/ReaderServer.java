/*
 * Replacement server, for running and testing the reader on this machine. It stands in for the
 * reader's web services: the REST feed service (the path under the JAD's Reader-Rest-Url), the
 * update document (Reader-Update-Url), the reverse geocoder and the push enabler's download (both
 * reached at their fixed hosts through the JVM's http.proxyHost), and the media files the feeds
 * link to. Every answer is computed from the sample data in stubs/server/data; the images are
 * blank PNGs and the audio a generated tone. It writes its own response headers, in lowercase, as
 * the app looks them up.
 *
 * Start: java -cp <classpath> server.ReaderServer [port]   (or -Dreader.server.port=; 8080)
 * Data folder: -Dreader.server.data= (default stubs/server/data)
 */
package server;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReaderServer implements Runnable {

    private static final List<String> LEVELS = Arrays.asList("city", "region", "country", "international");
    private static final String XML = "text/xml; charset=utf-8";
    private static final Pattern TOPIC = Pattern.compile("<feedID>(.*?)</feedID><link>(.*?)</link>");

    private final ServerSocket socket;
    private final JSONArray categories;
    private final List<JSONObject> sources = new ArrayList<>();
    private final List<JSONObject> items = new ArrayList<>();
    private final JSONArray places;
    private final JSONObject update;
    private final JSONObject enabler;
    private final byte[] enablerJar;
    private final String icon;
    private final Map<String, Integer> linkViews = new HashMap<>();
    private final Map<String, Integer> feedViews = new HashMap<>();
    private final Map<String, Set<String>> dailyUsers = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("reader.server.port", 8080);
        ReaderServer server = new ReaderServer(port);
        System.out.println("ReaderServer on 127.0.0.1:" + server.getPort());
        server.run();
    }

    /** Starts a server on a background thread; port 0 picks a free port. */
    public static ReaderServer start(int port) throws IOException {
        ReaderServer server = new ReaderServer(port);
        Thread thread = new Thread(server, "ReaderServer");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    private ReaderServer(int port) throws IOException {
        File data = new File(System.getProperty("reader.server.data", "stubs/server/data"));
        categories = new JSONArray(read(new File(data, "categories.json")));
        JSONArray list = new JSONArray(read(new File(data, "sources.json")));
        for (int i = 0; i < list.length(); i++) {
            sources.add(list.getJSONObject(i));
        }
        list = new JSONArray(read(new File(data, "items.json")));
        for (int i = 0; i < list.length(); i++) {
            items.add(list.getJSONObject(i));
        }
        places = new JSONArray(read(new File(data, "places.json")));
        update = new JSONObject(read(new File(data, "update.json")));
        enabler = new JSONObject(read(new File(data, "enabler.json")));
        enablerJar = jar();
        icon = Base64.getEncoder().encodeToString(png(16, 16));
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void run() {
        while (true) {
            try {
                final Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            if (request.length < 2) {
                return; // a connection closed without a request, e.g. a port probe
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int n = 0; n < body.length; ) {
                n += Math.max(0, in.read(body, n, body.length - n));
            }
            Object[] answer = answer(request[1], headers.get("host"), new String(body, "UTF-8"));
            System.out.println(request[0] + " " + request[1] + " " + answer[0]);
            write(s.getOutputStream(), (Integer) answer[0], (String) answer[1], (byte[]) answer[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Returns {status, content type, body}. */
    private synchronized Object[] answer(String target, String host, String body) throws IOException {
        String uri = target;
        // Through the proxy the request line carries the absolute URI of the fixed host.
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', 7);
            host = target.substring(7, slash);
            uri = target.substring(slash);
        }
        String site = "http://" + host;
        int q = uri.indexOf('?');
        String path = q < 0 ? uri : uri.substring(0, q);
        Map<String, String> p = params(q < 0 ? "" : uri.substring(q + 1));
        String rest = site + path.substring(0, path.lastIndexOf('/') + 1);
        String name = path.substring(path.lastIndexOf('/') + 1);

        if (path.startsWith("/update")) {
            return ok(XML, "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml><Version>" + update.getString("version")
                    + "</Version><ExpiresInHours>" + update.getInt("expiresInHours") + "</ExpiresInHours><DeviceFamily><Name>"
                    + update.getString("name") + "</Name><Platform>" + update.getString("platform") + "</Platform><Link>" + site
                    + update.getString("link") + "</Link></DeviceFamily><NextUpdateURI>" + site + uri + "</NextUpdateURI></xml>");
        }
        if (path.equals("/geocoder/rgc/2.0")) {
            return geocode(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("long")));
        }
        if (path.equals("/dist/jad")) {
            return ok("text/vnd.sun.j2me.app-descriptor", "MIDlet-Name: " + enabler.getString("name") + "\nMIDlet-Vendor: "
                    + enabler.getString("vendor") + "\nMIDlet-Version: " + enabler.getString("version") + "\nMIDlet-Jar-URL: " + site
                    + "/dist/jar\nMIDlet-Jar-Size: " + enablerJar.length + "\nMIDlet-1: " + enabler.getString("midlet") + "\n");
        }
        if (path.equals("/dist/jar")) {
            return new Object[] {200, "application/java-archive", enablerJar};
        }
        if (path.startsWith("/media/")) {
            return media(path);
        }
        switch (name) {
            case "SourcesByPlace":
                return sourceFeed(placeMatches(p), p, site, rest);
            case "SourcesByFeedIDs": {
                List<JSONObject> found = new ArrayList<>();
                for (String id : p.getOrDefault("feedIDs", "").split(",")) {
                    JSONObject source = source(id);
                    if (source != null && !source.optBoolean("banner")) {
                        found.add(source);
                    }
                }
                return sourceFeed(found, null, site, rest);
            }
            case "SourcesByKeyword": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject source : placeMatches(p)) {
                    if (mentions(source, p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT))) {
                        found.add(source);
                    }
                }
                return sourceFeed(found, p, site, rest);
            }
            case "CategoriesByPlace":
                return categoryFeed(placeMatches(p), rest);
            case "ItemsBySources": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject item : items) {
                    if (Arrays.asList(p.getOrDefault("feedIDs", "").split(",")).contains(item.getString("source"))) {
                        found.add(item);
                    }
                }
                // the newest count articles, oldest first: the app puts each one it reads at the top
                found.sort((a, b) -> a.getString("published").compareTo(b.getString("published")));
                int count = Integer.parseInt(p.getOrDefault("count", "10"));
                return itemFeed(found.subList(Math.max(0, found.size() - count), found.size()), false, site, rest);
            }
            case "TrendingFeeds":
                if (p.get("country") == null) {
                    return new Object[] {400, "text/plain", new byte[0]};
                }
                return trendingFeed(placeMatches(p), site, rest);
            case "TrendingItemsBySources": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject item : items) {
                    if (item.getString("source").equals(p.get("feedIDs"))) {
                        found.add(item);
                    }
                }
                found.sort((a, b) -> views(linkViews, b.getString("link")) != views(linkViews, a.getString("link"))
                        ? views(linkViews, b.getString("link")) - views(linkViews, a.getString("link"))
                        : b.getString("published").compareTo(a.getString("published")));
                return itemFeed(found, true, site, rest);
            }
            case "TopicsReport": {
                Matcher m = TOPIC.matcher(body);
                while (m.find()) {
                    String feed = unesc(m.group(1)), topic = unesc(m.group(2));
                    feedViews.put(feed, views(feedViews, feed) + 1);
                    String link = topic.startsWith("http://") ? topic.substring(topic.indexOf('/', 7)) : topic;
                    linkViews.put(link, views(linkViews, link) + 1);
                }
                return ok("text/plain", "");
            }
            case "DailyReport": {
                String day = iso(System.currentTimeMillis()).substring(0, 10);
                dailyUsers.computeIfAbsent(day, k -> new HashSet<>()).add(p.get("userID"));
                System.out.println("DailyReport: " + dailyUsers.get(day).size() + " users on " + day);
                return ok("text/plain", "");
            }
            default:
                return new Object[] {404, "text/plain", new byte[0]};
        }
    }

    /**
     * The level at which a source matches the place of a request (city, region, country or
     * international), or null when it does not match.
     */
    private static String level(JSONObject source, Map<String, String> p) {
        String country = source.optString("country");
        String region = source.optString("region");
        String city = source.optString("city");
        if (country.isEmpty()) {
            return "international";
        }
        if (!country.equalsIgnoreCase(p.get("country"))) {
            return null;
        }
        if (!city.isEmpty()) {
            return city.equalsIgnoreCase(p.get("city")) ? "city" : null;
        }
        if (!region.isEmpty()) {
            return region.equalsIgnoreCase(p.get("region")) ? "region" : null;
        }
        return "country";
    }

    /** The level of a source's most specific place field. */
    private static String ownLevel(JSONObject source) {
        return !source.optString("city").isEmpty() ? "city" : !source.optString("region").isEmpty() ? "region"
                : !source.optString("country").isEmpty() ? "country" : "international";
    }

    /**
     * The listed sources in the request's language that match its place at one of the accuracy
     * levels it names, filtered by category and capped at count, nearest level first, then by
     * title.
     */
    private List<JSONObject> placeMatches(Map<String, String> p) {
        List<String> accuracy = p.containsKey("accuracy") ? Arrays.asList(p.get("accuracy").split(","))
                : "international".equalsIgnoreCase(p.get("country")) ? Collections.singletonList("international") : LEVELS;
        int category = Integer.parseInt(p.getOrDefault("categories", "-1"));
        // A request without a region (a keyword search) lies in the region of a source of its city.
        for (JSONObject source : sources) {
            if (!p.containsKey("region") && !source.optString("city").isEmpty() && source.optString("city").equalsIgnoreCase(p.get("city"))
                    && source.optString("country").equalsIgnoreCase(p.get("country"))) {
                p.put("region", source.optString("region"));
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject source : sources) {
            String level = level(source, p);
            if (!source.optBoolean("banner") && accuracy.contains(level)
                    && (p.get("lang") == null || p.get("lang").equals(source.optString("lang")))
                    && (category < 0 || source.optInt("category") == category)) {
                found.add(source);
            }
        }
        found.sort((a, b) -> LEVELS.indexOf(level(a, p)) != LEVELS.indexOf(level(b, p))
                ? LEVELS.indexOf(level(a, p)) - LEVELS.indexOf(level(b, p))
                : a.getString("title").compareTo(b.getString("title")));
        int count = Integer.parseInt(p.getOrDefault("count", "100"));
        return found.subList(0, Math.min(count, found.size()));
    }

    private boolean mentions(JSONObject source, String keyword) {
        boolean found = source.getString("title").toLowerCase(Locale.ROOT).contains(keyword)
                || category(source).getString("term").toLowerCase(Locale.ROOT).contains(keyword);
        for (JSONObject item : items) {
            found |= item.getString("source").equals(source.getString("id"))
                    && item.getString("title").toLowerCase(Locale.ROOT).contains(keyword);
        }
        return found;
    }

    /** Sources in the Atom form the app reads; with a request place, the level it matched at. */
    private Object[] sourceFeed(List<JSONObject> found, Map<String, String> p, String site, String rest) {
        if (found.isEmpty()) {
            return new Object[] {204, XML, new byte[0]};
        }
        StringBuilder b = new StringBuilder("<feed xmlns:feeder=\"urn:reader\"><title>Sources</title><id>").append(rest)
                .append("Sources</id><updated>").append(iso(System.currentTimeMillis())).append("</updated>");
        for (JSONObject source : found) {
            JSONObject category = category(source);
            sourceHead(b, source, site, rest);
            b.append("<feeder:category><feeder:lang>").append(category.getString("lang")).append("</feeder:lang><feeder:term>")
                    .append(esc(category.getString("term"))).append("</feeder:term><feeder:categoryid>").append(category.getInt("id"))
                    .append("</feeder:categoryid></feeder:category><feeder:accuracy>")
                    .append(p != null ? level(source, p) : ownLevel(source))
                    .append("</feeder:accuracy></entry>");
        }
        return ok(XML, b.append("</feed>").toString());
    }

    private Object[] trendingFeed(List<JSONObject> found, String site, String rest) {
        List<JSONObject> sorted = new ArrayList<>(found);
        sorted.sort((a, b) -> views(feedViews, b.getString("id")) != views(feedViews, a.getString("id"))
                ? views(feedViews, b.getString("id")) - views(feedViews, a.getString("id"))
                : itemCount(b) != itemCount(a) ? itemCount(b) - itemCount(a) : a.getString("title").compareTo(b.getString("title")));
        if (sorted.isEmpty()) {
            return new Object[] {204, XML, new byte[0]};
        }
        StringBuilder b = new StringBuilder("<feed><title>Trending</title><id>").append(rest).append("TrendingFeeds</id><updated>")
                .append(iso(System.currentTimeMillis())).append("</updated>");
        for (JSONObject source : sorted.subList(0, Math.min(10, sorted.size()))) {
            sourceHead(b, source, site, rest);
            b.append("</entry>");
        }
        return ok(XML, b.append("</feed>").toString());
    }

    /** An entry's title, links, author, id and updated time, as the source lists share them. */
    private void sourceHead(StringBuilder b, JSONObject source, String site, String rest) {
        String id = source.getString("id");
        b.append("<entry><title>").append(esc(source.getString("title"))).append("</title><link rel=\"alternate\" href=\"")
                .append(site).append("/site/").append(id).append("\"/>");
        if (source.optBoolean("icon")) {
            b.append("<link rel=\"icon\" type=\"image/png\" href=\"data:image/png;base64,").append(icon).append("\"/>");
        }
        String updated = "2012-01-01T00:00:00Z";
        for (JSONObject item : items) {
            if (item.getString("source").equals(id) && item.getString("published").compareTo(updated) > 0) {
                updated = item.getString("published");
            }
        }
        b.append("<author><name/></author><id>").append(rest).append("SourcesByFeedIDs?feedIDs=").append(id)
                .append("</id><updated>").append(updated).append("</updated>");
    }

    private Object[] categoryFeed(List<JSONObject> found, String rest) {
        StringBuilder b = new StringBuilder("<feed xmlns:feeder=\"urn:reader\"><title>Categories</title><id>").append(rest)
                .append("CategoriesByPlace</id>");
        boolean any = false;
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            boolean used = false;
            for (JSONObject source : found) {
                used |= source.optInt("category") == category.getInt("id");
            }
            if (used) {
                any = true;
                b.append("<entry><title>").append(esc(category.getString("term"))).append("</title><link/><feeder:category><feeder:lang>")
                        .append(category.getString("lang")).append("</feeder:lang><feeder:term>").append(esc(category.getString("term")))
                        .append("</feeder:term><feeder:categoryid>").append(category.getInt("id"))
                        .append("</feeder:categoryid></feeder:category></entry>");
            }
        }
        return any ? ok(XML, b.append("</feed>").toString()) : new Object[] {204, XML, new byte[0]};
    }

    /** Articles in the Atom form the app reads; trending ones also carry their view count. */
    private Object[] itemFeed(List<JSONObject> found, boolean trending, String site, String rest) {
        if (found.isEmpty()) {
            return new Object[] {204, XML, new byte[0]};
        }
        StringBuilder b = new StringBuilder("<feed xmlns:feeder=\"urn:reader\"><title>Items</title><link/><id>").append(rest)
                .append("Items</id>");
        if (trending) {
            b.append("<updated>").append(iso(System.currentTimeMillis())).append("</updated>");
        }
        for (JSONObject item : found) {
            JSONObject source = source(item.getString("source"));
            b.append("<entry><title>").append(esc(item.getString("title"))).append("</title><link rel=\"alternate\" href=\"")
                    .append(site).append(item.getString("link")).append("\"/>");
            if (item.has("image")) {
                b.append("<link rel=\"enclosure\" type=\"image/png\" href=\"").append(site).append(item.getString("image")).append("\"/>");
            }
            if (item.has("audio")) {
                b.append("<link rel=\"enclosure\" type=\"audio/x-wav\" href=\"").append(site).append(item.getString("audio")).append("\"/>");
            }
            b.append("<author><name>").append(esc(source.getString("title"))).append("</name></author><id>urn:reader:item:")
                    .append(item.getInt("id")).append("</id><updated>").append(item.getString("published")).append("</updated><published>")
                    .append(item.getString("published")).append("</published><summary>").append(esc(item.getString("summary")))
                    .append("</summary><source><title>").append(esc(source.getString("title"))).append("</title><id>").append(rest)
                    .append("SourcesByFeedIDs?feedIDs=").append(source.getString("id")).append("</id></source>");
            if (trending) {
                b.append("<feeder:viewcount>").append(views(linkViews, item.getString("link"))).append("</feeder:viewcount>");
            }
            b.append("</entry>");
        }
        return ok(XML, b.append("</feed>").toString());
    }

    /** The nearest sample place; NOT_FOUND only when there are none. */
    private Object[] geocode(double lat, double lon) {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double d = Math.pow(place.getDouble("lat") - lat, 2) + Math.pow(place.getDouble("long") - lon, 2);
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        JSONObject answer = new JSONObject().put("resultCode", nearest == null ? "NOT_FOUND" : "OK");
        if (nearest != null) {
            JSONObject address = new JSONObject().put("country", nearest.getString("country")).put("city", nearest.getString("city"));
            address.put("state", nearest.optString("state"));
            answer.put("places", new JSONArray().put(new JSONObject().put("address", address)));
        }
        return ok("application/json; charset=utf-8", answer.toString());
    }

    /** Media the items link to: a blank PNG or a one-second tone. */
    private Object[] media(String path) throws IOException {
        for (JSONObject item : items) {
            if (path.equals(item.optString("image"))) {
                return new Object[] {200, "image/png", png(120, 80)};
            }
            if (path.equals(item.optString("audio"))) {
                return new Object[] {200, "audio/x-wav", wav()};
            }
        }
        return new Object[] {404, "text/plain", new byte[0]};
    }

    private JSONObject source(String id) {
        for (JSONObject source : sources) {
            if (source.getString("id").equals(id)) {
                return source;
            }
        }
        return null;
    }

    private JSONObject category(JSONObject source) {
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getInt("id") == source.optInt("category")) {
                return categories.getJSONObject(i);
            }
        }
        return null;
    }

    private int itemCount(JSONObject source) {
        int n = 0;
        for (JSONObject item : items) {
            n += item.getString("source").equals(source.getString("id")) ? 1 : 0;
        }
        return n;
    }

    private static int views(Map<String, Integer> views, String key) {
        return views.getOrDefault(key, 0);
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static Object[] ok(String type, String body) {
        return new Object[] {200, type, body.getBytes(StandardCharsets.UTF_8)};
    }

    private static void write(OutputStream out, int status, String type, byte[] body) throws IOException {
        long now = System.currentTimeMillis();
        StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status)
                .append(status == 200 ? " OK" : status == 204 ? " No Content" : status == 400 ? " Bad Request" : " Not Found")
                .append("\r\ndate: ").append(httpDate(now)).append("\r\n");
        if (status == 200) {
            h.append("expires: ").append(httpDate(now + 3600000L)).append("\r\ncontent-type: ").append(type)
                    .append("\r\ncontent-length: ").append(body.length).append("\r\n");
        }
        out.write(h.append("connection: close\r\n\r\n").toString().getBytes("ISO-8859-1"));
        out.write(status == 200 ? body : new byte[0]);
        out.flush();
    }

    private static String httpDate(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }

    private static String iso(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unesc(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** A blank (white) PNG placeholder. */
    private static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One second of a 440 Hz tone, 8 kHz 8-bit mono PCM. */
    private static byte[] wav() {
        int rate = 8000;
        byte[] b = new byte[44 + rate];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int t = 0; t < tags.length; t++) {
            for (int i = 0; i < 4; i++) {
                b[at[t] + i] = (byte) tags[t].charAt(i);
            }
        }
        int[][] fields = {{4, 36 + rate, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, rate, 4}, {28, rate, 4}, {32, 1, 2}, {34, 8, 2}, {40, rate, 4}};
        for (int[] f : fields) {
            for (int i = 0; i < f[2]; i++) {
                b[f[0] + i] = (byte) (f[1] >> (8 * i));
            }
        }
        for (int i = 0; i < rate; i++) {
            b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        return b;
    }

    /** The enabler suite's JAR: a manifest naming the suite from enabler.json. */
    private byte[] jar() throws IOException {
        Manifest manifest = new Manifest();
        Attributes a = manifest.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.putValue("MIDlet-Name", enabler.getString("name"));
        a.putValue("MIDlet-Vendor", enabler.getString("vendor"));
        a.putValue("MIDlet-Version", enabler.getString("version"));
        a.putValue("MIDlet-1", enabler.getString("midlet"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new JarOutputStream(out, manifest).close();
        return out.toByteArray();
    }
}
