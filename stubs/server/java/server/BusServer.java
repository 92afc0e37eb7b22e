// Stand-in for the web services that the app calls, none of which can be had here: the ad selector
// (https://server.example), the stop and station searches (http://search-host.example), the stops
// around a point (http://bus-api.example), route lines and route stops (http://bus-search.example),
// the stop page (http://bus-info.example), and the geocoder and local search
// (https://map.yahooapis.jp). One small server on 127.0.0.1 (HTTP on port 80, HTTPS on 443 with the
// self-signed certificate in keystore.p12) computes every answer from the query and data.json.
// The hosts file beside it, given to the JVM as -Djdk.net.hosts.file, points those names here.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BusServer {
    /**
     * The path is relative, so the process has to run from the project root or data.json and
     * keystore.p12 are not found.
     */
    private static final String DIR = "stubs/server/";
    /**
     * The same password opens the PKCS12 store and its private key.
     */
    private static final char[] PASSWORD = "stand-in".toCharArray();

    /**
     * Parsed once, then read by every request. Changes made through data() therefore show up in
     * the answers that follow.
     */
    private final JSONObject data;
    private final HttpServer http;
    private final HttpsServer https;

    /** Starts the server alone, until the process is stopped. */
    public static void main(String[] args) throws Exception {
        // Both servers run on their own dispatcher threads, so they keep answering after main
        // returns.
        start();
        System.out.println("BusServer: http://127.0.0.1:80 and https://127.0.0.1:443");
    }

    public static BusServer start() throws Exception {
        return new BusServer();
    }

    private BusServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "data.json")),
                StandardCharsets.UTF_8));
        // A backlog of 0 asks for the system default queue length.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "keystore.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        // The null trust managers and random source choose the defaults. Only the server key
        // matters here, because the configurator does not ask clients for certificates.
        tls.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // HTTP and HTTPS share one handler, so a path answers the same on either scheme and on any
        // of the faked host names.
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    /** The data every answer is computed from; a test may change it. */
    public JSONObject data() {
        return data;
    }

    public void stop() {
        // A delay of 0 closes both servers at once, without waiting for exchanges still in
        // progress.
        http.stop(0);
        https.stop(0);
    }

    /**
     * Dispatches on the path alone. A NotFound becomes 404 with its message. JSON errors and other
     * runtime errors, such as a non-numeric lat or start, become 400 with the exception text.
     * Unknown paths get 404 "not found".
     */
    private void handle(HttpExchange exchange) throws IOException {
        String type = "application/json";
        String body;
        int status = 200;
        try {
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
                case "/Search/ServerName.php":
                    body = serverName(q).toString();
                    break;
                case "/Search/meisyoBustei.php":
                    body = select(data.getJSONArray("stops"), q, "meisyo").toString();
                    break;
                case "/Search/meisyoStation.php":
                    body = select(data.getJSONArray("stations"), q, "meisyo").toString();
                    break;
                case "/Search/mapBusteiAndroid.php":
                case "/Search/meisyoBusteiAndroid.php":
                    // The Android paths return the same selection as the stop search, wrapped as
                    // {"list": [...]}.
                    body = new JSONObject().put("list", select(data.getJSONArray("stops"), q, "meisyo")).toString();
                    break;
                case "/Search/busRoute.php":
                    body = routeLines(q).toString();
                    break;
                case "/Search/busTeiRoute.php":
                    body = routeStops(q).toString();
                    break;
                case "/Search/busteiSyousai.php":
                    type = "text/html";
                    body = stopPage(q);
                    break;
                case "/geocode/V1/geoCoder":
                case "/search/local/V1/localSearch":
                    // The geocoder and local search share the places data, matched on the query
                    // parameter and reshaped by features.
                    body = features(select(data.getJSONArray("places"), q, "query")).toString();
                    break;
                default:
                    status = 404;
                    body = "not found";
            }
        } catch (NotFound e) {
            status = 404;
            body = e.getMessage();
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        // The length is counted in bytes, not characters. One kanji takes 3 bytes in UTF-8, so a
        // 2-character name adds 6 bytes.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query parameters, percent-encoded or raw UTF-8 (the request line arrives as ISO-8859-1). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        // The JDK hands over the raw query decoded as ISO-8859-1. Turning those characters back
        // into bytes and reading them as UTF-8 rebuilds raw multibyte text: three Latin-1
        // characters become one kanji. Percent escapes are ASCII and pass through unchanged for
        // URLDecoder.
        String utf8 = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String pair : utf8.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without '=' is dropped, and a repeated key keeps its last value. URLDecoder
            // also turns '+' into a space.
            if (eq < 0) continue;
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private JSONArray serverName(Map<String, String> q) throws JSONException {
        JSONObject servers = data.getJSONObject("servers");
        String name = q.getOrDefault("name", "");
        JSONArray out = new JSONArray();
        // A missing or unknown name gives an empty array with status 200, not a 404.
        if (servers.has(name)) out.put(new JSONObject().put("name", name).put("ad", servers.getJSONObject(name).getString("ad")));
        return out;
    }

    /**
     * The items whose name holds the text of the given parameter, within hani metres or dist
     * kilometres of lat/lng (lon) when those are given, ordered by sort ("name", or "distance":
     * nearest first, which a radius also implies), then the page from start of len items.
     */
    private static JSONArray select(JSONArray items, Map<String, String> q, String textParam) throws JSONException {
        // Without the text parameter the filter text is "", which every name contains, so every
        // item passes this test.
        String text = q.getOrDefault(textParam, "");
        // When both lon and lng are sent, lon is used.
        String lngParam = q.containsKey("lon") ? "lon" : "lng";
        boolean located = q.containsKey("lat") && q.containsKey(lngParam);
        double lat = located ? Double.parseDouble(q.get("lat")) : 0;
        double lng = located ? Double.parseDouble(q.get(lngParam)) : 0;
        // hani is in metres and dist is in kilometres, so dist=1.5 gives 1500. With neither,
        // MAX_VALUE means no radius. A radius only filters when lat and lng are present too.
        double within = q.containsKey("hani") ? Double.parseDouble(q.get("hani"))
                : q.containsKey("dist") ? Double.parseDouble(q.get("dist")) * 1000 : Double.MAX_VALUE;
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.getString("name").contains(text)) continue;
            if (located && metres(lat, lng, item) > within) continue;
            found.add(item);
        }
        // When sort is absent, a radius makes the default "distance"; otherwise items keep their
        // order in data.json. Sorting by distance without a location also keeps that order.
        String sort = q.getOrDefault("sort", within < Double.MAX_VALUE ? "distance" : "");
        if (sort.equals("name")) {
            // Names are ordered by plain String comparison (UTF-16 code units), not by any
            // locale's collation.
            found.sort(Comparator.comparing(item -> item.optString("name")));
        } else if (sort.equals("distance") && located) {
            found.sort(Comparator.comparingDouble(item -> metres(lat, lng, item)));
        }
        // start is capped at the list size, so a start past the end gives an empty page. Example:
        // 5 matches with start=3 and len=10 return items 3 and 4.
        int start = Math.min(Integer.parseInt(q.getOrDefault("start", "0")), found.size());
        int len = Integer.parseInt(q.getOrDefault("len", String.valueOf(found.size())));
        JSONArray page = new JSONArray();
        for (JSONObject item : found.subList(start, Math.min(found.size(), start + len))) {
            page.put(item);
        }
        return page;
    }

    /** Great-circle distance in metres (haversine, mean Earth radius). */
    private static double metres(double lat, double lng, JSONObject item) {
        double dLat = Math.toRadians(item.optDouble("lat") - lat);
        double dLng = Math.toRadians(item.optDouble("lng") - lng);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(item.optDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
        // 6371008.8 m is the mean Earth radius. Example: 0.01 degrees of latitude at the same
        // longitude comes out near 1112 m.
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    private static JSONObject features(JSONArray places) throws JSONException {
        JSONArray features = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            // Longitude comes first in the coordinate string, so lat 35.6 and lng 139.7 give
            // "139.7,35.6".
            String coordinates = place.getDouble("lng") + "," + place.getDouble("lat");
            features.put(new JSONObject().put("Name", place.getString("name"))
                    .put("Geometry", new JSONObject().put("Coordinates", coordinates)));
        }
        return new JSONObject().put("Feature", features);
    }

    /**
     * Returns the first route whose company and route both match. A missing parameter is null,
     * never equal, so the request ends in NotFound and a 404.
     */
    private JSONObject route(Map<String, String> q) throws JSONException {
        JSONArray routes = data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            if (route.getString("company").equals(q.get("company"))
                    && route.getString("route").equals(q.get("route"))) {
                return route;
            }
        }
        throw new NotFound("no route " + q.get("company") + "," + q.get("route"));
    }

    /** One row a line segment, each with the bounds of the whole route. */
    private JSONArray routeLines(Map<String, String> q) throws JSONException {
        JSONObject route = route(q);
        JSONArray segments = route.getJSONArray("lines");
        // The bounds start inverted, so the first point sets all four. A route with no points
        // keeps these starting values in its rows.
        double south = 90, north = -90, west = 180, east = -180;
        for (int i = 0; i < segments.length(); i++) {
            JSONArray segment = segments.getJSONArray(i);
            for (int j = 0; j < segment.length(); j++) {
                // Each point in data.json is a [lat, lng] pair.
                double lat = segment.getJSONArray(j).getDouble(0);
                double lng = segment.getJSONArray(j).getDouble(1);
                south = Math.min(south, lat);
                north = Math.max(north, lat);
                west = Math.min(west, lng);
                east = Math.max(east, lng);
            }
        }
        JSONArray rows = new JSONArray();
        for (int i = 0; i < segments.length(); i++) {
            JSONArray segment = segments.getJSONArray(i);
            JSONArray points = new JSONArray();
            for (int j = 0; j < segment.length(); j++) {
                points.put(new JSONObject().put("lat", segment.getJSONArray(j).getDouble(0))
                        .put("lng", segment.getJSONArray(j).getDouble(1)));
            }
            // lid is the route plus the segment index: route "12" with two segments gives "12-0"
            // and "12-1". Each row carries the same whole-route bounds.
            rows.put(new JSONObject().put("lid", route.getString("route") + "-" + i)
                    .put("name", route.getString("company")).put("route", route.getString("route"))
                    .put("lines", points).put("south", south).put("north", north)
                    .put("west", west).put("east", east));
        }
        return rows;
    }

    private JSONObject stop(String sid) throws JSONException {
        JSONArray stops = data.getJSONArray("stops");
        for (int i = 0; i < stops.length(); i++) {
            if (stops.getJSONObject(i).getString("sid").equals(sid)) return stops.getJSONObject(i);
        }
        throw new NotFound("no stop " + sid);
    }

    /** The route's stops in order. */
    private JSONArray routeStops(Map<String, String> q) throws JSONException {
        JSONArray sids = route(q).getJSONArray("stops");
        JSONArray stops = new JSONArray();
        for (int i = 0; i < sids.length(); i++) {
            // A sid on the route that is missing from stops makes the whole answer a 404.
            stops.put(stop(sids.getString(i)));
        }
        return stops;
    }

    /** The stop's page, with a link http://rosen/COMPANY,ROUTE for each route serving it. */
    private String stopPage(Map<String, String> q) throws JSONException {
        // A missing id reaches stop as null, matches no sid, and gives a 404.
        JSONObject stop = stop(q.get("id"));
        // The width parameter is used as given, as a CSS max-width in pixels.
        StringBuilder html = new StringBuilder("<html><head><title>").append(stop.getString("name"))
                .append("</title></head><body style=\"max-width:").append(q.get("width")).append("px\"><h1>")
                .append(stop.getString("name")).append("</h1><p>").append(stop.getString("address"))
                .append("</p><ul>");
        JSONArray routes = data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            // Searches the route's stop list as JSON text for the quoted sid, so the quotes stop
            // partial matches: ["12","3"] holds "3" but not "1".
            if (!route.getJSONArray("stops").toString().contains("\"" + stop.getString("sid") + "\"")) continue;
            String name = route.getString("company") + "," + route.getString("route");
            html.append("<li><a href=\"http://rosen/").append(name).append("\">").append(name).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    /**
     * Unchecked, so lookups can throw it without declaring it.
     */
    private static final class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }
}
