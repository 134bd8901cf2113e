/*
 * Runs one HTTP server on a random port of 127.0.0.1. It records each request and can delay or
 * fail paths by prefix. It builds each answer from the request: strategy spaces with defaults
 * filled in, ads shaped by the setAds options, cloud switches, files generated from their names,
 * redirect chains and landing pages. Tests call start first, since url needs the bound port, then
 * pointGlobalConfig so GlobalConfig's server URLs lead here. They configure answers with setAds,
 * setSpaces, setSwitch, fail and delay, and read back what arrived with requests or await.
 */
package com.ak.stub;

import com.ak.torch.base.config.GlobalConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the SDK's servers: strategy, own ad network, GDT API, cloud switches, reports and
 * logs, material and APK files, click redirects and landing pages. One HTTP server on 127.0.0.1
 * (ephemeral port) that computes each answer from the request, records every request it receives
 * and can be told to fail or delay a path.
 */
public final class StandInServer {
    /** Size of every APK the file endpoint serves. */
    private static final int APK_SIZE = 64 * 1024;
    private static final int[] EVENTS = {10, 11, 21, 22, 31, 61, 65, 71, 72, 81, 82, 83, 84, 85, 91, 92, 93, 94};
    // options of setAds that shape the ads; any other key is copied onto each ad as it is
    private static final List<String> SHAPE_KEYS = java.util.Arrays.asList(
            "count", "code", "clktype", "show", "video", "video_md5", "linked", "source_type", "redirects", "tel");

    /** One received request. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final byte[] body;

        Request(String method, String path, String query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(text());
        }

        /** A query parameter, decoded; null when absent. */
        public String param(String name) {
            return queryParam(query, name);
        }
    }

    private HttpServer server;
    private ExecutorService executor;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, Long> delays = new ConcurrentHashMap<>();
    private final JSONObject switches = new JSONObject();
    private final Map<String, JSONArray> spaces = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> adKinds = new ConcurrentHashMap<>();

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Absolute url of a path on this server, e.g. url("/file/a.png"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Points every server url of GlobalConfig at this server. */
    public StandInServer pointGlobalConfig() {
        GlobalConfig.strategyUrl = url("/strategy");
        GlobalConfig.cloudUrl = url("/cloud");
        GlobalConfig.reportUrl = url("/report");
        GlobalConfig.adServerUrl = url("/ad");
        GlobalConfig.gdtApiUrl = url("/gdt");
        return this;
    }

    /** Requests received so far whose path starts with pathPrefix, in arrival order. */
    public List<Request> requests(String pathPrefix) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.startsWith(pathPrefix)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Waits up to timeoutMs until at least count such requests arrived; returns them. */
    public List<Request> await(String pathPrefix, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (requests(pathPrefix).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return requests(pathPrefix);
    }

    public void clearRequests() {
        requests.clear();
    }

    /** Answers every path starting with pathPrefix with this status and no body; status 0 heals it. */
    public void fail(String pathPrefix, int status) {
        if (status == 0) {
            failures.remove(pathPrefix);
        } else {
            failures.put(pathPrefix, status);
        }
    }

    /** Holds the answer to paths starting with pathPrefix for ms milliseconds (0 removes). */
    public void delay(String pathPrefix, long ms) {
        delays.put(pathPrefix, ms);
    }

    /** A cloud switch sent by the cloud endpoint under "switch". */
    public void setSwitch(String name, Object value) {
        synchronized (switches) {
            putJson(switches, name, value);
        }
    }

    /**
     * Strategy spaces answered for the SDK space id; keys a space leaves out get defaults (pl_id 1,
     * pl_spaceid = the space id, time_out 3000, adcount 1, zjs_num 0, position 1, finish_sign 1).
     */
    public void setSpaces(String spaceId, JSONArray list) {
        spaces.put(spaceId, list);
    }

    /**
     * What ads the own-ad and GDT endpoints build for a platform space id. Options: count (ads
     * answered, else the requested count), code (error code, no ads), clktype (0 landing, 1
     * download, 2 open by extra), show ("big", "small", "three"), video (true), video_md5
     * (replaces the right one), linked (true: a linked image), source_type ("0", "203"), redirects
     * (302 hops before the landing page for "203", default 2), tel (click dials it). Any other key
     * (deep_link, ecpm, valid_date, ad_style, adtype, component, pre_render, video_track, ...) is
     * copied onto each ad as it is.
     */
    public void setAds(String plSpaceId, JSONObject kind) {
        adKinds.put(plSpaceId, kind);
    }

    /** The bytes the file endpoint serves under name: png, mp4 or apk, null for other names. */
    public static byte[] file(String name) {
        if (name.endsWith(".png")) {
            Matcher m = Pattern.compile("(\\d+)x(\\d+)\\.png$").matcher(name);
            boolean sized = m.find();
            int w = sized ? Integer.parseInt(m.group(1)) : 64;
            int h = sized ? Integer.parseInt(m.group(2)) : 64;
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new Color(name.hashCode() & 0xffffff));
            g.fillRect(0, 0, w, h);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
        int size = name.endsWith(".apk") ? APK_SIZE : name.endsWith(".mp4") ? 16 * 1024 : -1;
        if (size < 0) {
            return null;
        }
        byte[] bytes = new byte[size];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body);
            requests.add(request);
            for (Map.Entry<String, Long> e : delays.entrySet()) {
                if (path.startsWith(e.getKey()) && e.getValue() > 0) {
                    Thread.sleep(e.getValue());
                }
            }
            for (Map.Entry<String, Integer> e : failures.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    respond(exchange, e.getValue(), "text/plain", new byte[0]);
                    return;
                }
            }
            answer(exchange, request);
        } catch (Exception e) {
            respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, Request request) throws Exception {
        String path = request.path;
        if (path.startsWith("/strategy")) {
            respondJson(exchange, strategy(request.json()));
        } else if (path.startsWith("/cloud")) {
            JSONObject update = new JSONObject().put("sdk_url", "").put("md5", "")
                    .put("ver", request.json().optInt("sdkcorev"));
            synchronized (switches) {
                respondJson(exchange, new JSONObject().put("switch", new JSONObject(switches.toString())).put("update", update));
            }
        } else if (path.startsWith("/ad") || path.startsWith("/gdt")) {
            respondJson(exchange, ads(request.json(), path.startsWith("/gdt")));
        } else if (path.startsWith("/report") || path.startsWith("/track")) {
            respondJson(exchange, new JSONObject().put("code", 0));
        } else if (path.startsWith("/file/")) {
            String name = path.substring("/file/".length());
            byte[] bytes = file(name);
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                    : bytes != null ? "application/vnd.android.package-archive" : "text/plain";
            respond(exchange, bytes == null ? 404 : 200, type, bytes == null ? new byte[0] : bytes);
        } else if (path.startsWith("/redirect/")) {
            int hops = Integer.parseInt(path.substring("/redirect/".length()));
            String to = request.param("to");
            exchange.getResponseHeaders().set("Location", hops > 0 ? url("/redirect/" + (hops - 1) + "?to=" + enc(to)) : to);
            respond(exchange, 302, "text/plain", new byte[0]);
        } else if (path.startsWith("/landing/")) {
            String id = path.substring("/landing/".length());
            String html = "<html><head><title>" + id + "</title></head><body><h1>" + id + "</h1>"
                    + "<a href=\"" + url("/file/" + id + ".apk") + "\">download</a></body></html>";
            respond(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            respond(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private JSONObject strategy(JSONObject req) throws JSONException {
        String spaceId = req.optString("agspaceid");
        JSONArray set = spaces.get(spaceId);
        JSONArray list = new JSONArray(set != null ? set.toString() : "[{}]");
        for (int i = 0; i < list.length(); i++) {
            JSONObject space = list.getJSONObject(i);
            Object[] defaults = {"pl_id", 1, "appkey", req.optString("agappkey"), "pl_spaceid", spaceId,
                    "time_out", 3000, "adcount", 1, "zjs_num", 0, "position", 1, "finish_sign", 1};
            for (int k = 0; k < defaults.length; k += 2) {
                if (!space.has((String) defaults[k])) {
                    space.put((String) defaults[k], defaults[k + 1]);
                }
            }
        }
        JSONObject data = new JSONObject().put("time_out", 3000).put("finish_sign", 1)
                .put("validity_period", 0).put("spaces", list);
        return new JSONObject().put("code", 0).put("data", data);
    }

    private JSONObject ads(JSONObject req, boolean gdt) throws JSONException {
        String spaceId = req.optString("spaceid");
        JSONObject kind = adKinds.containsKey(spaceId) ? adKinds.get(spaceId) : new JSONObject();
        JSONObject answer = new JSONObject().put("code", kind.optInt("code", 0)).put("msg", kind.has("code") ? "error" : "")
                .put("conf_extend", new JSONObject().put("exp_ids", new JSONArray().put(req.optInt("plid")).put(req.optInt("displaytype"))));
        JSONArray ads = new JSONArray();
        int count = kind.has("code") ? 0 : kind.optInt("count", Math.max(1, req.optInt("adcount")));
        for (int i = 0; i < count; i++) {
            ads.put(ad(req, kind, i, gdt));
        }
        return answer.put("ads", ads);
    }

    private JSONObject ad(JSONObject req, JSONObject kind, int i, boolean gdt) throws JSONException {
        String adId = req.optString("spaceid") + "-" + (i + 1);
        int displayType = req.optInt("displaytype");
        int clkType = kind.optInt("clktype", 0);
        String show = kind.optString("show", "big");
        JSONArray sizes = req.optJSONArray("sizes");
        JSONObject size = sizes != null && sizes.length() > 0 ? sizes.getJSONObject(i % sizes.length()) : null;
        int w = size != null ? size.optInt("w") : show.equals("small") ? 180 : show.equals("three") ? 228 : 720;
        int h = size != null ? size.optInt("h") : show.equals("small") ? 120 : show.equals("three") ? 150 : 405;

        JSONObject material = new JSONObject()
                .put("title", (gdt ? "GDT " : "") + req.optString("spaceid") + " ad " + (i + 1))
                .put("desc", "ad " + (i + 1) + " of " + req.optString("agspaceid") + " for display type " + displayType)
                .put("btntext", clkType == 1 ? "Download" : "Open")
                .put("contentimg", url("/file/" + adId + "_" + w + "x" + h + ".png"))
                .put("w", w).put("h", h)
                .put("logo", url("/file/logo_24x24.png"))
                .put("icon", url("/file/icon_64x64.png"))
                .put("ext_text", gdt ? "GDT stand-in" : "stand-in")
                .put("plid", req.optInt("plid"));
        JSONArray imgs = new JSONArray();
        for (int k = 0; k < (show.equals("three") ? 3 : 1); k++) {
            imgs.put(new JSONObject().put("url", url("/file/" + adId + "_" + k + "_" + w + "x" + h + ".png")));
        }
        material.put("imgs", imgs);
        if (kind.optBoolean("video") || displayType == 3) {
            String video = adId + ".mp4";
            material.put("video", url("/file/" + video)).put("duration", 5)
                    .put("video_md5", kind.optString("video_md5", md5(file(video))));
        }
        if (kind.optBoolean("linked")) {
            material.put("linkedimg", url("/file/" + adId + "_linked_720x1280.png"));
        }

        String landing = url("/landing/" + adId);
        JSONObject ad = new JSONObject().put("adid", adId).put("clktype", clkType).put("material", material)
                .put("source_type", kind.optString("source_type", gdt ? "203" : "0"))
                .put("valid_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String target = landing;
        if (clkType == 1) {
            String apk = adId + ".apk";
            target = url("/file/" + apk);
            ad.put("app", new JSONObject().put("app_name", "App " + adId).put("app_pkg", "com.standin.app" + adId.replaceAll("\\W", ""))
                    .put("path", target).put("app_md5", md5(file(apk))));
        }
        if (ad.getString("source_type").equals("203")) {
            target = url("/redirect/" + kind.optInt("redirects", 2) + "?to=" + enc(target));
        }
        ad.put("ext", new JSONObject().put("url", target).put("min_version", 0)
                .put("extra", new JSONObject().put("path", landing)));
        if (kind.has("tel")) {
            ad.put("click_action", new JSONObject().put("type", 1).put("target", kind.getString("tel")));
        }

        String track = url("/track?ad=" + adId + "&ev=");
        String macros = "&action=__ACTION__&trigger=__TRIGGER__&x=__X__&y=__Y__&close=__CLOSE_TYPE__&info=__CLOSE_INFO__";
        JSONArray tk = new JSONArray();
        for (int event : EVENTS) {
            tk.put(new JSONObject().put("t", event).put("url", new JSONArray().put(track + event + macros)));
        }
        ad.put("tk", tk)
                .put("tk_progress", new JSONArray()
                        .put(new JSONObject().put("t", 1).put("url", new JSONArray().put(track + "80&s=1")))
                        .put(new JSONObject().put("t", 3).put("url", new JSONArray().put(track + "80&s=3"))))
                .put("tk_dl_begin", new JSONArray().put(track + "dl_begin"))
                .put("tk_dl_done", new JSONArray().put(track + "dl_done"))
                .put("tk_ins", new JSONArray().put(track + "install"));

        for (Iterator<String> keys = kind.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!SHAPE_KEYS.contains(key)) {
                ad.put(key, kind.get(key));
            }
        }
        return ad;
    }

    private static void putJson(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String queryParam(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                try {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void respondJson(HttpExchange exchange, JSONObject json) throws IOException {
        respond(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
