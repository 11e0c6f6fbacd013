/*
 * Stands in for the web servers the app talks to (GUIDE item 5), routed by the Host header:
 * - the map vendor (live/staging.mapvendor.example): mytiles_v1.2.php (modus grid, available, restoredownload,
 *   download, payment, generateuserid, addandroidid, gridversion, mapdescription), mapmetadata/v1/hierarchy/,
 *   mapmetadata/v1/images/<sku>.png and the map files it hands out, all worked out from stubs/web/webdata.json;
 * - api.openweathermap.org and api.darksky.net: weather made up from the position and time asked;
 * - nominatim.openstreetmap.org: place search over stubs/web/places.csv;
 * - campaigns.example (adsettings.json) and ads.example (campaign.php): a campaign of the current week;
 * - live/staging.tourportal.example: the tour overview and GPX tours through places of the place list, linked as
 *   tourportal/tours/<id>/<name>.gpx.
 * HTTPS on 443 (key from -Dstub.web.keystore, made by stubs/web/make-cert.sh) and HTTP on 80, on 127.0.0.1 only;
 * -Dstub.web.https.port / -Dstub.web.http.port move them, -Dstub.web.dir moves the data (default stubs/web).
 *
 * The querysecret the app posts is made by the engine stand-in: its call's arguments as a URL query string
 * under SDKComm's parameter names ("userId=&version=11.39&locationId=47.26" for sdkCreateInitialQuery,
 * "userId=..&mapVersion=..&tileVersion=..&locationId=..&nodeVersion=..&languageCode=.." for sdkCreateQuery).
 * As the app calls them, locationId/version carry latitude/longitude (download), and nodeVersion, locationId
 * and tileVersion the map's SKU, the bought SKU and the purchase token (payment).
 */
package com.mirator.standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebStandIn implements HttpHandler {

    private static final String HTML = "text/html; charset=UTF-8";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final double EARTH_RADIUS = 5.340353715441E06; // the app's Mercator scale (UnitConvert)
    private static WebStandIn sRunning;

    private final JsonObject mData;
    private final Map<String, JsonObject> mRegions = new LinkedHashMap<>();
    private final Map<String, String> mParentOf = new HashMap<>();
    private final List<String[]> mPlaces = new ArrayList<>();
    private final Map<String, double[]> mPositions = new ConcurrentHashMap<>();
    private final Map<String, String> mUserIds = new ConcurrentHashMap<>();
    private final List<HttpServer> mServers = new ArrayList<>();
    private ExecutorService mExecutor;

    /** Starts the one server of this JVM; does nothing while it (or one of another class loader) runs. */
    public static synchronized void start() {
        int https = Integer.getInteger("stub.web.https.port", 443);
        if (sRunning != null || listening(https)) {
            return;
        }
        try {
            WebStandIn server = new WebStandIn(Paths.get(System.getProperty("stub.web.dir", "stubs/web")));
            server.listen(https, Integer.getInteger("stub.web.http.port", 80));
            sRunning = server;
        } catch (Exception e) {
            throw new IllegalStateException("web stand-in failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            for (HttpServer server : sRunning.mServers) {
                server.stop(0);
            }
            sRunning.mExecutor.shutdownNow();
            sRunning = null;
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private WebStandIn(Path dir) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(dir.resolve("webdata.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement category : mData.getAsJsonArray("categories")) {
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("regions")) {
                JsonObject region = element.getAsJsonObject();
                mRegions.put(str(region, "sku"), region);
                for (JsonElement child : region.has("children") ? region.getAsJsonArray("children") : new JsonArray()) {
                    mParentOf.put(child.getAsString(), str(region, "sku"));
                }
            }
        }
        for (Map.Entry<String, JsonElement> device : mData.getAsJsonObject("devices").entrySet()) {
            JsonArray position = device.getValue().getAsJsonArray();
            mPositions.put(device.getKey(), new double[]{position.get(0).getAsDouble(), position.get(1).getAsDouble()});
        }
        for (String line : Files.readAllLines(dir.resolve("places.csv"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                mPlaces.add(line.split(";", -1));
            }
        }
    }

    private void listen(int httpsPort, int httpPort) throws Exception {
        char[] password = System.getProperty("stub.web.storepass", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.web.keystore", "target/stub-web/keystore.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext ssl;
        try {
            // Robolectric puts Conscrypt first among the JVM's providers, from which SunJSSE's server side then
            // takes its key exchange and fails; Conscrypt's own TLS (all in BoringSSL) serves instead.
            ssl = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null));
        } catch (ReflectiveOperationException | LinkageError e) {
            ssl = SSLContext.getInstance("TLS", "SunJSSE");
        }
        ssl.init(keys.getKeyManagers(), null, null);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "web-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServers.add(https);
        mServers.add(HttpServer.create(new InetSocketAddress(loopback, httpPort), 0));
        for (HttpServer server : mServers) {
            server.createContext("/", this);
            server.setExecutor(mExecutor);
            server.start();
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (host.endsWith("mapvendor.example")) {
                mapVendor(ex, path, q);
            } else if (host.equals("api.openweathermap.org") && path.startsWith("/data/2.5/")) {
                openWeatherMap(ex, path, Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
            } else if (host.equals("api.darksky.net") && path.startsWith("/forecast/")) {
                String[] position = path.substring(path.lastIndexOf('/') + 1).split(",");
                // Unlike the real Dark Sky API, this ignores query parameters such as units and
                // exclude. The same made-up numbers come back for any units, while the real
                // service's default us units are Fahrenheit and miles per hour.
                send(ex, 200, JSON, darkSky(Double.parseDouble(position[0]), Double.parseDouble(position[1])).toString());
            } else if (host.equals("nominatim.openstreetmap.org") && path.startsWith("/search/")) {
                send(ex, 200, JSON, nominatim(path.substring("/search/".length()).split("/")).toString());
            } else if (host.equals("campaigns.example") && path.equals("/ads/adsettings.json")) {
                send(ex, 200, JSON, campaign().toString());
            } else if (host.equals("ads.example") && path.equals("/ads/campaign.php")) {
                send(ex, 200, HTML, campaignPage(q.get("lang")));
            } else if (host.endsWith("tourportal.example")) {
                tourPortal(ex, path);
            } else {
                send(ex, 404, TEXT, "Not found: " + host + path);
            }
        } catch (RuntimeException e) {
            send(ex, 400, TEXT, "Bad request: " + e);
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- map vendor

    private void mapVendor(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Matcher file = Pattern.compile("/files/(.+)_(tiles|tileauth)\\.zip").matcher(path);
        Matcher image = Pattern.compile("/mapmetadata/v1/images/(.+)\\.png").matcher(path);
        if (file.matches() && mRegions.containsKey(file.group(1))) {
            send(ex, 200, "application/zip", regionZip(mRegions.get(file.group(1)), file.group(2).equals("tiles"), q.containsKey("initial")));
        } else if (image.matches() && mRegions.containsKey(image.group(1).toUpperCase(Locale.ROOT))) {
            send(ex, 200, "image/png", image(mRegions.get(image.group(1).toUpperCase(Locale.ROOT))));
        } else if (path.equals("/mapmetadata/v1/hierarchy/")) {
            JsonArray roots = new JsonArray();
            for (String sku : mRegions.keySet()) {
                if (!mParentOf.containsKey(sku)) {
                    roots.add(node(sku));
                }
            }
            send(ex, 200, HTML, roots.toString());
        } else if (path.equals("/mytiles_v1.2.php")) {
            myTiles(ex, String.valueOf(q.get("modus")), q);
        } else {
            send(ex, 404, TEXT, "Not found: " + path);
        }
    }

    private void myTiles(HttpExchange ex, String modus, Map<String, String> q) throws IOException {
        String androidId = String.valueOf(q.get("androidid"));
        switch (modus) {
            case "grid":
                send(ex, 200, "application/zip", gridZip());
                return;
            case "available":
                boolean found = regionAt(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude"))) != null;
                send(ex, 200, HTML, found ? "1" : "0");
                return;
            case "restoredownload":
                double[] stored = mPositions.get(androidId);
                send(ex, 200, HTML, (stored == null ? obj() : obj("Latitude", stored[0], "Longitude", stored[1])).toString());
                return;
            case "generateuserid":
                send(ex, 200, HTML, mUserIds.computeIfAbsent(androidId, id -> String.format("U%012x", new SecureRandom().nextLong() & 0xffffffffffffL)));
                return;
            case "addandroidid":
                mUserIds.put(androidId, q.get("userid"));
                send(ex, 200, HTML, "1");
                return;
            case "gridversion":
                JsonArray versions = new JsonArray();
                for (JsonObject region : mRegions.values()) {
                    if (region.get("downloadable").getAsBoolean()) {
                        versions.add(obj("AreaId", region.get("areaId"), "MapName", str(region, "sku") + "_UN.UCV", "Version", region.get("version")));
                    }
                }
                send(ex, 200, HTML, versions.toString());
                return;
            case "mapdescription":
                send(ex, 200, HTML, mapDescription(String.valueOf(q.get("locale")).split("_")[0]).toString());
                return;
            case "download":
            case "payment":
                downloadUrls(ex, modus.equals("download"), querySecret(ex));
                return;
            default:
                send(ex, 404, TEXT, "Unknown modus " + modus);
        }
    }

    /** The URLs of a region's files: by position (the welcome flow's initial region), or by bought SKU. */
    private void downloadUrls(HttpExchange ex, boolean initial, Map<String, String> secret) throws IOException {
        JsonObject region;
        String refusal;
        if (initial) {
            region = regionAt(Double.parseDouble(first(secret, "latitude", "locationId")), Double.parseDouble(first(secret, "longitude", "version")));
            refusal = region == null ? "no map region at this position" : null;
        } else {
            region = mRegions.get(first(secret, "sku", "nodeVersion"));
            refusal = region == null || !region.get("downloadable").getAsBoolean() ? "no downloadable map for this SKU"
                    : first(secret, "purchaseToken", "tileVersion").isEmpty() || !covers(first(secret, "purchasedSku", "locationId"), str(region, "sku"))
                    ? "no purchase covers this map" : null;
        }
        if (refusal != null) {
            send(ex, 200, TEXT, "ERROR: " + refusal);
            return;
        }
        String files = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + "/files/" + str(region, "sku");
        String suffix = initial ? ".zip?initial=1" : ".zip";
        double[] box = box(region);
        send(ex, 200, HTML, obj("TileAuth", files + "_tileauth" + suffix, "Feature", "", "Tiles", files + "_tiles" + suffix,
                "Left", mercatorX(box[0]), "Right", mercatorX(box[2]), "Bottom", mercatorY(box[1]), "Top", mercatorY(box[3])).toString());
    }

    private JsonArray mapDescription(String lang) {
        JsonArray categories = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonArray maps = new JsonArray();
            for (JsonElement r : category.getAsJsonArray("regions")) {
                JsonObject region = r.getAsJsonObject();
                double[] box = box(region);
                String description = String.format(Locale.ROOT, "%s, data of %s: %.2f-%.2f E, %.2f-%.2f N", localized(region, "name", lang),
                        LocalDate.ofEpochDay(region.get("version").getAsLong() / 86400), box[0], box[2], box[1], box[3]);
                maps.add(obj("sku", str(region, "sku"), "title", localized(region, "name", lang), "subtitle", localized(category, "title", lang),
                        "description", description, "size", size(region), "deletable", true,
                        "realsku", region.get("realsku"), "downloadable", region.get("downloadable")));
            }
            categories.add(obj("title", localized(category, "title", lang), "maps", maps, "code", str(category, "code")));
        }
        return categories;
    }

    private JsonObject node(String sku) {
        JsonArray children = new JsonArray();
        for (JsonElement child : mRegions.get(sku).has("children") ? mRegions.get(sku).getAsJsonArray("children") : new JsonArray()) {
            children.add(node(child.getAsString()));
        }
        return obj("sku", sku, "childskus", children);
    }

    /** A purchase of bought covers sku when it is sku itself or one of its ancestors. */
    private boolean covers(String bought, String sku) {
        for (String s = sku; s != null; s = mParentOf.get(s)) {
            if (s.equals(bought)) {
                return true;
            }
        }
        return false;
    }

    /** The smallest downloadable region whose box holds the position, or null. */
    private JsonObject regionAt(double lat, double lon) {
        JsonObject best = null;
        double bestArea = Double.MAX_VALUE;
        for (JsonObject region : mRegions.values()) {
            double[] b = box(region);
            double area = (b[2] - b[0]) * (b[3] - b[1]);
            if (region.get("downloadable").getAsBoolean() && lon >= b[0] && lon <= b[2] && lat >= b[1] && lat <= b[3] && area < bestArea) {
                best = region;
                bestArea = area;
            }
        }
        return best;
    }

    /**
     * A region's map files: the tiles zip holds its data file "<SKU>_UN.UCV" (premium data, as IndexModule tells
     * them), the tile auth zip "<SKU>.uav" naming that file; the welcome flow's initial region gets
     * "InitialTiles_<SKU>.UCV" and "InitialTiles.uav" (MyMapsService.INITIAL_TILES_SKU). Files are properties
     * text with the "version" and "area" lines the engine stand-in (MapFiles) reads from skeletons.
     */
    private byte[] regionZip(JsonObject region, boolean tiles, boolean initial) throws IOException {
        String sku = str(region, "sku");
        String data = initial ? "InitialTiles_" + sku + ".UCV" : sku + "_UN.UCV";
        return tiles ? zip(data, describe(region)) : zip((initial ? "InitialTiles" : sku) + ".uav", describe(region) + "files=" + data + "\n");
    }

    /** GRID.zip: the base map "Poseidon.UCV" listing every region of the grid. */
    private byte[] gridZip() throws IOException {
        JsonObject grid = mData.getAsJsonObject("grid");
        StringBuilder text = new StringBuilder(describe(grid));
        for (JsonObject region : mRegions.values()) {
            double[] b = box(region);
            text.append(String.format(Locale.ROOT, "region.%s=%d,%d,%s,%s,%s,%s%n", str(region, "sku"),
                    region.get("areaId").getAsInt(), region.get("version").getAsInt(), b[0], b[1], b[2], b[3]));
        }
        return zip(str(grid, "sku") + ".UCV", text.toString());
    }

    private static String describe(JsonObject region) {
        String text = "sku=" + str(region, "sku") + "\narea=" + region.get("areaId") + "\nversion=" + region.get("version") + "\n";
        return region.has("box") ? text + "name=" + str(region, "name") + "\nbox=" + region.get("box").toString().replaceAll("[\\[\\]]", "") + "\n" : text;
    }

    private static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(name);
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Bytes a map downloads: its two zips, or its children's for a map sold as a package. */
    private long size(JsonObject region) {
        try {
            long size = region.get("downloadable").getAsBoolean() ? regionZip(region, true, false).length + regionZip(region, false, false).length : 0;
            for (JsonElement child : region.has("children") ? region.getAsJsonArray("children") : new JsonArray()) {
                size += size(mRegions.get(child.getAsString()));
            }
            return size;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A locator map: every region's box edged in grey, this one filled in a colour of its own. */
    private byte[] image(JsonObject region) throws IOException {
        double west = 180, south = 90, east = -180, north = -90;
        for (JsonObject r : mRegions.values()) {
            double[] b = box(r);
            west = Math.min(west, b[0]);
            south = Math.min(south, b[1]);
            east = Math.max(east, b[2]);
            north = Math.max(north, b[3]);
        }
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        int fill = 0x406080 | (str(region, "sku").hashCode() & 0x3f3f3f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 96; x++) {
                double lon = west + (east - west) * (x + 0.5) / 96, lat = north - (north - south) * (y + 0.5) / 64;
                int colour = 0xf4f1e8;
                for (JsonObject r : mRegions.values()) {
                    double[] b = box(r);
                    boolean inside = lon >= b[0] && lon <= b[2] && lat >= b[1] && lat <= b[3];
                    boolean edge = Math.min(Math.min(lon - b[0], b[2] - lon) / (east - west) * 96, Math.min(lat - b[1], b[3] - lat) / (north - south) * 64) < 1;
                    colour = inside && r == region ? fill : inside && edge && colour != fill ? 0x909090 : colour;
                }
                img.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** The query secret from the multipart (or url-encoded) form, split into its name=value pairs. */
    private static Map<String, String> querySecret(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        String secret = null;
        if (boundary.find()) {
            for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                if (head > 0 && part.substring(0, head).contains("name=\"querysecret\"")) {
                    secret = part.substring(head + 4).replaceFirst("\r\n$", "");
                }
            }
        } else {
            secret = query(body).get("querysecret");
        }
        return query(new String(String.valueOf(secret).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
    }

    private static String first(Map<String, String> map, String... keys) {
        for (String key : keys) {
            if (map.get(key) != null) {
                return map.get(key);
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- weather

    /**
     * Made-up weather: warmer towards the equator and in the local afternoon, clouds and wind from the position
     * and the forecast step. Gives temperature, humidity %, pressure, wind speed and bearing, clouds %, local hour.
     */
    private static double[] weather(double lat, double lon, long time, int step) {
        double hour = ((time / 3600.0 + lon / 15) % 24 + 24) % 24;
        double temp = Math.round((27 - 0.5 * Math.abs(lat) + 4 * Math.sin(2 * Math.PI * (hour - 9) / 24)) * 10) / 10.0;
        int clouds = (int) ((Math.abs(lat * 7 + lon * 13) + step * 9) % 100);
        double wind = Math.round((1 + Math.abs(lon) % 9 + step % 3) * 10) / 10.0;
        return new double[]{temp, 40 + clouds / 2, 1020 - clouds / 8, wind, ((int) (lon * 37) % 360 + 360) % 360, clouds, hour};
    }

    /** The condition as OpenWeatherMap id, main, description, icon, and Dark Sky icon, summary. */
    private static String[] condition(double[] w) {
        boolean day = w[6] >= 6 && w[6] < 18;
        String d = day ? "d" : "n";
        if (w[5] < 25) {
            return new String[]{"800", "Clear", "clear sky", "01" + d, day ? "clear-day" : "clear-night", "Clear"};
        } else if (w[5] < 60) {
            return new String[]{"802", "Clouds", "scattered clouds", "03" + d, day ? "partly-cloudy-day" : "partly-cloudy-night", "Partly Cloudy"};
        } else if (w[5] < 85) {
            return new String[]{"804", "Clouds", "overcast clouds", "04" + d, "cloudy", "Overcast"};
        }
        return new String[]{"500", "Rain", "light rain", "10" + d, "rain", "Light Rain"};
    }

    private static JsonObject owmEntry(double lat, double lon, long time, int step) {
        double[] w = weather(lat, lon, time, step);
        String[] c = condition(w);
        JsonArray conditions = new JsonArray();
        conditions.add(obj("id", Integer.parseInt(c[0]), "main", c[1], "description", c[2], "icon", c[3]));
        // The real OpenWeatherMap gives temperatures in Kelvin unless units is set. Here temp and
        // its min and max are the same made-up figures whatever units are asked, with the min and
        // max always two degrees either side.
        return obj("dt", time, "main", obj("temp", w[0], "temp_min", w[0] - 2, "temp_max", w[0] + 2, "pressure", (int) w[2], "humidity", (int) w[1]),
                "weather", conditions, "clouds", obj("all", (int) w[5]), "wind", obj("speed", w[3], "deg", (int) w[4]));
    }

    private void openWeatherMap(HttpExchange ex, String path, double lat, double lon) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        if (path.equals("/data/2.5/weather")) {
            String[] place = nearestPlace(lat, lon);
            long noon = now - now % 86400 + (long) ((12 - lon / 15) * 3600), halfDay = 6 * 3600 + (long) (Math.abs(lat) * 60);
            // Unlike the real current-weather reply, this one has no cod, id, base, visibility or
            // timezone fields. Sunrise and sunset are only a made-up span around local solar noon.
            JsonObject reply = owmEntry(lat, lon, now, 0);
            reply.add("coord", obj("lon", lon, "lat", lat));
            reply.add("sys", obj("country", place[8].toUpperCase(Locale.ROOT), "sunrise", noon - halfDay, "sunset", noon + halfDay));
            reply.addProperty("name", place[5]);
            send(ex, 200, JSON, reply.toString());
        } else if (path.equals("/data/2.5/forecast")) {
            JsonArray list = new JsonArray();
            for (int i = 1; i <= 8; i++) {
                // The real 5 day / 3 hour forecast lists up to 40 steps and carries cod, message,
                // a city object and dt_txt on each entry. This gives exactly 8 steps, 24 hours
                // from the next 3-hour boundary, and ignores any cnt parameter.
                list.add(owmEntry(lat, lon, now - now % 10800 + i * 10800, i));
            }
            send(ex, 200, JSON, obj("cnt", list.size(), "list", list).toString());
        } else {
            send(ex, 404, TEXT, "Not found: " + path);
        }
    }

    private static JsonObject darkSkyEntry(double lat, double lon, long time, int step) {
        double[] w = weather(lat, lon, time, step);
        String[] c = condition(w);
        JsonObject entry = obj("time", time, "summary", c[5], "icon", c[4], "temperature", w[0], "humidity", w[1] / 100,
                "pressure", w[2], "windSpeed", w[3], "windBearing", (int) w[4], "cloudCover", w[5] / 100);
        if (c[1].equals("Rain")) {
            entry.addProperty("precipType", "rain");
        }
        return entry;
    }

    private static JsonObject darkSky(double lat, double lon) {
        long now = System.currentTimeMillis() / 1000;
        JsonArray hours = new JsonArray();
        for (int i = 0; i <= 12; i++) {
            // The real Dark Sky hourly block covers 48 hours and comes with minutely, daily,
            // timezone, offset and flags. This gives 13 hourly entries, the current hour and the
            // 12 after it, and only the currently and hourly blocks.
            hours.add(darkSkyEntry(lat, lon, now - now % 3600 + i * 3600, i));
        }
        return obj("latitude", lat, "longitude", lon, "currently", darkSkyEntry(lat, lon, now, 0), "hourly", obj("data", hours));
    }

    // ---------------------------------------------------------------- places

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** The places whose name or address holds every word, in the jsonv2 shape with address details. */
    private JsonArray nominatim(String[] words) {
        JsonArray results = new JsonArray();
        // Ten results matches Nominatim's default limit, but the limit parameter, like every query
        // parameter, is ignored here. Results also lack the boundingbox, importance and licence
        // fields of the real jsonv2 format.
        for (int i = 0; i < mPlaces.size() && results.size() < 10; i++) {
            String[] p = mPlaces.get(i);
            String haystack = fold(String.join(" ", p));
            boolean match = String.join("", words).trim().length() > 0;
            for (String word : words) {
                match &= haystack.contains(fold(word.trim()));
            }
            if (!match) {
                continue;
            }
            JsonObject address = new JsonObject();
            String[] keys = {p[1], "road", "house_number", "postcode", "city", "state", "country", "country_code"};
            StringBuilder display = new StringBuilder(p[1].isEmpty() ? p[0] : "");
            for (int k = 0; k < keys.length; k++) {
                String value = k == 0 ? p[0] : p[k + 1];
                if (!keys[k].isEmpty() && !value.isEmpty()) {
                    address.addProperty(keys[k], value);
                    display.append(k == 7 ? "" : (display.length() > 0 ? ", " : "") + value);
                }
            }
            results.add(obj("place_id", 1000 + i, "osm_type", "node", "osm_id", 5000 + i, "lat", p[9], "lon", p[10],
                    "display_name", display, "category", p[1].isEmpty() ? "place" : "amenity", "type", p[1].isEmpty() ? "house" : p[1], "address", address));
        }
        return results;
    }

    private String[] nearestPlace(double lat, double lon) {
        String[] best = mPlaces.get(0);
        for (String[] p : mPlaces) {
            if (distance(lat, lon, Double.parseDouble(p[9]), Double.parseDouble(p[10])) < distance(lat, lon, Double.parseDouble(best[9]), Double.parseDouble(best[10]))) {
                best = p;
            }
        }
        return best;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------- campaign and tour portal

    /** The campaign of the current week: runs from yesterday to a week ahead, in the form MapScreen reads. */
    private static JsonObject campaign() {
        Calendar calendar = Calendar.getInstance();
        String week = String.format(Locale.ROOT, "%d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.WEEK_OF_YEAR));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String start = day.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 8);
        return obj("BannerId", "stand-in-banner-" + week, "CampaignId", "campaign-" + week, "CampaignStartDate", start,
                "CampaignEndDate", day.format(calendar.getTime()));
    }

    private static String campaignPage(String lang) {
        JsonObject c = campaign();
        String headline = "de".equals(lang) ? "Angebot der Woche" : "nl".equals(lang) ? "Aanbieding van de week" : "Offer of the week";
        return "<html><head><title>" + headline + "</title></head><body><h1>" + headline + "</h1><p id=\"campaign\">"
                + str(c, "CampaignId") + ": " + str(c, "CampaignStartDate") + " - " + str(c, "CampaignEndDate") + "</p></body></html>";
    }

    private void tourPortal(HttpExchange ex, String path) throws IOException {
        StringBuilder page = new StringBuilder("<html><head><title>Tours</title></head><body><h1>Tours</h1><ul>\n");
        for (JsonElement element : mData.getAsJsonArray("tours")) {
            JsonObject tour = element.getAsJsonObject();
            List<double[]> points = tourPoints(tour);
            String link = "/tourportal/tours/" + tour.get("id") + "/" + str(tour, "name") + ".gpx";
            if (path.equals(link)) {
                StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"tour portal stand-in\""
                        + " xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>" + str(tour, "title") + "</name><trkseg>\n");
                for (double[] p : points) {
                    gpx.append(String.format(Locale.ROOT, "<trkpt lat=\"%.6f\" lon=\"%.6f\"/>%n", p[0], p[1]));
                }
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"t" + tour.get("id") + "_" + str(tour, "name") + ".gpx\"");
                send(ex, 200, "application/gpx+xml", gpx.append("</trkseg></trk>\n</gpx>\n").toString());
                return;
            }
            double length = 0;
            for (int i = 1; i < points.size(); i++) {
                length += distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
            }
            page.append(String.format(Locale.ROOT, "<li><a href=\"%s\">%s</a> (%.1f km)</li>%n", link, str(tour, "title"), length / 1000));
        }
        if (path.equals("/tourportal/overview.html")) {
            send(ex, 200, HTML, page.append("</ul></body></html>").toString());
        } else {
            send(ex, 404, TEXT, "Not found: " + path);
        }
    }

    /** The tour's places joined by straight legs of five points each. */
    private List<double[]> tourPoints(JsonObject tour) {
        List<double[]> points = new ArrayList<>();
        for (JsonElement name : tour.getAsJsonArray("places")) {
            for (String[] p : mPlaces) {
                if (p[0].equals(name.getAsString())) {
                    double[] stop = {Double.parseDouble(p[9]), Double.parseDouble(p[10])};
                    double[] from = points.isEmpty() ? stop : points.get(points.size() - 1);
                    for (int k = points.isEmpty() ? 5 : 1; k <= 5; k++) {
                        points.add(new double[]{from[0] + (stop[0] - from[0]) * k / 5, from[1] + (stop[1] - from[1]) * k / 5});
                    }
                }
            }
        }
        return points;
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object of the given name, value pairs. */
    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            object.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return object;
    }

    private static String str(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    private static String localized(JsonObject object, String key, String lang) {
        return object.has(key + "_" + lang) ? str(object, key + "_" + lang) : str(object, key);
    }

    private static double[] box(JsonObject region) {
        JsonArray b = region.getAsJsonArray("box");
        return new double[]{b.get(0).getAsDouble(), b.get(1).getAsDouble(), b.get(2).getAsDouble(), b.get(3).getAsDouble()};
    }

    /** The app's Mercator units (UnitConvert.WGS84ToMercator_X/_Y), rounded half away from zero. */
    private static int mercatorX(double lon) {
        double v = Math.toRadians(lon) * EARTH_RADIUS;
        return (int) (v + (v < 0 ? -0.5 : 0.5));
    }

    private static int mercatorY(double lat) {
        double v = EARTH_RADIUS * Math.log(Math.abs(Math.tan(Math.toRadians(lat) / 2 + Math.PI / 4)));
        return (int) (v + (v < 0 ? -0.5 : 0.5));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (!pair.isEmpty()) {
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }
}
