// Stand-in for the app's own web server (URL_HTTPBase in res/values/strings_server.xml): the REST API
// of HTTP/RestAPI.java, the course archives GCLoader downloads, the thumbnails PICASSO loads, the ad
// images and the web pages DialogWeb opens. Everything is computed from the files in its data folder
// (stubs/data); scores and posted GPS pins are kept in memory for the life of the server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
    /** Courses whose bounds (or centre) lie within this distance of a position count as near. */
    public static final double NEAR_RADIUS_M = 3000;
    public static final int SCORE_PAGE_SIZE = 10;

    private final HttpServer http;
    private final File dir;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Every URL_Log_* call received, as "name query". */
    public final List<String> logs = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, List<JsonObject>> scores = new HashMap<>();
    private final List<JsonObject> postedPins = new ArrayList<>();
    private int nextScoreId = 1000;

    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        start(port, data);
        System.out.println("StubServer on http://localhost:" + port + "/ serving " + data.getAbsolutePath());
    }

    private StubServer(int port, File dataDir) throws IOException {
        dir = dataDir;
        JsonElement seed = readJson("scores.json"); // optional seed cards
        if (seed != null) for (JsonElement e : seed.getAsJsonArray()) store(e.getAsJsonObject(), false);
        http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        addHandler("/api/", this::api);
        addHandler("/archive/", this::archive);
        addHandler("/img/", this::image);
        addHandler("/web/", this::web);
        new OfferwallAdServer(new File(dataDir, "offerwall")).register(this); // the offerwall module's ad server
        http.start();
    }

    /** Hook for other stand-ins (e.g. the offerwall ad server) to add their own contexts. */
    public void addHandler(String path, HttpHandler h) {
        http.createContext(path, ex -> {
            try { h.handle(ex); } catch (Exception e) {
                e.printStackTrace();
                try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
            } finally { ex.close(); }
        });
    }

    public HttpServer http() { return http; }
    public int port() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); }

    // ---------------------------------------------------------------- REST (/api/...)
    private void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.startsWith("log/")) {
            String line = path.substring(4) + " " + q;
            logs.add(line);
            System.out.println("[StubServer log] " + line);
            text(ex, "OK");
            return;
        }
        switch (path) {
            case "nations": json(ex, wrap(readJson("nations.json"))); break;
            case "courses": {
                JsonArray out = new JsonArray();
                for (JsonElement c : courses())
                    if (c.getAsJsonObject().get("nation_id").getAsString().equals(q.get("nation_id"))) out.add(c);
                json(ex, wrap(out));
                break;
            }
            case "courses/near": json(ex, near(num(q, "lat"), num(q, "lon"))); break;
            case "location": {
                JsonObject c = course(q.get("gc_id")), o = new JsonObject();
                if (c != null) { o.add("min_lat", c.get("min_lat")); o.add("min_lon", c.get("min_lon")); }
                json(ex, o);
                break;
            }
            case "pins": json(ex, pins(q.get("gc_id"))); break;
            case "pins/add": {
                JsonObject p = body(ex);
                synchronized (postedPins) { postedPins.add(p); }
                text(ex, "OK");
                break;
            }
            case "video": {
                JsonElement v = readJson("courses/" + safe(q.get("gc_id")) + "/videos.json");
                JsonElement u = v == null ? null : v.getAsJsonObject().get(q.get("ct_id") + "/" + q.get("hole_no"));
                text(ex, u == null || u.isJsonNull() ? "null" : base(ex) + u.getAsString());
                break;
            }
            case "ad/entrance": case "ad/distance": case "ad/banner": {
                JsonObject ad = readJson("ads.json").getAsJsonObject().getAsJsonObject(path.substring(3)).deepCopy();
                for (String k : new String[]{"img_url", "link", "audio_url"})
                    if (ad.has(k) && !ad.get(k).isJsonNull() && !ad.get(k).getAsString().contains(":"))
                        ad.addProperty(k, base(ex) + ad.get(k).getAsString());
                json(ex, ad);
                break;
            }
            case "score/edit": text(ex, store(body(ex), false)); break;
            case "score/add": text(ex, store(body(ex), true)); break;
            case "score/list": {
                List<JsonObject> mine = userScores(q.get("user_id"));
                int page = Math.max(1, (int) num(q, "page")), from = (page - 1) * SCORE_PAGE_SIZE;
                JsonArray out = new JsonArray();
                synchronized (scores) {
                    for (int i = mine.size() - 1 - from; i >= 0 && i > mine.size() - 1 - from - SCORE_PAGE_SIZE; i--)
                        out.add(mine.get(i)); // newest first
                }
                json(ex, out);
                break;
            }
            case "score/last": {
                JsonObject last = new JsonObject();
                String date = q.getOrDefault("date", "");
                synchronized (scores) {
                    for (JsonObject s : userScores(q.get("user_id")))
                        if (s.get("gc_id").getAsString().equals(q.get("gc_id"))
                                && s.get("start_time").getAsString().startsWith(date)) last = s;
                }
                json(ex, last);
                break;
            }
            case "score/remove": {
                boolean removed;
                synchronized (scores) {
                    removed = userScores(q.get("user_id")).removeIf(s -> s.get("score_id").getAsString().equals(q.get("score_id")));
                }
                text(ex, removed ? "removed" : "not found");
                break;
            }
            default: send(ex, 404, "text/plain", ("no such API: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject wrap(JsonElement list) {
        JsonObject o = new JsonObject();
        o.add("data", list);
        return o;
    }

    private JsonArray courses() { return readJson("courses.json").getAsJsonArray(); }

    private JsonObject course(String gcId) {
        for (JsonElement c : courses())
            if (c.getAsJsonObject().get("id").getAsString().equals(gcId)) return c.getAsJsonObject();
        return null;
    }

    /** Courses within NEAR_RADIUS_M of the point, measured to their bounding box (or centre), nearest first. */
    private JsonArray near(double lat, double lon) {
        Map<JsonObject, Double> found = new LinkedHashMap<>();
        for (JsonElement e : courses()) {
            JsonObject c = e.getAsJsonObject();
            double d;
            if (c.has("min_lat")) {
                double la = clamp(lat, c.get("min_lat").getAsDouble(), c.get("max_lat").getAsDouble());
                double lo = clamp(lon, c.get("min_lon").getAsDouble(), c.get("max_lon").getAsDouble());
                d = metres(lat, lon, la, lo);
            } else if (c.has("lat")) {
                d = metres(lat, lon, c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
            } else continue;
            if (d <= NEAR_RADIUS_M) found.put(c, d);
        }
        JsonArray out = new JsonArray();
        found.entrySet().stream().sorted(Map.Entry.comparingByValue()).forEach(en -> out.add(en.getKey()));
        return out;
    }

    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /**
     * Pin positions of the day: each hole's GREENLEFT/GREENRIGHT pin from data.json (named "L"/"R")
     * plus the pins posted to pins/add (named "P1", "P2", ...). ct_id is the courseTypes position and
     * hole_no the 0-based hole, as GCWrapper indexes them; a posted ct_id (course_type_no) is mapped.
     */
    private JsonArray pins(String gcId) {
        JsonArray out = new JsonArray();
        JsonElement data = readJson("courses/" + safe(gcId) + "/data.json");
        if (data == null) return out;
        JsonArray types = data.getAsJsonObject().getAsJsonArray("courseTypes");
        for (int ct = 0; ct < types.size(); ct++) {
            JsonObject t = types.get(ct).getAsJsonObject(), holes = t.getAsJsonObject("holes");
            for (int h = 0; h < t.get("hole_count").getAsInt(); h++) {
                JsonArray hp = holes == null ? null : holes.getAsJsonArray("hole_" + (h + 1));
                if (hp != null) for (JsonElement pe : hp) {
                    JsonObject p = pe.getAsJsonObject();
                    int type = p.get("pin_type").getAsInt();
                    if (type == 9 || type == 10)
                        out.add(pin(ct, h, p.get("v_latitude").getAsDouble(), p.get("v_longitude").getAsDouble(), type == 9 ? "L" : "R"));
                }
            }
        }
        synchronized (postedPins) {
            int n = 0;
            for (JsonObject p : postedPins) {
                n++;
                if (!p.get("gc_id").getAsString().equals(gcId)) continue;
                int ct = -1;
                for (int i = 0; i < types.size(); i++)
                    if (types.get(i).getAsJsonObject().get("course_type_no").getAsInt() == p.get("ct_id").getAsInt()) ct = i;
                if (ct >= 0) out.add(pin(ct, p.get("hole_id").getAsInt(), p.get("lat").getAsDouble(), p.get("lon").getAsDouble(), "P" + n));
            }
        }
        return out;
    }

    private static JsonObject pin(int ct, int hole, double lat, double lon, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("ct_id", ct);
        o.addProperty("hole_no", hole);
        o.addProperty("lat", lat);
        o.addProperty("lon", lon);
        o.addProperty("pin_name", name);
        return o;
    }

    /** Upsert by (user_id, score_id); "empty" (or no) score_id, or forceNew, gets a new id. Returns the id. */
    private String store(JsonObject card, boolean forceNew) {
        synchronized (scores) {
            String id = card.has("score_id") && !card.get("score_id").isJsonNull() ? card.get("score_id").getAsString() : "empty";
            if (forceNew || id.equals("empty") || id.isEmpty()) {
                id = String.valueOf(nextScoreId++);
                card.addProperty("score_id", id);
            } else {
                try { nextScoreId = Math.max(nextScoreId, Integer.parseInt(id) + 1); } catch (NumberFormatException ignored) { }
            }
            List<JsonObject> mine = userScores(card.has("user_id") ? card.get("user_id").getAsString() : "empty");
            int at = -1;
            for (int i = 0; i < mine.size(); i++) if (mine.get(i).get("score_id").getAsString().equals(id)) at = i;
            if (at >= 0) mine.set(at, card); else mine.add(card);
            return id;
        }
    }

    private List<JsonObject> userScores(String user) {
        synchronized (scores) { return scores.computeIfAbsent(String.valueOf(user), k -> new ArrayList<>()); }
    }

    // ---------------------------------------------------------------- archives, images, pages
    /** /archive/<gc_id>/archive_v2.zip or archive.zip: data.json, <gc_id>.sqlite and hole/green/protip images. */
    private void archive(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/"); // "", "archive", gc_id, file
        File cdir = p.length == 4 && p[3].matches("archive(_v2)?\\.zip") ? new File(dir, "courses/" + safe(p[2])) : null;
        if (cdir == null || !new File(cdir, "data.json").isFile()) {
            send(ex, 404, "text/plain", "no archive".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            List<File> files = new ArrayList<>();
            files.add(new File(cdir, "data.json"));
            files.add(new File(cdir, p[2] + ".sqlite"));
            for (String sub : new String[]{"hole", "green", "protip"}) {
                File[] list = new File(cdir, sub).listFiles();
                if (list != null) { java.util.Arrays.sort(list); Collections.addAll(files, list); }
            }
            for (File f : files) {
                if (!f.isFile()) continue;
                zip.putNextEntry(new ZipEntry(cdir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    /** /img/course/<gc_id>/thumb.png comes from courses/<gc_id>/; any other /img/... from the data folder's img/. */
    private void image(HttpExchange ex) throws IOException {
        String path = safe(ex.getRequestURI().getPath().substring(1));
        File f = path.startsWith("img/course/") ? new File(dir, "courses/" + path.substring("img/course/".length())) : new File(dir, path);
        if (f.isFile()) send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
        else send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
    }

    /** Plain pages for DialogWeb; /web/login is a form that hands the typed id to android_app.setUserId. */
    private void web(HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().substring("/web/".length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = page.equals("login")
                ? "<form onsubmit=\"var id=document.getElementById('id').value;"
                  + "if(window.android_app)android_app.setUserId(id);"
                  + "document.getElementById('done').textContent='Signed in as '+id;return false;\">"
                  + "<input id=\"id\" name=\"id\" placeholder=\"user id\"> <button type=\"submit\">Sign in</button></form>"
                  + "<p id=\"done\"></p>"
                : "<p>Stand-in page: " + esc(page) + "</p>";
        StringBuilder params = new StringBuilder();
        q.forEach((k, v) -> params.append("<li>").append(esc(k)).append(" = ").append(esc(v)).append("</li>"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(page) + "</title></head><body><h3>" + esc(page) + "</h3>" + body + "<ul>" + params + "</ul></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers
    private JsonElement readJson(String rel) {
        File f = new File(dir, rel);
        if (!f.isFile()) return null;
        try { return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)); }
        catch (IOException e) { throw new RuntimeException(e); }
    }

    private static JsonObject body(HttpExchange ex) {
        return JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String safe(String s) {
        if (s == null || s.contains("..")) throw new IllegalArgumentException("bad path: " + s);
        return s;
    }

    private static double num(Map<String, String> q, String k) {
        try { return Double.parseDouble(q.get(k)); } catch (RuntimeException e) { return 0; }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The base URL the client used (its Host header), so links and image URLs point back here. */
    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()) + "/";
    }

    private void json(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange ex, String s) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }
}
