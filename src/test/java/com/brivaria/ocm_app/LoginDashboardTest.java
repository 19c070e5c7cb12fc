/*
 * Checks what the dashboard shows after a login and how it reacts when the shop data or the
 * session changes. One test covers the total tiles, a bar chart of at most five bars, the stored
 * push token and opening an order from the latest-orders list. Another shows that drawer entries
 * and the orders tile follow each user's access list, changed by restarting the shop with edited
 * user data. The last two cover a pull-to-refresh that fails or runs offline, and a stale session
 * that ends the dashboard and clears the stored token.
 */
package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class LoginDashboardTest extends ShopTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Entries are read from the adapter, not from child views, so items outside the visible part
     * of the drawer are included, each compared as its String.valueOf form.
     */
    private static List<String> drawerEntries(Activity activity) {
        ListView list = activity.findViewById(R.id.drawer_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    @Test
    public void dashboardShowsTotalsLatestOrdersAndChart() {
        DashboardActivity dashboard = (DashboardActivity) login("admin", "admin123");
        BarChart chart = dashboard.findViewById(R.id.chart);
        // The totals and the chart may arrive at different times, so the test waits for both
        // before asserting.
        AppDriver.waitUntil(() -> text(dashboard, R.id.tv_totalOrder).length() > 0 && chart.getBarData() != null);
        assertEquals("12", text(dashboard, R.id.tv_totalOrder));
        assertEquals("6", text(dashboard, R.id.tv_totalCustomer));
        int bars = chart.getBarData().getEntryCount();
        assertTrue(bars > 0 && bars <= 5);
        // The instance id token must be stored in prefs under the "FIREBASE_TOKEN" key.
        assertEquals("the push token is kept under its key",
                FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), prefs.getString2("FIREBASE_TOKEN"));

        // Calling bindViews again reloads the dashboard; when the same bar count comes back, the
        // new bars replaced the old ones instead of being added to them.
        dashboard.bindViews();
        AppDriver.waitUntil(() -> !dashboard.progressDialog2.isShowing());
        AppDriver.idle();
        assertEquals("a refresh replaces the bars", bars, chart.getBarData().getEntryCount());

        RecyclerView latest = dashboard.findViewById(R.id.rv_latestOrder);
        // A RecyclerView has no view holders until it is measured and laid out; at 1000 by 3000
        // pixels the first row is created and can be clicked.
        latest.measure(0, 0);
        latest.layout(0, 0, 1000, 3000);
        latest.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.li_Dash).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void drawerAndTilesFollowTheLoginsPermissions() throws Exception {
        Activity admin = login("admin", "admin123");
        List<String> all = drawerEntries(admin);
        assertTrue(all.contains("About") && all.contains(admin.getString(R.string.drawer_help)));
        ListView list = admin.findViewById(R.id.drawer_list);
        // The titles and screens arrays run in parallel, so each drawer title at index i must
        // start the activity class at the same index.
        int[] titles = {R.string.drawer_orders, R.string.drawer_customer, R.string.drawer_categories};
        Class<?>[] screens = {OrdersActivity.class, CustomerListActivity.class, CategoryActivity.class};
        for (int i = 0; i < titles.length; i++) {
            int position = all.indexOf(admin.getString(titles[i]));
            list.performItemClick(list.getChildAt(position), position, position);
            assertEquals(screens[i].getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
        }
        ((DashboardActivity) admin).tv_totalOrder(null);
        assertEquals(OrdersActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The second user's access list loses "orders" and "customer"; after logging in as clerk,
        // the orders, customer and categories entries must all be missing while the products entry
        // stays.
        restartShop(shop -> {
            JsonArray access = shop.getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonArray("access");
            access.remove(new JsonPrimitive("orders"));
            access.remove(new JsonPrimitive("customer"));
        });
        Activity clerk = login("clerk", "clerk123");
        List<String> some = drawerEntries(clerk);
        for (int title : titles) {
            assertFalse(some.contains(clerk.getString(title)));
        }
        assertTrue(some.contains(clerk.getString(R.string.drawer_productes)));
        assertEquals("false", prefs.getString2("product_edit"));
        ((DashboardActivity) clerk).tv_totalOrder(null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPullThatCantReachTheShopStopsItsSpinner() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) login("admin", "admin123");
        AppDriver.waitUntil(() -> text(dashboard, R.id.tv_totalOrder).length() > 0);
        pullFails(dashboard.swipeRefresh);
        // After going offline, a new pull must leave the spinner stopped right away instead of
        // waiting on a request.
        BannerJobsTest.offline();
        AppDriver.pull(dashboard.swipeRefresh);
        assertFalse(dashboard.swipeRefresh.isRefreshing());
    }

    @Test
    public void staleSessionSendsTheDashboardBackToLogin() {
        DashboardActivity dashboard = (DashboardActivity) login("admin", "admin123");
        AppDriver.waitUntil(() -> text(dashboard, R.id.tv_totalOrder).length() > 0);
        server.expireSessions();
        // The reload meets the expired session, finishes the dashboard, opens the login screen
        // with tokenvalid false and leaves the stored token empty.
        dashboard.bindViews();
        AppDriver.waitUntil(dashboard::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdminLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("tokenvalid", true));
        assertEquals("", prefs.getString2(AppUtils.tokenKey));
    }
}
