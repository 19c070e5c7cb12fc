/*
 * Exercises the customer list screen against the test shop server, from logging in and opening the
 * list through paging, filtering, status changes and opening one customer's screen. Most tests
 * start with openList, which clicks the dashboard's customer total and waits for page 1.
 * openFilter launches the filter form the list asks for, and handBack delivers the form's result
 * to the list through Robolectric, since no real activity stack returns it. row binds a view
 * holder for any position without layout, so a row's icons and areas can be clicked directly.
 */
package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.fcm.MyFirebaseMessagingService;
import com.brivaria.ocm_app.model.CustomerModel;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class CustomersJobTest extends ShopTestBase {

    /**
     * Entries with a null name are skipped, so every count and index asserted in these tests
     * covers only named rows of the adapter.
     */
    static List<String> names(CustomerListActivity list) {
        List<String> names = new ArrayList<>();
        for (CustomerModel c : list.customerAdapter.customers) if (c.name != null) names.add(c.name);
        return names;
    }

    /**
     * Waiting for at least one adapter item means page 1 has arrived before the caller counts or
     * indexes rows.
     */
    CustomerListActivity openList(String user, String password) {
        login(user, password).findViewById(R.id.tv_totalCustomer).performClick();
        CustomerListActivity list = (CustomerListActivity) AppDriver.follow();
        AppDriver.waitUntil(() -> list.customerAdapter.getItemCount() > 0);
        return list;
    }

    /** Opens the filter form from the list's menu and hands the chosen form back as the app does. */
    FilterActivity openFilter(CustomerListActivity list) {
        // Robolectric only records activities started for a result, so the intent is read back,
        // checked to ask for the customer form, and then started by hand.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("CUSTOMER", asked.getStringExtra("FILTER_FOR"));
        FilterActivity filter = AppDriver.start(FilterActivity.class, asked);
        // Returning only once selectedStatusId is set means callers change the spinners after the
        // form has made its initial selection.
        AppDriver.waitUntil(() -> filter.selectedStatusId != null);
        return filter;
    }

    /**
     * receiveResult matches the request intent against the one recorded when the form was started,
     * so it must name FilterActivity; the form's own result code and data are passed unchanged.
     */
    void handBack(CustomerListActivity list, FilterActivity filter) {
        shadowOf(list).receiveResult(new Intent(list, FilterActivity.class), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /**
     * Creating and binding a holder directly works for rows that are not on screen, because no
     * layout pass is needed; view type 0 is always used.
     */
    RecyclerView.ViewHolder row(CustomerListActivity list, int position) {
        RecyclerView rv = list.recyclerView;
        RecyclerView.ViewHolder holder = list.customerAdapter.createViewHolder(rv, 0);
        list.customerAdapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void listPagesAndIsFilteredByGroupAndStatusAndSortedByDate() {
        // Six copies of the first customer with ids 7 to 12 bring the table to twelve, so the list
        // shows 10 on page 1 and the remaining 2 on page 2.
        JsonArray customers = ReturnsJobTest.shopTable(server, "customers");
        for (int i = 7; i <= 12; i++) {
            JsonObject c = customers.get(0).getAsJsonObject().deepCopy();
            c.addProperty("customer_id", String.valueOf(i));
            c.addProperty("firstname", "Zed" + i);
            customers.add(c);
        }
        CustomerListActivity list = openList("admin", "admin123");
        assertEquals(10, names(list).size());
        // Once the list is laid out it can reach its end, and the test waits for the second page
        // to raise the count from 10 to 12.
        ReturnsJobTest.layout(list.recyclerView);
        AppDriver.waitUntil(() -> names(list).size() == 12);
        assertEquals("Zed9 Smith", names(list).get(11));
        FilterActivity filter = openFilter(list);
        // After the third group entry is chosen, the test waits until the form sets
        // selectedStatusId to "2", and only then sets status and ordering, so the group choice is
        // not overwritten later.
        ReturnsJobTest.select(filter.findViewById(R.id.sp_filterCustGroup), 2);
        AppDriver.waitUntil(() -> "2".equals(filter.selectedStatusId));
        ((Spinner) filter.findViewById(R.id.sp_filterCustStatus)).setSelection(1);
        ((Spinner) filter.findViewById(R.id.sp_filterCustOrdering)).setSelection(11);
        filter.findViewById(R.id.btn_applyCustFilter).performClick();
        handBack(list, filter);
        // Only two rows match the group and status chosen above, and the ordering picked at
        // position 11 decides which of them comes first.
        AppDriver.waitUntil(() -> names(list).size() == 2);
        assertEquals("[Li Wei, Lukas Meyer]", names(list).toString());
    }

    @Test
    public void filterChecksTheIpAndACancelledFilterDropsTheStatus() throws Exception {
        CustomerListActivity list = openList("admin", "admin123");
        FilterActivity filter = openFilter(list);
        ((EditText) filter.findViewById(R.id.et_filterCustIp)).setText("10.x");
        // An IP that does not parse sets an error on the field and leaves the form open, so
        // nothing is handed back at that point.
        filter.findViewById(R.id.btn_applyCustFilter).performClick();
        assertEquals("Please add valid IP", ((EditText) filter.findViewById(R.id.et_filterCustIp)).getError().toString());
        assertFalse(filter.isFinishing());
        ((EditText) filter.findViewById(R.id.et_filterCustIp)).setText("192.0.2.13");
        ((Spinner) filter.findViewById(R.id.sp_filterCustStatus)).setSelection(2);
        filter.findViewById(R.id.btn_applyCustFilter).performClick();
        handBack(list, filter);
        AppDriver.waitUntil(() -> names(list).size() == 1);
        assertEquals("Emma Brown", names(list).get(0));

        // A cancelled result with no data clears the status chosen before, and the list reloads
        // all six customers of the unmodified table.
        shadowOf(list).receiveResult(new Intent(list, FilterActivity.class), Activity.RESULT_CANCELED, null);
        AppDriver.waitUntil(() -> names(list).size() == 6);
    }

    @Test
    public void aFailedPageKeepsTheRowsAndIsAskedForAgain() throws Exception {
        JsonArray customers = ReturnsJobTest.shopTable(server, "customers");
        // The copies keep the first customer's id and name, so the total reaches twelve only
        // through duplicate rows.
        for (int i = 7; i <= 12; i++) customers.add(customers.get(0).getAsJsonObject().deepCopy());
        CustomerListActivity list = openList("admin", "admin123");
        // Each of the three failing setups must leave the list on page 1 with its 10 rows; after
        // the real shop and token are restored, the next scroll loads page 2.
        OrdersJobTest.failEachWay(prefs, () -> AppDriver.scrollToEnd(list.recyclerView), () -> list.isLoading,
                () -> list.currentPage, () -> names(list).size());
        AppDriver.scrollToEnd(list.recyclerView);
        AppDriver.waitUntil(() -> names(list).size() == 12);
        pullFails(list.swipeRefresh);
    }

    @Test
    public void statusIsChangedAfterConfirmAndKeptByTheShop() throws Exception {
        CustomerListActivity list = openList("admin", "admin123");
        int emma = names(list).indexOf("Emma Brown");
        assertEquals("Disabled", list.customerAdapter.customers.get(emma).status);
        // Tapping the approval icon only opens a confirmation dialog, and the status changes only
        // after the positive button is clicked.
        row(list, emma).itemView.findViewById(R.id.iv_customerApproved).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> list.customerAdapter.customers.get(emma).status.equals("Enabled"));

        // A reference to the model is kept so the wait can tell when the pull has replaced the
        // list, which shows that the "Enabled" status checked last comes from the server's reply
        // and not from the local change.
        CustomerModel before = list.customerAdapter.customers.get(emma);
        AppDriver.pull(list.findViewById(R.id.swap));
        AppDriver.waitUntil(() -> names(list).size() == 6 && !list.customerAdapter.customers.contains(before));
        assertEquals("Enabled", list.customerAdapter.customers.get(names(list).indexOf("Emma Brown")).status);
    }

    @Test
    public void olderShopsApproveInstead() {
        // With the server set to version 2200, the same tap and confirmation set approved to "1",
        // and the status still reads "Enabled".
        server.setVersion(2200);
        CustomerListActivity list = openList("admin", "admin123");
        int lukas = names(list).indexOf("Lukas Meyer");
        row(list, lukas).itemView.findViewById(R.id.iv_customerApproved).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil(() -> list.customerAdapter.customers.get(lukas).approved.equals("1"));
        assertEquals("Enabled", list.customerAdapter.customers.get(lukas).status);
    }

    @Test
    public void withoutEditRightTheStatusStays() {
        // The clerk login gets a toast instead of a dialog, so no status request is made.
        CustomerListActivity list = openList("clerk", "clerk123");
        row(list, 0).itemView.findViewById(R.id.iv_customerApproved).performClick();
        assertEquals("You have not permission to change status", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerScreenFromARow() {
        CustomerListActivity list = openList("admin", "admin123");
        row(list, names(list).indexOf("Li Wei")).itemView.findViewById(R.id.ll_customer_view).performClick();
        CustomerViewActivity view = (CustomerViewActivity) AppDriver.follow();
        AppDriver.waitUntil(() -> view.detailsText.getText().toString().contains("li.wei@example.com"));
        assertTrue(view.detailsText.getText().toString().contains("Wholesale"));
    }

    @Test
    public void customerScreenFromAPushMessage() {
        // A push message needs a logged-in session, and its notification carries the customer id
        // as well as the type "customer".
        login("admin", "admin123");
        Bundle data = new Bundle();
        data.putString("noti_type", "customer");
        data.putString("customer_id", "4");
        data.putString("title", "New customer");
        data.putString("body", "Emma Brown registered");
        // The service is created through Robolectric and called directly with a message built from
        // the bundle, and it posts a system notification.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent holds the intent it would launch, and that intent is
        // started as the customer screen.
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        CustomerViewActivity view = AppDriver.start(CustomerViewActivity.class, open);
        AppDriver.waitUntil(() -> view.detailsText.getText().toString().contains("emma.brown@example.com"));
        assertEquals("Emma Brown", view.titleText.getText().toString());
    }

    @Test
    public void customerScreenAfterLoggingInAgain() {
        login("admin", "admin123");
        // With every session expired, the customer screen first sends the user to log in, and
        // loginAgainFrom returns the screen reopened for customer "2".
        server.expireSessions();
        CustomerViewActivity view = AppDriver.start(CustomerViewActivity.class, new Intent().putExtra("CUSTOMER_ID", "2"));
        CustomerViewActivity back = (CustomerViewActivity) loginAgainFrom(view);
        AppDriver.waitUntil(() -> back.detailsText.getText().toString().contains("maria.garcia@example.com"));
    }
}
