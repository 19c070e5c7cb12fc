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

import java.util.function.Consumer;

/** Reports, charts and recent activity, driven from their screens against the shop server stand-in. */
public class ReportsJobTest extends ShopTestBase {

    /** Opens the report's filter screen, fills it, applies it and hands its answer back to the report. */
    static void filter(Activity report, Class<? extends Activity> form, int apply, Consumer<Activity> fill) {
        report.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        ShadowActivity.IntentForResult asked = shadowOf(report).getNextStartedActivityForResult();
        Activity screen = AppDriver.start(form, asked.intent);
        fill.accept(screen);
        screen.findViewById(apply).performClick();
        shadowOf(report).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static BarDataSet bars(BarChart chart) {
        return chart.getBarData() == null ? null : (BarDataSet) chart.getBarData().getDataSets().get(0);
    }

    /** Scrolls a list to its top and then to its end, as a user's fling does. */
    static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 200);
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    @Test
    public void chartReportDrawsEachChartForTheChosenGroup() {
        login("admin", "admin123");
        ChartReportActivity charts = AppDriver.start(ChartReportActivity.class, new Intent());
        BarChart chart = charts.findViewById(R.id.chart);
        AppDriver.waitUntil(() -> bars(chart) != null);
        assertEquals(7, bars(chart).getEntryCount());

        filter(charts, FilterForChartReport.class, R.id.btn_apply_Filter, form -> {
            Spinner groups = form.findViewById(R.id.sp_group);
            assertEquals("Last Week", groups.getSelectedItem());
            groups.setSelection(2);
            assertEquals("Last Month", groups.getSelectedItem());
        });
        AppDriver.waitUntil(() -> bars(chart).getEntryCount() == 30);
        // one label per bar, however many the range has
        assertEquals(30, bars(chart).getStackLabels().length);
        assertTrue(bars(chart).getStackLabels()[29].startsWith("$"));

        charts.findViewById(R.id.ly_order_status).performClick();
        String status = charts.getString(R.string.drawer_order_status);
        AppDriver.waitUntil(() -> bars(chart).getLabel().equals(status));
        // the status chart keeps its own range (last week): only statuses with orders are drawn
        assertEquals(3, bars(chart).getEntryCount());
    }

    @Test
    public void chartWithoutReportRightShowsTheNoChartMessage() {
        login("clerk", "clerk123");
        ChartReportActivity charts = AppDriver.start(ChartReportActivity.class, new Intent());
        BarChart chart = charts.findViewById(R.id.chart);
        AppDriver.waitUntil(() -> chart.getNoDataText().startsWith("No chart available of"));
        charts.findViewById(R.id.ly_register_customer).performClick();
        // no answer yet for this chart: the filter can't open
        charts.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        String expected = "No chart available of " + charts.getString(R.string.drawer_register_customer) + " - Last Week";
        AppDriver.waitUntil(() -> chart.getNoDataText().equals(expected));
        assertEquals(null, chart.getBarData());
    }

    @Test
    public void twoChartsAskedAtOnceLeaveNoLoaderOnScreen() {
        login("admin", "admin123");
        ChartReportActivity charts = AppDriver.start(ChartReportActivity.class, new Intent());
        charts.findViewById(R.id.ly_order_count).performClick();
        charts.findViewById(R.id.ly_shipping_report).performClick();
        AppDriver.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.getClass() == android.app.Dialog.class && d.isShowing()));
    }

    @Test
    public void orderReportFillsTheTabsFiltersPagesAndRefreshes() throws Exception {
        login("admin", "admin123");
        Order_report report = AppDriver.start(Order_report.class, new Intent());
        ViewPager pager = report.findViewById(R.id.vp_OrderReport);
        AppDriver.waitUntil(() -> pager.getAdapter() != null);
        AppDriver.idle();
        assertTrue(AppDriver.texts(report).containsAll(java.util.Arrays.asList("Orders", "Shipping", "Returns", "Flat Shipping Rate")));

        // grouped by day, the twelve orders fill two pages
        filter(report, FilterActivity.class, R.id.btn_applyOrder_ReporFilter,
                form -> ((Spinner) form.findViewById(R.id.sp_filterorder_report_group)).setSelection(0));
        AppDriver.waitUntil(() -> report.appController.orderReportArray.length() == 10);
        AppDriver.idle();
        RecyclerView orders = pager.findViewById(R.id.rv_orOrderList);
        OrderReportAdapter rows = (OrderReportAdapter) orders.getAdapter();
        assertEquals(11, rows.getItemCount());
        assertEquals("1", rows.items.get(0).orders);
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
        assertEquals("the pages start over, not added to", 12, rows.items.size());
    }

    /** Restarts the shop with eight more products, so that the product lists have a second page. */
    void shopWithMoreProducts() throws Exception {
        restartShop(shop -> {
            JsonArray products = shop.getAsJsonArray("products");
            for (int i = 0; i < 8; i++) {
                JsonObject copy = products.get(0).getAsJsonObject().deepCopy();
                copy.addProperty("product_id", String.valueOf(100 + i));
                copy.addProperty("viewed", "1");
                products.add(copy);
            }
        });
    }

    @Test
    public void productsViewedListsTheMostViewedFirstAndPagesAgainAfterAFailure() throws Exception {
        shopWithMoreProducts();
        login("admin", "admin123");
        ProductViewReport report = AppDriver.start(ProductViewReport.class, new Intent());
        AppDriver.waitUntil(() -> report.adapter.getItemCount() == 11);
        AppDriver.idle();
        assertTrue(AppDriver.texts(report).containsAll(java.util.Arrays.asList(
                "Product : Oak Chair", "Model : CH-100", "Viewed : 40", "Percent : 28.57%")));

        String shop = prefs.getString2(AppUtils.baseUrlKey);
        prefs.setString(AppUtils.baseUrlKey, "http://127.0.0.1:1/");
        scrollToEnd(report.recyclerView);
        assertTrue(report.loadingMore);
        AppDriver.waitUntil(() -> !report.loadingMore);
        prefs.setString(AppUtils.baseUrlKey, shop);
        scrollToEnd(report.recyclerView);
        AppDriver.waitUntil(() -> report.adapter.getItemCount() == 14);
        assertTrue(report.reachedEnd);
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
        assertTrue(AppDriver.texts(report).containsAll(java.util.Arrays.asList("Product : Oak Chair", "Qty : 8", "Total : $943.80")));
    }

    @Test
    public void recentActivityShowsCommentsWithoutLinksAndFormattedDates() throws Exception {
        restartShop(shop -> shop.getAsJsonArray("activities").get(0).getAsJsonObject().addProperty("date_added", "2024-06-05 16:45"));
        login("admin", "admin123");
        RecentListActivity recent = AppDriver.start(RecentListActivity.class, new Intent());
        AppDriver.waitUntil(() -> recent.adapter.getItemCount() > 0);
        AppDriver.idle();
        java.util.List<String> texts = AppDriver.texts(recent);
        assertTrue(texts.contains("Sofia Rossi logged in."));
        assertTrue(texts.contains("IP : 192.0.2.15"));
        // a noon activity reads as noon
        assertTrue(texts.stream().anyMatch(t -> t.matches("\\d\\d/\\d\\d/\\d{4} 12:00 pm")));
        assertFalse(texts.stream().anyMatch(t -> t.contains("<a")));
        // an old time without seconds, last in the list, is shown as the shop gave it
        scrollToEnd(recent.recyclerView);
        assertTrue(AppDriver.texts(recent).contains("05/06/2024 16:45"));

        // a pull that can't reach the shop stops its spinner
        prefs.setString(AppUtils.baseUrlKey, "http://127.0.0.1:1/");
        AppDriver.pull(recent.swipeRefresh);
        AppDriver.waitUntil(() -> recent.progressBar.getVisibility() == View.GONE);
        assertFalse(recent.swipeRefresh.isRefreshing());
    }
}
