/*
 * Stands in for the web servers the app talks to (GUIDE item 5), routed by the Host header:
 * - the map vendor (live/staging.mapvendor.example): mytiles_v1.2.php (modus grid, available, restoredownload,
 *   download, payment, generateuserid, addandroidid, gridversion, mapdescription), mapmetadata/v1/hierarchy/,
 *   mapmetadata/v1/images/<sku>.png and the map files it hands out, all worked out from stubs/web/webdata.json;
 * - api.openweathermap.org and api.darksky.net: weather made up from the position and time asked;
 * - nominatim.openstreetmap.org: place search over stubs/web/places.csv;
 * - campaigns.example (adsettings.json) and ads.example (campaign.php): a campaign of the current week;
 * - live/staging.tourportal.example: the tour overview and GPX tours through places of the place list.
 * HTTPS on 443 (key from -Dstub.web.keystore, made by stubs/web/make-cert.sh) and HTTP on 80, both on
 * 127.0.0.1 only; ports can be moved with -Dstub.web.https.port / -Dstub.web.http.port.
 *
 * The querysecret the app posts is made by the engine stand-in: its call's arguments as a URL query
 * string under SDKComm's parameter names, e.g. "userId=&version=11.39&locationId=47.26" for
 * sdkCreateInitialQuery and "userId=..&mapVersion=..&tileVersion=..&locationId=..&nodeVersion=..&languageCode=.."
 * for sdkCreateQuery. As the app calls them, locationId/version carry latitude/longitude (download), and
 * nodeVersion/locationId/tileVersion carry the map's SKU, the bought SKU and the purchase token (payment).
 */
package com.mirator.standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
    private final Map<String, String> mCategoryOf = new HashMap<>();
    private final Map<String, String> mParentOf = new HashMap<>();
    private final List<String[]> mPlaces = new ArrayList<>();
    private final Map<String, double[]> mPositions = new ConcurrentHashMap<>();
    private final Map<String, String> mUserIds = new ConcurrentHashMap<>();
    private final List<HttpServer> mServers = new ArrayList<>();
    private ExecutorService mExecutor;

    /** Starts the one server of this JVM; does nothing when it (or one of another class loader) runs. */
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
                mCategoryOf.put(str(region, "sku"), str(category.getAsJsonObject(), "code"));
                if (region.has("children")) {
                    for (JsonElement child : region.getAsJsonArray("children")) {
                        mParentOf.put(child.getAsString(), str(region, "sku"));
                    }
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
            // Robolectric puts Conscrypt first among the JVM's providers, which SunJSSE's server side then
            // draws its key exchange from and fails; Conscrypt's own TLS (all in BoringSSL) serves instead.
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
                darkSky(ex, Double.parseDouble(position[0]), Double.parseDouble(position[1]));
            } else if (host.equals("nominatim.openstreetmap.org") && path.startsWith("/search/")) {
                send(ex, 200, JSON, nominatim(path.substring("/search/".length()).split("/")).toString());
            } else if (host.equals("campaigns.example") && path.equals("/ads/adsettings.json")) {
                send(ex, 200, JSON, campaign().toString());
            } else if (host.equals("ads.example") && path.equals("/ads/campaign.php")) {
                send(ex, 200, HTML, campaignPage(q.get("lang")));
            } else if (host.endsWith("tourportal.example")) {
                tourPortal(ex, path, q);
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
        String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
        Matcher file = Pattern.compile("/files/(.+)_(tiles|tileauth)\\.zip").matcher(path);
        Matcher image = Pattern.compile("/mapmetadata/v1/images/(.+)\\.png").matcher(path);
        if (file.matches() && mRegions.containsKey(file.group(1))) {
            send(ex, 200, "application/zip", regionZip(mRegions.get(file.group(1)), file.group(2).equals("tiles"), q.containsKey("initial")));
        } else if (image.matches() && region(image.group(1)) != null) {
            send(ex, 200, "image/png", image(region(image.group(1))));
        } else if (path.equals("/mapmetadata/v1/hierarchy/")) {
            JsonArray roots = new JsonArray();
            for (String sku : mRegions.keySet()) {
                if (!mParentOf.containsKey(sku)) {
                    roots.add(node(sku));
                }
            }
            send(ex, 200, HTML, roots.toString());
        } else if (path.equals("/mytiles_v1.2.php")) {
            myTiles(ex, base, String.valueOf(q.get("modus")), q);
        } else {
            send(ex, 404, TEXT, "Not found: " + path);
        }
    }

    private void myTiles(HttpExchange ex, String base, String modus, Map<String, String> q) throws IOException {
        String androidId = String.valueOf(q.get("androidid"));
        switch (modus) {
            case "grid":
                send(ex, 200, "application/zip", gridZip());
                return;
            case "available":
                JsonObject found = regionAt(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
                send(ex, 200, HTML, found != null ? "1" : "0");
                return;
            case "restoredownload":
                JsonObject position = new JsonObject();
                double[] stored = mPositions.get(androidId);
                if (stored != null) {
                    position.addProperty("Latitude", stored[0]);
                    position.addProperty("Longitude", stored[1]);
                }
                send(ex, 200, HTML, position.toString());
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
                        JsonObject info = new JsonObject();
                        info.addProperty("AreaId", region.get("areaId").getAsInt());
                        info.addProperty("MapName", str(region, "sku") + "_UN.UCV");
                        info.addProperty("Version", region.get("version").getAsInt());
                        versions.add(info);
                    }
                }
                send(ex, 200, HTML, versions.toString());
                return;
            case "mapdescription":
                send(ex, 200, HTML, mapDescription(String.valueOf(q.get("locale")).split("_")[0]).toString());
                return;
            case "download":
            case "payment":
                Map<String, String> secret = querySecret(ex);
                JsonObject region;
                String refusal;
                if (modus.equals("download")) {
                    region = regionAt(Double.parseDouble(first(secret, "latitude", "locationId")),
                            Double.parseDouble(first(secret, "longitude", "version")));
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
                String initial = modus.equals("download") ? "?initial=1" : "";
                double[] box = box(region);
                JsonObject urls = new JsonObject();
                urls.addProperty("TileAuth", base + "/files/" + str(region, "sku") + "_tileauth.zip" + initial);
                urls.addProperty("Feature", "");
                urls.addProperty("Tiles", base + "/files/" + str(region, "sku") + "_tiles.zip" + initial);
                urls.addProperty("Left", mercatorX(box[0]));
                urls.addProperty("Right", mercatorX(box[2]));
                urls.addProperty("Bottom", mercatorY(box[1]));
                urls.addProperty("Top", mercatorY(box[3]));
                send(ex, 200, HTML, urls.toString());
                return;
            default:
                send(ex, 404, TEXT, "Unknown modus " + modus);
        }
    }

    private JsonArray mapDescription(String lang) {
        JsonArray categories = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonArray maps = new JsonArray();
            for (JsonElement r : category.getAsJsonArray("regions")) {
                JsonObject region = r.getAsJsonObject();
                double[] box = box(region);
                JsonObject map = new JsonObject();
                map.addProperty("sku", str(region, "sku"));
                map.addProperty("title", localized(region, "name", lang));
                map.addProperty("subtitle", localized(category, "title", lang));
                map.addProperty("description", String.format(Locale.ROOT, "%s, version %d: %.2f-%.2f E, %.2f-%.2f N",
                        localized(region, "name", lang), region.get("version").getAsInt(), box[0], box[2], box[1], box[3]));
                map.addProperty("size", size(region));
                map.addProperty("deletable", true);
                map.addProperty("realsku", region.get("realsku").getAsBoolean());
                map.addProperty("downloadable", region.get("downloadable").getAsBoolean());
                maps.add(map);
            }
            JsonObject out = new JsonObject();
            out.addProperty("title", localized(category, "title", lang));
            out.add("maps", maps);
            out.addProperty("code", str(category, "code"));
            categories.add(out);
        }
        return categories;
    }

    private JsonObject node(String sku) {
        JsonObject node = new JsonObject();
        node.addProperty("sku", sku);
        JsonArray children = new JsonArray();
        if (mRegions.get(sku).has("children")) {
            for (JsonElement child : mRegions.get(sku).getAsJsonArray("children")) {
                children.add(node(child.getAsString()));
            }
        }
        node.add("childskus", children);
        return node;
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

    private JsonObject region(String sku) {
        for (JsonObject region : mRegions.values()) {
            if (str(region, "sku").equalsIgnoreCase(sku)) {
                return region;
            }
        }
        return null;
    }

    /**
     * A region's map files: the tiles zip holds its data file "<SKU>_UN.UCV" (premium data, as IndexModule
     * tells them), the tile auth zip "<SKU>.uav" naming that file; the welcome flow's initial region gets
     * "<SKU>.UCV" and "InitialTiles.uav" (MyMapsService.INITIAL_TILES_SKU) instead. Files are properties text.
     */
    private byte[] regionZip(JsonObject region, boolean tiles, boolean initial) throws IOException {
        String sku = str(region, "sku");
        String data = sku + (initial ? ".UCV" : "_UN.UCV");
        return tiles ? zip(data, describe(region))
                : zip((initial ? "InitialTiles" : sku) + ".uav", describe(region) + "files=" + data + "\n");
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
        String text = "sku=" + str(region, "sku") + "\nareaId=" + region.get("areaId").getAsInt()
                + "\nversion=" + region.get("version").getAsInt() + "\n";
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
            if (region.has("children")) {
                for (JsonElement child : region.getAsJsonArray("children")) {
                    size += size(mRegions.get(child.getAsString()));
                }
            }
            return size;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A locator map: every region's box outlined in grey, this one filled in a colour of its own. */
    private byte[] image(JsonObject region) throws IOException {
        double west = 180, south = 90, east = -180, north = -90;
        for (JsonObject r : mRegions.values()) {
            double[] b = box(r);
            west = Math.min(west, b[0]);
            south = Math.min(south, b[1]);
            east = Math.max(east, b[2]);
            north = Math.max(north, b[3]);
        }
        int width = 96, height = 64;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int fill = 0x406080 | (str(region, "sku").hashCode() & 0x3f3f3f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double lon = west + (east - west) * (x + 0.5) / width, lat = north - (north - south) * (y + 0.5) / height;
                int colour = 0xf4f1e8;
                for (JsonObject r : mRegions.values()) {
                    double[] b = box(r);
                    boolean inside = lon >= b[0] && lon <= b[2] && lat >= b[1] && lat <= b[3];
                    if (inside && r == region) {
                        colour = fill;
                        break;
                    } else if (inside && (Math.abs(lon - b[0]) < 0.1 || Math.abs(lon - b[2]) < 0.1 || Math.abs(lat - b[1]) < 0.06 || Math.abs(lat - b[3]) < 0.06)) {
                        colour = 0x909090;
                    }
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
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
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

    /** Made-up weather: warmer towards the equator and in the local afternoon, clouds and wind from the position. */
    private static double[] weather(double lat, double lon, long time, int step) {
        double hour = ((time / 3600.0 + lon / 15) % 24 + 24) % 24;
        double temp = Math.round((27 - 0.5 * Math.abs(lat) + 4 * Math.sin(2 * Math.PI * (hour - 9) / 24)) * 10) / 10.0;
        int clouds = (int) ((Math.abs(lat * 7 + lon * 13) + step * 9) % 100);
        double wind = Math.round((1 + Math.abs(lon) % 9 + step % 3) * 10) / 10.0;
        return new double[]{temp, 40 + clouds / 2, 1020 - clouds / 8, wind, ((int) (lon * 37) % 360 + 360) % 360, clouds, hour};
    }

    private static String[] condition(double[] w) {
        String day = w[6] >= 6 && w[6] < 18 ? "d" : "n";
        if (w[5] < 25) {
            return new String[]{"800", "Clear", "clear sky", "01" + day, "clear-" + (day.equals("d") ? "day" : "night"), "Clear"};
        } else if (w[5] < 60) {
            return new String[]{"802", "Clouds", "scattered clouds", "03" + day, "partly-cloudy-" + (day.equals("d") ? "day" : "night"), "Partly Cloudy"};
        } else if (w[5] < 85) {
            return new String[]{"804", "Clouds", "overcast clouds", "04" + day, "cloudy", "Overcast"};
        }
        return new String[]{"500", "Rain", "light rain", "10" + day, "rain", "Light Rain"};
    }

    private JsonObject owmEntry(double lat, double lon, long time, int step) {
        double[] w = weather(lat, lon, time, step);
        String[] c = condition(w);
        JsonObject entry = new JsonObject();
        entry.addProperty("dt", time);
        JsonObject main = new JsonObject();
        main.addProperty("temp", w[0]);
        main.addProperty("temp_min", w[0] - 2);
        main.addProperty("temp_max", w[0] + 2);
        main.addProperty("pressure", (int) w[2]);
        main.addProperty("humidity", (int) w[1]);
        entry.add("main", main);
        JsonObject condition = new JsonObject();
        condition.addProperty("id", Integer.parseInt(c[0]));
        condition.addProperty("main", c[1]);
        condition.addProperty("description", c[2]);
        condition.addProperty("icon", c[3]);
        JsonArray conditions = new JsonArray();
        conditions.add(condition);
        entry.add("weather", conditions);
        JsonObject clouds = new JsonObject();
        clouds.addProperty("all", (int) w[5]);
        entry.add("clouds", clouds);
        JsonObject wind = new JsonObject();
        wind.addProperty("speed", w[3]);
        wind.addProperty("deg", (int) w[4]);
        entry.add("wind", wind);
        return entry;
    }

    private void openWeatherMap(HttpExchange ex, String path, double lat, double lon) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        JsonObject reply;
        if (path.equals("/data/2.5/weather")) {
            reply = owmEntry(lat, lon, now, 0);
            JsonObject coord = new JsonObject();
            coord.addProperty("lon", lon);
            coord.addProperty("lat", lat);
            reply.add("coord", coord);
            String[] place = nearestPlace(lat, lon);
            long noon = now - now % 86400 + (long) ((12 - lon / 15) * 3600);
            JsonObject sys = new JsonObject();
            sys.addProperty("country", place[8].toUpperCase(Locale.ROOT));
            sys.addProperty("sunrise", noon - 6 * 3600 - (long) (Math.abs(lat) * 60));
            sys.addProperty("sunset", noon + 6 * 3600 + (long) (Math.abs(lat) * 60));
            reply.add("sys", sys);
            reply.addProperty("name", place[5]);
        } else if (path.equals("/data/2.5/forecast")) {
            JsonArray list = new JsonArray();
            for (int i = 1; i <= 8; i++) {
                list.add(owmEntry(lat, lon, now - now % 10800 + i * 10800, i));
            }
            reply = new JsonObject();
            reply.addProperty("cnt", list.size());
            reply.add("list", list);
        } else {
            send(ex, 404, TEXT, "Not found: " + path);
            return;
        }
        send(ex, 200, JSON, reply.toString());
    }

    private static JsonObject darkSkyEntry(double lat, double lon, long time, int step) {
        double[] w = weather(lat, lon, time, step);
        String[] c = condition(w);
        JsonObject entry = new JsonObject();
        entry.addProperty("time", time);
        entry.addProperty("summary", c[5]);
        entry.addProperty("icon", c[4]);
        if (c[1].equals("Rain")) {
            entry.addProperty("precipType", "rain");
        }
        entry.addProperty("temperature", w[0]);
        entry.addProperty("humidity", w[1] / 100);
        entry.addProperty("pressure", w[2]);
        entry.addProperty("windSpeed", w[3]);
        entry.addProperty("windBearing", (int) w[4]);
        entry.addProperty("cloudCover", w[5] / 100);
        return entry;
    }

    private void darkSky(HttpExchange ex, double lat, double lon) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        JsonObject reply = new JsonObject();
        reply.addProperty("latitude", lat);
        reply.addProperty("longitude", lon);
        reply.add("currently", darkSkyEntry(lat, lon, now, 0));
        JsonArray hours = new JsonArray();
        for (int i = 0; i <= 12; i++) {
            hours.add(darkSkyEntry(lat, lon, now - now % 3600 + i * 3600, i));
        }
        JsonObject hourly = new JsonObject();
        hourly.add("data", hours);
        reply.add("hourly", hourly);
        send(ex, 200, JSON, reply.toString());
    }

    // ---------------------------------------------------------------- places

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /** The places whose name or address holds every word, in the jsonv2 shape with address details. */
    private JsonArray nominatim(String[] words) {
        JsonArray results = new JsonArray();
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
            String[] values = {p[0], p[2], p[3], p[4], p[5], p[6], p[7], p[8]};
            StringBuilder display = new StringBuilder();
            for (int k = 0; k < keys.length; k++) {
                if (!keys[k].isEmpty() && !values[k].isEmpty()) {
                    address.addProperty(keys[k], values[k]);
                    if (k < 7) {
                        display.append(display.length() > 0 ? ", " : "").append(values[k]);
                    }
                }
            }
            JsonObject place = new JsonObject();
            place.addProperty("place_id", 1000 + i);
            place.addProperty("osm_type", "node");
            place.addProperty("osm_id", 5000 + i);
            place.addProperty("lat", p[9]);
            place.addProperty("lon", p[10]);
            place.addProperty("display_name", (p[1].isEmpty() ? p[0] + ", " : "") + display);
            place.addProperty("category", p[1].isEmpty() ? "place" : "amenity");
            place.addProperty("type", p[1].isEmpty() ? "house" : p[1]);
            place.add("address", address);
            results.add(place);
        }
        return results;
    }

    private String[] nearestPlace(double lat, double lon) {
        String[] best = mPlaces.get(0);
        for (String[] p : mPlaces) {
            if (distance(lat, lon, p) < distance(lat, lon, best)) {
                best = p;
            }
        }
        return best;
    }

    private static double distance(double lat, double lon, String[] place) {
        return distance(lat, lon, Double.parseDouble(place[9]), Double.parseDouble(place[10]));
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // ---------------------------------------------------------------- campaign and tour portal

    /** The campaign of the current week: runs from yesterday to a week ahead, as MapScreen reads it. */
    private static JsonObject campaign() {
        Calendar calendar = Calendar.getInstance();
        String week = String.format(Locale.ROOT, "%d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.WEEK_OF_YEAR));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        JsonObject settings = new JsonObject();
        settings.addProperty("BannerId", "stand-in-banner-" + week);
        settings.addProperty("CampaignId", "campaign-" + week);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        settings.addProperty("CampaignStartDate", day.format(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_MONTH, 8);
        settings.addProperty("CampaignEndDate", day.format(calendar.getTime()));
        return settings;
    }

    private static String campaignPage(String lang) {
        JsonObject c = campaign();
        String headline = "de".equals(lang) ? "Angebot der Woche" : "nl".equals(lang) ? "Aanbieding van de week" : "Offer of the week";
        return "<html><head><title>" + headline + "</title></head><body><h1>" + headline + "</h1><p id=\"campaign\">"
                + str(c, "CampaignId") + ": " + str(c, "CampaignStartDate") + " - " + str(c, "CampaignEndDate") + "</p></body></html>";
    }

    private void tourPortal(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/tourportal/overview.html")) {
            StringBuilder page = new StringBuilder("<html><head><title>Tours</title></head><body><h1>Tours</h1><ul>\n");
            for (JsonElement element : mData.getAsJsonArray("tours")) {
                JsonObject tour = element.getAsJsonObject();
                List<double[]> points = tourPoints(tour);
                double length = 0;
                for (int i = 1; i < points.size(); i++) {
                    length += distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
                }
                page.append(String.format(Locale.ROOT, "<li><a href=\"/tourportal/tour.php?id=%d\">%s</a> (%.1f km)</li>%n",
                        tour.get("id").getAsInt(), str(tour, "title"), length / 1000));
            }
            send(ex, 200, HTML, page.append("</ul></body></html>").toString());
            return;
        }
        for (JsonElement element : mData.getAsJsonArray("tours")) {
            JsonObject tour = element.getAsJsonObject();
            if (path.equals("/tourportal/tour.php") && tour.get("id").getAsString().equals(q.get("id"))) {
                StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"tour portal stand-in\""
                        + " xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><name>" + str(tour, "title") + "</name><trkseg>\n");
                for (double[] p : tourPoints(tour)) {
                    gpx.append(String.format(Locale.ROOT, "<trkpt lat=\"%.6f\" lon=\"%.6f\"/>%n", p[0], p[1]));
                }
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"t" + tour.get("id").getAsInt() + "_" + str(tour, "name") + ".gpx\"");
                send(ex, 200, "application/gpx+xml", gpx.append("</trkseg></trk>\n</gpx>\n").toString());
                return;
            }
        }
        send(ex, 404, TEXT, "Not found: " + path);
    }

    /** The tour's places joined by straight legs, five points a leg. */
    private List<double[]> tourPoints(JsonObject tour) {
        List<double[]> stops = new ArrayList<>();
        for (JsonElement name : tour.getAsJsonArray("places")) {
            for (String[] p : mPlaces) {
                if (p[0].equals(name.getAsString())) {
                    stops.add(new double[]{Double.parseDouble(p[9]), Double.parseDouble(p[10])});
                }
            }
        }
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            for (int k = 0; i > 0 && k < 5; k++) {
                double f = (k + 1) / 5.0;
                double[] a = stops.get(i - 1), b = stops.get(i);
                points.add(new double[]{a[0] + (b[0] - a[0]) * f, a[1] + (b[1] - a[1]) * f});
            }
            if (i == 0) {
                points.add(stops.get(0));
            }
        }
        return points;
    }

    // ---------------------------------------------------------------- helpers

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
        double v = EARTH_RADIUS * Math.log(Math.abs(Math.tan(lat / (2 * Math.toDegrees(1)) + Math.PI / 4)));
        return (int) (v + (v < 0 ? -0.5 : 0.5));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    if (!pair.isEmpty()) {
                        map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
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
