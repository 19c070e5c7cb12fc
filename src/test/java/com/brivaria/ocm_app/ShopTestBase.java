/*
 * Robolectric base class for the app tests. Before each test it starts a ShopServer on a free
 * local port from the JSON seed data and gives the device an id, and after each test it stops the
 * server. The helpers reach a state the way a user would: selectStore writes a store row and the
 * three preference keys that mark it as selected, login and submitLogin drive the login screen
 * through AppDriver, pullFails points the base URL at a closed port, and restartShop swaps the
 * server for one on edited data.
 */
package com.brivaria.ocm_app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import shopserver.ShopServer;

/**
 * Each test gets a fresh shop-server stand-in on a free port of 127.0.0.1, and a store for it saved
 * in the app as the store list would select it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected ShopServer server;
    protected PrefsHelper prefs;

    @Before
    public void startShop() throws Exception {
        // The seed path is relative, so it resolves against the working directory the tests run
        // in.
        server = new ShopServer(Paths.get("stubs/shop-server/shop.json"));
        // Port 0 takes any free port, so runs never clash on a fixed one. The address is only
        // known afterwards, from server.baseUrl().
        server.start(0);
        prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        // A device always has an id; Robolectric's starts empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopShop() {
        server.stop();
    }

    /** Restarts the server on a copy of the shop's data changed by edit (more rows, other rights). */
    protected void restartShop(Consumer<JsonObject> edit) throws Exception {
        // The seed file is read afresh on every restart, so edits from an earlier restart don't
        // carry over and the seed itself is never changed.
        JsonObject db = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/shop-server/shop.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(db);
        Path data = Files.createTempFile("shop", ".json");
        Files.write(data, db.toString().getBytes(StandardCharsets.UTF_8));
        // The new server again asks for port 0 and may get another port. A store saved before the
        // restart keeps the old address, so call selectStore afterwards.
        server.stop();
        server = new ShopServer(data);
        server.start(0);
    }

    /** Saves a store pointing at the server and makes it the selected one, as StoreSelectListener does. */
    protected void selectStore() {
        selectStore("Test shop");
    }

    protected void selectStore(String name) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("store_name", name);
        values.put("store_url", server.baseUrl());
        values.put("store_icon", new byte[0]);
        // insert returns the new row's id, and that id is saved as the selected store id so it
        // matches the row; the add-store test checks that the app follows the same rule.
        long id = db.insert("storeinfo_table", null, values);
        db.close();
        prefs.setString(AppUtils.baseUrlKey, server.baseUrl());
        prefs.setString(AppUtils.storeNameKey, name);
        prefs.setString(AppUtils.storeIdKey, String.valueOf(id));
    }

    /** Logs in through the login screen and returns the screen the app opens then (the dashboard). */
    protected Activity login(String user, String password) {
        selectStore();
        AdminLoginActivity login = AppDriver.start(AdminLoginActivity.class, new Intent());
        submitLogin(login, user, password, false);
        // The login screen only finishes after the server answers, so the wait must come before
        // following to the next screen.
        AppDriver.waitUntil(login::isFinishing);
        Activity next = AppDriver.follow();
        assertTrue(next instanceof DashboardActivity);
        return next;
    }

    /** Types the user and password into a login screen, ticks "Remember me" or not, and presses login. */
    protected static void submitLogin(AdminLoginActivity login, String user, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.et_adminUserName)).setText(user);
        ((EditText) login.findViewById(R.id.et_adminPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.chk_remember)).setChecked(remember);
        // This only starts the login; callers wait themselves for the screen to finish or for a
        // toast.
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The address of a shop that can't be reached: a port just closed. */
    static String closedUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            // The try-with-resources closes the socket before the address is used, so nothing
            // listens on that port.
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** A pull while the shop can't be reached ends with the refresh indicator stopped. */
    protected void pullFails(SwipeRefreshLayout swipe) throws IOException {
        // Only the preference changes; the store row keeps the server's address.
        prefs.setString(AppUtils.baseUrlKey, closedUrl());
        AppDriver.pull(swipe);
        AppDriver.waitUntil(() -> !swipe.isRefreshing());
    }

    /**
     * A screen whose session expired sends the user to login: logs in again as admin and returns
     * the screen the app goes back to.
     */
    protected static Activity loginAgainFrom(Activity expired) {
        AppDriver.waitUntil(expired::isFinishing);
        AdminLoginActivity login = (AdminLoginActivity) AppDriver.follow();
        // This relies on the seed data accepting admin with admin123.
        submitLogin(login, "admin", "admin123", false);
        AppDriver.waitUntil(login::isFinishing);
        return AppDriver.follow();
    }
}
