/*
 * Tests the order-returns list and the return details screen from the admin and clerk logins. They
 * cover paging, filtering, sorting, refreshing, editing, adding history and locking the form.
 * Helpers reach the server's in-memory shop data by reflection, to add returns before a test and
 * to read saved values after it. Spinners are switched for each test to report selections as on a
 * device, and a select helper reports the chosen row together with its row view.
 */
package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.models.OrderReturn;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends ShopTestBase for its server, prefs, login and restartShop.
 */
public class ReturnsJobTest extends ShopTestBase {

    /** Spinners as on a device: a selection is reported when the spinner lays out, with its row view. */
    @Before
    public void deviceSpinners() {
        // Robolectric reads this property. It is set before each test and cleared after it, so
        // other test classes keep plain spinners.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void plainSpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The order ids of the rows the list shows, the load-more row left out. */
    static List<String> orderIds(OrderReturnActivity list) {
        List<String> ids = new ArrayList<>();
        // Rows with a null order id are skipped, so only real returns are counted.
        for (OrderReturn r : list.adapter.returns) if (r.orderId != null) ids.add(r.orderId);
        return ids;
    }

    /**
     * The declaring class is passed in rather than taken from the object, so a field of a class
     * known only by name can be read.
     */
    static Object field(Object o, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A table of the stand-in's in-memory shop. */
    static JsonArray shopTable(Object server, String name) {
        try {
            // Reads the server's shop, then that object's db, and returns the named array. This is
            // the array the server holds, so adding to it changes the shop directly.
            return ((JsonObject) field(field(server, server.getClass(), "shop"), Class.forName("shopserver.Shop"), "db")).getAsJsonArray(name);
        } catch (Exception e) {
            // Reflection errors are wrapped so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Picks a spinner row and reports it with its row view, as the spinner's layout does on a device. */
    static void select(Spinner spinner, int position) {
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        // The listener is detached while the selection is set, so it isn't fired without a row
        // view. It is then called once by hand with the row built by getView, so code that reads
        // the selected view works.
        spinner.setOnItemSelectedListener(null);
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(listener);
        listener.onItemSelected(spinner, spinner.getAdapter().getView(position, null, spinner), position, position);
    }

    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
    }

    OrderReturnActivity openList() {
        DrawerDashboardActivity dashboard = (DrawerDashboardActivity) login("admin", "admin123");
        ListView drawer = dashboard.findViewById(R.id.drawer_list);
        // The drawer row is found by the returns screen's index in shownScreens.
        int entry = dashboard.shownScreens.indexOf(OrderReturnActivity.class);
        drawer.performItemClick(drawer.getAdapter().getView(entry, null, drawer), entry, entry);
        OrderReturnActivity list = (OrderReturnActivity) AppDriver.follow();
        AppDriver.waitUntil(() -> list.adapter.getItemCount() > 0);
        return list;
    }

    OrderReturnDetailsActivity openReturn(String id) {
        OrderReturnDetailsActivity details = AppDriver.start(OrderReturnDetailsActivity.class,
                new Intent().putExtra("RETURN_ORDER_ID", id).putExtra("isback", true));
        // A filled order id field shows that the return has loaded.
        AppDriver.waitUntil(() -> details.orderIdField.getText().length() > 0);
        return details;
    }

    /** Twelve returns in the shop, so the list has a second page. */
    void twelveReturns() {
        // Copies of the first return get return ids 5 to 12 and order ids 105 to 112, which with
        // the existing returns makes twelve.
        JsonArray returns = shopTable(server, "returns");
        for (int i = 5; i <= 12; i++) {
            JsonObject r = returns.get(0).getAsJsonObject().deepCopy();
            r.addProperty("return_id", String.valueOf(i));
            r.addProperty("order_id", String.valueOf(100 + i));
            returns.add(r);
        }
    }

    @Test
    public void listPagesAndIsFilteredSortedAndRefreshed() throws Exception {
        twelveReturns();
        OrderReturnActivity list = openList();
        assertEquals(10, orderIds(list).size());
        // The first page holds ten rows, with the highest order id first.
        assertEquals("112", orderIds(list).get(0));
        // The 4000-tall layout leaves room below the ten rows, which brings the second page
        // without any scrolling.
        layout(list.recyclerView);
        AppDriver.waitUntil(() -> orderIds(list).size() == 12);
        assertTrue(orderIds(list).contains("2"));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        Intent asked = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("PRODUCT_RETURN", asked.getStringExtra("FILTER_FOR"));
        FilterActivity filter = AppDriver.start(FilterActivity.class, asked);
        ((EditText) filter.findViewById(R.id.et_filterOrderRetStatusId)).setText("1");
        ((Spinner) filter.findViewById(R.id.sp_filterOrderRetOrdering)).setSelection(1);
        filter.findViewById(R.id.btn_applyOrderRetFilter).performClick();
        // Status id 1 with ordering position 1 leaves only orders 6 and 8, in that order.
        shadowOf(list).receiveResult(asked, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        AppDriver.waitUntil(() -> orderIds(list).size() == 2);
        assertEquals("[6, 8]", orderIds(list).toString());

        // A cancelled filter screen drops the filters: the list and its later pages are unfiltered.
        shadowOf(list).receiveResult(asked, Activity.RESULT_CANCELED, null);
        // The cancel brings back an unfiltered first page, and the layout after it loads an
        // unfiltered second page.
        AppDriver.waitUntil(() -> orderIds(list).size() == 10);
        layout(list.recyclerView);
        AppDriver.waitUntil(() -> orderIds(list).size() == 12);

        AppDriver.pull(list.findViewById(R.id.swap));
        // A pull starts again from the first page of ten.
        AppDriver.waitUntil(() -> orderIds(list).size() == 10);
    }

    @Test
    public void aFailedPageKeepsTheRowsAndIsAskedForAgain() throws Exception {
        twelveReturns();
        OrderReturnActivity list = openList();
        // The shared check from OrdersJobTest gets the scroll action, the loading flag, the page
        // number and the row count.
        OrdersJobTest.failEachWay(prefs, () -> AppDriver.scrollToEnd(list.recyclerView), () -> list.isLoading,
                () -> list.currentPage, () -> orderIds(list).size());
        AppDriver.scrollToEnd(list.recyclerView);
        AppDriver.waitUntil(() -> orderIds(list).size() == 12);
        pullFails(list.swipeRefresh);
    }

    @Test
    public void detailsFillTheFormAndSaveKeepsTheEdits() {
        login("admin", "admin123");
        OrderReturnDetailsActivity details = openReturn("1");
        assertEquals("Maria", details.firstNameField.getText().toString());
        // The selected reason is read from the spinner's row view, which exists because spinners
        // report on layout.
        assertEquals("Dead On Arrival", ((TextView) details.reasonSpinner.getSelectedView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals(2, details.historyAdapter.getItemCount());
        details.quantityField.setText("3");
        // Reason row 2 is saved as reason id 3, as checked below.
        select(details.reasonSpinner, 2);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.waitUntil(details::isFinishing);
        assertEquals("Success: You have modified returns!", ShadowToast.getTextOfLatestToast());

        JsonObject kept = shopTable(server, "returns").get(0).getAsJsonObject();
        assertEquals("2", kept.get("order_id").getAsString());
        assertEquals("3", kept.get("quantity").getAsString());
        assertEquals("3", kept.get("return_reason_id").getAsString());
        // The save sends the edited fields, while the comment keeps its stored value.
        assertEquals("the stored comment is kept", "The lamp does not switch on.", kept.get("comment").getAsString());
    }

    @Test
    public void historyIsAddedWithStatusAndABlankCommentIsRefused() {
        login("admin", "admin123");
        OrderReturnDetailsActivity details = openReturn("1");
        details.findViewById(R.id.btn_add_new_status).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner status = dialog.findViewById(R.id.sp_returnStatus);
        // Adding with an empty comment marks the field Required and keeps the dialog open.
        dialog.findViewById(R.id.btn_add_update).performClick();
        assertEquals("Required", ((EditText) dialog.findViewById(R.id.et_historyComment)).getError().toString());
        assertTrue(dialog.isShowing());

        select(status, 1);
        ((EditText) dialog.findViewById(R.id.et_historyComment)).setText("Parcel on its way");
        ((CheckBox) dialog.findViewById(R.id.ck_notifycustomer)).setChecked(true);
        dialog.findViewById(R.id.btn_add_update).performClick();
        // The accepted entry adds a third history row and closes the dialog.
        AppDriver.waitUntil(() -> details.historyAdapter.getItemCount() == 3);
        assertFalse(dialog.isShowing());

        OrderReturnActivity list = AppDriver.start(OrderReturnActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.adapter.getItemCount() > 0);
        // The list shows the new status for return 1.
        for (OrderReturn r : list.adapter.returns)
            if (r.returnId.equals("1")) assertEquals("Awaiting Products", r.status);
    }

    @Test
    public void dateFieldOpensItsPicker() {
        login("admin", "admin123");
        OrderReturnDetailsActivity details = openReturn("2");
        details.dateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the picker without changing it writes its default date, which must differ
        // from the value the return had.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String date = details.dateField.getText().toString();
        assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2}") && !date.equals("2024-05-06"));
    }

    @Test
    public void withoutEditRightTheFormIsLocked() {
        login("clerk", "clerk123");
        OrderReturnDetailsActivity details = openReturn("1");
        // Without the edit right, the add-status button is hidden, the fields are disabled and
        // there is no save item.
        assertEquals(View.GONE, details.addStatusButton.getVisibility());
        assertFalse(details.quantityField.isEnabled());
        assertNull(shadowOf(details).getOptionsMenu().findItem(R.id.menu_save));
    }

    @Test
    public void expiredSessionLogsInAgainAndReturnsToThisReturn() {
        login("admin", "admin123");
        server.expireSessions();
        // This start leaves out the isback extra, and the sessions were ended above.
        OrderReturnDetailsActivity details = AppDriver.start(OrderReturnDetailsActivity.class, new Intent().putExtra("RETURN_ORDER_ID", "3"));
        OrderReturnDetailsActivity back = (OrderReturnDetailsActivity) loginAgainFrom(details);
        AppDriver.waitUntil(() -> back.orderIdField.getText().length() > 0);
        // After logging in again, the same return opens with its order id.
        assertEquals("6", back.orderIdField.getText().toString());
    }
}
