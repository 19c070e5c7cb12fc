/*
 * Stand-in for the shop's server admin module (index.php?route=module/oc_mapp/<action>), which
 * can't be had here. This class is the in-memory shop read from shop.json: its tables, the
 * sessions that login opens, the images it serves, and the helpers the routes share (formatting,
 * filtering, sorting and paging of lists).
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Shop {
    /** Rows per page of every paged list. */
    static final int PAGE_SIZE = 10;
    /** The permission names the login answer's menu carries, as the app's drawer reads them. */
    static final String[] PERMISSIONS = {"orders", "customer", "order_return", "product", "category",
            "manufacturer", "information", "banner", "currency", "review", "report"};
    static final DateTimeFormatter RAW = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern DATE = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2})( \\d{2}:\\d{2}:\\d{2})?$");

    final JsonObject db;
    int version;
    /** token -> {user_id, cookie} */
    final Map<String, JsonObject> sessions = new HashMap<>();
    /** image path under image/ -> file bytes */
    final Map<String, byte[]> images = new HashMap<>();
    /** Where images are served, e.g. http://127.0.0.1:8080/image/, set for each request. */
    String imageBase = "";
    private final SecureRandom random = new SecureRandom();

    Shop(Path data) throws IOException {
        db = new JsonParser().parse(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        version = db.get("oc_version").getAsInt();
        // The data file is a snapshot: its dates move forward so that the newest order is today.
        String newest = "";
        for (JsonObject o : rows("orders"))
            if (s(o, "date_added").compareTo(newest) > 0) newest = s(o, "date_added");
        shiftDates(db, ChronoUnit.DAYS.between(LocalDate.parse(newest.substring(0, 10)), LocalDate.now()));
        collectImages(db);
    }

    private void shiftDates(JsonElement e, long days) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                Matcher m = en.getValue().isJsonPrimitive() ? DATE.matcher(en.getValue().getAsString()) : null;
                if (m != null && m.matches())
                    en.setValue(new JsonPrimitive(LocalDate.parse(m.group(1)).plusDays(days)
                            + (m.group(2) == null ? "" : m.group(2))));
                else
                    shiftDates(en.getValue(), days);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) shiftDates(c, days);
        }
    }

    /** Every image path the data names gets a small solid PNG, its colour taken from the path. */
    private void collectImages(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (en.getKey().startsWith("image") && v.isJsonPrimitive()) images.put(v.getAsString(), png(v.getAsString().hashCode()));
                else if (en.getKey().equals("images") && v.isJsonArray()) {
                    for (JsonElement i : v.getAsJsonArray())
                        if (i.isJsonPrimitive()) images.put(i.getAsString(), png(i.getAsString().hashCode()));
                        else collectImages(i);
                } else collectImages(v);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) collectImages(c);
        }
    }

    /** A 32x32 PNG of one colour, written by hand. */
    static byte[] png(int rgb) {
        int size = 32;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Keeps an uploaded "data:<mime>;base64,..." image and answers its path under image/. */
    String saveUpload(String dataUrl, String prefix) {
        int comma = dataUrl.indexOf(',');
        String ext = dataUrl.startsWith("data:image/png") ? "png" : "jpg";
        String path = "catalog/upload/" + prefix + "-" + System.nanoTime() + "." + ext;
        images.put(path, Base64.getMimeDecoder().decode(dataUrl.substring(comma + 1)));
        return path;
    }

    String imageUrl(String path) {
        return path.isEmpty() ? "" : imageBase + path;
    }

    // ---- Sessions ----

    JsonObject login(Map<String, String> p) {
        for (JsonObject u : rows("users")) {
            if (s(u, "username").equals(p.get("username")) && s(u, "password").equals(p.get("password"))) {
                String token = hex(16), cookie = "OCSESSID=" + hex(13);
                sessions.put(token, obj("user_id", s(u, "user_id"), "cookie", cookie));
                JsonArray menu = new JsonArray();
                for (String name : PERMISSIONS)
                    menu.add(obj("name", name, "access", may(u, name, "access") ? 1 : 0, "edit", may(u, name, "modify") ? 1 : 0));
                return obj("success", true, "token", token, "user_id", s(u, "user_id"), "cookies", cookie, "menu", menu);
            }
        }
        return obj("error", "Warning: No match for Username and/or Password.");
    }

    /** The user of a live session whose token, user id and cookie all match, else null. */
    JsonObject sessionUser(String token, String userId, String cookieHeader) {
        JsonObject session = token == null ? null : sessions.get(token);
        if (session == null || !s(session, "user_id").equals(userId) || cookieHeader == null || !cookieHeader.contains(s(session, "cookie")))
            return null;
        return find("users", "user_id", userId);
    }

    static boolean may(JsonObject user, String permission, String kind) {
        return user.getAsJsonArray(kind).contains(new JsonPrimitive(permission));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- Tables and values ----

    List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) list.add(e.getAsJsonObject());
        return list;
    }

    JsonObject find(String table, String idKey, String id) {
        for (JsonObject o : rows(table)) if (s(o, idKey).equals(id)) return o;
        return null;
    }

    /** The next free id of a table, as a string. */
    String nextId(String table, String idKey) {
        int max = 0;
        for (JsonObject o : rows(table)) max = Math.max(max, Integer.parseInt(s(o, idKey)));
        return String.valueOf(max + 1);
    }

    String name(String table, String idKey, String id) {
        JsonObject o = find(table, idKey, id);
        return o == null ? "" : s(o, "name");
    }

    /** A text field of an object, "" when absent or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String key) {
        String v = s(o, key);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    /** Builds an object from key, value pairs; values are strings, numbers, booleans or JSON. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonObject message(String text) {
        return obj("success", true, "message", text);
    }

    static JsonObject error(String text) {
        return obj("success", false, "error", text);
    }

    /** The first language's text of a per-language description, e.g. a product's name. */
    String text(JsonObject item, String key) {
        return s(item.getAsJsonObject("description").getAsJsonObject(s(rows("languages").get(0), "language_id")), key);
    }

    JsonObject defaultCurrency() {
        return find("currencies", "code", s(db, "currency"));
    }

    /** An amount in the shop's default currency, e.g. "$1,234.50". */
    String money(double value) {
        JsonObject c = defaultCurrency();
        return s(c, "symbol_left") + amount(value) + s(c, "symbol_right");
    }

    String symbol() {
        return s(defaultCurrency(), "symbol_left") + s(defaultCurrency(), "symbol_right");
    }

    /** The number alone with thousands separators, e.g. "1,234.50". */
    String amount(double value) {
        return String.format(Locale.US, "%,." + s(defaultCurrency(), "decimal_place") + "f", value);
    }

    static String now() {
        return LocalDateTime.now().format(RAW);
    }

    /** "2024-05-01 10:00:00" as "01/05/2024". */
    static String date(String raw) {
        return raw.length() < 10 ? raw : raw.substring(8, 10) + "/" + raw.substring(5, 7) + "/" + raw.substring(0, 4);
    }

    static String dateTime(String raw) {
        return date(raw) + (raw.length() > 10 ? raw.substring(10) : " 00:00:00");
    }

    // ---- Lists ----

    static boolean given(Map<String, String> p, String key) {
        return p.get(key) != null && !p.get(key).trim().isEmpty();
    }

    static String get(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key).trim();
    }

    static boolean startsWith(String value, String filter) {
        return value.toLowerCase(Locale.ROOT).startsWith(filter.toLowerCase(Locale.ROOT));
    }

    static boolean contains(String value, String filter) {
        return value.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT));
    }

    /**
     * Sorts the rows by the request's sort field (a table prefix such as "o." is dropped; a field
     * the rows lack falls back to the default) and order (ASC or DESC), and answers one page of
     * them, made by out, under key, with total_pages.
     */
    static JsonObject page(List<JsonObject> rows, Map<String, String> p, String defaultSort, String defaultOrder,
                           String key, Function<JsonObject, JsonObject> out) {
        String sort = get(p, "sort");
        sort = sort.substring(sort.lastIndexOf('.') + 1);
        if (sort.isEmpty() || (!rows.isEmpty() && !rows.get(0).has(sort))) sort = defaultSort;
        String order = given(p, "order") ? get(p, "order") : defaultOrder;
        final String field = sort;
        Comparator<JsonObject> byField = (a, b) -> compare(s(a, field), s(b, field));
        rows.sort(order.equalsIgnoreCase("DESC") ? byField.reversed() : byField);
        int pageNo = given(p, "page") ? Math.max(1, Integer.parseInt(get(p, "page"))) : 1;
        JsonArray list = new JsonArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(rows.size(), pageNo * PAGE_SIZE); i++) list.add(out.apply(rows.get(i)));
        return obj("success", true, key, list, "total_pages", String.valueOf((rows.size() + PAGE_SIZE - 1) / PAGE_SIZE));
    }

    /** Numbers compare as numbers, other text without regard to case. */
    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }
}
