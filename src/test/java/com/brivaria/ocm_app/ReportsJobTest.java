/*
 * Drives the app's report screens (bar charts, the tabbed order report, the products viewed and
 * purchased lists, and recent activity) as Robolectric activities against the test shop server,
 * and checks what they show. Shared helpers open a report's filter screen from its options menu
 * and hand the filter's result back with receiveResult. Other helpers scroll a list to its end so
 * that the next page is asked for, and restart the shop with extra products. To make a request
 * fail, a test points the stored base URL at an unreachable address or ends the server's sessions.
 * It waits for that failure to finish, then restores the URL or logs in again before the next
 * scroll.
 */
package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.adapters.OrderReportAdapter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Reports, charts and recent activity, driven from their screens against the shop server stand-in. */
public class ReportsJobTest extends ShopTestBase {

    /** Opens the report's filter screen, fills it, applies it and hands its answer back to the report. */
    static void filter(Activity report, Class<? extends Activity> form, int apply, Consumer<Activity> fill) {
        // Choosing the filter item makes the report start its filter screen for a result.
        // Robolectric records that request instead of launching it, so the next line reads it back
        // from the shadow.
        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        ShadowActivity.IntentForResult asked = shadowOf(report).getNextStartedActivityForResult();
        // The filter screen is started with the very intent the report sent, so every extra the
        // report put in reaches the screen.
        Activity screen = AppDriver.start(form, asked.intent);
        fill.accept(screen);
        screen.findViewById(apply).performClick();
        // Passes the filter screen's own result code and intent back as if the screen had
        // finished. The recorded request intent lets the shadow match the result to the pending
        // request.
        shadowOf(report).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Opens the report's filter screen and backs out of it without applying. */
    static void cancelFilter(Activity report) {
        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        // A cancel is imitated by returning RESULT_CANCELED with no data for the pending request.
        // The filter screen itself is never started.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    }

    /**
     * Gives the chart's first data set, or null while the chart has no bar data, so waitUntil
     * conditions can poll it without their own null check.
     */
    static BarDataSet bars(BarChart chart) {
        return chart.getBarData() == null ? null : (BarDataSet) chart.getBarData().getDataSets().get(0);
    }

    /** Scrolls a list to its top and then to its end, as a user's fling does. */
    static void scrollToEnd(RecyclerView list) {
        // A RecyclerView places no rows until it is measured and laid out, so it gets a fixed 480
        // by 200 size first. Without this, scrollBy would have nothing to scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);
        // Going to the top first means the second call always scrolls down the full length, even
        // when an earlier call left the list at its end.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    @Test
    public void chartReportDrawsEachChartForTheChosenGroup() {
        login("admin", "admin123");
        ChartReportActivity charts = AppDriver.start(ChartReportActivity.class, new Intent());
        BarChart chart = charts.findViewById(R.id.chart);
        // The first chart arrives asynchronously, so the test waits for bar data before counting.
        // The seven bars match the default "Last Week" group.
        AppDriver.waitUntil(() -> bars(chart) != null);
        assertEquals(7, bars(chart).getEntryCount());

        filter(charts, FilterForChartReport.class, R.id.btn_apply_Filter, form -> {
            Spinner groups = form.findViewById(R.id.sp_group);
            assertEquals("Last Week", groups.getSelectedItem());
            // Position 2 of the group spinner is "Last Month", as the next line checks, and that
            // group draws thirty bars.
            groups.setSelection(2);
            assertEquals("Last Month", groups.getSelectedItem());
        });
        AppDriver.waitUntil(() -> bars(chart).getEntryCount() == 30);
        // one label per bar, however many the range has
        assertEquals(30, bars(chart).getStackLabels().length);
        // The labels are amounts, so even the thirtieth label starts with a dollar sign.
        assertTrue(bars(chart).getStackLabels()[29].startsWith("$"));

        charts.findViewById(R.id.ly_order_status).performClick();
        String status = charts.getString(R.string.drawer_order_status);
        // The test waits on the data set's label, not on a count, because a count alone can't tell
        // which chart is drawn.
        AppDriver.waitUntil(() -> bars(chart).getLabel().equals(status));
        // the status chart keeps its own range (last week): only statuses with orders are drawn
        assertEquals(3, bars(chart).getEntryCount());

        // the shop out of reach: the status bars don't stay under the next chart's title
        prefs.setString(AppUtils.baseUrlKey, "http://127.0.0.1:1/");
        // Once the base URL is unreachable, the customer chart's request fails. The chart must
        // then drop its bar data and show a no-data text that names this chart and its range.
        charts.findViewById(R.id.ly_register_customer).performClick();
        String none = "No chart available of " + charts.getString(R.string.drawer_register_customer) + " - Last Week";
        AppDriver.waitUntil(() -> chart.getNoDataText().equals(none));
        assertEquals(null, chart.getBarData());
    }

    @Test
    public void chartWithoutReportRightShowsTheNoChartMessage() {
        // With the clerk login no chart gets data, so the test waits for the no-data text instead
        // of bars.
        login("clerk", "clerk123");
        ChartReportActivity charts = AppDriver.start(ChartReportActivity.class, new Intent());
        BarChart chart = charts.findViewById(R.id.chart);
        AppDriver.waitUntil(() -> chart.getNoDataText().startsWith("No chart available of"));
        charts.findViewById(R.id.ly_register_customer).performClick();
        // no answer yet for this chart: the filter can't open
        charts.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        // Opening the filter before this chart has any answer only shows this toast.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        String expected = "No chart available of " + charts.getString(R.string.drawer_register_customer) + " - Last Week";
        AppDriver.waitUntil(() -> chart.getNoDataText().equals(expected));
        assertEquals(null, chart.getBarData());

        // the refusal lists no groups: applying the empty filter screen leaves the chart as it is
        filter(charts, FilterForChartReport.class, R.id.btn_apply_Filter,
                form -> assertEquals(0, ((Spinner) form.findViewById(R.id.sp_group)).getCount()));
        // Lets any pending work run, so that a late change would land before the text is compared.
        AppDriver.idle();
        assertEquals(expected, chart.getNoDataText());
    }

    @Test
    public void twoChartsAskedAtOnceLeaveNoLoaderOnScreen() {
        login("admin", "admin123");
        ChartReportActivity charts = AppDriver.start(ChartReportActivity.class, new Intent());
        // The two taps start overlapping chart requests before the first has answered.
        charts.findViewById(R.id.ly_order_count).performClick();
        charts.findViewById(R.id.ly_shipping_report).performClick();
        // Comparing the exact class counts only plain Dialog loaders and leaves out subclasses. A
        // loader left behind by the overlapping requests makes this wait time out.
        AppDriver.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.getClass() == android.app.Dialog.class && d.isShowing()));
    }

    @Test
    public void orderReportFillsTheTabsFiltersPagesAndRefreshes() throws Exception {
        login("admin", "admin123");
        Order_report report = AppDriver.start(Order_report.class, new Intent());
        ViewPager pager = report.findViewById(R.id.vp_OrderReport);
        // The pager gets its adapter only after the first answer, so the tab texts are read after
        // that.
        AppDriver.waitUntil(() -> pager.getAdapter() != null);
        AppDriver.idle();
        assertTrue(AppDriver.texts(report).containsAll(java.util.Arrays.asList("Orders", "Shipping", "Returns", "Flat Shipping Rate")));

        // grouped by day, the twelve orders fill two pages
        filter(report, FilterActivity.class, R.id.btn_applyOrder_ReporFilter,
                form -> ((Spinner) form.findViewById(R.id.sp_filterorder_report_group)).setSelection(0));
        // Group position 0 is the by-day group. The first page puts ten rows into
        // appController.orderReportArray.
        AppDriver.waitUntil(() -> report.appController.orderReportArray.length() == 10);
        AppDriver.idle();
        RecyclerView orders = pager.findViewById(R.id.rv_orOrderList);
        OrderReportAdapter rows = (OrderReportAdapter) orders.getAdapter();
        // The adapter reports one item more than the ten rows of the page.
        assertEquals(11, rows.getItemCount());
        assertEquals("1", rows.items.get(0).orders);

        // a page lost on the way, or refused for an ended session, is asked again on the next scroll
        String shop = prefs.getString2(AppUtils.baseUrlKey);
        prefs.setString(AppUtils.baseUrlKey, "http://127.0.0.1:1/");
        scrollToEnd(orders);
        AppDriver.idle();
        // Waits until the failed request has finished, so the next scroll starts a new request
        // instead of overlapping this one.
        AppDriver.waitUntil(() -> !report.requestInFlight);
        prefs.setString(AppUtils.baseUrlKey, shop);
        // The second failure is a refusal for ended sessions rather than an unreachable shop.
        server.expireSessions();
        scrollToEnd(orders);
        AppDriver.idle();
        AppDriver.waitUntil(() -> !report.requestInFlight);
        // Only after a fresh login does the third scroll bring the last two of the twelve rows.
        login("admin", "admin123");
        scrollToEnd(orders);
        AppDriver.waitUntil(() -> rows.items.size() == 12);
        assertFalse(rows.loadingMore);

        // a pull reloads the first page of the same filter into the same tabs, and stops their spinner
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) orders.getParent();
        AppDriver.pull(swipe);
        AppDriver.waitUntil(() -> !swipe.isRefreshing());
        assertEquals("1", rows.items.get(0).orders);
        scrollToEnd(orders);
        AppDriver.waitUntil(() -> !rows.loadingMore);
        // If a pull appended rows instead of starting over, one more scroll would give more than
        // twelve.
        assertEquals("the pages start over, not added to", 12, rows.items.size());
        assertEquals(12, ((RecyclerView) pager.findViewById(R.id.rv_orOrderShipping)).getAdapter().getItemCount());

        // a pull on the returns tab stops its own spinner
        RecyclerView returns = pager.findViewById(R.id.rv_orOrderReturn);
        SwipeRefreshLayout returnSwipe = (SwipeRefreshLayout) returns.getParent();
        AppDriver.pull(returnSwipe);
        AppDriver.waitUntil(() -> !returnSwipe.isRefreshing());
        // The returns tab keeps its own list, here with four rows.
        assertEquals(4, returns.getAdapter().getItemCount());
        // and so does a pull that can't reach the shop
        pullFails(returnSwipe);
    }

    @Test
    public void orderReportComesBackAfterAFailedLoadAndACancelledFilterShowsItWhole() throws Exception {
        login("admin", "admin123");
        String shop = prefs.getString2(AppUtils.baseUrlKey);
        // The report starts with the shop unreachable, so its first load fails and the pager is
        // hidden.
        prefs.setString(AppUtils.baseUrlKey, "http://127.0.0.1:1/");
        Order_report report = AppDriver.start(Order_report.class, new Intent());
        ViewPager pager = report.findViewById(R.id.vp_OrderReport);
        AppDriver.waitUntil(() -> pager.getVisibility() == View.GONE);
        // The URL is restored before filtering, so the filtered request can reach the shop.
        prefs.setString(AppUtils.baseUrlKey, shop);

        // no day has five orders: the tabs come back, those of orders and shipping empty
        filter(report, FilterActivity.class, R.id.btn_applyOrder_ReporFilter, form -> {
            ((Spinner) form.findViewById(R.id.sp_filterorder_report_group)).setSelection(0);
            ((TextView) form.findViewById(R.id.et_filterorder)).setText("5");
        });
        // The pager comes back even though the filtered tabs are empty.
        AppDriver.waitUntil(() -> pager.getVisibility() == View.VISIBLE);
        AppDriver.idle();
        RecyclerView orders = pager.findViewById(R.id.rv_orOrderList), shipping = pager.findViewById(R.id.rv_orOrderShipping);
        assertEquals(0, orders.getAdapter().getItemCount());
        // a pull refused for an ended session stops the spinner
        server.expireSessions();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) orders.getParent();
        AppDriver.pull(swipe);
        AppDriver.waitUntil(() -> !swipe.isRefreshing());

        // four more orders on the last day: a pull lists that day, and the shipping tab, by method, still has none
        restartShop(db -> {
            // Orders 7 to 10 are moved onto a single day, so that day reaches the threshold of
            // five orders set in the filter.
            for (int i = 7; i < 11; i++) db.getAsJsonArray("orders").get(i).getAsJsonObject().addProperty("date_added", "2024-06-10 10:00:00");
        });
        // The sessions were ended above, so a login is needed before the pull can succeed.
        login("admin", "admin123");
        AppDriver.pull(swipe);
        AppDriver.waitUntil(() -> !swipe.isRefreshing());
        assertEquals(1, orders.getAdapter().getItemCount());
        assertEquals(0, shipping.getAdapter().getItemCount());

        // the filter screen left without applying: all twelve orders again
        cancelFilter(report);
        // The adapter is looked up again in case the tab was rebuilt. The order counts per row add
        // up to twelve once the filter is dropped.
        AppDriver.waitUntil(() -> ((OrderReportAdapter) ((RecyclerView) pager.findViewById(R.id.rv_orOrderList)).getAdapter())
                .items.stream().mapToInt(row -> Integer.parseInt(row.orders)).sum() == 12);
    }

    /** Restarts the shop with eight more products, each sold once, so that the product lists have a second page. */
    void shopWithMoreProducts() throws Exception {
        // restartShop passes the shop's data to this lambda for editing before the shop starts
        // again.
        restartShop(shop -> {
            JsonArray products = shop.getAsJsonArray("products");
            for (int i = 0; i < 8; i++) {
                // Each copy of the first product gets a new id, 100 to 107, and a view count of 1.
                JsonObject copy = products.get(0).getAsJsonObject().deepCopy();
                copy.addProperty("product_id", String.valueOf(100 + i));
                copy.addProperty("viewed", "1");
                products.add(copy);
                JsonObject sold = new JsonObject();
                sold.addProperty("product_id", String.valueOf(100 + i));
                sold.addProperty("quantity", 1);
                sold.addProperty("price", 10);
                // Adding each copy as a line of the first order, quantity 1 at price 10, makes it
                // count as sold.
                shop.getAsJsonArray("orders").get(0).getAsJsonObject().getAsJsonArray("products").add(sold);
            }
        });
    }

    /**
     * Scrolls a list to its end while the shop can't be reached, then once the session has ended:
     * each time the shown rows stay and loading ends. Then logs in again for the next scroll.
     */
    void failTheNextPageTwice(RecyclerView list, BooleanSupplier loading) {
        String shop = prefs.getString2(AppUtils.baseUrlKey);
        prefs.setString(AppUtils.baseUrlKey, "http://127.0.0.1:1/");
        scrollToEnd(list);
        // This is checked before any wait, which shows that the scroll itself raised the loading
        // flag.
        assertTrue(loading.getAsBoolean());
        AppDriver.waitUntil(() -> !loading.getAsBoolean());
        // A failed page must not hide the list or the rows already shown.
        assertEquals(View.VISIBLE, list.getVisibility());
        prefs.setString(AppUtils.baseUrlKey, shop);
        server.expireSessions();
        scrollToEnd(list);
        assertTrue(loading.getAsBoolean());
        AppDriver.waitUntil(() -> !loading.getAsBoolean());
        // The fresh login lets the caller's next scroll succeed.
        login("admin", "admin123");
    }

    @Test
    public void productsViewedListsTheMostViewedFirstAndPagesAgainAfterAFailure() throws Exception {
        // The six existing products plus eight copies give fourteen, more than one page.
        shopWithMoreProducts();
        login("admin", "admin123");
        ProductViewReport report = AppDriver.start(ProductViewReport.class, new Intent());
        // The count of 11 here and 14 after one more page shows the list ends with the second
        // page.
        AppDriver.waitUntil(() -> report.adapter.getItemCount() == 11);
        AppDriver.idle();
        assertTrue(AppDriver.texts(report).containsAll(java.util.Arrays.asList(
                "Product : Oak Chair", "Model : CH-100", "Viewed : 40", "Percent : 28.57%")));

        // Both failures must leave the rows in place and clear loadingMore before the good scroll.
        failTheNextPageTwice(report.recyclerView, () -> report.loadingMore);
        scrollToEnd(report.recyclerView);
        AppDriver.waitUntil(() -> report.adapter.getItemCount() == 14);
        assertTrue(report.reachedEnd);
    }

    @Test
    public void productsViewedTakesTheFilterScreensNameAndModel() {
        login("admin", "admin123");
        ProductViewReport report = AppDriver.start(ProductViewReport.class, new Intent());
        AppDriver.waitUntil(() -> report.adapter.getItemCount() == 6);
        // The filter screen is started directly with the purchase-product extra, and its result
        // goes to onActivityResult with request code 3.
        Activity form = AppDriver.start(FilterActivity.class, new Intent().putExtra("FILTER_FOR", "PURCHASE_PRODUCT"));
        ((TextView) form.findViewById(R.id.et_filterName)).setText("Oak");
        ((TextView) form.findViewById(R.id.et_filterModel)).setText("CH");
        form.findViewById(R.id.btn_applyPurchProductFilter).performClick();
        report.onActivityResult(3, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppDriver.waitUntil(() -> report.adapter.getItemCount() == 1);
        assertEquals("Oak Chair", report.adapter.getItem(0).name);
        // the filter screen left without applying: every product again
        report.onActivityResult(3, Activity.RESULT_CANCELED, null);
        AppDriver.waitUntil(() -> report.adapter.getItemCount() == 6);
    }

    @Test
    public void productsPurchasedListsAndFilters() {
        login("admin", "admin123");
        Product_Purchase_report report = AppDriver.start(Product_Purchase_report.class, new Intent());
        AppDriver.waitUntil(() -> report.adapter.getItemCount() > 0);
        assertTrue(report.adapter.getItemCount() > 1);
        filter(report, FilterActivity.class, R.id.btn_applyPurchProductFilter,
                form -> ((TextView) form.findViewById(R.id.et_filterName)).setText("Oak"));
        AppDriver.waitUntil(() -> report.adapter.getItemCount() == 1);
        AppDriver.idle();
        // The single matching row shows the product, its quantity and its total.
        assertTrue(AppDriver.texts(report).containsAll(java.util.Arrays.asList("Product : Oak Chair", "Qty : 8", "Total : $943.80")));
        // the filter screen left without applying: every product sold again
        cancelFilter(report);
        // Five products have sales when no filter is set.
        AppDriver.waitUntil(() -> report.adapter.getItemCount() == 5);
    }

    @Test
    public void productsPurchasedPagesAgainAfterAFailedPage() throws Exception {
        shopWithMoreProducts();
        login("admin", "admin123");
        Product_Purchase_report report = AppDriver.start(Product_Purchase_report.class, new Intent());
        // With eight more products sold, the second page adds two rows, and isLastPage is then
        // set.
        AppDriver.waitUntil(() -> report.adapter.getItemCount() == 11);
        failTheNextPageTwice(report.recyclerView, () -> report.isLoading);
        scrollToEnd(report.recyclerView);
        AppDriver.waitUntil(() -> report.adapter.getItemCount() == 13);
        assertTrue(report.isLastPage);
    }

    @Test
    public void recentActivityShowsCommentsWithoutLinksAndFormattedDates() throws Exception {
        // The first activity gets a time with no seconds.
        restartShop(shop -> shop.getAsJsonArray("activities").get(0).getAsJsonObject().addProperty("date_added", "2024-06-05 16:45"));
        login("admin", "admin123");
        RecentListActivity recent = AppDriver.start(RecentListActivity.class, new Intent());
        AppDriver.waitUntil(() -> recent.adapter.getItemCount() > 0);
        AppDriver.idle();
        java.util.List<String> texts = AppDriver.texts(recent);
        // The comment appears as plain text, and no text keeps link markup.
        assertTrue(texts.contains("Sofia Rossi logged in."));
        assertTrue(texts.contains("IP : 192.0.2.15"));
        // a noon activity reads as noon
        assertTrue(texts.stream().anyMatch(t -> t.matches("\\d\\d/\\d\\d/\\d{4} 12:00 pm")));
        assertFalse(texts.stream().anyMatch(t -> t.contains("<a")));
        // an old time without seconds, last in the list, is shown as the shop gave it
        scrollToEnd(recent.recyclerView);
        // The edited activity is the last row, so its text shows only after scrolling to the end.
        assertTrue(AppDriver.texts(recent).contains("05/06/2024 16:45"));

        // a pull that can't reach the shop stops its spinner
        prefs.setString(AppUtils.baseUrlKey, "http://127.0.0.1:1/");
        AppDriver.pull(recent.swipeRefresh);
        // The progress bar hiding marks that the failed refresh has ended. The swipe spinner must
        // stop with it.
        AppDriver.waitUntil(() -> recent.progressBar.getVisibility() == View.GONE);
        assertFalse(recent.swipeRefresh.isRefreshing());
    }
}
