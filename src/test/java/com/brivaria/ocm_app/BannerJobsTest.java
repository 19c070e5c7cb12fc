package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.Helper.AppUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Banners: the list with its dialogs, and the banner images on the details screens. */
public class BannerJobsTest extends ShopTestBase {

    // ---- helpers shared with the other job tests of issue 13 ----

    /** Adds copies of the table's first row, numbered from 1, with the given field set to label + number. */
    static void copies(JsonObject db, String table, String idKey, int count, String field, String label) {
        JsonArray rows = db.getAsJsonArray(table);
        for (int i = 1; i <= count; i++) {
            // deepCopy is needed: adding properties to row 0's own object would rename the seed
            // row instead of adding a new one.
            JsonObject row = rows.get(0).getAsJsonObject().deepCopy();
            // Ids start at 101 and the label gets a two-digit number, so count 9 with label "Promo
            // " adds ids 101 to 109 named Promo 01 to Promo 09, which sort as text in number
            // order.
            row.addProperty(idKey, String.valueOf(100 + i));
            row.addProperty(field, label + String.format("%02d", i));
            rows.add(row);
        }
    }

    static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // A fixed 480 by 1600 layout pass makes the RecyclerView bind the rows that fit; without
        // it no view holders exist in the test and findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    static View row(Activity activity, int listId, int position) {
        RecyclerView rv = list(activity, listId);
        // scrollToPosition only takes effect at the next layout, so the list is laid out a second
        // time before the holder is looked up; a position outside the adapter still gives null and
        // a NullPointerException.
        rv.scrollToPosition(position);
        rv = list(activity, listId);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the list's end and waits until the next page has arrived. */
    static void loadMore(Activity activity, int listId) {
        RecyclerView rv = list(activity, listId);
        // The count is taken before the scroll, so the wait ends as soon as the count changes,
        // whether a page was added or the list replaced.
        int before = rv.getAdapter().getItemCount();
        row(activity, listId, before - 1);
        AppDriver.waitUntil(() -> rv.getAdapter().getItemCount() != before);
    }

    /** Opens the filter screen from the list's menu, fills it, applies it and hands its result back. */
    static void filter(Activity list, Consumer<FilterActivity> fill, int apply) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        // The menu's filter action starts FilterActivity for a result; the recorded request
        // supplies both the intent to start it with and the intent the result must be matched to.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        FilterActivity filter = AppDriver.start(FilterActivity.class, asked.intent);
        fill.accept(filter);
        filter.findViewById(apply).performClick();
        // The filter's result code and intent are read after the apply click, so they are whatever
        // that click set before the screen finished.
        shadowOf(list).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /**
     * Clicks the positive button of the newest dialog; that dialog must be an appcompat
     * AlertDialog or the cast fails.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check see no network; nothing in this
        // helper puts it back.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Logs in and waits for the dashboard's answer, which tells the shop's version. */
    static void loggedIn(ShopTestBase test, String user, String password) {
        Activity dashboard = test.login(user, password);
        // The total-orders field filling in shows that the dashboard's request has been answered.
        AppDriver.waitUntil(() -> ((TextView) dashboard.findViewById(R.id.tv_totalOrder)).getText().length() > 0);
    }

    /**
     * The next page is answered with an error (a stale token), then not at all: each time the rows
     * stay and the loading ends. With the shop back, the next scroll to the end brings that page.
     */
    static void failedPagesAreAskedAgain(ShopTestBase test, Activity activity, int listId, BooleanSupplier loading) throws IOException {
        RecyclerView rv = activity.findViewById(listId);
        int rows = rv.getAdapter().getItemCount();
        // The real token and shop address are kept so they can be restored after the two failing
        // rounds.
        String token = test.prefs.getString2(AppUtils.tokenKey), shop = test.prefs.getString2(AppUtils.baseUrlKey);
        test.prefs.setString(AppUtils.tokenKey, "stale");
        // Round one uses the real shop with the stale token, which answers with an error; round
        // two uses closedUrl(), where nothing answers. Each round must start loading at the
        // scroll, end it after the failure and keep the row count.
        for (String url : new String[]{shop, closedUrl()}) {
            test.prefs.setString(AppUtils.baseUrlKey, url);
            AppDriver.scrollToEnd(rv);
            assertTrue(loading.getAsBoolean());
            AppDriver.waitUntil(() -> !loading.getAsBoolean());
            assertEquals(rows, rv.getAdapter().getItemCount());
        }
        // With the token and address restored, the same scroll to the end must now add rows, so a
        // failed page is asked for again and not skipped.
        test.prefs.setString(AppUtils.tokenKey, token);
        test.prefs.setString(AppUtils.baseUrlKey, shop);
        AppDriver.scrollToEnd(rv);
        AppDriver.waitUntil(() -> rv.getAdapter().getItemCount() != rows);
    }

    /** Opens the filter screen from the list's menu and backs out of it. */
    static void backOutOfFilter(Activity list) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        FilterActivity filter = AppDriver.start(FilterActivity.class, asked.intent);
        // onBackPressed leaves the filter without applying; whatever result it set is passed back
        // as is, so the list sees a cancelled filter.
        filter.onBackPressed();
        shadowOf(list).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    // ---- banners ----

    BannerListActivity banners() {
        BannerListActivity list = AppDriver.start(BannerListActivity.class, new Intent());
        // Returning only after the first page arrived lets callers look banners up at once.
        AppDriver.waitUntil(() -> list.bannerAdapter.getItemCount() > 0);
        return list;
    }

    /**
     * Matches the name against each item's city field, the field that carries the name the copies
     * set; -1 when absent, which lets tests wait for a deleted banner to disappear.
     */
    static int position(BannerListActivity list, String name) {
        for (int i = 0; i < list.bannerAdapter.items.size(); i++)
            if (name.equals(list.bannerAdapter.items.get(i).city)) return i;
        return -1;
    }

    @Test
    public void bannersPageFilterSortAndRefresh() throws Exception {
        // Three seed banners plus nine copies give the shop twelve. The first page counts 11 with
        // the load-more flag set, and after loadMore the count is 12 with Promo 09 last.
        restartShop(db -> copies(db, "banners", "banner_id", 9, "name", "Promo "));
        loggedIn(this, "admin", "admin123");
        BannerListActivity list = banners();
        assertEquals(11, list.bannerAdapter.getItemCount());
        assertTrue(list.bannerAdapter.showLoadMore);
        loadMore(list, R.id.rv_listOfBanners);
        assertEquals(12, list.bannerAdapter.getItemCount());
        assertEquals("Promo 09", list.bannerAdapter.items.get(11).city);

        // The name "promo" matches all nine Promo copies despite the capital letter, and sort
        // position 2 puts Promo 09 first.
        filter(list, f -> {
            ((EditText) f.findViewById(R.id.et_filterBannerName)).setText("promo");
            ((Spinner) f.findViewById(R.id.sp_filterBannerOrdering)).setSelection(2);
        }, R.id.btn_applyBannerFilter);
        AppDriver.waitUntil(() -> list.bannerAdapter.getItemCount() == 9);
        assertEquals("Promo 09", list.bannerAdapter.items.get(0).city);

        // A pull to refresh drops the filter: the unfiltered first page returns, with Category
        // first.
        AppDriver.pull(list.findViewById(R.id.swap));
        AppDriver.waitUntil(() -> list.bannerAdapter.getItemCount() == 11);
        assertEquals("Category", list.bannerAdapter.items.get(0).city);
    }

    @Test
    public void aFailedBannerPageOrPullAndACancelledFilter() throws Exception {
        restartShop(db -> copies(db, "banners", "banner_id", 9, "name", "Promo "));
        loggedIn(this, "admin", "admin123");
        BannerListActivity list = banners();
        // After two failed rounds and the good retry, the twelfth item is still the last copy, so
        // the retried page brought exactly what a first try would.
        failedPagesAreAskedAgain(this, list, R.id.rv_listOfBanners, () -> list.isLoading);
        assertEquals("Promo 09", list.bannerAdapter.items.get(11).city);

        filter(list, f -> ((EditText) f.findViewById(R.id.et_filterBannerName)).setText("promo"), R.id.btn_applyBannerFilter);
        AppDriver.waitUntil(() -> list.bannerAdapter.getItemCount() == 9);
        // Backing out of an applied filter brings the unfiltered first page back, Category first
        // again.
        backOutOfFilter(list);
        AppDriver.waitUntil(() -> list.bannerAdapter.getItemCount() == 11);
        assertEquals("Category", list.bannerAdapter.items.get(0).city);
        pullFails(list.findViewById(R.id.swap));
    }

    @Test
    public void bannersSortByStatusAsTheRowSays() {
        loggedIn(this, "admin", "admin123");
        BannerListActivity list = banners();
        filter(list, f -> {
            Spinner sort = f.findViewById(R.id.sp_filterBannerOrdering);
            // The option is picked by its label rather than its position, so the test follows the
            // label even if the spinner's order changes.
            for (int i = 0; i < sort.getCount(); i++) if ("Status Descending".equals(sort.getItemAtPosition(i))) sort.setSelection(i);
        }, R.id.btn_applyBannerFilter);
        // the disabled banner comes last
        AppDriver.waitUntil(() -> list.bannerAdapter.items.size() == 3 && "Category".equals(list.bannerAdapter.items.get(2).city));
    }

    @Test
    public void bannerAddRenameAndDelete() throws Exception {
        loggedIn(this, "admin", "admin123");
        BannerListActivity list = banners();
        // Adding uses a dialog on the list screen, not a new activity, so it is fetched as the
        // latest dialog.
        list.addBannerButton.performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.edt_title)).setText("Winter Sale");
        ((Spinner) add.findViewById(R.id.sp_status)).setSelection(1);
        // sent first to the shop's image folder, which answers 404 Not found: it can be sent again
        String shop = prefs.getString2(AppUtils.baseUrlKey);
        // With image/ appended, the request goes to that folder. After the failure the progress
        // bar must hide and the button be enabled again, so the same dialog can be sent a second
        // time with the real address.
        prefs.setString(AppUtils.baseUrlKey, shop + "image/");
        add.findViewById(R.id.btn_add_update).performClick();
        AppDriver.waitUntil(() -> list.progressBar.getVisibility() == View.GONE);
        assertTrue(add.findViewById(R.id.btn_add_update).isEnabled());
        prefs.setString(AppUtils.baseUrlKey, shop);
        add.findViewById(R.id.btn_add_update).performClick();
        AppDriver.waitUntil(() -> position(list, "Winter Sale") >= 0);
        View row = row(list, R.id.rv_listOfBanners, position(list, "Winter Sale"));
        // Status position 1 was chosen in the dialog, and the new row shows Disabled.
        assertEquals("Disabled", text(row, R.id.tv_cateOrder));

        row.findViewById(R.id.btn_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edt_title)).setText("Winter Deals");
        ((Spinner) edit.findViewById(R.id.sp_status)).setSelection(0);
        edit.findViewById(R.id.btn_add_update).performClick();
        // Only the dialog closing is awaited; the new name is checked after a pull, so the test
        // holds whether or not the edit updates the row in place.
        AppDriver.waitUntil(() -> !edit.isShowing());
        AppDriver.pull(list.findViewById(R.id.swap));
        AppDriver.waitUntil(() -> position(list, "Winter Deals") >= 0);
        assertEquals("Enabled", text(row(list, R.id.rv_listOfBanners, position(list, "Winter Deals")), R.id.tv_cateOrder));

        row(list, R.id.rv_listOfBanners, position(list, "Winter Deals")).findViewById(R.id.btn_delete).performClick();
        confirm();
        // The deleted row must leave the list before any refresh; the pull then shows the shop is
        // back to its three seed banners.
        AppDriver.waitUntil(() -> position(list, "Winter Deals") < 0);
        AppDriver.pull(list.findViewById(R.id.swap));
        AppDriver.waitUntil(() -> list.bannerAdapter.getItemCount() == 3);
    }

    /** A picked image, as the device's picker hands it back. */
    static Intent pickedImage() throws Exception {
        File png = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 8 by 4 PNG is written, so decoding the picked file succeeds.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(png));
    }

    /** Follows the add screen the details screen asked for. */
    static BannerAddActivity addScreen(Activity details) {
        ShadowActivity.IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
        // The add screen must be asked for with request code 4; any other started activity fails
        // here.
        assertEquals(4, asked.requestCode);
        return AppDriver.start(BannerAddActivity.class, asked.intent);
    }

    static void save(BannerAddActivity add) {
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
    }

    static void titles(BannerAddActivity add, String title) {
        // Every title row in ly_title gets the same text, one per shop language, so each
        // language's required-title check passes.
        LinearLayout titles = add.findViewById(R.id.ly_title);
        for (int i = 0; i < titles.getChildCount(); i++)
            ((EditText) titles.getChildAt(i).findViewById(R.id.edt_title_arabic)).setText(title);
    }

    static void pick(BannerAddActivity add) throws Exception {
        // Granting the permission first sends the image click straight to the picker instead of a
        // permission request; the picker's recorded request is then answered with pickedImage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.iv_images).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).receiveResult(picker.intent, Activity.RESULT_OK, pickedImage());
    }

    /** Saves the add screen and hands its result back to the details screen. */
    static void saved(Activity details, BannerAddActivity add) {
        save(add);
        // The save is answered asynchronously; the screen finishing shows it has set its result,
        // which is only then passed back to the details screen.
        AppDriver.waitUntil(add::isFinishing);
        shadowOf(details).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test
    public void bannerImagesAddEditAndDeletePerLanguage() throws Exception {
        loggedIn(this, "admin", "admin123");
        BannerListActivity list = banners();
        row(list, R.id.rv_listOfBanners, position(list, "Home Page Slideshow")).findViewById(R.id.iv_cateView).performClick();
        // The view icon starts the newer details screen, and follow returns it.
        BannerDetailsLatestActivity details = (BannerDetailsLatestActivity) AppDriver.follow();
        AppDriver.waitUntil(() -> details.bannerNameView.getText().length() > 0);
        // bannersByLanguage is a static map keyed by language name; Home Page Slideshow starts
        // with two English images.
        assertEquals(2, BannerDetailsLatestActivity.bannersByLanguage.get("English").size());

        details.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        BannerAddActivity add = addScreen(details);
        titles(add, "Spring Sale");
        ((EditText) add.findViewById(R.id.edt_link)).setText("index.php?route=product/special");
        ((EditText) add.findViewById(R.id.edt_sort)).setText("3");
        pick(add);
        saved(details, add);
        // The new image is appended third. Its attributes map holds the title, and its url points
        // into the upload folder with a banner- prefix.
        AppDriver.waitUntil(() -> BannerDetailsLatestActivity.bannersByLanguage.get("English").size() == 3);
        com.brivaria.ocm_app.model.OptionsData added = BannerDetailsLatestActivity.bannersByLanguage.get("English").get(2);
        assertEquals("Spring Sale", added.attributes.values().iterator().next());
        assertTrue(added.url.contains("image/catalog/upload/banner-"));

        RecyclerView images = list(details, R.id.rv_bannerList);
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_edit).performClick();
        add = addScreen(details);
        // The edit screen is filled from the first image, whose sort order is 1.
        assertEquals("1", ((EditText) add.findViewById(R.id.edt_sort)).getText().toString());
        titles(add, "Summer Deals");
        saved(details, add);
        // Attributes are keyed by language id here: key 1 carries the English title and key 2 the
        // German one, which the edit must leave alone.
        AppDriver.waitUntil(() -> "Summer Deals".equals(BannerDetailsLatestActivity.bannersByLanguage.get("English").get(0).attributes.get("1")));
        // the other language keeps its title
        assertEquals("Sommerschlussverkauf", BannerDetailsLatestActivity.bannersByLanguage.get("Deutsch").get(0).attributes.get("2"));

        RecyclerView shown = list(details, R.id.rv_bannerList);
        shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        confirm();
        AppDriver.waitUntil(() -> shown.getAdapter().getItemCount() == 2);
        // A fresh details screen from the same intent reloads from the shop, so two English images
        // there means the delete reached the server and not only the screen.
        BannerDetailsLatestActivity again = AppDriver.start(BannerDetailsLatestActivity.class, details.getIntent());
        AppDriver.waitUntil(() -> again.loaded);
        assertEquals(2, BannerDetailsLatestActivity.bannersByLanguage.get("English").size());
    }

    @Test
    public void olderShopOpensTheOldDetailsScreenWithTitlesPerLanguage() throws Exception {
        server.setVersion(2200);
        loggedIn(this, "admin", "admin123");
        BannerListActivity list = banners();
        row(list, R.id.rv_listOfBanners, position(list, "Category")).findViewById(R.id.iv_cateView).performClick();
        BannerDetailsActivity details = (BannerDetailsActivity) AppDriver.follow();
        AppDriver.waitUntil(() -> details.bannerAdapter.getItemCount() == 1);
        assertEquals("Disable", details.statusText.getText().toString());
        String titles = text(row(details, R.id.rv_bannerList, 0), R.id.tv_bannerTitle1);
        // One text view joins the titles of all languages; passing the text as the assertion
        // message shows it on failure.
        assertTrue(titles, titles.contains("Title in English : Lighting") && titles.contains("Title in Deutsch : Beleuchtung"));

        details.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        BannerAddActivity add = addScreen(details);
        // The add screen builds one title row per shop language, two here.
        assertEquals(2, ((LinearLayout) add.findViewById(R.id.ly_title)).getChildCount());
        titles(add, "Lamps");
        ((EditText) add.findViewById(R.id.edt_sort)).setText("2");
        pick(add);
        saved(details, add);
        AppDriver.waitUntil(() -> details.bannerAdapter.getItemCount() == 2);
        // The new image is the second row, and its Deutsch title is Lamps because titles() filled
        // every language row.
        assertTrue(text(row(details, R.id.rv_bannerList, 1), R.id.tv_bannerTitle1).contains("Title in Deutsch : Lamps"));
    }

    @Test
    public void bannerChecksAndRights() throws Exception {
        loggedIn(this, "admin", "admin123");
        BannerListActivity list = banners();
        list.addBannerButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_title)).setText("   ");
        // A title of only spaces counts as empty and gets the Required error.
        dialog.findViewById(R.id.btn_add_update).performClick();
        assertEquals("Required", ((EditText) dialog.findViewById(R.id.edt_title)).getError().toString());

        Intent intent = new Intent().putExtra("ID", "1");
        // The details screen is started directly with ID 1, without going through the list.
        BannerDetailsLatestActivity details = AppDriver.start(BannerDetailsLatestActivity.class, intent);
        AppDriver.waitUntil(() -> details.loaded);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        BannerAddActivity add = addScreen(details);
        // Each save stops at the first missing part, in order: title, then image (reported by a
        // toast), then sort order; the test fills one at a time to reach each check.
        save(add);
        assertEquals("Required", ((EditText) ((LinearLayout) add.findViewById(R.id.ly_title)).getChildAt(0).findViewById(R.id.edt_title_arabic)).getError().toString());
        titles(add, "Spring");
        save(add);
        assertEquals("Please Upload Image", ShadowToast.getTextOfLatestToast());
        pick(add);
        save(add);
        assertEquals("Required", ((EditText) add.findViewById(R.id.edt_sort)).getError().toString());
        ((EditText) add.findViewById(R.id.edt_sort)).setText("1");
        offline();
        // Offline with every field valid, the screen must not finish and the save item must stay
        // enabled for another try.
        save(add);
        assertFalse(add.isFinishing());
        assertTrue(add.saveMenuItem.isEnabled());
    }

    @Test
    public void anImageCanBeAddedOnlyOnceTheBannersLanguagesAreIn() {
        // Offline from the start, the banner's languages never load, so the add item must start
        // nothing.
        offline();
        BannerDetailsLatestActivity details = AppDriver.start(BannerDetailsLatestActivity.class, new Intent().putExtra("ID", "1"));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        assertNull(shadowOf(details).getNextStartedActivityForResult());
    }

    @Test
    public void clerkWithoutBannerRightsCanNeitherListNorAdd() throws Exception {
        loggedIn(this, "clerk", "clerk123");
        BannerListActivity list = AppDriver.start(BannerListActivity.class, new Intent());
        AppDriver.waitUntil(() -> "Warning: You do not have permission to access banner!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, list.addBannerButton.getVisibility());
        assertEquals(View.VISIBLE, list.noBannersText.getVisibility());
    }
}
