/*
 * Robolectric tests that drive the app's product screens against a local shop server: the paged
 * list with pull-to-refresh and filtering, the six-tab editing screen with its discount and
 * special dialogs and field checks, the zoom screen, and a user without edit rights. Most tests
 * log in through the base class, open the list with openList, then tap a row with openRow, which
 * starts the editing screen from the intent the list recorded. Results are handed back to the list
 * with receiveResult, because Robolectric only records activities started for a result. The stored
 * helper reads the server's current copy of a product through a fresh editing screen. restartShop
 * edits the shop data before a test starts, and state is shared through the AppController
 * singleton, prefs and the paused main looper that settle advances.
 */
package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.model.ProductResponse;
import com.brivaria.ocm_app.product.ProductDataFragment;
import com.brivaria.ocm_app.product.ProductDiscountFragment;
import com.brivaria.ocm_app.product.ProductImagesFragment;
import com.brivaria.ocm_app.product.ProductSpecialFragment;
import com.brivaria.ocm_app.product.ProductTabsFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ProductsJobTest extends ShopTestBase {

    /** The app's local broadcasts are one per process, which Robolectric keeps across tests: each test starts with none registered. */
    @Before
    public void freshLocalBroadcasts() {
        // Setting the singleton field to null drops every receiver that earlier tests' screens
        // registered. A save broadcast sent here can then reach only the tabs of screens this test
        // opened, not tabs left over from a finished test.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Logs in, waits for the dashboard's stores, and opens the products list as the drawer does. */
    private ProductsActivity openList(String user, String password) {
        login(user, password);
        // The list is started only once AppController holds at least one store. Starting earlier
        // would open it against an empty store set.
        AppDriver.waitUntil(() -> AppController.getInstance().stores.size() > 0);
        ProductsActivity list = AppDriver.start(ProductsActivity.class, new Intent());
        // A non-empty adapter means the first page has arrived. settle then lets the RecyclerView
        // lay out its rows, so view holders can be looked up.
        AppDriver.waitUntil(() -> list.adapter.getItemCount() > 0);
        settle();
        return list;
    }

    /**
     * Names are collected in adapter position order, so an index in the returned list is also an
     * adapter position.
     */
    private static List<String> names(ProductsActivity list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.adapter.getItemCount(); i++) names.add(list.adapter.getItem(i).name);
        return names;
    }

    /**
     * Returns the adapter position of the first item with that name, or -1 when no item has it.
     * Callers that scroll to the row take for granted that the name is listed.
     */
    private static int row(ProductsActivity list, String name) {
        return names(list).indexOf(name);
    }

    /** Taps a row of the list and opens the editing screen it asks for, with its tabs loaded. */
    private static ProductDetailsLatestActivity openRow(ProductsActivity list, String name) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. Without the
        // scroll and settle first, the click below would fail on a row far down the list.
        list.recyclerView.scrollToPosition(row(list, name));
        settle();
        RecyclerView.ViewHolder holder = list.recyclerView.findViewHolderForAdapterPosition(row(list, name));
        holder.itemView.findViewById(R.id.ll_productInfo).performClick();
        // The list starts the editing screen for a result, which Robolectric only records. The
        // request code is checked, and the recorded intent is then started by hand with its tabs
        // awaited.
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(9, next.requestCode);
        return openDetails(next.intent);
    }

    private static ProductDetailsLatestActivity openDetails(Intent intent) {
        ProductDetailsLatestActivity details = AppDriver.start(ProductDetailsLatestActivity.class, intent);
        // The editing screen adds its tabs after the product loads. The wait holds until the
        // fragment manager has at least six fragments, the six tabs the edit test counts.
        AppDriver.waitUntil(() -> details.getSupportFragmentManager().getFragments().size() >= 6);
        settle();
        return details;
    }

    /** Lets time pass on the main looper, so that posted layout passes run. */
    private static void settle() {
        // idleFor moves the paused main looper's clock ahead 200 ms and runs every task due in
        // that span, delayed posts included. A plain idle would run only tasks that are already
        // due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    private static <T extends Fragment> T tab(Activity activity, Class<T> type) {
        // The cast means this works only on the editing screen; any other activity throws
        // ClassCastException. The first fragment of the asked class is returned, and a missing tab
        // fails with an AssertionError naming that class.
        for (Fragment f : ((ProductDetailsLatestActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName());
    }

    /** The product as the server now gives it, read through the editing screen. */
    private static ProductResponse.ProductInfo stored(String productId) {
        // A second editing screen is opened for the id under the "PRODUCT_ID" extra. Reading
        // AppController.productJson afterwards relies on that screen having stored the JSON it
        // loaded, so the result is the server's state, not an earlier screen's copy.
        Intent intent = new Intent().putExtra("PRODUCT_ID", productId);
        openDetails(intent);
        return new Gson().fromJson(AppController.getInstance().productJson, ProductResponse.class).productInfo;
    }

    /** Picks a date in the picker that a tap on the view opens. */
    private static void pickDate(View view, int year) {
        // DatePickerDialog.updateDate takes a zero-based month, so 5 is June. A pick of 2031 is
        // saved as 2031-06-01, which the edit test checks.
        view.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 5, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the date callback run, so the caller sees the
        // picked date in the field.
        AppDriver.idle();
    }

    /** Opens the tab's add dialog with the first customer group and dates from 2031 to 2032 picked. */
    private static Dialog openAddDialog(Fragment tab) {
        tab.getView().findViewById(R.id.btn_add_new_status).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.sp_customergrp)).setSelection(1, false);
        // Clicking add with the group spinner left at position 0 draws "Please select customer
        // group", so position 1 is the first real group. Start 2031 and end 2032 both fall on 1
        // June, which keeps the start before the end.
        pickDate(dialog.findViewById(R.id.txt_start), 2031);
        pickDate(dialog.findViewById(R.id.txt_end), 2032);
        return dialog;
    }

    private static void clickAdd(Dialog dialog) {
        // Idling after the press lets the dialog's checks run, so its toast, field error or
        // dismissal is in place when the caller asserts.
        dialog.findViewById(R.id.btn_add_update).performClick();
        AppDriver.idle();
    }

    /** Restarts the server on a copy of the shop with extra products, so that the list has pages. */
    private void moreProducts(int extra) throws Exception {
        // restartShop hands the shop data to this lambda before the server starts again. Each copy
        // takes the second product with a new id counting from 100 and a name counting from "Zinc
        // Hook 10". With extra 14 the shop holds 20 products, and the last is "Zinc Hook 23" (10 +
        // 13).
        restartShop(db -> {
            JsonArray products = db.getAsJsonArray("products");
            for (int i = 0; i < extra; i++) {
                // deepCopy is needed because adding the same JsonObject again and then changing
                // its id and name would change every added entry at once.
                JsonObject copy = products.get(1).getAsJsonObject().deepCopy();
                copy.addProperty("product_id", String.valueOf(100 + i));
                copy.getAsJsonObject("description").getAsJsonObject("1").addProperty("name", "Zinc Hook " + (10 + i));
                products.add(copy);
            }
        });
    }

    @Test
    public void listPagesRefreshesAndShowsServerImages() throws Exception {
        moreProducts(14);
        ProductsActivity list = openList("admin", "admin123");
        // 20 products: the first page of 10 and the load-more row
        assertEquals(11, list.adapter.getItemCount());
        // loadMore set means the last position, 10, is the load-more row. Scrolling it into view
        // asks for the second page, and the count then reaches 20: ten plus ten, with no load-more
        // row left.
        assertTrue(list.adapter.loadMore);
        list.recyclerView.scrollToPosition(10);
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 20);
        list.recyclerView.scrollToPosition(0);
        settle();
        assertEquals("Zinc Hook 23", list.adapter.getItem(19).name);
        // Both pages name the same small image, which the server serves.
        String image = list.adapter.getItem(19).imageUrl;
        // The image address is built from the server's base URL, so the image loader fetches from
        // this same local server.
        assertTrue(image.startsWith(server.baseUrl() + "image/catalog/"));
        assertEquals(list.adapter.getItem(names(list).indexOf("Linen Lamp")).imageUrl, image);
        // Reads the image bytes back from the server. The second byte of a PNG file signature is
        // 'P', which shows a real image came back rather than an error body.
        byte[] png = new URL(image).openStream().readAllBytes();
        assertEquals('P', png[1]);
        ImageView firstImage = list.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_productImage);
        // The first row's view only gets a drawable once the loader has fetched the image and set
        // it.
        AppDriver.waitUntil(() -> firstImage.getDrawable() != null);

        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a pull would. The list reloads from page one and shows 11 rows
        // again: ten items and the load-more row.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.swipeRefresh, "mListener").onRefresh();
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11);
    }

    @Test
    public void aRowRecycledFromAProductOnSpecialShowsThePlainPriceUnstruck() throws Exception {
        // Twenty scrolls of 150 px each move rows off the top so their holders are bound again to
        // later products. After each settle, every attached row whose item has specialPrice
        // "false" must show its price without the strike-through flag.
        moreProducts(14);
        ProductsActivity list = openList("admin", "admin123");
        // Scrolling down the rows, the Oak Chair's row (on special) is used again for later products.
        for (int step = 0; step < 20; step++) {
            list.recyclerView.scrollBy(0, 150);
            settle();
            for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder row = list.recyclerView.getChildViewHolder(list.recyclerView.getChildAt(i));
                TextView price = row.itemView.findViewById(R.id.tv_productPrice);
                if (price != null && list.adapter.getItem(row.getAdapterPosition()).specialPrice.equals("false"))
                    assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    @Test
    public void filterAndSortThroughTheFilterScreen() {
        ProductsActivity list = openList("admin", "admin123");
        // The filter menu item starts the filter screen for a result, and its intent must ask for
        // the product form through FILTER_FOR.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("PRODUCT", request.intent.getStringExtra("FILTER_FOR"));
        FilterActivity filter = AppDriver.start(FilterActivity.class, request.intent);
        settle();
        ((Spinner) filter.findViewById(R.id.sp_filterProdStatus)).setSelection(1, false);   // Enabled
        ((Spinner) filter.findViewById(R.id.sp_filterProdStore)).setSelection(2, false);    // Brio Outlet
        ((Spinner) filter.findViewById(R.id.sp_filterProdOrdering)).setSelection(8, false); // Price Descending
        settle();
        // Apply must close the filter screen. Its result intent is then handed to the list, with
        // the recorded request intent passed so Robolectric can find the request it answers.
        filter.findViewById(R.id.btn_applyProductFilter).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Outlet products that are enabled (the vase is not), dearest first
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 2);
        assertEquals(List.of("Oak Chair", "Linen Lamp"), names(list));
        // The first row is the one on special, and its special price comes back already formatted
        // as currency.
        assertEquals("$99.00", list.adapter.getItem(0).specialPrice);

        // Robolectric's spinner hands the restored store row to the listener without its view.
        prefs.setString("FILTER_PROD_STORE", "");
        FilterActivity byModel = AppDriver.start(FilterActivity.class, request.intent);
        ((EditText) byModel.findViewById(R.id.et_filterProdModel)).setText("XX");
        byModel.findViewById(R.id.btn_applyProductFilter).performClick();
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(byModel).getResultIntent());
        AppDriver.waitUntil(() -> list.noProductsText.getVisibility() == View.VISIBLE);
        assertEquals(0, list.adapter.getItemCount());
    }

    /** Scrolls the list to its top, then to row 10, the first page's load-more row. */
    private static void scrollToFirstPageEnd(ProductsActivity list) {
        list.recyclerView.scrollToPosition(0);
        settle();
        list.recyclerView.scrollToPosition(10);
        settle();
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAFailedPullStopsItsSpinner() throws Exception {
        moreProducts(14);
        ProductsActivity list = openList("admin", "admin123");
        String shop = prefs.getString2(AppUtils.baseUrlKey), token = prefs.getString2(AppUtils.tokenKey);
        // The second page fails, then it is refused (an old token): each time the next scroll asks for it again.
        prefs.setString(AppUtils.baseUrlKey, "http://127.0.0.1:1/");
        scrollToFirstPageEnd(list);
        assertTrue(list.loadingMore);
        AppDriver.waitUntil(() -> !list.loadingMore);
        prefs.setString(AppUtils.baseUrlKey, shop);
        prefs.setString(AppUtils.tokenKey, "old");
        scrollToFirstPageEnd(list);
        assertTrue(list.loadingMore);
        AppDriver.waitUntil(() -> !list.loadingMore);
        assertEquals(11, list.adapter.getItemCount());
        prefs.setString(AppUtils.tokenKey, token);
        scrollToFirstPageEnd(list);
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 20);
        assertEquals("Zinc Hook 23", list.adapter.getItem(19).name);

        pullFails(list.swipeRefresh);
    }

    @Test
    public void aFilterScreenLeftWithoutApplyingShowsEveryProductAgain() {
        ProductsActivity list = openList("admin", "admin123");
        // The count before any filter is kept, so the list can later be checked for showing every
        // product again.
        int all = list.adapter.getItemCount();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        FilterActivity filter = AppDriver.start(FilterActivity.class, request.intent);
        ((EditText) filter.findViewById(R.id.et_filterProdModel)).setText("XX");
        filter.findViewById(R.id.btn_applyProductFilter).performClick();
        shadowOf(list).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 0);

        // This filter screen is left with back instead of apply. Whatever result code and intent
        // back leaves are forwarded to the list, which must then show the full count again, not
        // the empty "XX" result.
        FilterActivity again = AppDriver.start(FilterActivity.class, request.intent);
        again.onBackPressed();
        shadowOf(list).receiveResult(request.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == all);
    }

    @Test
    public void aResetFilterFormForgetsItsStore() {
        ProductsActivity list = openList("admin", "admin123");
        // Robolectric's own spinner would hand the restored store row to the listener without its view
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
            Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
            FilterActivity filter = AppDriver.start(FilterActivity.class, request);
            ((Spinner) filter.findViewById(R.id.sp_filterProdStore)).setSelection(2, false);
            settle();
            filter.findViewById(R.id.btn_applyProductFilter).performClick();
            FilterActivity reset = AppDriver.start(FilterActivity.class, request);
            // Apply saved the store choice, so a new filter screen restores position 2.
            // menu_refresh resets the form and back then leaves without applying. The next screen
            // starts at position 0, so the reset must also have cleared the saved store.
            assertEquals(2, ((Spinner) reset.findViewById(R.id.sp_filterProdStore)).getSelectedItemPosition());
            reset.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
            reset.onBackPressed();
            FilterActivity again = AppDriver.start(FilterActivity.class, request);
            assertEquals(0, ((Spinner) again.findViewById(R.id.sp_filterProdStore)).getSelectedItemPosition());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void editProductSavesAndTheListFindsIt() {
        ProductsActivity list = openList("admin", "admin123");
        // openRow taps the row's info area and starts the editing screen it asks for. The title
        // must then name the product.
        ProductDetailsLatestActivity details = openRow(list, "Oak Chair");
        assertEquals("Oak Chair", details.titleView.getText().toString());
        assertEquals(6, ((com.google.android.material.tabs.TabLayout) details.findViewById(R.id.tabs_product_detail)).getTabCount());
        // General per language with the SEO keyword per store, and the links tab's stores
        List<String> shown = AppDriver.texts(details);
        assertTrue(shown.containsAll(List.of("English", "Deutsch", "Eichenstuhl", "outlet-oak-chair", "Brio Home, Brio Outlet,")));
        assertNotNull(details.toolbar.getMenu().findItem(R.id.menu_save));
        assertTrue(details.toolbar.getMenu().findItem(R.id.menu_save).isVisible());

        View data = tab(details, ProductDataFragment.class).getView();
        // A refused save first: the next one still waits for every tab's report of its own round
        ((EditText) data.findViewById(R.id.pro_price)).setText("");
        // Saving with an empty price puts "Required" on the field and keeps the screen open. The
        // second save further down must still succeed after this refused round.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.idle();
        assertEquals("Required", String.valueOf(((EditText) data.findViewById(R.id.pro_price)).getError()));
        ((EditText) data.findViewById(R.id.pro_price)).setText("111.50");
        ((EditText) data.findViewById(R.id.pro_quantity)).setText("3");
        ((Spinner) data.findViewById(R.id.pro_out_stock)).setSelection(1, false); // 2-3 Days

        // A new discount through the dialog, and the old one deleted
        ProductDiscountFragment discounts = tab(details, ProductDiscountFragment.class);
        RecyclerView discountRows = discounts.getView().findViewById(R.id.recyclec);
        // The existing discount is deleted first, and a new one is added through the dialog. One
        // saved discount on the server then shows that both the delete and the add were sent.
        discountRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        Dialog dialog = openAddDialog(discounts);
        ((EditText) dialog.findViewById(R.id.edt_quantity)).setText("10");
        ((EditText) dialog.findViewById(R.id.edt_priority)).setText("2");
        ((EditText) dialog.findViewById(R.id.edt_price)).setText("100");
        clickAdd(dialog);
        assertFalse(dialog.isShowing());

        // The special edited to another group and price
        ProductSpecialFragment specials = tab(details, ProductSpecialFragment.class);
        RecyclerView specialRows = specials.getView().findViewById(R.id.recyclec);
        specialRows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_edit).performClick();
        Dialog special = ShadowDialog.getLatestDialog();
        // The edit dialog is filled from the stored special, with the price in the four-decimal
        // form the server keeps.
        assertEquals("99.0000", ((EditText) special.findViewById(R.id.edt_price)).getText().toString());
        ((Spinner) special.findViewById(R.id.sp_customergrp)).setSelection(2, false);
        ((EditText) special.findViewById(R.id.edt_price)).setText("95");
        clickAdd(special);

        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // Saving waits for every tab's report before sending. isFinishing polled with waitUntil
        // marks the end of the whole round, and the result intent carries the product id as a
        // string.
        AppDriver.waitUntil(details::isFinishing);
        assertEquals("Product update successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        Intent result = shadowOf(details).getResultIntent();
        assertEquals("1", result.getStringExtra("product_id"));

        // The result is handed to the list by hand. The list updates the row from the server: the
        // price formatted "$111.50" and the quantity "3".
        shadowOf(list).receiveResult(new Intent(list, ProductDetailsLatestActivity.class), Activity.RESULT_OK, result);
        AppDriver.waitUntil(() -> row(list, "Oak Chair") >= 0 && list.adapter.getItem(row(list, "Oak Chair")).price.equals("$111.50"));
        assertEquals("3", list.adapter.getItem(row(list, "Oak Chair")).quantity);
        // No special for the default group any more
        assertEquals("false", list.adapter.getItem(row(list, "Oak Chair")).specialPrice);

        // The server copy must match every edit: the stock status the spinner picked, one discount
        // for the first group with quantity 10 from 2031-06-01, and the special moved to the third
        // spinner row at price 95.
        ProductResponse.ProductInfo saved = stored("1");
        assertEquals("6", saved.stockStatusId);
        assertEquals(1, saved.discounts.size());
        assertEquals("Default", saved.discounts.get(0).customerGroupName);
        assertEquals("10", saved.discounts.get(0).quantity);
        assertEquals("2031-06-01", saved.discounts.get(0).dateStart);
        assertEquals("Wholesale", saved.specials.get(0).customerGroupName);
        assertEquals("95", saved.specials.get(0).price);
    }

    @Test
    public void aProductWithoutSpecialsOrDiscountsTakesASpecialAndOnlyTheScreensOwnSaveIsHeard() throws Exception {
        restartShop(db -> {
            // The lamp, the second product, loses both its special and discount arrays, so both
            // tabs start with no rows.
            db.getAsJsonArray("products").get(1).getAsJsonObject().remove("special");
            db.getAsJsonArray("products").get(1).getAsJsonObject().remove("discount");
        });
        ProductsActivity list = openList("admin", "admin123");
        ProductDetailsLatestActivity details = openRow(list, "Linen Lamp");
        // A save broadcast from outside the app reaches no tab: the emptied price is not checked.
        EditText price = tab(details, ProductDataFragment.class).getView().findViewById(R.id.pro_price);
        price.setText("");
        // sendBroadcast uses the system-wide channel, not the local one the screen's own save
        // uses. No field check runs, and the price keeps no error.
        details.sendBroadcast(new Intent("CLICK_SAVE_PRODUCT_DATA"));
        AppDriver.idle();
        assertNull(price.getError());
        price.setText("45");

        Dialog dialog = openAddDialog(tab(details, ProductSpecialFragment.class));
        ((EditText) dialog.findViewById(R.id.edt_priority)).setText("1");
        ((EditText) dialog.findViewById(R.id.edt_price)).setText("40");
        clickAdd(dialog);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.waitUntil(details::isFinishing);
        // The lamp's id is "2". Saving with no discount rows must leave an empty discount list on
        // the server.
        ProductResponse.ProductInfo saved = stored("2");
        assertEquals("40", saved.specials.get(0).price);
        assertEquals(0, saved.discounts.size());
    }

    @Test
    public void theGeneralTabShowsALongDescriptionAsTextAndTabsMadeAgainListTheirItemsOnce() throws Exception {
        // Five copies of a 43-character sentence make 215 characters of plain text, more than the
        // 170 shown before the "...Read More" link. The <b> tags are rendered, not shown as text.
        String sentence = "Solid oak dining chair with a <b>curved</b> back. ";
        restartShop(db -> db.getAsJsonArray("products").get(0).getAsJsonObject().getAsJsonObject("description")
                .getAsJsonObject("1").addProperty("description", "<p>" + sentence.repeat(5) + "</p>"));
        ProductsActivity list = openList("admin", "admin123");
        ProductDetailsLatestActivity details = openRow(list, "Oak Chair");
        ProductTabsFragment general = tab(details, ProductTabsFragment.class);
        TextView description = general.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.txt_pro_description);
        String plain = "Solid oak dining chair with a curved back. ".repeat(5);
        assertEquals(plain.substring(0, 170) + "...Read More", description.getText().toString());
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        assertEquals(plain + "Show Less", description.getText().toString().replace("\n", ""));

        // The pager detaches a tab and attaches it again: one tab per language, one cell per image still.
        ProductImagesFragment images = tab(details, ProductImagesFragment.class);
        // Detaching and attaching again rebuilds both tabs' views. Their counts must stay at two
        // language tabs and two image cells, not double because items were added a second time.
        details.getSupportFragmentManager().beginTransaction().detach(general).detach(images).commitNow();
        details.getSupportFragmentManager().beginTransaction().attach(general).attach(images).commitNow();
        assertEquals(2, ((TabLayout) general.getView().findViewById(R.id.tabs_informationDetails)).getTabCount());
        assertEquals(2, ((RecyclerView) images.getView().findViewById(R.id.rv_productImage)).getAdapter().getItemCount());
    }

    @Test
    public void disablingAProductReturnsWithoutSearchAndListsItDisabled() {
        ProductsActivity list = openList("admin", "admin123");
        ProductDetailsLatestActivity details = openRow(list, "Desk Clock");
        ((Spinner) tab(details, ProductDataFragment.class).getView().findViewById(R.id.pro_Status)).setSelection(1, false);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.waitUntil(details::isFinishing);
        assertEquals("0", shadowOf(details).getResultIntent().getStringExtra("status"));
        shadowOf(list).receiveResult(new Intent(list, ProductDetailsLatestActivity.class), Activity.RESULT_OK, shadowOf(details).getResultIntent());
        AppDriver.waitUntil(() -> "Disabled".equals(list.adapter.getItem(row(list, "Desk Clock")).status));
        // After the result, the list holds no product id, so it is not narrowed to the edited
        // product.
        assertNull(list.productId);
        // A disabled product's status shows red, an enabled one's green.
        list.recyclerView.scrollToPosition(row(list, "Desk Clock"));
        settle();
        TextView status = list.recyclerView.findViewHolderForAdapterPosition(row(list, "Desk Clock")).itemView.findViewById(R.id.tv_productStatus);
        assertEquals(list.getResources().getColor(R.color.colorRed), status.getCurrentTextColor());
        TextView enabled = list.recyclerView.findViewHolderForAdapterPosition(row(list, "Cotton Throw")).itemView.findViewById(R.id.tv_productStatus);
        assertEquals(list.getResources().getColor(R.color.colorGreen), enabled.getCurrentTextColor());
    }

    @Test
    public void aProductImageOpensFullScreenAndZooms() {
        ProductsActivity list = openList("admin", "admin123");
        ProductDetailsLatestActivity details = openRow(list, "Oak Chair");
        View images = tab(details, ProductImagesFragment.class).getView();
        ImageView main = images.findViewById(R.id.iv_productImage);
        // Clicks are sent only once a listener is set, since a click before that would start
        // nothing.
        AppDriver.waitUntil(main::hasOnClickListeners);
        // The zoom screen is handed the image's address, not the image: a large one can pass what an intent carries.
        RecyclerView grid = images.findViewById(R.id.rv_productImage);
        ImageView side = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_productImages);
        AppDriver.waitUntil(side::hasOnClickListeners);
        side.performClick();
        // The side image's click sends its full URL under IMAGE_PINCH_TO_ZOOM, and the main image
        // sends its own URL.
        assertEquals(server.baseUrl() + "image/catalog/chair-side.png", shadowOf(details).getNextStartedActivity().getStringExtra("IMAGE_PINCH_TO_ZOOM"));
        main.performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(server.baseUrl() + "image/catalog/chair.png", next.getStringExtra("IMAGE_PINCH_TO_ZOOM"));
        PinchToZoomActivity zoom = AppDriver.start(PinchToZoomActivity.class, next);
        assertEquals("Oak Chair", zoom.title.getText().toString());
        AppDriver.waitUntil(() -> zoom.imageView.getDrawable() != null);
        settle();
        // In pinch the two fingers start 100 px apart (110 and 210) and move 10 px outward each
        // over ten steps. They end 300 px apart (10 and 310), a threefold spread, yet the
        // assertion asks only for more than 1.3 times the first scale.
        float before = scale(zoom.imageView);
        pinch(zoom.imageView);
        assertTrue(scale(zoom.imageView) > before * 1.3f);

        // lifting the second finger ends the gesture: the finger left down moves nothing
        long t = SystemClock.uptimeMillis();
        zoom.imageView.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 200, 150));
        // OR-ing 1 << ACTION_POINTER_INDEX_SHIFT into the action puts pointer index 1 into it, so
        // the event is about the second finger.
        zoom.imageView.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 150, 300, 150));
        zoom.imageView.dispatchTouchEvent(touch(t + 20, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 150, 300, 150));
        float[] held = new float[9], moved = new float[9];
        // The matrix is captured after the second finger lifts. Moving the remaining finger 40 px
        // left and up must leave all nine values unchanged.
        zoom.imageView.getImageMatrix().getValues(held);
        zoom.imageView.dispatchTouchEvent(touch(t + 40, MotionEvent.ACTION_MOVE, 160, 110));
        zoom.imageView.getImageMatrix().getValues(moved);
        assertTrue(java.util.Arrays.equals(held, moved));
    }

    @Test
    public void aRecycledImageRowOfTheDetailsScreenKeepsItsOwnImage() throws Exception {
        restartShop(db -> {
            // The first product gets 20 more image paths, so the details screen's image list is
            // long enough for a far position.
            JsonArray images = db.getAsJsonArray("products").get(0).getAsJsonObject().getAsJsonArray("images");
            for (int i = 0; i < 20; i++) images.add("catalog/chair-" + i + ".png");
        });
        login("admin", "admin123");
        ProductDetailsActivity details = AppDriver.start(ProductDetailsActivity.class, new Intent().putExtra(AppUtils.productIdKey, "1"));
        AppDriver.waitUntil(() -> details.imagesAdapter != null);
        RecyclerView.ViewHolder first = details.imagesRecycler.findViewHolderForAdapterPosition(0);
        ImageView image = first.itemView.findViewById(R.id.iv_productImages);
        AppDriver.waitUntil(image::hasOnClickListeners);
        // A fast scroll binds the row to a far image, whose loads are still on their way, then back to the first.
        details.imagesAdapter.onBindViewHolder(first, 21);
        details.imagesAdapter.onBindViewHolder(first, 0);
        // The deadline is wall-clock time, so waitUntil just lets 1.5 s pass while AppDriver keeps
        // the app running. Any late load for the far position has that time to reach the row.
        long end = System.currentTimeMillis() + 1500;
        AppDriver.waitUntil(() -> System.currentTimeMillis() > end);
        image.performClick();
        // The click must still open the row's own image, chair-side.png, not the far one bound
        // briefly before.
        assertEquals(server.baseUrl() + "image/catalog/chair-side.png", shadowOf(details).getNextStartedActivity().getStringExtra("IMAGE_PINCH_TO_ZOOM"));
    }

    private static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Only MSCALE_X is read, so the check assumes the zoom scales both axes alike.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers moving apart over the view. */
    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 110, 150));
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 150, 210, 150));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(touch(t + i * 20, MotionEvent.ACTION_MOVE, 110 - 10 * i, 150, 210 + 10 * i, 150));
        view.dispatchTouchEvent(touch(t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 150, 310, 150));
        view.dispatchTouchEvent(touch(t + 260, MotionEvent.ACTION_UP, 10, 150));
    }

    private static MotionEvent touch(long time, int action, float... xy) {
        // Each x, y pair becomes one pointer with ids 0, 1 and so on in order. An odd trailing
        // value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time and event time are both set to time. Meta and button state are 0, precision is
        // 1, and device, edge flags, source and flags are 0.
        return MotionEvent.obtain(time, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theDataTabAndTheDialogsRefuseIncompleteInput() {
        ProductsActivity list = openList("admin", "admin123");
        ProductDetailsLatestActivity details = openRow(list, "Linen Lamp");
        View data = tab(details, ProductDataFragment.class).getView();
        EditText price = data.findViewById(R.id.pro_price), quantity = data.findViewById(R.id.pro_quantity);
        // Each row gives the price text, the quantity text, the field expected to complain, and
        // its message. A price of "0.00" and a price of "abc" must both be refused as "Not valid".
        String[][] refused = {{"", "30", "price", "Required"}, {"45", "", "quantity", "Required"}, {"0.00", "30", "price", "Not valid"}, {"abc", "30", "price", "Not valid"}};
        for (String[] c : refused) {
            price.setText(c[0]);
            // Errors are cleared each round so the assertion sees only this round's message. The
            // screen must never finish while a field is refused.
            price.setError(null);
            quantity.setText(c[1]);
            quantity.setError(null);
            details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
            AppDriver.idle();
            assertEquals(c[3], String.valueOf((c[2].equals("price") ? price : quantity).getError()));
            assertFalse(details.isFinishing());
        }

        View discounts = tab(details, ProductDiscountFragment.class).getView();
        discounts.findViewById(R.id.btn_add_new_status).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog checks in a fixed order: group, start date, end date, then price, priority
        // and quantity. Each fix moves the same click on to the next message.
        clickAdd(dialog);
        assertEquals("Please select customer group", ShadowToast.getTextOfLatestToast());
        ((Spinner) dialog.findViewById(R.id.sp_customergrp)).setSelection(1, false);
        clickAdd(dialog);
        assertEquals("Please select start date", ShadowToast.getTextOfLatestToast());
        pickDate(dialog.findViewById(R.id.txt_start), 2031);
        clickAdd(dialog);
        assertEquals("Please select end date", ShadowToast.getTextOfLatestToast());
        // Both dates are 2031-06-01, and the dialog takes a start equal to the end.
        pickDate(dialog.findViewById(R.id.txt_end), 2031);
        EditText[] fields = {dialog.findViewById(R.id.edt_price), dialog.findViewById(R.id.edt_priority), dialog.findViewById(R.id.edt_quantity)};
        for (EditText field : fields) {
            clickAdd(dialog);
            assertEquals("Required", String.valueOf(field.getError()));
            field.setText("1");
        }
        clickAdd(dialog);
        assertFalse(dialog.isShowing());
        // Nothing was saved: the lamp still has no discount.
        assertEquals(0, stored("2").discounts.size());
    }

    @Test
    public void withoutTheEditRightNothingIsOfferedAndNothingCrashes() {
        // The clerk has no edit right. The editing screen offers no save item, locks the price,
        // and hides both add buttons.
        ProductsActivity list = openList("clerk", "clerk123");
        ProductDetailsLatestActivity details = openRow(list, "Oak Chair");
        assertNull(details.toolbar.getMenu().findItem(R.id.menu_save));
        View data = tab(details, ProductDataFragment.class).getView();
        assertFalse(data.findViewById(R.id.pro_price).isEnabled());
        assertEquals(View.GONE, tab(details, ProductDiscountFragment.class).getView().findViewById(R.id.btn_add_new_status).getVisibility());
        assertEquals(View.GONE, tab(details, ProductSpecialFragment.class).getView().findViewById(R.id.btn_add_new_status).getVisibility());

        // Opened before any list has brought the customer groups and stock statuses
        AppController.getInstance().customerGroups = new ArrayList<>();
        ProductDetailsLatestActivity direct = openDetails(new Intent().putExtra("PRODUCT_ID", "2"));
        assertNull(direct.toolbar.getMenu().findItem(R.id.menu_save));
        assertEquals("Linen Lamp", direct.titleView.getText().toString());
    }
}
