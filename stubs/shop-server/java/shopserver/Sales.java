/*
 * Stand-in for the shop's server admin module (index.php?route=module/oc_mapp/<action>), which
 * can't be had here. This class answers the sales routes: dashboard, orders and their history and
 * invoice, returns, customers, reports, charts, recent activity and the widgets' data, all computed
 * from the in-memory shop.
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static shopserver.Shop.*;

public class Sales {
    private final Shop shop;

    Sales(Shop shop) {
        this.shop = shop;
    }

    // ---- Orders: values computed from an order's rows ----

    JsonObject customer(JsonObject order) {
        return shop.find("customers", "customer_id", s(order, "customer_id"));
    }

    String customerName(JsonObject order) {
        JsonObject c = customer(order);
        return s(c, "firstname") + " " + s(c, "lastname");
    }

    String status(JsonObject order) {
        return shop.name("order_statuses", "order_status_id", s(order, "order_status_id"));
    }

    double subTotal(JsonObject order) {
        double sum = 0;
        for (JsonElement e : order.getAsJsonArray("products"))
            sum += d(e.getAsJsonObject(), "price") * d(e.getAsJsonObject(), "quantity");
        return sum;
    }

    double tax(JsonObject order) {
        return subTotal(order) * d(shop.db, "tax_rate");
    }

    double total(JsonObject order) {
        return subTotal(order) + tax(order) + d(order, "shipping");
    }

    int quantity(JsonObject order) {
        int sum = 0;
        for (JsonElement e : order.getAsJsonArray("products")) sum += e.getAsJsonObject().get("quantity").getAsInt();
        return sum;
    }

    String address(JsonObject order) {
        JsonObject c = customer(order), a = c.getAsJsonObject("address");
        return s(c, "firstname") + " " + s(c, "lastname") + "<br />" + s(a, "address_1") + "<br />" + s(a, "city") + " "
                + s(a, "postcode") + "<br />" + s(a, "country");
    }

    JsonArray totals(JsonObject order) {
        JsonArray totals = new JsonArray();
        totals.add(obj("title", "Sub-Total", "text", shop.money(subTotal(order))));
        totals.add(obj("title", s(order, "shipping_method"), "text", shop.money(d(order, "shipping"))));
        totals.add(obj("title", "Tax", "text", shop.money(tax(order))));
        totals.add(obj("title", "Total", "text", shop.money(total(order))));
        return totals;
    }

    /** Order statuses as [{order_status_id, name}]. */
    JsonArray statuses() {
        JsonArray list = new JsonArray();
        for (JsonObject st : shop.rows("order_statuses")) list.add(st);
        return list;
    }

    // ---- Dashboard ----

    JsonObject getDashboard(Map<String, String> p, JsonObject user) {
        if (given(p, "push_token")) {
            user.addProperty("push_token", get(p, "push_token"));
            user.addProperty("device_id", get(p, "device_id"));
        }
        double sales = 0;
        List<JsonObject> orders = shop.rows("orders");
        for (JsonObject o : orders)
            if (shop.db.getAsJsonArray("sale_statuses").contains(o.get("order_status_id"))) sales += total(o);
        int online = 0;
        for (JsonObject c : shop.rows("customers")) if (s(c, "online").equals("1")) online++;
        orders.sort((a, b) -> s(b, "date_added").compareTo(s(a, "date_added")));
        JsonArray recent = new JsonArray();
        for (JsonObject o : orders.subList(0, Math.min(5, orders.size())))
            recent.add(obj("order_id", s(o, "order_id"), "customer", customerName(o), "status", status(o),
                    "date_added", date(s(o, "date_added")), "total", shop.money(total(o))));
        JsonArray stores = new JsonArray();
        for (JsonObject st : shop.rows("stores"))
            stores.add(obj("store_id", s(st, "store_id"), "name", s(st, "name"), "default", st.get("default").getAsInt()));
        return obj("success", true, "oc_version", shop.version,
                "total_sales", obj("total", shop.money(sales)),
                "total_orders", obj("total", String.valueOf(orders.size())),
                "total_customers", obj("total", String.valueOf(shop.rows("customers").size())),
                "customers_online", obj("total", String.valueOf(online)),
                "recent_orders", recent, "stores", stores, "order_status_list", statuses());
    }

    /** Sales of the five latest days that had orders, oldest first. */
    JsonObject getLatestOrder(Map<String, String> p) {
        Map<String, Double> days = new java.util.TreeMap<>();
        for (JsonObject o : shop.rows("orders")) days.merge(s(o, "date_added").substring(0, 10), total(o), Double::sum);
        List<String> keys = new ArrayList<>(days.keySet());
        JsonArray data = new JsonArray();
        for (String day : keys.subList(Math.max(0, keys.size() - 5), keys.size()))
            data.add(obj("date", date(day), "amount", shop.amount(days.get(day)),
                    "currency", shop.symbol()));
        return obj("success", true, "orders", obj("data", data));
    }

    // ---- Orders ----

    JsonObject getOrders(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : shop.rows("orders")) {
            if (given(p, "filter_order_status") && !s(o, "order_status_id").equals(get(p, "filter_order_status"))) continue;
            if (given(p, "filter_order_id") && !s(o, "order_id").equals(get(p, "filter_order_id"))) continue;
            if (given(p, "filter_customer") && !contains(customerName(o), get(p, "filter_customer"))) continue;
            if (given(p, "filter_date_added") && !s(o, "date_added").startsWith(get(p, "filter_date_added"))) continue;
            if (given(p, "filter_date_modified") && !s(o, "date_modified").startsWith(get(p, "filter_date_modified"))) continue;
            if (given(p, "filter_total") && compare(String.format(Locale.US, "%.2f", total(o)), get(p, "filter_total")) != 0) continue;
            rows.add(obj("order_id", s(o, "order_id"), "customer", customerName(o), "date_added", s(o, "date_added"),
                    "date_modified", s(o, "date_modified"), "total", total(o), "_src", o));
        }
        return page(rows, p, "order_id", "DESC", "orders", r -> {
            JsonObject o = r.getAsJsonObject("_src");
            return obj("order_id", s(o, "order_id"), "customer", customerName(o), "order_status", status(o),
                    "date_added", date(s(o, "date_added")), "total", shop.money(total(o)), "date_modified", date(s(o, "date_modified")));
        });
    }

    JsonObject getOrderDetails(Map<String, String> p) {
        JsonObject o = shop.find("orders", "order_id", get(p, "order_id"));
        if (o == null) return error("Warning: Order not found!");
        JsonObject c = customer(o);
        JsonArray products = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject op = e.getAsJsonObject(), product = shop.find("products", "product_id", s(op, "product_id"));
            products.add(obj("order_product_id", s(op, "order_product_id"), "product_id", s(op, "product_id"),
                    "name", shop.text(product, "name"), "model", s(product, "model"), "option", op.getAsJsonArray("option"),
                    "quantity", s(op, "quantity"), "price", shop.money(d(op, "price")),
                    "total", shop.money(d(op, "price") * d(op, "quantity"))));
        }
        return obj("success", true, "store_name", shop.name("stores", "store_id", s(o, "store_id")),
                "invoice_no", s(o, "invoice_no").isEmpty() ? "" : s(shop.db, "invoice_prefix") + s(o, "invoice_no"),
                "date_added", date(s(o, "date_added")), "firstname", s(c, "firstname"), "lastname", s(c, "lastname"),
                "customer_group", shop.name("customer_groups", "customer_group_id", s(c, "customer_group_id")),
                "email", s(c, "email"), "telephone", s(c, "telephone"), "shipping_method", s(o, "shipping_method"),
                "payment_method", s(o, "payment_method"), "payment_address", address(o), "shipping_address", address(o),
                "reward", s(o, "reward"), "commission", s(o, "commission"), "order_status_id", s(o, "order_status_id"),
                "comment", s(o, "comment"), "products", products, "totals", totals(o), "order_statuses", statuses());
    }

    JsonObject getOrderHistories(Map<String, String> p) {
        JsonObject o = shop.find("orders", "order_id", get(p, "order_id"));
        if (o == null) return error("Warning: Order not found!");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray("history")) rows.add(e.getAsJsonObject());
        return page(rows, p, "date_added", "ASC", "histories", h -> obj("notify", s(h, "notify").equals("1") ? "Yes" : "No",
                "status", shop.name("order_statuses", "order_status_id", s(h, "order_status_id")),
                "comment", s(h, "comment"), "date_added", date(s(h, "date_added"))));
    }

    JsonObject addOrderHistory(Map<String, String> p) {
        JsonObject o = shop.find("orders", "order_id", get(p, "order_id"));
        if (o == null) return error("Warning: Order not found!");
        if (shop.find("order_statuses", "order_status_id", get(p, "order_status_id")) == null)
            return error("Warning: Order status not found!");
        String now = now();
        o.getAsJsonArray("history").add(obj("order_status_id", get(p, "order_status_id"),
                "notify", get(p, "notify").equals("1") ? "1" : "0", "comment", get(p, "comment"), "date_added", now));
        o.addProperty("order_status_id", get(p, "order_status_id"));
        o.addProperty("date_modified", now);
        return message("Success: You have modified orders!");
    }

    String orderInvoice(Map<String, String> p) {
        JsonObject o = shop.find("orders", "order_id", get(p, "order_id"));
        if (o == null) return "<html><body><p>Order not found.</p></body></html>";
        JsonObject c = customer(o);
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Invoice</title></head><body>");
        h.append("<h1>Invoice #").append(s(o, "order_id")).append("</h1><p><b>")
                .append(shop.name("stores", "store_id", s(o, "store_id"))).append("</b></p><p>Date Added: ")
                .append(date(s(o, "date_added"))).append("<br>Invoice No.: ").append(s(shop.db, "invoice_prefix"))
                .append(s(o, "invoice_no")).append("<br>Payment Method: ").append(s(o, "payment_method"))
                .append("<br>Shipping Method: ").append(s(o, "shipping_method")).append("</p><p>E-Mail: ")
                .append(s(c, "email")).append("<br>Telephone: ").append(s(c, "telephone")).append("</p><p><b>Payment Address</b><br>")
                .append(address(o)).append("</p><p><b>Shipping Address</b><br>").append(address(o)).append("</p>")
                .append("<table border=\"1\"><tr><th>Product</th><th>Model</th><th>Quantity</th><th>Unit Price</th><th>Total</th></tr>");
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject op = e.getAsJsonObject(), product = shop.find("products", "product_id", s(op, "product_id"));
            h.append("<tr><td>").append(shop.text(product, "name"));
            for (JsonElement opt : op.getAsJsonArray("option"))
                h.append("<br>&nbsp;- ").append(s(opt.getAsJsonObject(), "name")).append(": ").append(s(opt.getAsJsonObject(), "value"));
            h.append("</td><td>").append(s(product, "model")).append("</td><td>").append(s(op, "quantity")).append("</td><td>")
                    .append(shop.money(d(op, "price"))).append("</td><td>").append(shop.money(d(op, "price") * d(op, "quantity"))).append("</td></tr>");
        }
        for (JsonElement t : totals(o))
            h.append("<tr><td colspan=\"4\" align=\"right\"><b>").append(s(t.getAsJsonObject(), "title")).append("</b></td><td>")
                    .append(s(t.getAsJsonObject(), "text")).append("</td></tr>");
        return h.append("</table></body></html>").toString();
    }

    // ---- Returns ----

    String returnStatus(JsonObject r) {
        return shop.name("return_statuses", "return_status_id", s(r, "return_status_id"));
    }

    JsonObject getReturns(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : shop.rows("returns")) {
            String customer = s(r, "firstname") + " " + s(r, "lastname");
            if (given(p, "filter_return_id") && !s(r, "return_id").equals(get(p, "filter_return_id"))) continue;
            if (given(p, "filter_order_id") && !s(r, "order_id").equals(get(p, "filter_order_id"))) continue;
            if (given(p, "filter_customer") && !contains(customer, get(p, "filter_customer"))) continue;
            if (given(p, "filter_product") && !startsWith(s(r, "product"), get(p, "filter_product"))) continue;
            if (given(p, "filter_model") && !startsWith(s(r, "model"), get(p, "filter_model"))) continue;
            if (given(p, "filter_return_status_id") && !s(r, "return_status_id").equals(get(p, "filter_return_status_id"))) continue;
            if (given(p, "filter_date_added") && !s(r, "date_added").startsWith(get(p, "filter_date_added"))) continue;
            if (given(p, "filter_date_modified") && !s(r, "date_modified").startsWith(get(p, "filter_date_modified"))) continue;
            rows.add(obj("return_id", s(r, "return_id"), "order_id", s(r, "order_id"), "customer", customer,
                    "product", s(r, "product"), "model", s(r, "model"), "status", returnStatus(r),
                    "date_added", s(r, "date_added"), "date_modified", s(r, "date_modified"), "_src", r));
        }
        return page(rows, p, "return_id", "DESC", "returns", row -> {
            JsonObject r = row.getAsJsonObject("_src");
            return obj("return_id", s(r, "return_id"), "order_id", s(r, "order_id"), "customer", s(row, "customer"),
                    "status", returnStatus(r), "date_added", date(s(r, "date_added")), "date_modified", date(s(r, "date_modified")),
                    "product", s(r, "product"), "model", s(r, "model"));
        });
    }

    JsonObject getReturnDetails(Map<String, String> p) {
        JsonObject r = shop.find("returns", "return_id", get(p, "return_id"));
        if (r == null) return error("Warning: Return not found!");
        JsonObject out = obj("return_id", s(r, "return_id"), "customer", s(r, "firstname") + " " + s(r, "lastname"));
        for (String key : new String[]{"order_id", "customer_id", "date_ordered", "firstname", "lastname", "email", "telephone",
                "product", "product_id", "model", "quantity", "opened", "comment", "return_reason_id", "return_action_id", "return_status_id"})
            out.addProperty(key, s(r, key));
        out.add("return_reasons", shop.db.get("return_reasons"));
        out.add("return_actions", shop.db.get("return_actions"));
        out.add("return_statuses", shop.db.get("return_statuses"));
        JsonArray history = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("history")) {
            JsonObject h = e.getAsJsonObject();
            history.add(obj("notify", s(h, "notify"), "return_status_id", s(h, "return_status_id"), "comment", s(h, "comment"),
                    "date_added", date(s(h, "date_added"))));
        }
        out.add("history", history);
        return obj("success", true, "return", out);
    }

    JsonObject editReturn(Map<String, String> p) {
        JsonObject r = shop.find("returns", "return_id", get(p, "return_id"));
        if (r == null) return error("Warning: Return not found!");
        for (String key : new String[]{"order_id", "customer_id", "date_ordered", "firstname", "lastname", "email", "telephone",
                "product", "product_id", "model", "quantity", "opened", "comment", "return_reason_id", "return_action_id"})
            if (p.containsKey(key)) r.addProperty(key, get(p, key));
        r.addProperty("date_modified", now());
        return message("Success: You have modified returns!");
    }

    JsonObject addReturnHistory(Map<String, String> p) {
        JsonObject r = shop.find("returns", "return_id", get(p, "return_id"));
        if (r == null) return error("Warning: Return not found!");
        if (shop.find("return_statuses", "return_status_id", get(p, "return_status_id")) == null)
            return error("Warning: Return status not found!");
        String now = now();
        r.getAsJsonArray("history").add(obj("notify", get(p, "notify").equals("1") ? "1" : "0",
                "return_status_id", get(p, "return_status_id"), "comment", get(p, "comment"), "date_added", now));
        r.addProperty("return_status_id", get(p, "return_status_id"));
        r.addProperty("date_modified", now);
        return message("Success: You have modified returns!");
    }

    // ---- Customers ----

    JsonObject getCustomers(Map<String, String> p) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : shop.rows("customers")) {
            String name = s(c, "firstname") + " " + s(c, "lastname");
            String group = shop.name("customer_groups", "customer_group_id", s(c, "customer_group_id"));
            if (given(p, "filter_name") && !contains(name, get(p, "filter_name"))) continue;
            if (given(p, "filter_email") && !startsWith(s(c, "email"), get(p, "filter_email"))) continue;
            if (given(p, "filter_customer_group_id") && !s(c, "customer_group_id").equals(get(p, "filter_customer_group_id"))) continue;
            if (given(p, "filter_status") && !s(c, "status").equals(get(p, "filter_status"))) continue;
            if (given(p, "filter_approved") && !s(c, "approved").equals(get(p, "filter_approved"))) continue;
            if (given(p, "filter_ip") && !s(c, "ip").equals(get(p, "filter_ip"))) continue;
            if (given(p, "filter_date_added") && !s(c, "date_added").startsWith(get(p, "filter_date_added"))) continue;
            rows.add(obj("name", name, "email", s(c, "email"), "customer_group", group, "status", s(c, "status"),
                    "ip", s(c, "ip"), "date_added", s(c, "date_added"), "_src", c));
        }
        JsonObject answer = page(rows, p, "name", "ASC", "customers", row -> {
            JsonObject c = row.getAsJsonObject("_src");
            return obj("customer_id", s(c, "customer_id"), "name", s(row, "name"), "email", s(c, "email"),
                    "customer_group", s(row, "customer_group"), "status", s(c, "status").equals("1") ? "Enabled" : "Disabled",
                    "ip", s(c, "ip"), "date_added", date(s(c, "date_added")), "approve", s(c, "approved"));
        });
        answer.add("customer_groups", shop.db.get("customer_groups"));
        return answer;
    }

    /** From version 3032 the shop enables or disables a customer; before, it approves one. */
    JsonObject updateCustomerStatus(Map<String, String> p) {
        JsonObject c = shop.find("customers", "customer_id", get(p, "customer_id"));
        if (c == null) return error("Warning: Customer not found!");
        String status = get(p, "status").equals("1") ? "1" : "0";
        c.addProperty(shop.version >= 3032 ? "status" : "approved", status);
        return obj("success", true, "status", status, "message", "Success: You have modified customers!");
    }

    JsonObject getCustomerDetails(Map<String, String> p) {
        JsonObject c = shop.find("customers", "customer_id", get(p, "customer_id"));
        if (c == null) return error("Warning: Customer not found!");
        JsonArray orders = new JsonArray();
        for (JsonObject o : shop.rows("orders"))
            if (s(o, "customer_id").equals(s(c, "customer_id")))
                orders.add(obj("order_id", s(o, "order_id"), "status", status(o), "total", shop.money(total(o)),
                        "date_added", date(s(o, "date_added"))));
        return obj("success", true, "customer_info", obj("customer_id", s(c, "customer_id"), "firstname", s(c, "firstname"),
                "lastname", s(c, "lastname"), "email", s(c, "email"), "telephone", s(c, "telephone"),
                "customer_group", shop.name("customer_groups", "customer_group_id", s(c, "customer_group_id")),
                "status", s(c, "status").equals("1") ? "Enabled" : "Disabled", "approve", s(c, "approved"),
                "ip", s(c, "ip"), "date_added", date(s(c, "date_added"))), "orders", orders);
    }

    // ---- Charts: buckets of the range filter_group names ----

    static final String[][] CHART_GROUPS = {{"today", "Today"}, {"last_week", "Last Week"}, {"last_month", "Last Month"},
            {"last_year", "Last Year"}};

    /** Each bucket as {label, first raw date-time, first raw date-time after it}, oldest first. */
    static List<String[]> buckets(String group) {
        List<String[]> list = new ArrayList<>();
        LocalDate today = LocalDate.now();
        if (group.equals("today")) {
            for (int h = 0; h < 24; h++) {
                LocalDateTime from = today.atTime(h, 0);
                list.add(new String[]{String.format("%02d:00", h), from.format(RAW), from.plusHours(1).format(RAW)});
            }
        } else if (group.equals("last_year")) {
            LocalDate first = today.withDayOfMonth(1).minusMonths(11);
            for (int m = 0; m < 12; m++)
                list.add(new String[]{first.plusMonths(m).format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US)),
                        first.plusMonths(m).atStartOfDay().format(RAW), first.plusMonths(m + 1).atStartOfDay().format(RAW)});
        } else {
            int days = group.equals("last_month") ? 30 : 7;
            for (int i = days - 1; i >= 0; i--) {
                LocalDate day = today.minusDays(i);
                list.add(new String[]{day.format(DateTimeFormatter.ofPattern("dd MMM", Locale.US)),
                        day.atStartOfDay().format(RAW), day.plusDays(1).atStartOfDay().format(RAW)});
            }
        }
        return list;
    }

    static boolean in(String[] bucket, String raw) {
        return raw.compareTo(bucket[1]) >= 0 && raw.compareTo(bucket[2]) < 0;
    }

    /** How many rows of a table were added within a bucket. */
    int count(String table, String[] bucket) {
        int count = 0;
        for (JsonObject row : shop.rows(table)) if (in(bucket, s(row, "date_added"))) count++;
        return count;
    }

    static JsonObject chart(String key, JsonObject values) {
        JsonObject groups = new JsonObject();
        for (String[] g : CHART_GROUPS) groups.addProperty(g[0], g[1]);
        return obj("success", true, key, values, "filters", obj("filter_group", groups));
    }

    /** Per bucket: sales total with currency, and order count. */
    JsonObject fetchOrders(Map<String, String> p) {
        JsonObject values = new JsonObject();
        for (String[] b : buckets(get(p, "filter_group"))) {
            double sum = 0;
            int count = 0;
            for (JsonObject o : shop.rows("orders"))
                if (in(b, s(o, "date_added"))) {
                    sum += total(o);
                    count++;
                }
            values.add(b[0], obj("total", shop.amount(sum), "currency", shop.symbol(), "orders", String.valueOf(count)));
        }
        return chart("orders", values);
    }

    JsonObject fetchReturns(Map<String, String> p) {
        JsonObject values = new JsonObject();
        for (String[] b : buckets(get(p, "filter_group")))
            values.add(b[0], obj("returns", String.valueOf(count("returns", b))));
        return chart("returns", values);
    }

    /** Orders of the whole range counted per status. */
    JsonObject fetchOrderStatus(Map<String, String> p) {
        List<String[]> b = buckets(get(p, "filter_group"));
        String[] range = {"", b.get(0)[1], b.get(b.size() - 1)[2]};
        JsonObject values = new JsonObject();
        for (JsonObject st : shop.rows("order_statuses")) {
            int count = 0;
            for (JsonObject o : shop.rows("orders"))
                if (s(o, "order_status_id").equals(s(st, "order_status_id")) && in(range, s(o, "date_added"))) count++;
            values.addProperty(s(st, "name"), count);
        }
        return chart("orders", values);
    }

    /** Per bucket: the shipping charged. */
    JsonObject fetchShippingReturns(Map<String, String> p) {
        JsonObject values = new JsonObject();
        for (String[] b : buckets(get(p, "filter_group"))) {
            double sum = 0;
            for (JsonObject o : shop.rows("orders")) if (in(b, s(o, "date_added"))) sum += d(o, "shipping");
            values.add(b[0], obj("total", shop.amount(sum), "currency", shop.symbol()));
        }
        return chart("returns", values);
    }

    /** Per bucket: customers registered. */
    JsonObject fetchCustomers(Map<String, String> p) {
        JsonObject values = new JsonObject();
        for (String[] b : buckets(get(p, "filter_group")))
            values.addProperty(b[0], String.valueOf(count("customers", b)));
        return chart("customers", values);
    }

    // ---- Reports ----

    /** The first day of the day, week, month or year that a raw date falls in. */
    static String period(String raw, String group) {
        LocalDate day = LocalDate.parse(raw.substring(0, 10));
        switch (group) {
            case "day": return day.toString();
            case "month": return day.withDayOfMonth(1).toString();
            case "year": return day.withDayOfYear(1).toString();
            default: return day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString();
        }
    }

    static boolean inDates(Map<String, String> p, String raw) {
        return (!given(p, "filter_date_start") || raw.substring(0, 10).compareTo(get(p, "filter_date_start")) >= 0)
                && (!given(p, "filter_date_end") || raw.substring(0, 10).compareTo(get(p, "filter_date_end")) <= 0);
    }

    /** Adds a dated item to its group's row, keeping the group's first and last dates. */
    static JsonObject group(Map<String, JsonObject> groups, String key, String raw) {
        JsonObject row = groups.computeIfAbsent(key, k -> obj("date_start", raw, "date_end", raw));
        if (raw.compareTo(s(row, "date_start")) < 0) row.addProperty("date_start", raw);
        if (raw.compareTo(s(row, "date_end")) > 0) row.addProperty("date_end", raw);
        return row;
    }

    static void add(JsonObject row, String key, double value) {
        row.addProperty(key, d(row, key) + value);
    }

    /** Keeps the grouped rows that match the report form's other fields, each naming a column. */
    static List<JsonObject> matching(Map<String, JsonObject> groups, Map<String, String> p) {
        String[][] fields = {{"filter_price", "orders"}, {"filter_quantity", "products"}, {"title", "title"}, {"tax", "tax"}, {"total", "total"}};
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : groups.values()) {
            boolean keep = true;
            for (String[] f : fields)
                if (given(p, f[0]) && row.has(f[1]) && compare(s(row, f[1]), get(p, f[0])) != 0 && !startsWith(s(row, f[1]), get(p, f[0])))
                    keep = false;
            if (keep) rows.add(row);
        }
        return rows;
    }

    JsonObject reportPart(List<JsonObject> rows, Map<String, String> p, String[] columns) {
        JsonObject part = page(rows, p, "date_start", "DESC", "data", r -> {
            JsonObject out = obj("date_start", date(s(r, "date_start")), "date_end", date(s(r, "date_end")));
            for (String c : columns)
                out.addProperty(c, c.equals("tax") || c.equals("total") ? shop.money(d(r, c)) : c.equals("title") ? s(r, c)
                        : String.valueOf((int) d(r, c)));
            return out;
        });
        part.addProperty("total_pages", Integer.parseInt(s(part, "total_pages")));
        part.remove("success");
        return part;
    }

    /** Orders, shipping and returns grouped by day, week, month or year. */
    JsonObject getOrderReport(Map<String, String> p) {
        String grouping = get(p, "filter_group");
        Map<String, JsonObject> orders = new LinkedHashMap<>(), shipping = new LinkedHashMap<>(), returns = new LinkedHashMap<>();
        for (JsonObject o : shop.rows("orders")) {
            String raw = s(o, "date_added");
            if (!inDates(p, raw) || (given(p, "filter_order_status_id") && !s(o, "order_status_id").equals(get(p, "filter_order_status_id"))))
                continue;
            JsonObject row = group(orders, period(raw, grouping), raw);
            add(row, "orders", 1);
            add(row, "products", quantity(o));
            add(row, "tax", tax(o));
            add(row, "total", total(o));
            JsonObject ship = group(shipping, period(raw, grouping) + s(o, "shipping_method"), raw);
            ship.addProperty("title", s(o, "shipping_method"));
            add(ship, "orders", 1);
            add(ship, "total", d(o, "shipping"));
        }
        for (JsonObject r : shop.rows("returns")) {
            String raw = s(r, "date_added");
            if (inDates(p, raw)) add(group(returns, period(raw, grouping), raw), "returns", 1);
        }
        return obj("success", true,
                "orders", reportPart(matching(orders, p), p, new String[]{"orders", "products", "tax", "total"}),
                "shipping", reportPart(matching(shipping, p), p, new String[]{"title", "orders", "total"}),
                "returns", reportPart(matching(returns, p), p, new String[]{"returns"}));
    }

    JsonObject getProductViewReport(Map<String, String> p) {
        double all = 0;
        for (JsonObject pr : shop.rows("products")) all += d(pr, "viewed");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject pr : shop.rows("products")) {
            if (given(p, "filter_name") && !startsWith(shop.text(pr, "name"), get(p, "filter_name"))) continue;
            if (given(p, "filter_model") && !startsWith(s(pr, "model"), get(p, "filter_model"))) continue;
            rows.add(obj("name", shop.text(pr, "name"), "model", s(pr, "model"), "viewed", s(pr, "viewed"),
                    "percent", all == 0 ? 0 : d(pr, "viewed") * 100 / all));
        }
        JsonObject answer = page(rows, p, "viewed", "DESC", "products", r -> obj("name", s(r, "name"), "model", s(r, "model"),
                "viewed", s(r, "viewed"), "percent", String.format(Locale.US, "%.2f%%", d(r, "percent"))));
        answer.addProperty("total_pages", Integer.parseInt(s(answer, "total_pages")));
        return answer;
    }

    /** Products sold, summed over the orders in the chosen dates and status. */
    JsonObject productPurchaseReport(Map<String, String> p) {
        Map<String, JsonObject> sold = new LinkedHashMap<>();
        for (JsonObject o : shop.rows("orders")) {
            if (!inDates(p, s(o, "date_added")) || (given(p, "filter_order_status") && !s(o, "order_status_id").equals(get(p, "filter_order_status"))))
                continue;
            for (JsonElement e : o.getAsJsonArray("products")) {
                JsonObject op = e.getAsJsonObject(), product = shop.find("products", "product_id", s(op, "product_id"));
                JsonObject row = sold.computeIfAbsent(s(op, "product_id"), k -> obj("name", shop.text(product, "name"), "model", s(product, "model")));
                add(row, "quantity", d(op, "quantity"));
                add(row, "total", d(op, "price") * d(op, "quantity") * (1 + d(shop.db, "tax_rate")));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : sold.values()) {
            if (given(p, "filter_name") && !startsWith(s(row, "name"), get(p, "filter_name"))) continue;
            if (given(p, "filter_model") && !startsWith(s(row, "model"), get(p, "filter_model"))) continue;
            if (given(p, "filter_quantity") && compare(s(row, "quantity"), get(p, "filter_quantity")) != 0) continue;
            if (given(p, "filter_price") && compare(String.format(Locale.US, "%.2f", d(row, "total")), get(p, "filter_price")) != 0) continue;
            rows.add(row);
        }
        JsonObject answer = page(rows, p, "total", "DESC", "products", r -> obj("name", s(r, "name"), "model", s(r, "model"),
                "quantity", String.valueOf((int) d(r, "quantity")), "total", shop.money(d(r, "total"))));
        answer.addProperty("total_pages", Integer.parseInt(s(answer, "total_pages")));
        return answer;
    }

    // ---- Activity and widgets ----

    JsonArray activities(int limit) {
        List<JsonObject> rows = shop.rows("activities");
        rows.sort((a, b) -> s(b, "date_added").compareTo(s(a, "date_added")));
        JsonArray list = new JsonArray();
        for (JsonObject a : rows.subList(0, Math.min(limit, rows.size())))
            list.add(obj("comment", s(a, "comment"), "date_added", dateTime(s(a, "date_added")), "ip", s(a, "ip")));
        return list;
    }

    JsonObject getRecentActivities(Map<String, String> p) {
        return obj("success", true, "activities", activities(Integer.MAX_VALUE));
    }

    /** The parts the widget asks for in type, a JSON array such as ["order","customer"]. */
    JsonObject fetchWidgetData(Map<String, String> p, Catalog catalog) {
        String type = get(p, "type");
        JsonArray types = type.startsWith("[") ? new JsonParser().parse(type).getAsJsonArray() : new JsonArray();
        if (!type.startsWith("[")) for (String t : type.split(",")) types.add(t.trim());
        JsonObject answer = obj("success", true);
        String today = LocalDate.now().toString();
        if (types.contains(json("customer"))) {
            int online = 0, added = 0;
            for (JsonObject c : shop.rows("customers")) {
                if (s(c, "online").equals("1")) online++;
                if (s(c, "date_added").startsWith(today)) added++;
            }
            answer.addProperty("total_customer", String.valueOf(shop.rows("customers").size()));
            answer.addProperty("online", String.valueOf(online));
            answer.addProperty("today_customer", String.valueOf(added));
        }
        if (types.contains(json("order"))) {
            double sum = 0;
            JsonArray status = new JsonArray();
            for (JsonObject st : shop.rows("order_statuses")) {
                int count = 0;
                double sale = 0;
                for (JsonObject o : shop.rows("orders"))
                    if (s(o, "order_status_id").equals(s(st, "order_status_id"))) {
                        count++;
                        sale += total(o);
                    }
                sum += sale;
                status.add(obj("name", s(st, "name"), "order_total", String.valueOf(count), "order_sale", shop.money(sale)));
            }
            answer.addProperty("order_total", String.valueOf(shop.rows("orders").size()));
            answer.addProperty("order_sale", shop.money(sum));
            answer.add("status", status);
        }
        if (types.contains(json("recent"))) answer.add("activities", activities(5));
        if (types.contains(json("review"))) {
            Map<String, String> latest = new java.util.HashMap<>();
            latest.put("sort", "date_added");
            latest.put("order", "DESC");
            answer.add("reviews", catalog.getReviews(latest).get("reviews"));
        }
        return answer;
    }
}
