/*
 * Drives the store and login screens against the local server. It covers the splash screen's
 * routing by saved stores, token and lock, the add-store form's checks and the row id it saves,
 * and picking and deleting stores from the list. It also covers the login form's checks and the
 * server's error, remembered users, and logging in again after a session expired. Each test starts
 * from the base class's fresh server and app data; toasts are read back through ShadowToast, and
 * started screens through the application shadow or AppDriver.follow.
 */
package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.dialog.ShowLock;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.time.Duration;

public class StoresAndLoginTest extends ShopTestBase {

    /**
     * The splash moves on only after time passes on the main looper, so its clock is advanced two
     * seconds before following to the screen it opened.
     */
    private Activity splashThenNext() {
        AppDriver.start(SplashActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return AppDriver.follow();
    }

    /**
     * Fills the add-store form, optionally picks an icon, presses add and returns the screen so
     * callers can check whether it finished.
     */
    private AddStoreActivity addStore(String name, String url, boolean icon) {
        AddStoreActivity add = AppDriver.start(AddStoreActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.et_storeName)).setText(name);
        ((EditText) add.findViewById(R.id.et_storeUrl)).setText(url);
        if (icon) {
            // Registers three readable bytes behind a content URI. The icon button starts a
            // picker, which is then answered with RESULT_OK and that URI, as if the user had
            // chosen it.
            Uri image = Uri.parse("content://media/icon.png");
            shadowOf(add.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
            add.findViewById(R.id.btn_storeIcon).performClick();
            shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(image));
        }
        add.findViewById(R.id.btn_addStore).performClick();
        return add;
    }

    @Test
    public void startRoutesByStoresTokenAndLock() {
        // With no store saved, the splash sends the user to add one; with a store but no token, it
        // sends them to the store list.
        assertTrue(splashThenNext() instanceof AddStoreActivity);

        selectStore();
        assertTrue(splashThenNext() instanceof StoreListActivity);

        // A token plus a set lock make the splash start two screens, which are popped below in
        // reverse order.
        prefs.setString(AppUtils.tokenKey, "some-token");
        prefs.setString(AppUtils.isLockSetKey, "true");
        AppDriver.start(SplashActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric hands back the last started first: the lock screen over the dashboard.
        assertEquals(ShowLock.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(DashboardActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockShowsWhenTheAppComesToTheForeground() {
        // Only the lock flag is set, yet opening an unrelated screen directly already starts the
        // lock screen.
        prefs.setString(AppUtils.isLockSetKey, "true");
        AppDriver.start(AboutActivity.class, new Intent());
        assertEquals(ShowLock.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addStoreChecksItsFieldsAndSavesTheDatabaseRowId() {
        // The cases fail at successive checks (name, then URL, then icon), so each toast shows
        // which check ran.
        addStore("", server.baseUrl(), true);
        assertEquals("Enter Valid Store Name", ShadowToast.getTextOfLatestToast());
        addStore("Shop", "not a url", true);
        assertEquals("Enter Valid Store Url", ShadowToast.getTextOfLatestToast());
        addStore("Shop", server.baseUrl(), false);
        assertEquals("Add Store Icon", ShadowToast.getTextOfLatestToast());
        // a picked image that can't be read leaves the form without an icon
        AddStoreActivity unread = addStore("Shop", server.baseUrl(), false);
        // The picked URI has no registered stream, so reading it fails and the second press of add
        // is still refused.
        unread.findViewById(R.id.btn_storeIcon).performClick();
        shadowOf(unread).receiveResult(shadowOf(unread).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/gone.png")));
        unread.findViewById(R.id.btn_addStore).performClick();
        assertFalse(unread.isFinishing());

        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        addStore("First", server.baseUrl(), true);
        // After First is deleted, Second is the only row, so counting rows would give 1 while its
        // row id is 2.
        db.getWritableDatabase().delete("storeinfo_table", "store_name=?", new String[]{"First"});
        AddStoreActivity add = addStore("Second", server.baseUrl(), true);
        assertTrue(add.isFinishing());
        assertEquals("the id of the row, not the number of rows", "2", prefs.getString2(AppUtils.storeIdKey));
        assertEquals("Second", db.getStore("2").name);
        // A successful add goes on to the login screen.
        assertTrue(AppDriver.follow() instanceof AdminLoginActivity);
    }

    @Test
    public void storeListPicksAndDeletesStores() {
        addStore("First", server.baseUrl(), true);
        addStore("Second", "http://127.0.0.1:1/", true);
        StoreListActivity list = AppDriver.start(StoreListActivity.class, new Intent());
        RecyclerView stores = list.findViewById(R.id.rv_storeList);
        // Robolectric gives the list no size of its own; measuring and laying it out creates the
        // view holders for both rows.
        stores.measure(0, 0);
        stores.layout(0, 0, 1000, 2000);
        assertEquals(2, stores.getAdapter().getItemCount());

        // Removes the second store and confirms in the dialog; idling lets the deletion finish
        // before the rows are counted.
        stores.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_remove).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(1, new DatabaseHelper(list).getAllStores().size());

        // Tapping the remaining card selects its store: the base URL preference takes its address
        // and the login screen opens.
        stores.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cv_storeselect).performClick();
        assertEquals(server.baseUrl(), prefs.getString2(AppUtils.baseUrlKey));
        assertTrue(AppDriver.follow() instanceof AdminLoginActivity);
    }

    private AdminLoginActivity typeLogin(String user, String password, boolean remember) {
        AdminLoginActivity login = AppDriver.start(AdminLoginActivity.class, new Intent());
        submitLogin(login, user, password, remember);
        return login;
    }

    @Test
    public void loginChecksFieldsAndShowsTheServersError() {
        selectStore();
        // These cases fail locally before any request, so no wait is needed; the user name is
        // checked before the password.
        typeLogin("", "x", false);
        assertEquals("Enter Valid User Name", ShadowToast.getTextOfLatestToast());
        typeLogin("admin", "", false);
        assertEquals("Enter Valid Password", ShadowToast.getTextOfLatestToast());
        AdminLoginActivity login = typeLogin("admin", "wrong", false);
        // The wrong password reaches the server, so the toast arrives later. The screen must stay
        // open and no token may be saved.
        AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Warning"));
        assertFalse(login.isFinishing());
        assertEquals("", prefs.getString2(AppUtils.tokenKey));
    }

    @Test
    public void rememberedUsersAreSavedOnceRemovedAndPicked() {
        selectStore();
        // Two logins as the same user with Remember me must leave one saved row for this store.
        for (int i = 0; i < 2; i++) {
            AdminLoginActivity login = typeLogin("clerk", "clerk123", true);
            AppDriver.waitUntil(login::isFinishing);
        }
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertEquals(1, db.getUsersByStore(prefs.getString2(AppUtils.storeIdKey)).size());
        // Remembering admin as well gives two saved users for the list below.
        AppDriver.waitUntil(typeLogin("admin", "admin123", true)::isFinishing);

        // Without a token, picking a saved user is the only way the token can become non-empty
        // again, which the last assertion checks.
        prefs.clearString(AppUtils.tokenKey);
        AdminLoginActivity login = AppDriver.start(AdminLoginActivity.class, new Intent());
        RecyclerView users = login.findViewById(R.id.rv_user);
        users.measure(0, 0);
        users.layout(0, 0, 1000, 2000);
        assertEquals(2, users.getAdapter().getItemCount());
        users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(1, db.getUsersByStore(prefs.getString2(AppUtils.storeIdKey)).size());
        // The list is laid out again after the removal so that position 0 holds the remaining
        // user's row.
        users.layout(0, 0, 1000, 2000);
        users.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(prefs.getString2(AppUtils.tokenKey).length() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void expiredSessionLogsInAgainAndReturnsToTheScreenNamedInFrom() {
        selectStore();
        // tokenvalid false marks a re-login. from names the screen to return to, and id and name
        // are passed on to it.
        AdminLoginActivity login = AppDriver.start(AdminLoginActivity.class, new Intent()
                .putExtra("tokenvalid", false).putExtra("from", "CustomerViewActivity").putExtra("id", "3").putExtra("name", "Li Wei"));
        submitLogin(login, "admin", "admin123", false);
        AppDriver.waitUntil(login::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomerViewActivity.class.getName(), next.getComponent().getClassName());
        // The id comes back under a different extra name, CUSTOMER_ID.
        assertEquals("3", next.getStringExtra("CUSTOMER_ID"));
        assertNotNull(prefs.getString2(AppUtils.menuPermissionKey));
    }

    @Test
    public void expiredSessionWithTypedCredentialsLeavesTheSavedUsersAlone() {
        selectStore();
        AppDriver.waitUntil(typeLogin("clerk", "clerk123", true)::isFinishing);
        AdminLoginActivity login = AppDriver.start(AdminLoginActivity.class, new Intent().putExtra("tokenvalid", false));
        // The add-user button switches to typing credentials, so an admin login without Remember
        // me must not replace the saved clerk.
        login.findViewById(R.id.btn_add_user).performClick();
        submitLogin(login, "admin", "admin123", false);
        AppDriver.waitUntil(login::isFinishing);
        assertEquals("clerk", new DatabaseHelper(login).getUsersByStore(prefs.getString2(AppUtils.storeIdKey)).get(0).userName);
    }
}
