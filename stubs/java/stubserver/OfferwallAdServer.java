// Stand-in for the offerwall module's ad server (kr.co.cyvevia.sdk.offerwall: the ten ApiService calls and the
// page the WebView offerwall loads). Runs inside StubServer. Ads and per-placement media settings come from
// <data>/offerwall/ads.json, images from <data>/offerwall/img/; joins, view hits and inquiries are kept in
// memory for the life of the JVM, keyed by picker_uid.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OfferwallAdServer {
    /** picker_uid -> (ad_key -> join: ad_key, reward_status "" after the join check or "REWARD" once confirmed, check_date). */
    public static final Map<String, Map<String, JsonObject>> joins = Collections.synchronizedMap(new LinkedHashMap<>());
    /** "ad_key picker_uid" of each view hit. */
    public static final List<String> viewHits = Collections.synchronizedList(new ArrayList<>());
    /** The query of each inquiry received. */
    public static final List<Map<String, String>> inquiries = Collections.synchronizedList(new ArrayList<>());

    private final File dir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public OfferwallAdServer(File dir) {
        this.dir = dir;
    }

    public void register(StubServer server) {
        server.addHandler("/offerwall/", this::api);
        server.addHandler("/media_info", this::mediaInfo);
        server.addHandler("/v2/", this::page);
    }

    private void mediaInfo(HttpExchange ex) throws IOException {
        JsonElement media = data().getAsJsonObject("media").get(query(ex).get("placement_uid"));
        JsonObject o = result(media == null ? 400 : 200, media == null ? "unknown placement_uid" : "OK");
        if (media != null) o.add("media", media);
        json(ex, o);
    }

    private void api(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/offerwall/".length());
        Map<String, String> q = query(ex);
        if (action.startsWith("img/")) {
            File f = new File(dir, action);
            if (!action.contains("..") && f.isFile()) send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
            else send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String picker = q.getOrDefault("picker_uid", "");
        JsonObject ad = ad(q.get("ad_key"), ex);
        Map<String, JsonObject> mine = joins.computeIfAbsent(picker, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        JsonObject o;
        switch (action) {
            case "ad_list": { // no ad_type: every ad; "": the participation kinds (all but CPS); else the listed kinds
                String types = q.get("ad_type");
                JsonArray list = new JsonArray();
                for (JsonElement e : ads(ex)) {
                    String type = e.getAsJsonObject().get("ad_type").getAsString();
                    if (types == null || (types.isEmpty() ? !type.equals("CPS") : Arrays.asList(types.split(",")).contains(type)))
                        list.add(e);
                }
                o = result(200, "OK");
                o.addProperty("ad_count", list.size());
                o.add("ad_list", list);
                break;
            }
            case "check": // the landing URL, or 450 once this picker's join of the ad was confirmed
                if (ad == null) { o = result(400, "unknown ad_key"); break; }
                if (mine.containsKey(ad.get("ad_key").getAsString()) && isRewarded(mine.get(ad.get("ad_key").getAsString()))) {
                    o = result(450, "이미 참여한 광고입니다.");
                    break;
                }
                mine.computeIfAbsent(ad.get("ad_key").getAsString(), k -> join(k, ""));
                o = result(200, "OK");
                o.add("landing_url", ad.get("landing_url"));
                break;
            case "confirm":
                if (ad == null) { o = result(404, "unknown ad_key"); break; }
                mine.put(ad.get("ad_key").getAsString(), join(ad.get("ad_key").getAsString(), "REWARD"));
                o = result(200, "OK");
                break;
            case "view_hits":
                if (ad == null) { o = result(400, "unknown ad_key"); break; }
                viewHits.add(ad.get("ad_key").getAsString() + " " + picker);
                o = result(200, "OK");
                break;
            case "reward_check": {
                if (ad == null) { o = result(400, "unknown ad_key"); break; }
                JsonObject j = mine.get(ad.get("ad_key").getAsString());
                o = result(200, "OK");
                o.add("ad_key", ad.get("ad_key"));
                o.addProperty("reward_status", j == null ? "" : j.get("reward_status").getAsString());
                break;
            }
            case "history": case "qna_targets": { // this picker's joined ads, with their join state
                JsonArray list = new JsonArray();
                synchronized (mine) {
                    for (JsonObject j : mine.values()) {
                        JsonObject item = ad(j.get("ad_key").getAsString(), ex);
                        if (item == null) continue;
                        for (String k : j.keySet()) item.add(k, j.get(k));
                        list.add(item);
                    }
                }
                o = result(200, "OK");
                o.add("ad_list", list);
                break;
            }
            case "qna":
                if (!"POST".equals(ex.getRequestMethod()) || q.getOrDefault("email", "").isEmpty()
                        || q.getOrDefault("name", "").isEmpty() || q.getOrDefault("message", "").isEmpty()) {
                    o = result(400, "email, name and message are required");
                    break;
                }
                inquiries.add(q);
                o = result(200, "문의가 접수되었습니다. (접수 번호 " + inquiries.size() + ")");
                break;
            default:
                send(ex, 404, "text/plain", ("no such action: " + action).getBytes(StandardCharsets.UTF_8));
                return;
        }
        json(ex, o);
    }

    /** /v2/front: the WebView offerwall, driving the app's "Android" bridge; /v2/landing: an ad's landing page. */
    private void page(HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().substring("/v2/".length());
        Map<String, String> q = query(ex);
        StringBuilder body = new StringBuilder();
        if (page.equals("front")) {
            String color = q.getOrDefault("point_color", "blue");
            body.append("<h3 id=\"title\">Offerwall</h3><ul>");
            for (JsonElement e : ads(ex)) {
                JsonObject ad = e.getAsJsonObject();
                body.append("<li>").append(esc(str(ad, "ad_name"))).append(" <b>+").append(esc(str(ad, "reward_view")))
                        .append(esc(str(ad, "reward_unit"))).append("</b> <button style=\"background:").append(esc(color))
                        .append("\" onclick=\"join('").append(esc(str(ad, "package_name"))).append("','")
                        .append(esc(str(ad, "ad_type"))).append("','").append(esc(str(ad, "ad_key"))).append("','")
                        .append(esc(str(ad, "landing_url"))).append("')\">참여</button></li>");
            }
            body.append("</ul><button onclick=\"Android.closePopupImmediately()\">닫기</button><script>"
                    + "var info = JSON.parse(Android.getSdkInfo());"
                    + "document.getElementById('title').textContent = info.title;"
                    + "function join(pkg, type, key, url) { Android.checkAppInstall(pkg, type, key); Android.open(url); }"
                    + "</script>");
        } else if (page.equals("landing")) {
            JsonObject ad = ad(q.get("ad_key"), ex);
            body.append("<h3>").append(esc(ad == null ? "?" : str(ad, "ad_name"))).append("</h3><p>광고 랜딩 페이지</p>");
        } else {
            body.append("<h3>").append(esc(page)).append("</h3>");
        }
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers
    private JsonObject data() {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "ads.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The file's ads, their relative image and landing URLs made absolute on this server. */
    private JsonArray ads(HttpExchange ex) {
        JsonArray out = new JsonArray();
        String host = ex.getRequestHeaders().getFirst("Host");
        for (JsonElement e : data().getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            for (String k : ad.keySet())
                if ((k.startsWith("creative_") || k.equals("landing_url")) && !ad.get(k).getAsString().contains(":"))
                    ad.addProperty(k, "http://" + host + "/" + ad.get(k).getAsString());
            out.add(ad);
        }
        return out;
    }

    private JsonObject ad(String key, HttpExchange ex) {
        for (JsonElement e : ads(ex))
            if (e.getAsJsonObject().get("ad_key").getAsString().equals(key)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject join(String adKey, String rewardStatus) {
        JsonObject j = new JsonObject();
        j.addProperty("ad_key", adKey);
        j.addProperty("reward_status", rewardStatus);
        j.addProperty("check_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        return j;
    }

    private static boolean isRewarded(JsonObject join) {
        return "REWARD".equals(join.get("reward_status").getAsString());
    }

    private static JsonObject result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", code);
        o.addProperty("result_message", message);
        return o;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> m = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private void json(HttpExchange ex, JsonElement e) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }
}
