/*
 * Stand-in for the shop's server admin module (index.php?route=module/oc_mapp/<action>), which
 * can't be had here. This class answers the catalogue routes: products, categories,
 * manufacturers, information pages, banners and their images, currencies and reviews, reading and
 * changing the in-memory shop.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static shopserver.Shop.*;

public class Catalog {
    private final Shop shop;

    Catalog(Shop shop) {
        this.shop = shop;
    }

    // ---- Shared parts: per-language descriptions, SEO keywords, stores ----

    /** The item's descriptions keyed by language id, each with its language's name added. */
    JsonObject descriptions(JsonObject item) {
        JsonObject out = new JsonObject();
        for (JsonObject lang : shop.rows("languages")) {
            String id = s(lang, "language_id");
            JsonObject description = item.getAsJsonObject("description").has(id) ? item.getAsJsonObject("description").getAsJsonObject(id).deepCopy() : new JsonObject();
            description.addProperty("language", s(lang, "name"));
            out.add(id, description);
        }
        return out;
    }

    /** Merges the sent descriptions {language id: {field: text}} into the item's. */
    static void setDescriptions(JsonObject item, JsonObject sent) {
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            JsonObject description = item.getAsJsonObject("description").has(e.getKey()) ? item.getAsJsonObject("description").getAsJsonObject(e.getKey()) : new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) description.add(f.getKey(), f.getValue());
            item.getAsJsonObject("description").add(e.getKey(), description);
        }
    }

    /** Above version 2302 the SEO keywords per language and store; before, the one keyword. */
    JsonElement seo(JsonObject item) {
        JsonObject keyword = item.has("keyword") ? item.getAsJsonObject("keyword") : new JsonObject();
        if (shop.version > 2302) return keyword;
        String first = s(shop.rows("languages").get(0), "language_id");
        return json(keyword.has(first) ? s(keyword.getAsJsonObject(first), "0") : "");
    }

    /** Keeps sent keywords: a {language id: {store id: keyword}} object, or the one keyword. */
    void setSeo(JsonObject item, String sent) {
        if (!item.has("keyword")) item.add("keyword", new JsonObject());
        JsonObject keyword = item.getAsJsonObject("keyword");
        if (sent.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(sent).getAsJsonObject().entrySet()) keyword.add(e.getKey(), e.getValue());
        } else {
            String first = s(shop.rows("languages").get(0), "language_id");
            if (!keyword.has(first)) keyword.add(first, new JsonObject());
            keyword.getAsJsonObject(first).addProperty("0", sent.trim());
        }
    }

    static JsonArray array(String text) {
        return text.trim().startsWith("[") ? new JsonParser().parse(text).getAsJsonArray() : new JsonArray();
    }

    static boolean inStore(JsonObject item, String storeId) {
        return item.getAsJsonArray("stores").contains(json(storeId));
    }

    // ---- Products ----

    double rating(JsonObject product) {
        double sum = 0;
        int n = 0;
        for (JsonObject r : shop.rows("reviews"))
            if (s(r, "product_id").equals(s(product, "product_id")) && s(r, "status").equals("1")) {
                sum += d(r, "rating");
                n++;
            }
        return n == 0 ? 0 : sum / n;
    }

    /** The special price the default customer group gets today, or "false". */
    String special(JsonObject product) {
        String today = LocalDate.now().toString(), best = "false";
        int priority = Integer.MAX_VALUE;
        if (!product.has("special")) return best;
        for (JsonElement e : product.getAsJsonArray("special")) {
            JsonObject sp = e.getAsJsonObject();
            boolean started = s(sp, "date_start").startsWith("0000") || s(sp, "date_start").isEmpty() || s(sp, "date_start").compareTo(today) <= 0;
            boolean ended = !s(sp, "date_end").startsWith("0000") && !s(sp, "date_end").isEmpty() && s(sp, "date_end").compareTo(today) < 0;
            if (s(sp, "customer_group_id").equals(s(shop.db, "customer_group_id")) && started && !ended && (int) d(sp, "priority") < priority) {
                priority = (int) d(sp, "priority");
                best = shop.money(d(sp, "price"));
            }
        }
        return best;
    }

    JsonObject getProducts(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject pr : shop.rows("products")) {
            String name = shop.text(pr, "name");
            if (given(p, "filter_name") && !startsWith(name, get(p, "filter_name"))) continue;
            if (given(p, "filter_model") && !startsWith(s(pr, "model"), get(p, "filter_model"))) continue;
            if (given(p, "filter_price") && !startsWith(s(pr, "price"), get(p, "filter_price"))) continue;
            if (given(p, "filter_quantity") && compare(s(pr, "quantity"), get(p, "filter_quantity")) != 0) continue;
            if (given(p, "filter_status") && !s(pr, "status").equals(get(p, "filter_status"))) continue;
            if (given(p, "filter_store_id") && !inStore(pr, get(p, "filter_store_id"))) continue;
            rows.add(obj("name", name, "model", s(pr, "model"), "price", s(pr, "price"), "quantity", s(pr, "quantity"),
                    "rating", rating(pr), "sort_order", s(pr, "sort_order"), "date_added", s(pr, "date_added"), "_src", pr));
        }
        JsonObject answer = page(rows, p, "name", "ASC", "products", r -> {
            JsonObject pr = r.getAsJsonObject("_src");
            return obj("product_id", s(pr, "product_id"), "name", s(r, "name"), "model", s(pr, "model"),
                    "price", shop.money(d(pr, "price")), "special", special(pr), "quantity", s(pr, "quantity"),
                    "status", s(pr, "status").equals("1") ? "Enabled" : "Disabled",
                    "image", shop.imageUrl(s(pr, "image")));
        });
        answer.add("customer_group", shop.db.get("customer_groups"));
        JsonObject stock = new JsonObject();
        for (JsonObject st : shop.rows("stock_statuses")) stock.addProperty(s(st, "stock_status_id"), s(st, "name"));
        answer.add("stock_status", stock);
        return answer;
    }

    /** Specials or discounts with their customer group's name; null when the product has no such list. */
    JsonArray prices(JsonObject product, String key) {
        if (!product.has(key)) return null;
        JsonArray out = new JsonArray();
        for (JsonElement e : product.getAsJsonArray(key)) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.addProperty("customer_group_name", shop.name("customer_groups", "customer_group_id", s(row, "customer_group_id")));
            out.add(row);
        }
        return out;
    }

    JsonObject getProductDetails(Map<String, String> p) {
        JsonObject pr = shop.find("products", "product_id", get(p, "product_id"));
        if (pr == null) return error("Warning: Product not found!");
        JsonObject info = obj("product_id", s(pr, "product_id"), "name", shop.text(pr, "name"));
        for (String key : new String[]{"model", "sku", "upc", "ean", "jan", "isbn", "mpn", "location", "quantity", "price", "points",
                "date_available", "subtract", "stock_status_id", "minimum"})
            info.addProperty(key, s(pr, key));
        info.add("keyword", seo(pr));
        info.addProperty("manufacturer", shop.name("manufacturers", "manufacturer_id", s(pr, "manufacturer_id")));
        info.addProperty("weight", String.format("%.2fkg", d(pr, "weight")));
        info.addProperty("dimensions", String.format("%.2fcm x %.2fcm x %.2fcm", d(pr, "length"), d(pr, "width"), d(pr, "height")));
        info.addProperty("image_large", shop.imageUrl(s(pr, "image")));
        info.add("description", descriptions(pr));
        info.addProperty("status", s(pr, "status").equals("1") ? "Enabled" : "Disabled");
        info.add("special", prices(pr, "special"));
        info.add("discount", prices(pr, "discount"));
        JsonArray categories = new JsonArray();
        for (JsonElement c : pr.getAsJsonArray("categories")) categories.add(path(shop.find("categories", "category_id", c.getAsString())));
        info.add("category", categories);
        JsonArray images = new JsonArray();
        for (JsonElement i : pr.getAsJsonArray("images"))
            images.add(obj("image", shop.imageUrl(i.getAsString()), "image_large", shop.imageUrl(i.getAsString())));
        info.add("additional_images", images);
        info.add("stores", pr.get("stores"));
        return obj("success", true, "product_info", info);
    }

    JsonObject updateProduct(Map<String, String> p) {
        JsonObject pr = shop.find("products", "product_id", get(p, "product_id"));
        if (pr == null) return error("Warning: Product not found!");
        for (String key : new String[]{"price", "quantity", "stock_status_id", "status"})
            if (given(p, key)) pr.addProperty(key, get(p, key));
        if (p.containsKey("product_special")) pr.add("special", array(get(p, "product_special")));
        if (p.containsKey("product_discount")) pr.add("discount", array(get(p, "product_discount")));
        return message("Success: You have modified products!");
    }

    // ---- Categories ----

    /** A category's name with its parents', e.g. "Furniture > Chairs". */
    String path(JsonObject category) {
        JsonObject parent = shop.find("categories", "category_id", s(category, "parent_id"));
        return (parent == null ? "" : path(parent) + " > ") + shop.text(category, "name");
    }

    JsonObject getCategories(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : shop.rows("categories")) {
            if (given(p, "filter_name") && !startsWith(shop.text(c, "name"), get(p, "filter_name"))) continue;
            rows.add(obj("category_id", s(c, "category_id"), "name", path(c), "sort_order", s(c, "sort_order")));
        }
        return page(rows, p, "name", "ASC", "categories", r -> r);
    }

    JsonObject getCategoryDetails(Map<String, String> p) {
        JsonObject c = shop.find("categories", "category_id", get(p, "category_id"));
        if (c == null) return error("Warning: Category not found!");
        return obj("success", true, "category_info", obj("category_id", s(c, "category_id"), "parent", s(c, "parent_id"),
                "image", shop.imageUrl(s(c, "image")), "seo_url", seo(c), "top", s(c, "top"), "column", s(c, "column"),
                "sort_order", s(c, "sort_order"), "status", s(c, "status"), "category_description", descriptions(c),
                "stores", c.get("stores")));
    }

    /** Saves a category; with no known category_id it adds one. */
    JsonObject saveCategory(Map<String, String> p) {
        JsonObject c = shop.find("categories", "category_id", get(p, "category_id"));
        if (c == null) {
            c = obj("category_id", shop.nextId("categories", "category_id"), "parent_id", "0", "image", "", "top", "0",
                    "column", "1", "sort_order", "0", "status", "1", "stores", new JsonArray(), "description", new JsonObject(),
                    "date_added", now());
            shop.db.getAsJsonArray("categories").add(c);
        }
        if (get(p, "parent_id").equals(s(c, "category_id"))) return error("Warning: A category can not be its own parent!");
        if (given(p, "thumb")) c.addProperty("image", shop.saveUpload(get(p, "thumb"), "category"));
        if (p.containsKey("parent_id")) c.addProperty("parent_id", get(p, "parent_id").isEmpty() ? "0" : get(p, "parent_id"));
        for (String key : new String[]{"top", "column", "sort_order", "status"}) if (p.containsKey(key)) c.addProperty(key, get(p, key));
        if (p.containsKey("stores")) c.add("stores", array(get(p, "stores")));
        if (p.containsKey("keyword")) setSeo(c, get(p, "keyword"));
        if (given(p, "category_description")) setDescriptions(c, new JsonParser().parse(get(p, "category_description")).getAsJsonObject());
        c.addProperty("date_modified", now());
        return message("Success: You have modified categories!");
    }

    // ---- Manufacturers and information pages ----

    JsonObject getManufacturers(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : shop.rows("manufacturers"))
            if (!given(p, "filter_name") || startsWith(s(m, "name"), get(p, "filter_name"))) rows.add(m);
        return page(rows, p, "name", "ASC", "manufacturers", m -> obj("manufacturer_id", s(m, "manufacturer_id"),
                "name", s(m, "name"), "sort_order", s(m, "sort_order"), "image", shop.imageUrl(s(m, "image")), "stores", m.get("stores")));
    }

    JsonObject fetchInformations(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject i : shop.rows("informations")) {
            String title = shop.text(i, "title");
            if (given(p, "filter_name") && !startsWith(title, get(p, "filter_name"))) continue;
            rows.add(obj("information_id", s(i, "information_id"), "title", title, "name", title,
                    "sort_order", s(i, "sort_order"), "status", s(i, "status")));
        }
        return page(rows, p, "title", "ASC", "informations", r -> {
            r.remove("name");
            return r;
        });
    }

    JsonObject getInformation(Map<String, String> p) {
        JsonObject i = shop.find("informations", "information_id", get(p, "information_id"));
        if (i == null) return error("Warning: Information page not found!");
        return obj("success", true, "information", obj("information_id", s(i, "information_id"),
                "information_description", descriptions(i), "seo_url", seo(i), "status", s(i, "status"),
                "sort_order", s(i, "sort_order"), "bottom", s(i, "bottom"), "stores", i.get("stores")));
    }

    /** data is the page as JSON, URL-encoded once more by the app. */
    JsonObject editInformation(Map<String, String> p) {
        JsonObject i = shop.find("informations", "information_id", get(p, "information_id"));
        if (i == null) return error("Warning: Information page not found!");
        String text = get(p, "data");
        if (!text.startsWith("{")) text = URLDecoder.decode(text, StandardCharsets.UTF_8);
        JsonObject data = new JsonParser().parse(text).getAsJsonObject();
        for (String key : new String[]{"status", "bottom", "sort_order"}) if (data.has(key)) i.addProperty(key, s(data, key));
        if (data.has("information_store")) i.add("stores", data.get("information_store"));
        if (data.has("keyword")) setSeo(i, s(data, "keyword"));
        if (data.has("information_description")) setDescriptions(i, data.getAsJsonObject("information_description"));
        return message("Success: You have modified information!");
    }

    // ---- Banners ----

    JsonObject getBanners(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : shop.rows("banners"))
            if (!given(p, "filter_name") || startsWith(s(b, "name"), get(p, "filter_name"))) rows.add(b);
        return page(rows, p, "name", "ASC", "banners", b -> obj("banner_id", s(b, "banner_id"), "name", s(b, "name"), "status", s(b, "status")));
    }

    JsonObject addBanner(Map<String, String> p) {
        if (get(p, "name").length() < 3 || get(p, "name").length() > 64) return error("Banner Name must be between 3 and 64 characters!");
        shop.db.getAsJsonArray("banners").add(obj("banner_id", shop.nextId("banners", "banner_id"), "name", get(p, "name"),
                "status", get(p, "status").equals("1") ? "1" : "0", "images", new JsonArray()));
        return message("Success: You have modified banners!");
    }

    JsonObject updateBanner(Map<String, String> p) {
        JsonObject b = shop.find("banners", "banner_id", get(p, "banner_id"));
        if (b == null) return error("Warning: Banner not found!");
        if (get(p, "name").length() < 3 || get(p, "name").length() > 64) return error("Banner Name must be between 3 and 64 characters!");
        b.addProperty("name", get(p, "name"));
        b.addProperty("status", get(p, "status").equals("1") ? "1" : "0");
        return message("Success: You have modified banners!");
    }

    JsonObject deleteBanner(Map<String, String> p) {
        JsonObject b = shop.find("banners", "banner_id", get(p, "banner_id"));
        if (b == null) return error("Warning: Banner not found!");
        shop.db.getAsJsonArray("banners").remove(b);
        return message("Success: You have modified banners!");
    }

    /**
     * Each image keeps its titles per language. From version 2302 the images come per language
     * ({language id: [image with that title]}), as BannerDetailsLatestActivity reads them; before,
     * one array with each image's titles in banner_image_description, as BannerDetailsActivity
     * reads them. The app picks the screen by the same version.
     */
    JsonObject getBannerDetails(Map<String, String> p) {
        JsonObject b = shop.find("banners", "banner_id", get(p, "banner_id"));
        if (b == null) return error("Warning: Banner not found!");
        JsonArray languages = new JsonArray();
        JsonObject byLanguage = new JsonObject();
        for (JsonObject lang : shop.rows("languages")) {
            languages.add(obj("language_id", s(lang, "language_id"), "name", s(lang, "name")));
            JsonArray list = new JsonArray();
            for (JsonElement e : b.getAsJsonArray("images")) {
                JsonObject im = e.getAsJsonObject();
                list.add(obj("banner_image_id", s(im, "banner_image_id"), "sort_order", s(im, "sort_order"), "link", s(im, "link"),
                        "thumb", shop.imageUrl(s(im, "image")), "title", s(im.getAsJsonObject("title"), s(lang, "language_id"))));
            }
            byLanguage.add(s(lang, "language_id"), list);
        }
        JsonArray images = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("images")) {
            JsonObject im = e.getAsJsonObject(), titles = new JsonObject();
            for (JsonObject lang : shop.rows("languages"))
                titles.add(s(lang, "language_id"), obj("title", s(im.getAsJsonObject("title"), s(lang, "language_id")), "language", s(lang, "name")));
            images.add(obj("banner_image_id", s(im, "banner_image_id"), "sort_order", s(im, "sort_order"), "link", s(im, "link"),
                    "thumb", shop.imageUrl(s(im, "image")), "banner_image_description", titles));
        }
        return obj("success", true, "banner", obj("banner_id", s(b, "banner_id"), "name", s(b, "name"), "status", s(b, "status"),
                "banner_images", shop.version >= 2302 ? byLanguage : images, "languages", languages));
    }

    /** Fills an image from the sent parts, in either of the two forms the app sends by version. */
    JsonObject setBannerImage(JsonObject im, Map<String, String> p) {
        if (!im.has("title")) im.add("title", new JsonObject());
        if (given(p, "banner_image")) {
            for (Map.Entry<String, JsonElement> e : new JsonParser().parse(get(p, "banner_image")).getAsJsonObject().entrySet()) {
                JsonObject part = e.getValue().getAsJsonObject();
                im.getAsJsonObject("title").addProperty(e.getKey(), s(part, "title"));
                for (String key : new String[]{"sort_order", "link"}) if (part.has(key)) im.addProperty(key, s(part, key));
                if (!given(p, "thumb") && !s(part, "thumb").isEmpty()) p.put("thumb", s(part, "thumb"));
            }
        } else {
            if (given(p, "title"))
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(get(p, "title")).getAsJsonObject().entrySet())
                    im.getAsJsonObject("title").add(e.getKey(), e.getValue());
            for (String key : new String[]{"sort_order", "link"}) if (p.containsKey(key)) im.addProperty(key, get(p, key));
        }
        if (given(p, "thumb")) im.addProperty("image", shop.saveUpload(get(p, "thumb"), "banner"));
        return message("Success: You have modified banners!");
    }

    JsonObject addBannerImage(Map<String, String> p) {
        JsonObject b = shop.find("banners", "banner_id", get(p, "banner_id"));
        if (b == null) return error("Warning: Banner not found!");
        int max = 0;
        for (JsonObject other : shop.rows("banners"))
            for (JsonElement e : other.getAsJsonArray("images")) max = Math.max(max, (int) d(e.getAsJsonObject(), "banner_image_id"));
        JsonObject im = obj("banner_image_id", String.valueOf(max + 1), "link", "", "image", "", "sort_order", "0");
        b.getAsJsonArray("images").add(im);
        return setBannerImage(im, p);
    }

    JsonObject bannerImage(JsonObject banner, String id) {
        for (JsonElement e : banner.getAsJsonArray("images"))
            if (s(e.getAsJsonObject(), "banner_image_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    JsonObject editBannerImage(Map<String, String> p) {
        JsonObject b = shop.find("banners", "banner_id", get(p, "banner_id"));
        JsonObject im = b == null ? null : bannerImage(b, get(p, "banner_image_id"));
        if (im == null) return error("Warning: Banner image not found!");
        return setBannerImage(im, p);
    }

    JsonObject deleteBannerImage(Map<String, String> p) {
        JsonObject b = shop.find("banners", "banner_id", get(p, "banner_id"));
        JsonObject im = b == null ? null : bannerImage(b, get(p, "banner_image_id"));
        if (im == null) return error("Warning: Banner image not found!");
        b.getAsJsonArray("images").remove(im);
        return message("Success: You have modified banners!");
    }

    // ---- Currencies ----

    JsonObject getCurrencies(Map<String, String> p) {
        return page(shop.rows("currencies"), p, "title", "ASC", "currencies", c -> obj("currency_id", s(c, "currency_id"),
                "title", s(c, "title"), "code", s(c, "code"), "value", s(c, "value"), "status", s(c, "status"),
                "date_modified", date(s(c, "date_modified"))));
    }

    /** Sets each currency's value from the shop's exchange rates against its default currency. */
    JsonObject refreshCurrencies(Map<String, String> p) {
        JsonObject rates = shop.db.getAsJsonObject("exchange_rates");
        double base = d(rates, s(shop.db, "currency"));
        for (JsonObject c : shop.rows("currencies")) {
            if (!rates.has(s(c, "code"))) continue;
            c.addProperty("value", String.format(java.util.Locale.US, "%.8f", d(rates, s(c, "code")) / base));
            c.addProperty("date_modified", now());
        }
        return message("Success: You have modified currencies!");
    }

    JsonObject getCurrencyDetails(Map<String, String> p) {
        JsonObject c = shop.find("currencies", "currency_id", get(p, "currency_id"));
        if (c == null) return error("Warning: Currency not found!");
        JsonObject out = new JsonObject();
        for (String key : new String[]{"currency_id", "title", "code", "symbol_left", "symbol_right", "decimal_place", "value", "status"})
            out.addProperty(key, s(c, key));
        return obj("success", true, "currency", out);
    }

    JsonObject updateCurrency(Map<String, String> p) {
        JsonObject c = shop.find("currencies", "currency_id", get(p, "currency_id"));
        if (c == null) return error("Warning: Currency not found!");
        if (get(p, "title").length() < 3 || get(p, "title").length() > 32) return error("Currency Title must be between 3 and 32 characters!");
        if (get(p, "code").length() != 3) return error("Currency Code must contain 3 characters!");
        for (String key : new String[]{"title", "code", "symbol_left", "symbol_right", "decimal_place", "value", "status"})
            if (p.containsKey(key)) c.addProperty(key, get(p, key));
        c.addProperty("date_modified", now());
        return message("Success: You have modified currencies!");
    }

    // ---- Reviews ----

    JsonObject getReviews(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : shop.rows("reviews")) {
            String product = shop.text(shop.find("products", "product_id", s(r, "product_id")), "name");
            if (given(p, "filter_product") && !startsWith(product, get(p, "filter_product"))) continue;
            if (given(p, "filter_author") && !startsWith(s(r, "author"), get(p, "filter_author"))) continue;
            if (given(p, "filter_status") && !s(r, "status").equals(get(p, "filter_status"))) continue;
            if (given(p, "filter_date_added") && !s(r, "date_added").startsWith(get(p, "filter_date_added"))) continue;
            rows.add(obj("name", product, "author", s(r, "author"), "rating", s(r, "rating"), "status", s(r, "status"),
                    "date_added", s(r, "date_added"), "_src", r));
        }
        return page(rows, p, "date_added", "DESC", "reviews", row -> {
            JsonObject r = row.getAsJsonObject("_src");
            return obj("review_id", s(r, "review_id"), "author", s(r, "author"), "product_name", s(row, "name"),
                    "rating", s(r, "rating"), "status", s(r, "status"), "text", s(r, "text"), "date_added", date(s(r, "date_added")));
        });
    }

    JsonObject changeReviewStatus(Map<String, String> p) {
        JsonObject r = shop.find("reviews", "review_id", get(p, "review_id"));
        if (r == null) return error("Warning: Review not found!");
        r.addProperty("status", get(p, "status").equals("1") ? "1" : "0");
        return message("Success: You have modified reviews!");
    }
}
