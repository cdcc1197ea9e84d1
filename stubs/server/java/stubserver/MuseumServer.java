// Stand-in for the museum's API server, which can't be had here: a plain JDK HTTP server on
// 127.0.0.1 that answers every ApiService entry under /api/ from stubs/server/data and serves the
// media (/media/...) and pages (/page/...) its answers point at.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.MuseumData.Bad;
import static stubserver.MuseumData.find;
import static stubserver.MuseumData.i;
import static stubserver.MuseumData.m;

public final class MuseumServer {
    private static final Pattern TILE = Pattern.compile("1_(1000|500|250|125)_(\\d+)_(\\d+)\\.png");
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final MuseumData data;
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private MuseumServer(int port, MuseumData data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. Data from system property stub.data. */
    public static MuseumServer start(int port) {
        try {
            return new MuseumServer(port, new MuseumData(Path.of(System.getProperty("stub.data", "stubs/server/data"))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String apiUrl() { return "http://127.0.0.1:" + port() + "/api/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        String port = System.getProperty("stub.port", args.length > 0 ? args[0] : "8089");
        System.out.println(start(Integer.parseInt(port)).apiUrl());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath(), host = x.getRequestHeaders().getFirst("Host");
            String b = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
            if (path.startsWith("/api/")) {
                api(x, path.substring(5), b);
                return;
            }
            byte[] body = null;
            if (path.startsWith("/media/")) body = media.computeIfAbsent(path.substring(7), this::media);
            else if (path.startsWith("/page/")) body = page(path.substring(6).split("/"), b);
            String type = path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav" : "text/html; charset=utf-8";
            if (body == null) send(x, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            else send(x, 200, type, body);
        } catch (RuntimeException e) {
            send(x, 500, "application/json; charset=utf-8", gson.toJson(m("status", 0, "message", "server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private void api(HttpExchange x, String name, String b) throws IOException {
        Map<String, Object> body;
        int code = 200;
        try {
            Object answer = answer(name, params(x), x.getRequestMethod(), b);
            if (answer == null) {
                code = 404;
                body = m("status", 0, "message", "unknown api " + name);
            } else body = m("status", 1, "message", "success", "data", answer);
        } catch (Bad e) {
            body = m("status", 0, "message", e.getMessage());
        }
        send(x, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String name, Map<String, String> q, String method, String b) {
        switch (name) {
            case "home": return data.home(b);
            case "exhibit_info": return data.exhibitInfo(num(q, "exhibit_id", null), b);
            case "exhibition_list": return data.exhibitionList(b);
            case "exhibition_detail": return data.exhibitionDetail(num(q, "exhibition_id", null), b);
            case "exhibit_list":
                return data.exhibitList(num(q, "exhibition_id", 0), num(q, "is_lb", null), num(q, "skip", 0), num(q, "take", 20), b);
            case "active_list_index":
            case "news_list_index":
                return data.articles(name.startsWith("news"), num(q, "is_index", 0), num(q, "skip", 0), num(q, "take", 20), b);
            case "map_list": return data.mapList(num(q, "floor_id", 0), b);
            case "map_exhibit": return data.mapExhibit(num(q, "map_id", 0), b);
            case "road_list": return data.roadList(num(q, "map_id", 0), b);
            case "map_service_point": return data.servicePoints(num(q, "map_id", 0), b);
            case "tour_guide": return m("content_url", b + "/page/guide");
            case "tour_cgxz": return m("content_url", b + "/page/notice");
            case "museum_introduction": return data.overview(b);
            case "allimg_list": return m("content_url", b + "/page/panorama");
            case "exhibit_search": return data.search(num(q, "type", 2), q.get("keyword"), b);
            case "culture_type_list": return data.cultureTypes();
            case "culture_list": return data.cultureItems(num(q, "type_id", null), b);
            case "question/question_list_new": return data.questions(b);
            case "request_deviceno": return data.deviceNumber();
            case "feedback/feedback_save":
                if (!method.equals("POST")) throw new Bad("feedback must be sent by POST");
                return data.saveFeedback(q.get("content"), q.get("phone"));
            default: return null;
        }
    }

    /** The integer parameter key; def when it is missing (required when def is null). */
    private static int num(Map<String, String> q, String key, Integer def) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) {
            if (def == null) throw new Bad("missing parameter " + key);
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Bad("bad parameter " + key + ": " + v);
        }
    }

    /** Query parameters, with a POST's url-encoded form fields on top. */
    private static Map<String, String> params(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        parse(x.getRequestURI().getRawQuery(), q);
        if (x.getRequestMethod().equals("POST")) parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
        return q;
    }

    private static void parse(String form, Map<String, String> q) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The media file at path (under /media/), or null when there is none. */
    private byte[] media(String path) {
        String[] p = path.split("/");
        try {
            if (p.length == 3 && p[0].equals("img") && Media.KINDS.containsKey(p[1]) && p[2].endsWith(".png")) return Media.image(p[1]);
            if (p.length == 3 && p[0].equals("map")) {
                JsonObject floor = find(data.floors, "map_id", Integer.parseInt(p[1]), "floor");
                if (p[2].equals("img.png")) return Media.floorPlan(floor);
                Matcher t = TILE.matcher(p[2]);
                return t.matches() ? Media.tile(floor, Integer.parseInt(t.group(1)) / 1000.0, Integer.parseInt(t.group(2)), Integer.parseInt(t.group(3))) : null;
            }
            if (p.length == 2 && p[0].equals("route") && p[1].endsWith(".png")) {
                int floor = i(find(data.roads, "road_id", Integer.parseInt(p[1].replace(".png", "")), "road"), "map_id");
                return Media.route(find(data.floors, "map_id", floor, "floor"), data.routePoints(floor));
            }
            if (path.equals("audio/tone.wav")) return Media.tone(i(data.museum, "audio_seconds"));
        } catch (Bad | NumberFormatException e) {
            return null;
        }
        return null;
    }

    /** The HTML page /page/KIND[/ID] from that item's own title and text, or null. */
    private byte[] page(String[] p, String b) {
        int id;
        try {
            id = p.length > 1 ? Integer.parseInt(p[1]) : 1;
        } catch (NumberFormatException e) {
            return null;
        }
        String[] item = data.page(p[0], id);
        if (item == null) return null;
        String extra = p[0].equals("question")
                ? "<form onsubmit=\"alert('success');return false\"><p><textarea name=\"answer\" rows=\"4\" style=\"width:100%\"></textarea></p>"
                        + "<button type=\"submit\">Submit</button></form>"
                : Media.KINDS.containsKey(p[0]) ? "<img src=\"" + Media.escape(b) + "/media/img/" + p[0] + "/" + id + ".png\" style=\"width:100%\">" : "";
        return Media.page(item[0], item[1], extra);
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
    }
}
