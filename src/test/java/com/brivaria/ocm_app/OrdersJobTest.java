/*
 * Covers the orders workflow: a paged list with filtering and sorting, the order details tabs with
 * their paged status history, adding a history entry, and printing an invoice. Tests open the list
 * through openOrders and the first order through openFirstOrder, and switch detail tabs with
 * showTab, which idles the main looper so the tab's fragment can load. failEachWay is shared with
 * the customer tests: it points the stored shop address and token at three failing setups in turn,
 * checks that paging keeps its rows, and then restores both values. postHistory writes to the
 * server directly with the logged-in session, so data changes behind the screens' backs.
 */
package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.OrderStatusHistoryAdapter;
import com.brivaria.ocm_app.model.ShippingInfo;
import com.brivaria.ocm_app.product.OrderHistoryFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OrdersJobTest extends ShopTestBase {

    /** Logs in and opens the orders list from the dashboard's orders tile, page 1 loaded. */
    private OrdersActivity openOrders(String user, String password) {
        Activity dashboard = login(user, password);
        // The orders tile is used only after the totals have loaded, so the tile handler is called
        // on a populated dashboard.
        AppDriver.waitUntil(() -> ((TextView) dashboard.findViewById(R.id.tv_totalOrder)).getText().length() > 0);
        ((DashboardActivity) dashboard).tv_totalOrder(null);
        OrdersActivity orders = (OrdersActivity) AppDriver.follow();
        AppDriver.waitUntil(() -> orders.adapter.getItemCount() > 0);
        return orders;
    }

    private static List<String> statuses(OrdersActivity orders) {
        List<String> out = new ArrayList<>();
        // Entries with a null orderId are left out, so only real order rows are counted.
        for (ShippingInfo o : orders.adapter.orders) if (o.orderId != null) out.add(o.status);
        return out;
    }

    /** Opens the first order of the list and waits for its tabs. */
    private static OrderDetailsActivity openFirstOrder(OrdersActivity orders) {
        orders.ordersList.findViewHolderForAdapterPosition(0).itemView.performClick();
        OrderDetailsActivity details = (OrderDetailsActivity) AppDriver.follow();
        AppDriver.waitUntil(() -> ((TabLayout) details.findViewById(R.id.tabs_OrderDetails)).getTabCount() > 0);
        return details;
    }

    private static void showTab(Activity details, int tab) {
        ((ViewPager) details.findViewById(R.id.vp_OrderDetails)).setCurrentItem(tab);
        // Switching the pager only schedules work; idling the main looper for 500 ms runs the tab
        // fragment's pending tasks before the test reads its views.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Adds a history entry to an order on the server, as another admin would. */
    private void postHistory(String orderId, String comment) throws Exception {
        // The form carries the stored token and user id, status id "2" and notify "0", and the
        // request also sends the stored session cookie, so the server takes it as the logged-in
        // admin.
        FormBody form = new FormBody.Builder().add("token", prefs.getString2(AppUtils.tokenKey))
                .add("user_id", prefs.getString2(AppUtils.userIdKey)).add("order_id", orderId)
                .add("order_status_id", "2").add("notify", "0").add("comment", comment).build();
        // The call runs synchronously, and closing the response frees the connection before the
        // next post.
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "index.php?route=module/oc_mapp/addOrderHistory")
                .header("cookie", prefs.getString2(AppUtils.userCookieKey)).post(form).build()).execute().close();
    }

    private static List<Double> totals(OrdersActivity orders) {
        List<Double> out = new ArrayList<>();
        // Everything except digits and dots is stripped before parsing, so "$1,234.50" becomes
        // "1234.50" and then 1234.5; a total with no digits would make parseDouble throw.
        for (ShippingInfo o : orders.adapter.orders) out.add(Double.parseDouble(o.total.replaceAll("[^0-9.]", "")));
        return out;
    }

    /**
     * Scrolls to page 2 of a list of ten rows while the shop can't be reached, answers an error (a
     * stale token) or answers no JSON (a 404): each time the rows stay and the page is not counted.
     */
    static void failEachWay(PrefsHelper prefs, Runnable scroll, BooleanSupplier loading, IntSupplier page, IntSupplier rows) throws Exception {
        // The real address and token are saved first, so they can be written back after the three
        // failures.
        String shop = prefs.getString2(AppUtils.baseUrlKey), token = prefs.getString2(AppUtils.tokenKey);
        // The three setups are an unreachable address with the valid token, the real shop with the
        // token "stale", and a path under the shop that returns no JSON.
        for (String[] failing : new String[][]{{closedUrl(), token}, {shop, "stale"}, {shop + "image/", token}}) {
            prefs.setString(AppUtils.baseUrlKey, failing[0]);
            prefs.setString(AppUtils.tokenKey, failing[1]);
            scroll.run();
            // Loading must be true right after the scroll, which proves a request for page 2 was
            // actually started before the wait for it to end.
            assertTrue(loading.getAsBoolean());
            AppDriver.waitUntil(() -> !loading.getAsBoolean());
            // After each failure the page counter must still be 1 and the row count still 10, so a
            // failed page neither counts as loaded nor drops rows.
            assertEquals(1, page.getAsInt());
            assertEquals(10, rows.getAsInt());
        }
        prefs.setString(AppUtils.baseUrlKey, shop);
        prefs.setString(AppUtils.tokenKey, token);
    }

    private static void refresh(SwipeRefreshLayout swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    @Test
    public void ordersListLoadsPagesAsTheUserScrollsAndRefreshes() {
        OrdersActivity orders = openOrders("admin", "admin123");
        assertEquals(10, statuses(orders).size());
        // With twelve orders, page 1 shows 10 and leaves loadMore on; page 2 adds the last 2 and
        // turns it off, and order "1" ends up last, so the newest orders come first.
        assertTrue(orders.adapter.loadMore);
        AppDriver.scrollToEnd(orders.ordersList);
        AppDriver.waitUntil(() -> statuses(orders).size() == 12);
        assertFalse(orders.adapter.loadMore);
        assertEquals("1", orders.adapter.orders.get(11).orderId);

        // A refresh drops back to page 1, and order "12" is first again.
        refresh(orders.swipeRefresh);
        AppDriver.waitUntil(() -> statuses(orders).size() == 10);
        assertEquals("12", orders.adapter.orders.get(0).orderId);
    }

    @Test
    public void filterAndSortThroughTheFilterScreenThenCancelClearsThem() {
        OrdersActivity orders = openOrders("admin", "admin123");
        orders.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        Intent asked = shadowOf(orders).getNextStartedActivityForResult().intent;
        assertEquals("ORDER", asked.getStringExtra("FILTER_FOR"));
        FilterActivity filter = AppDriver.start(FilterActivity.class, asked);
        ((Spinner) filter.findViewById(R.id.sp_filterOrderStatus)).setSelection(4, false);
        ((Spinner) filter.findViewById(R.id.sp_filterOrderOrdering)).setSelection(8);
        ((EditText) filter.findViewById(R.id.et_filterOrderCustomer)).setText("smith");
        // Status position 4 must yield selectedStatusId "5" before apply is clicked, or the wrong
        // status would be sent back.
        AppDriver.waitUntil(() -> "5".equals(filter.selectedStatusId));
        filter.findViewById(R.id.btn_applyOrderFilter).performClick();
        assertTrue(filter.isFinishing());
        // The recorded request intent is passed back so Robolectric can match the result to the
        // filter request.
        shadowOf(orders).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        AppDriver.waitUntil(() -> statuses(orders).size() == 2);
        assertEquals(List.of("Complete", "Complete"), statuses(orders));
        // Sort position 8 must order the two matching orders by total, highest first.
        assertTrue(totals(orders).toString(), totals(orders).get(0) > totals(orders).get(1));
        for (ShippingInfo o : orders.adapter.orders) assertEquals("John Smith", o.customer);

        shadowOf(orders).receiveResult(asked, Activity.RESULT_CANCELED, null);
        // Concatenating the three fields gives "" only when all are empty strings, since a null
        // among them would add "null"; the sort order falls back to "DESC".
        assertEquals("", orders.statusFilter + orders.customerFilter + orders.sortField);
        assertEquals("DESC", orders.sortOrder);
        AppDriver.waitUntil(() -> statuses(orders).size() == 10);
    }

    @Test
    public void orderDetailsShowTheOrderInTabsAndPageItsHistory() throws Exception {
        OrdersActivity orders = openOrders("admin", "admin123");
        // Ten entries posted to order 12 join its one existing entry, so the history totals 11
        // entries spread over two pages.
        for (int i = 0; i < 10; i++) postHistory("12", "step " + i);
        OrderDetailsActivity details = openFirstOrder(orders);
        // An admin gets five tabs, the last being the add-history tab; the clerk test below
        // expects four.
        assertEquals(5, ((TabLayout) details.findViewById(R.id.tabs_OrderDetails)).getTabCount());
        List<String> shown = AppDriver.texts(details);
        assertTrue(shown.toString(), shown.containsAll(List.of("12", "Sofia Rossi", "Cash On Delivery", "Flat Shipping Rate")));
        // One text block must start with the customer's name followed by a line break.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Sofia Rossi\n")));
        showTab(details, 2);
        shown = AppDriver.texts(details);
        assertTrue(shown.toString(), shown.containsAll(List.of("Oak Chair", "Finish", "Natural", "Desk Clock", "Sub-Total", "Total")));
        showTab(details, 3);
        RecyclerView history = details.findViewById(R.id.rv_orOrderStatusHistory);
        // The first page holds 10 entries plus one item with no comment, which is why the count is
        // 11 while loadingMore is on and failEachWay counts 10 commented rows.
        AppDriver.waitUntil(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 11);
        OrderStatusHistoryAdapter adapter = (OrderStatusHistoryAdapter) history.getAdapter();
        assertTrue(adapter.loadingMore);
        // The history fragment's loadingMore and currentPage fields are read by reflection, so
        // failEachWay can watch them like the list's own fields.
        Object tab = details.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderHistoryFragment).findFirst().get();
        failEachWay(prefs, () -> AppDriver.scrollToEnd(history), () -> ReflectionHelpers.getField(tab, "loadingMore"),
                () -> ReflectionHelpers.getField(tab, "currentPage"), () -> (int) adapter.items.stream().filter(h -> h.comment != null).count());
        AppDriver.scrollToEnd(history);
        // After page 2 the count is still 11, but all of them are now entries with distinct
        // comments and loadingMore is off.
        AppDriver.waitUntil(() -> !adapter.loadingMore && adapter.getItemCount() == 11);
        // eleven different entries (which one comes last depends on the hour the steps are posted)
        assertEquals(11, adapter.items.stream().map(h -> h.comment).distinct().count());

        // Shown again after the neighbouring tab, the history starts over from page 1.
        showTab(details, 2);
        showTab(details, 3);
        // Returning to the tab must bring a new adapter object, and it starts again from page 1
        // with 10 entries and the extra item.
        AppDriver.waitUntil(() -> history.getAdapter() != adapter && history.getAdapter().getItemCount() == 11);
        OrderStatusHistoryAdapter again = (OrderStatusHistoryAdapter) history.getAdapter();
        assertTrue(again.loadingMore);
        AppDriver.scrollToEnd(history);
        AppDriver.waitUntil(() -> !again.loadingMore && again.getItemCount() == 11);
        assertEquals(11, again.items.stream().map(h -> h.comment).distinct().count());
    }

    @Test
    public void addingAHistoryEntryChangesTheOrderAndTheListShowsIt() {
        OrdersActivity orders = openOrders("admin", "admin123");
        OrderDetailsActivity details = openFirstOrder(orders);
        // The add-history tab starts with status position 0 selected, and the status, notify and
        // comment are set before the form is sent.
        showTab(details, 4);
        Spinner status = details.findViewById(R.id.sp_orOrderStatus);
        assertEquals(0, status.getSelectedItemPosition());
        status.setSelection(2);
        ((CheckBox) details.findViewById(R.id.chk_orNotify)).setChecked(true);
        ((EditText) details.findViewById(R.id.et_orComment)).setText("Sent by courier");
        // Showing the tab again idles the looper for 500 ms, so the changes are handled before the
        // button is clicked.
        showTab(details, 4);
        details.findViewById(R.id.btn_addOrderStatusHistory).performClick();
        ViewPager pager = details.findViewById(R.id.vp_OrderDetails);
        // A successful add switches the pager to the history tab, index 3, and shows the shop's
        // success toast.
        AppDriver.waitUntil(() -> pager.getCurrentItem() == 3);
        assertEquals("Success: You have modified orders!", ShadowToast.getTextOfLatestToast());
        RecyclerView history = details.findViewById(R.id.rv_orOrderStatusHistory);
        AppDriver.waitUntil(() -> AppDriver.texts(details).contains("Comment : Sent by courier"));
        assertTrue(AppDriver.texts(details).containsAll(List.of("Status : Shipped", "Notify : Yes")));

        details.onBackPressed();
        assertTrue(details.isFinishing());
        // Once back on the list, a refresh must show the first order with the new "Shipped"
        // status.
        refresh(orders.swipeRefresh);
        AppDriver.waitUntil(() -> "Shipped".equals(orders.adapter.orders.get(0).status));
    }

    @Test
    public void withoutTheOrdersEditRightThereIsNoAddHistoryTab() {
        OrderDetailsActivity details = openFirstOrder(openOrders("clerk", "clerk123"));
        assertEquals(4, ((TabLayout) details.findViewById(R.id.tabs_OrderDetails)).getTabCount());
    }

    @Test
    public void anOrderThatCannotBeLoadedSaysSo() throws Exception {
        login("admin", "admin123");
        String shop = prefs.getString2(AppUtils.baseUrlKey);
        // An unreachable shop and a reply without JSON must both lead to the "No details found"
        // text for order 12.
        for (String failing : new String[]{closedUrl(), shop + "image/"}) {
            prefs.setString(AppUtils.baseUrlKey, failing);
            OrderDetailsActivity details = AppDriver.start(OrderDetailsActivity.class, new Intent().putExtra("ID", "12"));
            AppDriver.waitUntil(() -> AppDriver.texts(details).contains("No details found"));
        }
    }

    @Test
    public void anExpiredSessionGoesToLoginAndBackToTheOrder() {
        login("admin", "admin123");
        server.expireSessions();
        // With an expired session the details screen finishes and the stored token is cleared, and
        // loginAgainFrom must reopen order "7" with all five tabs.
        OrderDetailsActivity details = AppDriver.start(OrderDetailsActivity.class, new Intent().putExtra("ID", "7"));
        AppDriver.waitUntil(details::isFinishing);
        assertEquals("", prefs.getString2(AppUtils.tokenKey));
        OrderDetailsActivity again = (OrderDetailsActivity) loginAgainFrom(details);
        assertEquals("7", again.orderId);
        AppDriver.waitUntil(() -> ((TabLayout) again.findViewById(R.id.tabs_OrderDetails)).getTabCount() == 5);
    }

    @Test
    public void theInvoiceIsTheShopsPageOfTheOrderAndGoesToThePrinter() throws Exception {
        login("admin", "admin123");
        OrderDetailsActivity details = AppDriver.start(OrderDetailsActivity.class, new Intent().putExtra("ID", "12"));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_invoice));
        PrintOrderDetailes print = (PrintOrderDetailes) AppDriver.follow();
        WebView web = print.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The invoice URL must be the shop's invoice route for order 12 followed by the token
        // parameter.
        assertTrue(url, url.startsWith(server.baseUrl() + "index.php?route=module/oc_mapp/orderInvoice&order_id=12&token="));
        // The page is fetched through the web view client's own interceptor, and it must return
        // HTML containing the invoice number and the order's item and customer.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
        assertEquals("text/html", page.getMimeType());
        String html = new String(page.getData().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Invoice #12") && html.contains("Oak Chair") && html.contains("Sofia Rossi"));
        // The printer menu item must be handled by the screen, which returns true for it.
        assertTrue(print.onOptionsItemSelected(new RoboMenuItem(R.id.menu_printer)));
    }

    @Test
    public void offlineTheInvoiceShowsTheSnackbarInsteadOfLoading() {
        login("admin", "admin123");
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline for the app's connectivity
        // check.
        shadowOf(cm).setActiveNetworkInfo(null);
        PrintOrderDetailes print = AppDriver.start(PrintOrderDetailes.class, new Intent().putExtra("id", "12"));
        // Offline, the web view loads no URL at all and the snackbar text is shown instead.
        assertEquals(null, shadowOf((WebView) print.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(AppDriver.texts(print).contains("No internet connection"));
    }

    @Test
    public void aFailedPageKeepsTheListAndIsAskedForAgain() throws Exception {
        OrdersActivity orders = openOrders("admin", "admin123");
        // The row count is reported as 0 whenever the list is hidden, so a failure that hides the
        // list also fails the 10-row check.
        failEachWay(prefs, () -> AppDriver.scrollToEnd(orders.ordersList), () -> orders.loading, () -> orders.page,
                () -> orders.ordersList.getVisibility() == View.VISIBLE ? statuses(orders).size() : 0);
        AppDriver.scrollToEnd(orders.ordersList);
        AppDriver.waitUntil(() -> statuses(orders).size() == 12);
        pullFails(orders.swipeRefresh);
    }
}
