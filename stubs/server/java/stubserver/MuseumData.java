// Stand-in for the museum API server's database: reads stubs/server/data/*.json and builds each
// ApiService answer from it by the request's parameters, with URLs made from the server's address.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class MuseumData {
    /** A bad request or an unknown id: answered with status 0 and this message. */
    static final class Bad extends RuntimeException {
        Bad(String message) { super(message); }
    }

    final JsonObject museum;
    final List<JsonObject> floors, pois, services, roads, culture, questions, exhibitions, exhibits, activities, news;
    private final List<String[]> feedback = new ArrayList<>();
    private final AtomicInteger deviceSeq = new AtomicInteger();
    private final String devicePrefix = "GK" + System.currentTimeMillis() / 1000 % 1000000;

    MuseumData(Path dir) throws IOException {
        museum = read(dir, "museum.json");
        JsonObject collection = read(dir, "collection.json"), articles = read(dir, "news.json");
        floors = list(museum, "floors"); pois = list(museum, "pois"); services = list(museum, "services"); roads = list(museum, "roads");
        culture = list(museum, "culture"); questions = list(museum, "questions");
        exhibitions = list(collection, "exhibitions"); exhibits = list(collection, "exhibits");
        activities = list(articles, "activities"); news = list(articles, "news");
    }

    private static JsonObject read(Path dir, String name) throws IOException {
        return new Gson().fromJson(Files.readString(dir.resolve(name), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** The rows under key; a {"repeat":n,"from":f,"item":{...}} row stands for n rows, {i} and {d} (day) filled in. */
    private static List<JsonObject> list(JsonObject root, String key) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("repeat")) {
                rows.add(o);
                continue;
            }
            String item = o.get("item").toString();
            for (int i = i(o, "from"), end = i + i(o, "repeat"); i < end; i++)
                rows.add(new Gson().fromJson(item.replace("\"{i}\"", "" + i).replace("{i}", "" + i)
                        .replace("{d}", String.format("%02d", (i - 1) % 28 + 1)), JsonObject.class));
        }
        return rows;
    }

    static int i(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsInt() : 0; }

    static String s(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsString() : ""; }

    static JsonObject find(List<JsonObject> rows, String key, int id, String what) {
        for (JsonObject o : rows) if (i(o, key) == id) return o;
        throw new Bad("unknown " + what + " " + id);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) map.put((String) kv[k], kv[k + 1]);
        return map;
    }

    private static <T> List<Object> map(List<T> rows, Function<T, Object> f) { return rows.stream().map(f).collect(Collectors.toList()); }

    static <T> List<T> where(List<T> rows, Predicate<T> keep) { return rows.stream().filter(keep).collect(Collectors.toList()); }

    private static <T> List<T> page(List<T> rows, int skip, int take) {
        if (skip < 0 || take < 0) throw new Bad("skip and take must not be negative");
        return rows.subList(Math.min(skip, rows.size()), Math.min(skip + take, rows.size()));
    }

    private static String img(String b, String kind, Object name) { return b + "/media/img/" + kind + "/" + name + ".png"; }

    /** The rows on floor mapId (matched on key); 0 means every floor, an unknown floor is a bad request. */
    private List<JsonObject> onFloor(List<JsonObject> rows, String key, int mapId) {
        if (mapId != 0) find(floors, key, mapId, "floor");
        return where(rows, r -> mapId == 0 || i(r, key) == mapId);
    }

    // ---- exhibits and exhibitions

    private JsonObject exhibitionOf(JsonObject e) { return find(exhibitions, "id", i(e, "exhibition_id"), "exhibition"); }

    /** An exhibit's floor: its point's on the map, else its exhibition's. */
    private int floorOf(JsonObject e) {
        return i(e.has("poi") ? find(pois, "autonum", i(e, "poi"), "point") : exhibitionOf(e), "map_id");
    }

    private boolean hasAudio(JsonObject e) { return !e.has("audio") || i(e, "audio") != 0; }

    private String audio(JsonObject e, String b) { return hasAudio(e) ? b + "/media/audio/tone.wav" : ""; }

    private int seconds(JsonObject e) { return hasAudio(e) ? i(museum, "audio_seconds") : 0; }

    private static List<String> images(int id, String b) { return List.of(img(b, "exhibit", id), img(b, "exhibit", id + "_2")); }

    private Object exhibitRow(JsonObject e, String b) {
        return m("exhibit_list_app", img(b, "exhibit", i(e, "id")), "exhibit_id", i(e, "id"), "exhibit_num", s(e, "num"),
                "exhibit_name", s(e, "name"), "floor_id", floorOf(e), "exhibition_name", s(exhibitionOf(e), "name"),
                "audio", audio(e, b), "audio_length", "" + seconds(e));
    }

    private Object exhibitOnMap(JsonObject e, JsonObject poi, String b) {
        int id = i(e, "id"), secs = seconds(e);
        JsonObject floor = find(floors, "map_id", i(poi, "map_id"), "floor");
        return m("exhibit_id", id, "exhibit_name", s(e, "name"), "exhibit_icon1", img(b, "icon", id), "exhibit_icon2", img(b, "icon2", id),
                "exhibit_list_app", img(b, "exhibit", id), "map_id", i(poi, "map_id"), "x", poi.get("x").getAsDouble(),
                "y", poi.get("y").getAsDouble(), "content", s(e, "text"), "timelong", "" + secs,
                "audiotime", hasAudio(e) ? String.format("%02d:%02d", secs / 60, secs % 60) : "", "audio", audio(e, b),
                "map_width", i(floor, "width"), "map_height", i(floor, "height"), "exhibit_imgs", images(id, b),
                "content_url", b + "/page/exhibit/" + id, "share_url", b + "/page/exhibit/" + id, "is_like", 0, "is_collection", 0,
                "desc", s(e, "text"), "exhibition_name", s(exhibitionOf(e), "name"), "auto_string", "" + i(poi, "autonum"));
    }

    private Object exhibitionRow(JsonObject x, String b) {
        int id = i(x, "id");
        Map<String, Object> row = m("exhibition_id", id, "exhibition_name", s(x, "name"));
        if (s(x, "group").equals("temporary")) row.put("exhibition_date", s(x, "date"));
        row.putAll(m("floor", i(x, "map_id") + "F", "exhibit_count", where(exhibits, e -> i(e, "exhibition_id") == id).size(),
                "type", i(x, "type"), "desc", s(x, "text"), "exhibition_img", img(b, "exhibition", id), "exhibition_address", s(x, "address")));
        return row;
    }

    private static Object article(JsonObject a, String kind, String dateKey, String b) {
        return m("id", i(a, "id"), "title", s(a, "title"), "thumb", img(b, kind, i(a, "id")), dateKey, s(a, "date"),
                "content_url", b + "/page/" + kind + "/" + i(a, "id"));
    }

    // ---- the ApiService entries

    Object home(String b) {
        List<JsonObject> featured = where(exhibits, e -> i(e, "lb") == 1);
        return m("exhibition", map(where(exhibitions, x -> i(x, "home") == 1), x -> m("exhibition_name", s(x, "name"),
                        "exhibition_img", img(b, "exhibition", i(x, "id")), "exhibition_id", i(x, "id"))),
                "exhibit", map(page(featured, 0, 6), e -> m("exhibit_id", i(e, "id"), "exhibit_name", s(e, "name"),
                        "exhibit_list_app", img(b, "exhibit", i(e, "id")))),
                "active", map(where(activities, a -> i(a, "home") == 1), a -> article(a, "active", "created_at", b)),
                "news", map(where(news, a -> i(a, "home") == 1), a -> article(a, "news", "created_at", b)));
    }

    Object exhibitInfo(int id, String b) {
        JsonObject e = find(exhibits, "id", id, "exhibit");
        return m("exhibit_id", id, "exhibit_name", s(e, "name"), "exhibit_year", s(e, "year"), "exhibit_imgs", images(id, b),
                "content_url", b + "/page/exhibit/" + id, "audio", audio(e, b));
    }

    Object exhibitionList(String b) {
        JsonObject pick = where(exhibitions, x -> i(x, "recommend") == 1).stream().findFirst().orElse(exhibitions.get(0));
        return m("temporary", map(where(exhibitions, x -> s(x, "group").equals("temporary")), x -> exhibitionRow(x, b)),
                "theme", map(where(exhibitions, x -> s(x, "group").equals("theme")), x -> exhibitionRow(x, b)),
                "recommend", m("exhibition_id", i(pick, "id"), "exhibition_img", img(b, "exhibition", i(pick, "id"))));
    }

    Object exhibitionDetail(int id, String b) {
        return m("exhibition_name", s(find(exhibitions, "id", id, "exhibition"), "name"), "exhibition_id", id,
                "intro_url", b + "/page/exhibition/" + id);
    }

    /** is_lb 1: the featured exhibits (of every exhibition when the id is 0); 2: the exhibition's exhibits. */
    Object exhibitList(int exhibitionId, int isLb, int skip, int take, String b) {
        if (isLb == 2) find(exhibitions, "id", exhibitionId, "exhibition");
        else if (isLb != 1) throw new Bad("is_lb must be 1 or 2");
        List<JsonObject> rows = where(exhibits, e -> (isLb == 2 || i(e, "lb") == 1)
                && (isLb == 1 && exhibitionId == 0 || i(e, "exhibition_id") == exhibitionId));
        return m("list", map(page(rows, skip, take), e -> exhibitRow(e, b)));
    }

    /** is_index 1: only the entries shown on the home page; lb: the banner entries. */
    Object articles(boolean isNews, int isIndex, int skip, int take, String b) {
        String kind = isNews ? "news" : "active", date = isNews ? "publish_time" : "created_at";
        List<JsonObject> rows = isNews ? news : activities;
        return m("list", map(page(where(rows, a -> isIndex != 1 || i(a, "home") == 1), skip, take), a -> article(a, kind, date, b)),
                "lb", map(where(rows, a -> i(a, "lb") == 1), a -> article(a, kind, date, b)));
    }

    Object mapList(int floorId, String b) {
        return map(onFloor(floors, "floor_id", floorId), f -> m("floor_id", i(f, "floor_id"), "width", i(f, "width"),
                "height", i(f, "height"), "png_map_path", img(b, "floor", i(f, "map_id")), "map_name", s(f, "name"),
                "map_id", i(f, "map_id"), "wp_map_path", b + "/media/map/" + i(f, "map_id")));
    }

    Object mapExhibit(int mapId, String b) {
        return map(onFloor(pois, "map_id", mapId), p -> {
            List<Object> here = map(where(exhibits, e -> i(e, "poi") == i(p, "autonum")), e -> exhibitOnMap(e, p, b));
            return m("autonum", i(p, "autonum"), "rfid_num", i(p, "rfid_num"), "mx_and", i(p, "mx_and"), "exhibit_count", here.size(),
                    "x", p.get("x").getAsDouble(), "show_grade", i(p, "show_grade"), "y", p.get("y").getAsDouble(), "exhibit", here);
        });
    }

    /** The points of a floor that hold exhibits, which its route passes. */
    List<JsonObject> routePoints(int mapId) {
        return where(onFloor(pois, "map_id", mapId), p -> exhibits.stream().anyMatch(e -> i(e, "poi") == i(p, "autonum")));
    }

    Object roadList(int mapId, String b) {
        return map(onFloor(roads, "map_id", mapId), r -> m("road_id", i(r, "road_id"), "road_name", s(r, "name"),
                "content", s(r, "text"), "road_img", b + "/media/route/" + i(r, "road_id") + ".png"));
    }

    Object servicePoints(int mapId, String b) {
        return map(onFloor(services, "map_id", mapId), p -> m("map_id", i(p, "map_id"), "x", i(p, "x"), "y", i(p, "y"),
                "img", img(b, "service", s(p, "kind"))));
    }

    Object overview(String b) {
        JsonObject o = museum.getAsJsonObject("overview");
        return m("default_img", img(b, "overview", 1), "title", s(o, "title"), "content", s(o, "text"), "content_url", b + "/page/overview");
    }

    /** type 2: exhibits whose name holds the keyword; type 1: the exhibit whose number is the scanned code. */
    Object search(int type, String keyword, String b) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        if (k.isEmpty()) throw new Bad("keyword is empty");
        if (type != 1 && type != 2) throw new Bad("type must be 1 or 2");
        return map(where(exhibits, e -> type == 2 ? s(e, "name").toLowerCase().contains(k) : s(e, "num").equalsIgnoreCase(k)),
                e -> m("exhibit_list_app", img(b, "exhibit", i(e, "id")), "exhibit_name", s(e, "name"), "exhibit_num", s(e, "num"),
                        "exhibit_id", i(e, "id")));
    }

    Object cultureTypes() { return map(culture, c -> m("type_name", s(c, "type_name"), "type_id", i(c, "type_id"))); }

    Object cultureItems(int typeId, String b) {
        List<Object> items = new ArrayList<>();
        for (JsonElement t : find(culture, "type_id", typeId, "category").getAsJsonArray("items"))
            items.add(m("title", t.getAsString(), "img", img(b, "culture", typeId + "_" + (items.size() + 1))));
        return items;
    }

    Object questions(String b) {
        return map(questions, q -> m("title", s(q, "title"), "description", s(q, "description"), "question_id", i(q, "question_id"),
                "url", b + "/page/question/" + i(q, "question_id")));
    }

    Object deviceNumber() { return devicePrefix + String.format("%04d", deviceSeq.incrementAndGet()); }

    Object saveFeedback(String content, String phone) {
        if (content == null || content.isBlank()) throw new Bad("feedback content is empty");
        if (phone == null || !phone.matches("1[3-9][0-9]{9}")) throw new Bad("phone is not a mobile number");
        synchronized (feedback) {
            feedback.add(new String[] {content, phone});
            return m("count", feedback.size());
        }
    }

    /** Title and text of the page behind a content_url, intro_url or url; null when there is none. */
    String[] page(String kind, int id) {
        if (List.of("overview", "guide", "notice", "panorama").contains(kind)) {
            JsonObject o = museum.getAsJsonObject(kind);
            return new String[] {s(o, "title"), s(o, "text")};
        }
        List<JsonObject> rows = Map.of("active", activities, "news", news, "exhibit", exhibits, "exhibition", exhibitions, "question", questions).get(kind);
        JsonObject o = rows == null ? null : rows.stream().filter(r -> i(r, kind.equals("question") ? "question_id" : "id") == id).findFirst().orElse(null);
        if (o == null) return null;
        String title = s(o, "title") + s(o, "name"), head = s(o, "num") + " " + s(o, "year") + s(o, "address") + " " + s(o, "date");
        return new String[] {title, (head.isBlank() ? "" : head.trim() + "\n") + s(o, "text") + s(o, "description")};
    }
}
