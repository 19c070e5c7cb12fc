package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.ContactInfo;
import com.brivaria.ocm_app.product.CategoryEditFragment;
import com.brivaria.ocm_app.product.CategoryGeneralFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Categories, manufacturers and information pages: lists, filters and edits against the shop. */
public class CatalogContentJobTest extends ShopTestBase {

    /** The shop grows to two pages of each list: 12 more categories, manufacturers and pages. */
    @Before
    public void growShop() throws Exception {
        restartShop(db -> {
            // Twelve rounds, i from 10 to 21, add a category and an information page titled Zone i
            // and a manufacturer named Zeta i, with ids 110 to 121; the two-digit numbers keep
            // text order equal to number order.
            for (int i = 10; i < 22; i++) {
                JsonObject c = db.getAsJsonArray("categories").get(0).getAsJsonObject().deepCopy();
                c.addProperty("category_id", "" + (100 + i));
                // Only the language-1 description is renamed; the copy keeps row 0's other
                // description texts.
                c.getAsJsonObject("description").getAsJsonObject("1").addProperty("name", "Zone " + i);
                db.getAsJsonArray("categories").add(c);
                JsonObject m = db.getAsJsonArray("manufacturers").get(0).getAsJsonObject().deepCopy();
                m.addProperty("manufacturer_id", "" + (100 + i));
                m.addProperty("name", "Zeta " + i);
                // Each new manufacturer is put in store 1 alone, and each new page gets status 0.
                m.add("stores", new JsonParser().parse("[\"1\"]"));
                db.getAsJsonArray("manufacturers").add(m);
                JsonObject p = db.getAsJsonArray("informations").get(0).getAsJsonObject().deepCopy();
                p.addProperty("information_id", "" + (100 + i));
                p.addProperty("status", "0");
                p.getAsJsonObject("description").getAsJsonObject("1").addProperty("title", "Zone " + i);
                db.getAsJsonArray("informations").add(p);
            }
            // The clerk may read categories but change nothing.
            for (com.google.gson.JsonElement u : db.getAsJsonArray("users"))
                if (u.getAsJsonObject().get("username").getAsString().equals("clerk")) u.getAsJsonObject().getAsJsonArray("access").add("category");
        });
    }

    Activity loginAs(String user, String password) {
        Activity dashboard = login(user, password);
        // The store list is held on AppController's shared instance; waiting for both stores means
        // it is filled before any test opens a screen that shows store checkboxes or store names.
        AppDriver.waitUntil(() -> AppController.getInstance().stores.size() == 2);
        return dashboard;
    }

    static void layOut(RecyclerView list) {
        // A 20000-pixel tall layout binds every row at once, including the last one, which in
        // these tests makes a list ask for its next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** The user scrolls up and then down to the end of the list again. */
    static void scrollUpAndDownAgain(RecyclerView list) {
        // The 200-pixel pass leaves only the top rows bound; the tall pass after it binds the last
        // row anew, as scrolling back down would.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        layOut(list);
    }

    static String names(List<ContactInfo> items) {
        // Each city field is followed by a semicolon, giving for example Zone 21;Zone 20;, so a
        // check that includes the semicolon also fixes where a name ends.
        StringBuilder sb = new StringBuilder();
        for (ContactInfo c : items) sb.append(c.city).append(';');
        return sb.toString();
    }

    static int row(List<ContactInfo> items, String name) {
        // Returns the first index whose city field matches, or -1.
        for (int i = 0; i < items.size(); i++) if (name.equals(items.get(i).city)) return i;
        return -1;
    }

    /** Drives FilterActivity's name and sort form and hands its result back to the list. */
    static void filter(Activity list, String name, int sortPosition) {
        // The category form's field and button ids serve every list here, manufacturers and
        // information pages included; sortPosition is the spinner position, 0 or 2 in these tests.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        FilterActivity form = AppDriver.start(FilterActivity.class, request.intent);
        ((EditText) form.findViewById(R.id.et_filterCatName)).setText(name);
        ((Spinner) form.findViewById(R.id.sp_filterCatOrdering)).setSelection(sortPosition);
        form.findViewById(R.id.btn_applyCatFilter).performClick();
        shadowOf(list).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** Opens row i's view button and starts the screen it asks for. */
    static <T extends Activity> T open(Activity list, RecyclerView rows, int i, Class<T> type, ShadowActivity.IntentForResult[] request) {
        layOut(rows);
        rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_cateView).performClick();
        // The request is handed out through the one-element array so the caller can later replay
        // the opened screen's result against the same intent.
        request[0] = shadowOf(list).getNextStartedActivityForResult();
        return AppDriver.start(type, request[0].intent);
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first top-level fragment of that type, or null while none is added, which
        // the tests wait on.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** A category as the server keeps it now. */
    JSONObject category(String id) throws Exception {
        Map<String, String> params = new HashMap<>(), headers = new HashMap<>();
        // Uses the token, user id and cookie the login stored, so the request runs in the same
        // session as the app.
        params.put("token", prefs.getString2(AppUtils.tokenKey));
        params.put("user_id", prefs.getString2(AppUtils.userIdKey));
        params.put("category_id", id);
        headers.put("cookie", prefs.getString2(AppUtils.userCookieKey));
        // The call is made synchronously with execute(), and the JSON's category_info object is
        // returned, so assertions see the server's copy rather than the screen's.
        return new JSONObject(ApiClient.getClient(server.baseUrl()).getCategoryDetails(params, headers).execute().body().string()).getJSONObject("category_info");
    }

    @Test
    public void categoriesPageFilterAndRefresh() throws Exception {
        // Opened from the drawer, as a user does
        android.widget.ListView drawer = loginAs("admin", "admin123").findViewById(R.id.drawer_list);
        // The drawer entry is found by its label, and performItemClick gets its position as both
        // position and id.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (drawer.getAdapter().getItem(i).equals(RuntimeEnvironment.getApplication().getString(R.string.drawer_categories))) drawer.performItemClick(null, i, i);
        CategoryActivity list = (CategoryActivity) AppDriver.follow();
        // The first page gives 11 items with the load-more flag set.
        AppDriver.waitUntil(() -> list.categoryAdapter.getItemCount() == 11 && list.categoryAdapter.showLoadMore);
        layOut(list.categoryList);
        // One tall layout brings the second page: 17 items, the last page reached, Zone 21 last.
        AppDriver.waitUntil(() -> list.categoryAdapter.getItemCount() == 17 && list.isLastPage);
        assertEquals("Zone 21", list.categoryAdapter.getItem(16).city);

        // The name filter zone with sort position 2 lists the Zone categories from Zone 21 down,
        // 11 items again.
        filter(list, "zone", 2);
        AppDriver.waitUntil(() -> names(list.categoryAdapter.items).startsWith("Zone 21;Zone 20;"));
        assertEquals(11, list.categoryAdapter.getItemCount());

        // A pull drops the filter, and Decor heads the first page again.
        AppDriver.pull(list.swipeRefresh);
        AppDriver.waitUntil(() -> names(list.categoryAdapter.items).startsWith("Decor;"));
        assertEquals(11, list.categoryAdapter.getItemCount());
    }

    @Test
    public void editCategorySavesEveryPartAndTheListFindsIt() throws Exception {
        loginAs("admin", "admin123");
        CategoryActivity list = AppDriver.start(CategoryActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.categoryAdapter.getItemCount() == 11);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // Furniture's row is looked up by name, since its position depends on the page's sort.
        CategoryDetailsActivity details = open(list, list.categoryList, row(list.categoryAdapter.items, "Furniture"), CategoryDetailsActivity.class, request);
        AppDriver.waitUntil(() -> fragment(details, CategoryEditFragment.class) != null
                && ((Spinner) fragment(details, CategoryEditFragment.class).getView().findViewById(R.id.sp_parent)).getAdapter() != null);
        // There is one child fragment per shop language inside the general tab, and their order is
        // not relied on: each fragment's OBJECT argument tells its language, 1 for English.
        List<Fragment> languages = fragment(details, CategoryGeneralFragment.class).getChildFragmentManager().getFragments();
        assertEquals(2, languages.size());
        View english = languages.get(0).getArguments().getString("OBJECT").equals("1") ? languages.get(0).getView() : languages.get(1).getView();
        View german = english == languages.get(0).getView() ? languages.get(1).getView() : languages.get(0).getView();
        assertEquals("Furniture", ((EditText) english.findViewById(R.id.edt_cat_name)).getText().toString());
        // A refused save first: the next one still waits for both languages of its own round
        ((EditText) english.findViewById(R.id.edt_cat_name)).setText("");
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // idle runs the pending main-thread work, so the Required error is already set when
        // checked.
        AppDriver.idle();
        assertEquals("Required", ((EditText) english.findViewById(R.id.edt_cat_name)).getError().toString());
        ((EditText) english.findViewById(R.id.edt_cat_name)).setText("Furnishings");
        ((EditText) german.findViewById(R.id.edt_cat_name)).setText("Möbelstücke");
        ((EditText) english.findViewById(R.id.edt_cat_metaname)).setText("All furnishings");
        LinearLayout seo = english.findViewById(R.id.ly_add_store_seo);
        ((EditText) seo.getChildAt(1).findViewById(R.id.edt_seo_url)).setText("outlet-furnishings");

        CategoryEditFragment data = fragment(details, CategoryEditFragment.class);
        View dataView = data.getView();
        ((EditText) dataView.findViewById(R.id.edt_sort_order)).setText("7");
        LinearLayout stores = dataView.findViewById(R.id.ly_store);
        // Both stores start checked; unchecking the second leaves the server's stores list as
        // ["0"], as asserted below.
        assertTrue(((CheckBox) stores.getChildAt(0)).isChecked());
        ((CheckBox) stores.getChildAt(1)).setChecked(false);
        ((Spinner) dataView.findViewById(R.id.sp_status)).setSelection(1);
        // A picked file that is no image, which a device can't decode: the save stops and the
        // screen stays free
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        // setAllowInvalidImageData(false) makes Robolectric's BitmapFactory return null for bytes
        // that are no image, so the app meets the same decode failure a device would.
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("no image".getBytes());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dataView.findViewById(R.id.iv_categoryImages).performClick();
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.idle();
        // After the failed decode no progress dialog may be left up and the save item must be
        // enabled, so the user can pick again.
        assertFalse(details.progressDialog.isShowing());
        assertTrue(details.saveMenuItem.isEnabled());
        // A new image picked from the gallery
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        dataView.findViewById(R.id.iv_categoryImages).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(details).getNextStartedActivityForResult();
        // With the storage permission already granted, the image click opens the gallery directly
        // with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(details).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.waitUntil(details::isFinishing);
        // Every part is read back from the server: both names, the meta title, the SEO keyword,
        // sort order 7, status 0 from spinner position 1, store 0 only, and an uploaded image path
        // with a category- prefix.
        JSONObject saved = category("1");
        assertEquals("Furnishings", saved.getJSONObject("category_description").getJSONObject("1").getString("name"));
        assertEquals("Möbelstücke", saved.getJSONObject("category_description").getJSONObject("2").getString("name"));
        assertEquals("All furnishings", saved.getJSONObject("category_description").getJSONObject("1").getString("meta_title"));
        assertEquals("outlet-furnishings", saved.getJSONObject("seo_url").getJSONObject("1").getString("1"));
        assertEquals("7", saved.getString("sort_order"));
        assertEquals("0", saved.getString("status"));
        assertEquals("[\"0\"]", saved.getJSONArray("stores").toString());
        assertTrue(saved.getString("image").contains("catalog/upload/category-"));

        // Replaying the details result sends the list after the saved category; the wait ends when
        // no category is pending, nothing is loading and Furnishings is listed.
        shadowOf(list).receiveResult(request[0].intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        AppDriver.waitUntil(() -> list.selectedCategoryId == null && !list.isLoading && names(list.categoryAdapter.items).contains("Furnishings;"));
    }

    @Test
    public void categoryChecksBlockTheSave() throws Exception {
        loginAs("admin", "admin123");
        Intent intent = new Intent().putExtra(AppUtils.categoryIdKey, "1").putExtra("NAME", "Furniture");
        CategoryDetailsActivity details = AppDriver.start(CategoryDetailsActivity.class, intent);
        AppDriver.waitUntil(() -> fragment(details, CategoryGeneralFragment.class) != null
                && fragment(details, CategoryGeneralFragment.class).getChildFragmentManager().getFragments().size() == 2);
        for (Fragment language : fragment(details, CategoryGeneralFragment.class).getChildFragmentManager().getFragments()) {
            // German gets a name of only spaces and English an empty meta title, so each language
            // fails a different check.
            if (language.getArguments().getString("OBJECT").equals("2")) ((EditText) language.getView().findViewById(R.id.edt_cat_name)).setText("  ");
            else ((EditText) language.getView().findViewById(R.id.edt_cat_metaname)).setText("");
        }
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.idle();
        // Both errors must be shown, so the save checks every language rather than stopping at the
        // first failure.
        for (Fragment language : fragment(details, CategoryGeneralFragment.class).getChildFragmentManager().getFragments()) {
            int field = language.getArguments().getString("OBJECT").equals("2") ? R.id.edt_cat_name : R.id.edt_cat_metaname;
            assertEquals("Required", ((EditText) language.getView().findViewById(field)).getError().toString());
        }
        assertFalse(details.isFinishing());
        // The gallery needs the storage permission; refused, the screen says so.
        fragment(details, CategoryEditFragment.class).getView().findViewById(R.id.iv_categoryImages).performClick();
        // No permission was granted in this test, so the image click asks for it; answering DENIED
        // makes the screen show its toast instead of opening the gallery.
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        details.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("Read storage permission required to open gallery", ShadowToast.getTextOfLatestToast());
        // The server still has the old meta title, so the refused save sent nothing.
        assertEquals("Furniture", category("1").getJSONObject("category_description").getJSONObject("1").getString("meta_title"));
    }

    @Test
    public void categorySaveOfflineOrAfterLeavingTheScreenSendsEveryPart() throws Exception {
        loginAs("admin", "admin123");
        Intent intent = new Intent().putExtra(AppUtils.categoryIdKey, "1").putExtra("NAME", "Furniture");
        // The screen is built through an ActivityController so the test can pause and resume the
        // same instance later.
        ActivityController<CategoryDetailsActivity> screen = Robolectric.buildActivity(CategoryDetailsActivity.class, intent).setup();
        CategoryDetailsActivity details = screen.get();
        AppDriver.waitUntil(() -> fragment(details, CategoryEditFragment.class) != null
                && ((Spinner) fragment(details, CategoryEditFragment.class).getView().findViewById(R.id.sp_parent)).getAdapter() != null);
        // Offline, nothing is sent and the save can be tried again
        ConnectivityManager network = (ConnectivityManager) details.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline try.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.idle();
        assertTrue(details.saveMenuItem.isEnabled());
        shadowOf(network).setActiveNetworkInfo(online);
        // A refused save, then the user leaves the screen and comes back: the language pages now
        // report before the data page, and the save still waits for the data page's parts.
        EditText english = null;
        for (Fragment language : fragment(details, CategoryGeneralFragment.class).getChildFragmentManager().getFragments())
            if (language.getArguments().getString("OBJECT").equals("1")) english = language.getView().findViewById(R.id.edt_cat_name);
        english.setText("");
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.idle();
        // pause then resume leaves the views in place, so english still points at the name field
        // that the next save reads.
        screen.pause().resume();
        AppDriver.idle();
        english.setText("Furnishings");
        ((EditText) fragment(details, CategoryEditFragment.class).getView().findViewById(R.id.edt_sort_order)).setText("7");
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.waitUntil(details::isFinishing);
        // Both the English name and sort order 7 are read back from the server, so the save after
        // the resume still sent every part.
        assertEquals("Furnishings", category("1").getJSONObject("category_description").getJSONObject("1").getString("name"));
        assertEquals("7", category("1").getString("sort_order"));
    }

    /** The tabs' views set up again on the same fragments, as on a return from the back stack. */
    @Test
    public void categoryTabsSetUpAgainListEachLanguageAndParentOnce() throws Exception {
        loginAs("admin", "admin123");
        Intent intent = new Intent().putExtra(AppUtils.categoryIdKey, "1").putExtra("NAME", "Furniture");
        CategoryDetailsActivity details = AppDriver.start(CategoryDetailsActivity.class, intent);
        AppDriver.waitUntil(() -> fragment(details, CategoryEditFragment.class) != null
                && ((Spinner) fragment(details, CategoryEditFragment.class).getView().findViewById(R.id.sp_parent)).getAdapter() != null);
        Fragment general = fragment(details, CategoryGeneralFragment.class), data = fragment(details, CategoryEditFragment.class);
        int parents = ((Spinner) data.getView().findViewById(R.id.sp_parent)).getAdapter().getCount();
        // The parent count before the detach is kept so the count after the re-attach can show no
        // entries were added twice.
        assertEquals(18, parents);
        // detach then attach on the same instances destroys and recreates the fragments' views, so
        // their view setup runs a second time.
        details.getSupportFragmentManager().beginTransaction().detach(general).detach(data).commitNow();
        details.getSupportFragmentManager().beginTransaction().attach(general).attach(data).commitNow();
        AppDriver.waitUntil(() -> ((Spinner) data.getView().findViewById(R.id.sp_parent)).getAdapter() != null);
        assertEquals(parents, ((Spinner) data.getView().findViewById(R.id.sp_parent)).getAdapter().getCount());
        // Two tabs, one per language, means the language tabs were not added again.
        assertEquals(2, ((com.google.android.material.tabs.TabLayout) general.getView().findViewById(R.id.tabs_informationDetails)).getTabCount());
        // Set up again after the session ended: the parents can't be read, and the form shows
        server.expireSessions();
        details.getSupportFragmentManager().beginTransaction().detach(data).commitNow();
        details.getSupportFragmentManager().beginTransaction().attach(data).commitNow();
        AppDriver.waitUntil(() -> data.getView().findViewById(R.id.pb_progress_main).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, data.getView().findViewById(R.id.nestedScroll).getVisibility());
    }

    @Test
    public void olderShopKeepsOneSeoKeyword() throws Exception {
        server.setVersion(2200);
        loginAs("admin", "admin123");
        Intent intent = new Intent().putExtra(AppUtils.categoryIdKey, "1").putExtra("NAME", "Furniture");
        CategoryDetailsActivity details = AppDriver.start(CategoryDetailsActivity.class, intent);
        AppDriver.waitUntil(() -> fragment(details, CategoryEditFragment.class) != null
                && ((Spinner) fragment(details, CategoryEditFragment.class).getView().findViewById(R.id.sp_parent)).getAdapter() != null);
        // The older shop has one edt_seo_url keyword field, filled with furniture, and the server
        // keeps seo_url as a plain string, read back with getString.
        EditText keyword = fragment(details, CategoryEditFragment.class).getView().findViewById(R.id.edt_seo_url);
        assertEquals("furniture", keyword.getText().toString());
        keyword.setText("all-furniture");
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.waitUntil(details::isFinishing);
        assertEquals("all-furniture", category("1").getString("seo_url"));
    }

    @Test
    public void withoutEditRightCategoriesAreReadOnly() {
        loginAs("clerk", "clerk123");
        // The login stores category_edit as the text false for the clerk; the details screen then
        // offers no save item and disables its fields.
        assertEquals("false", prefs.getString2("category_edit"));
        Intent intent = new Intent().putExtra(AppUtils.categoryIdKey, "1").putExtra("NAME", "Furniture");
        CategoryDetailsActivity details = AppDriver.start(CategoryDetailsActivity.class, intent);
        assertEquals(null, shadowOf(details).getOptionsMenu().findItem(R.id.menu_save));
        AppDriver.waitUntil(() -> fragment(details, CategoryEditFragment.class) != null);
        assertFalse(fragment(details, CategoryEditFragment.class).getView().findViewById(R.id.edt_sort_order).isEnabled());
    }

    @Test
    public void searchForASavedCategoryStopsAtTheLastPage() {
        loginAs("admin", "admin123");
        CategoryActivity list = AppDriver.start(CategoryActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.categoryAdapter.getItemCount() == 11);
        filter(list, "zone", 0);
        AppDriver.waitUntil(() -> names(list.categoryAdapter.items).startsWith("Zone 10;"));
        // Furniture was saved, but the filter leaves it out of every page.
        list.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("category_id", "1"));
        AppDriver.waitUntil(() -> list.selectedCategoryId == null && !list.isLoading);
        assertEquals(12, list.categoryAdapter.getItemCount());
        assertEquals(2, list.page);
    }

    /** A later page or a pull that fails while the shop can't be reached is asked for again. */
    @Test
    public void categoryPageAndRefreshFailuresCanBeTriedAgain() throws Exception {
        loginAs("admin", "admin123");
        CategoryActivity list = AppDriver.start(CategoryActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.categoryAdapter.getItemCount() == 11);
        // The port is kept so the server can restart at the same address the app has stored.
        int port = server.getPort();
        server.stop();
        // With the server stopped, the tall layout asks for page 2; the call fails, loading ends
        // and the page stays 1.
        layOut(list.categoryList);
        AppDriver.waitUntil(() -> !list.isLoading);
        assertEquals(1, list.page);
        server.start(port);
        // The same rows are already bound, so only binding the last row again makes the list ask
        // for page 2 once more.
        scrollUpAndDownAgain(list.categoryList);
        AppDriver.waitUntil(() -> list.categoryAdapter.getItemCount() == 17 && list.isLastPage);
        assertEquals("Zone 21", list.categoryAdapter.getItem(16).city);
        server.stop();
        AppDriver.pull(list.swipeRefresh);
        // A pull while the server is down must still end the refresh spinner.
        AppDriver.waitUntil(() -> !list.swipeRefresh.isRefreshing());
    }

    @Test
    public void manufacturersPageWithImagesAndStoresAndFilter() {
        loginAs("admin", "admin123");
        ManufacturesListActivity list = AppDriver.start(ManufacturesListActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11);
        // The item's postcode field carries the comma-joined store names and its country field the
        // logo address.
        assertEquals("Nordwood", list.adapter.getItem(2).city);
        assertEquals("Brio Home, Brio Outlet", list.adapter.getItem(2).postcode);
        layOut(list.recyclerView);
        // Page 2 brings the count to 15 with the last page loaded; the Zeta copies are in store 1
        // alone, so a single store name shows.
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 15 && list.lastPageLoaded);
        ContactInfo last = list.adapter.getItem(14);
        assertEquals("Zeta 21", last.city);
        assertEquals("Brio Outlet", last.postcode);
        assertTrue(last.country.endsWith("image/catalog/brand-nordwood.png"));

        filter(list, "zeta", 2);
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11 && "Zeta 21".equals(list.adapter.getItem(0).city));
    }

    @Test
    public void aFailedManufacturerPageOrPullAndACancelledFilter() throws Exception {
        loginAs("admin", "admin123");
        ManufacturesListActivity list = AppDriver.start(ManufacturesListActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11);
        // Reuses the banner helper with this list's loadingMore flag.
        BannerJobsTest.failedPagesAreAskedAgain(this, list, R.id.rv_listOfManufactures, () -> list.loadingMore);
        assertEquals("Zeta 21", list.adapter.getItem(14).city);

        filter(list, "zeta", 2);
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11 && "Zeta 21".equals(list.adapter.getItem(0).city));
        BannerJobsTest.backOutOfFilter(list);
        // Backing out drops the filter, and the list starts over with its unfiltered first row.
        AppDriver.waitUntil(() -> "Hearth & Co".equals(list.adapter.getItem(0).city));
        pullFails(list.findViewById(R.id.swap));
    }

    @Test
    public void manufacturerStoresAreMatchedByWholeIds() throws Exception {
        restartShop(db -> {
            // Store 10 is added so that a store id of 1 is a prefix of another id.
            db.getAsJsonArray("stores").add(new JsonParser().parse("{\"store_id\": \"10\", \"name\": \"Brio Annex\", \"url\": \"http://127.0.0.1/annex/\", \"default\": 0}"));
            BannerJobsTest.copies(db, "manufacturers", "manufacturer_id", 9, "name", "Zeta ");
            // Lumo on page 1 and Zeta 09 on page 2 are sold in store 10 alone
            for (int i : new int[]{1, 11}) db.getAsJsonArray("manufacturers").get(i).getAsJsonObject().add("stores", new JsonParser().parse("[\"10\"]"));
        });
        login("admin", "admin123");
        AppDriver.waitUntil(() -> AppController.getInstance().stores.size() == 3);
        ManufacturesListActivity list = AppDriver.start(ManufacturesListActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11);
        layOut(list.recyclerView);
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 12 && list.lastPageLoaded);
        // Each must show only its own store's name; a match on the id prefix would also list the
        // store with id 1.
        assertEquals("Lumo: Brio Annex", list.adapter.getItem(1).city + ": " + list.adapter.getItem(1).postcode);
        assertEquals("Zeta 09: Brio Annex", list.adapter.getItem(11).city + ": " + list.adapter.getItem(11).postcode);
    }

    static android.graphics.drawable.Drawable logo(View row) {
        // The drawable is null when the row shows no logo.
        return ((android.widget.ImageView) row.findViewById(R.id.iv_image)).getDrawable();
    }

    @Test
    public void aRecycledManufacturerRowShowsNoEarlierLogo() throws Exception {
        restartShop(db -> {
            BannerJobsTest.copies(db, "manufacturers", "manufacturer_id", 7, "name", "Zeta ");
            // Zeta 01..07 have no logo
            for (int i = 3; i < 10; i++) db.getAsJsonArray("manufacturers").get(i).getAsJsonObject().addProperty("image", "");
        });
        loginAs("admin", "admin123");
        ManufacturesListActivity list = AppDriver.start(ManufacturesListActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 10);
        RecyclerView rows = list.recyclerView;
        // The three seed rows must show their logos first, so the recycled views really had a logo
        // to clear.
        AppDriver.waitUntil(() -> logo(rows.getChildAt(0)) != null && logo(rows.getChildAt(1)) != null && logo(rows.getChildAt(2)) != null);
        // scrolled down a row at a time, the rows that showed logos come back for Zeta rows
        for (int step = 0; step < 10; step++) {
            // Ten steps of 80 pixels move the first rows out; their freed views are rebound to
            // Zeta rows, and each step is idled so the binding runs.
            rows.scrollBy(0, 80);
            AppDriver.idle();
        }
        // Every view on screen now shows a Zeta row, which has no logo, so any drawable left over
        // would fail here.
        for (int i = 0; i < rows.getChildCount(); i++) org.junit.Assert.assertNull(logo(rows.getChildAt(i)));
    }

    @Test
    public void informationPagesPageAndEdit() throws Exception {
        loginAs("admin", "admin123");
        InformationListActivity list = AppDriver.start(InformationListActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11);
        layOut(list.recyclerView);
        // Page 2 brings 16 items; the second layout binds the new rows, and item 15's postcode
        // field is 0, the status growShop gave the new pages.
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 16 && list.lastPageReached);
        layOut(list.recyclerView);
        assertEquals("0", list.adapter.getItem(15).postcode);

        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        InformationDetailsActivity details = open(list, list.recyclerView, 0, InformationDetailsActivity.class, request);
        // The two fragments are the two language pages of the details screen.
        AppDriver.waitUntil(() -> details.getSupportFragmentManager().getFragments().size() == 2);
        // A refused save first: the next one still waits for both languages of its own round
        for (Fragment language : details.getSupportFragmentManager().getFragments())
            if (language.getArguments().getString("OBJECT").equals("1")) {
                ((EditText) language.getView().findViewById(R.id.et_infoTitle)).setText("");
            }
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.idle();
        // With the English title empty the save is refused and the screen stays open.
        assertFalse(details.isFinishing());
        for (Fragment language : details.getSupportFragmentManager().getFragments())
            ((EditText) language.getView().findViewById(R.id.et_infoTitle)).setText(language.getArguments().getString("OBJECT").equals("1") ? "About the shop" : "Über den Laden");
        ((EditText) details.findViewById(R.id.edt_sort_order)).setText("9");
        ((CheckBox) details.findViewById(R.id.chk_bottom)).setChecked(false);
        ((CheckBox) ((LinearLayout) details.findViewById(R.id.ly_store)).getChildAt(0)).setChecked(false);
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.waitUntil(details::isFinishing);
        // The toast carries the shop's success message.
        assertEquals("Success: You have modified information!", ShadowToast.getTextOfLatestToast());

        shadowOf(list).receiveResult(request[0].intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // The list must clear its pending selection and show the new English title.
        AppDriver.waitUntil(() -> list.selectedInfoId == null && names(list.adapter.items).contains("About the shop;"));
        // A fresh details screen from the same intent reads the page back from the shop, so each
        // check below tests what was saved.
        InformationDetailsActivity again = AppDriver.start(InformationDetailsActivity.class, request[0].intent);
        AppDriver.waitUntil(() -> again.getSupportFragmentManager().getFragments().size() == 2);
        assertEquals("9", ((EditText) again.findViewById(R.id.edt_sort_order)).getText().toString());
        for (Fragment language : again.getSupportFragmentManager().getFragments())
            assertEquals(language.getArguments().getString("OBJECT").equals("1") ? "About the shop" : "Über den Laden",
                    ((EditText) language.getView().findViewById(R.id.et_infoTitle)).getText().toString());
        // The bottom checkbox and store 0 come back unchecked, while store 1 stays checked.
        assertFalse(((CheckBox) again.findViewById(R.id.chk_bottom)).isChecked());
        assertFalse(((CheckBox) ((LinearLayout) again.findViewById(R.id.ly_store)).getChildAt(0)).isChecked());
        assertTrue(((CheckBox) ((LinearLayout) again.findViewById(R.id.ly_store)).getChildAt(1)).isChecked());
    }

    @Test
    public void informationFilterCancelledAndSearchStopAtTheLastPage() {
        loginAs("admin", "admin123");
        InformationListActivity list = AppDriver.start(InformationListActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11);
        filter(list, "zone", 0);
        AppDriver.waitUntil(() -> names(list.adapter.items).startsWith("Zone 10;"));
        // About Us was saved, but the filter leaves it out of every page.
        list.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("info_id", "1"));
        AppDriver.waitUntil(() -> list.selectedInfoId == null && !list.loadingMore);
        assertEquals(12, list.adapter.getItemCount());
        assertEquals(2, list.currentPage);
        // The filter screen left without applying: the list drops the filter and starts over
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        FilterActivity form = AppDriver.start(FilterActivity.class, request.intent);
        form.onBackPressed();
        shadowOf(list).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppDriver.waitUntil(() -> names(list.adapter.items).startsWith("About Us;"));
        // Paging starts over: page 1 again, and the last page is no longer marked reached.
        assertEquals(1, list.currentPage);
        assertFalse(list.lastPageReached);
    }

    /** As for categories: a failed later page or pull is asked for again. */
    @Test
    public void informationPageAndRefreshFailuresCanBeTriedAgain() throws Exception {
        loginAs("admin", "admin123");
        InformationListActivity list = AppDriver.start(InformationListActivity.class, new Intent());
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 11);
        int port = server.getPort();
        server.stop();
        layOut(list.recyclerView);
        // With the server stopped, the failed page 2 leaves page 1 and its 11 items as they were.
        AppDriver.waitUntil(() -> !list.loadingMore);
        assertEquals(1, list.currentPage);
        assertEquals(11, list.adapter.getItemCount());
        server.start(port);
        // After the restart only a fresh bind of the last row asks again, and that page brings the
        // list to 16 items.
        scrollUpAndDownAgain(list.recyclerView);
        AppDriver.waitUntil(() -> list.adapter.getItemCount() == 16 && list.lastPageReached);
        server.stop();
        AppDriver.pull(list.swipeRefresh);
        // A pull while the server is down must still end the refresh spinner.
        AppDriver.waitUntil(() -> !list.swipeRefresh.isRefreshing());
    }

    @Test
    public void informationWithoutTitleIsNotSent() {
        loginAs("admin", "admin123");
        InformationDetailsActivity details = AppDriver.start(InformationDetailsActivity.class, new Intent().putExtra("ID", "1").putExtra("NAME", "About Us"));
        AppDriver.waitUntil(() -> details.getSupportFragmentManager().getFragments().size() == 2);
        Fragment german = null;
        for (Fragment language : details.getSupportFragmentManager().getFragments())
            if (language.getArguments().getString("OBJECT").equals("2")) german = language;
        ((EditText) german.getView().findViewById(R.id.et_infoTitle)).setText("");
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        AppDriver.idle();
        assertEquals("Required", ((EditText) german.getView().findViewById(R.id.et_infoTitle)).getError().toString());
        assertFalse(details.isFinishing());
    }
}
