/*
 * Exercises the two home-screen widgets: turning them on in AppSettings, the broadcast receivers
 * that fetch a report and cache it in preferences, and the remote list built from that cache. A
 * widget keeps the store and remembered user picked when it was applied. The tests therefore first
 * log in with Remember me, then point the app's own BASE_URL and USER_COOKIE somewhere else. A
 * sync that still reaches the server proves it used the widget's saved store. Broadcasts and
 * requests run asynchronously, which is why the tests wait on the cached preferences.
 */
package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.widget.MyRemoteServiceOrder;
import com.brivaria.ocm_app.widget.OrderWidget;
import com.brivaria.ocm_app.widget.SimpleRecevier;
import com.brivaria.ocm_app.widget.SimpleRecevier2;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widgets: set up in the settings, synced from the widget's own store and user. */
public class WidgetJobTest extends ShopTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Saves a store for the server, selects it and logs in with "Remember me" ticked. */
    private void rememberLogin(String storeName, String user, String password) {
        selectStore(storeName);
        AdminLoginActivity login = AppDriver.start(AdminLoginActivity.class, new Intent());
        submitLogin(login, user, password, true);
        AppDriver.waitUntil(login::isFinishing);
        // The login started the dashboard; clearing the started screens leaves only what the
        // widget opens for the checks below.
        shadowOf(app).clearNextStartedActivities();
    }

    private AppSettings applyWidget1() {
        AppSettings settings = AppDriver.start(AppSettings.class, new Intent());
        settings.findViewById(R.id.toggle_widget).performClick();
        ((CheckBox) settings.findViewById(R.id.chk_order)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chk_customer)).setChecked(true);
        settings.findViewById(R.id.btn_apply).performClick();
        assertEquals("widget changes successfully", ShadowToast.getTextOfLatestToast());
        return settings;
    }

    @Test
    public void widgetSyncShowsItsOwnStoresReport() throws Exception {
        rememberLogin("Test shop", "admin", "admin123");
        applyWidget1();
        // The app has moved on to another store since: the widget still asks its own.
        prefs.setString("BASE_URL", "http://127.0.0.1:9/");
        prefs.setString("USER_COOKIE", "other");

        // Creating the widget triggers its update, which fetches the report and caches it under
        // widget_current_response.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(OrderWidget.class, R.layout.multi_list_widget);
        AppDriver.waitUntil(() -> prefs.getString2("widget_current_response").length() > 0);
        JSONObject cached = new JSONObject(prefs.getString2("widget_current_response"));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(MyRemoteServiceOrder.class).onGetViewFactory(new Intent());
        // The list has five fixed rows plus one per status in the cached report; for example,
        // three statuses give eight rows.
        assertEquals(5 + cached.getJSONArray("status").length(), rows.getCount());
        // Row 1 holds the counts; inflating it shows "Total : " followed by the cached
        // total_customer.
        View counts = rows.getViewAt(1).apply(app, new FrameLayout(app));
        assertEquals("Total : " + cached.getString("total_customer"), ((TextView) counts.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(Integer.parseInt(cached.getString("order_total")) > 0);
    }

    @Test
    public void widgetWithAnExpiredSessionOpensTheLoginForItsStore() {
        rememberLogin("Test shop", "admin", "admin123");
        applyWidget1();
        // Keeps the address that was current when the widget was applied; after the expired sync
        // the app must be back on it.
        String widgetStore = prefs.getString2("BASE_URL");
        prefs.setString("BASE_URL", "http://127.0.0.1:9/");
        // The server now rejects the saved session, so the widget's sync gets an expired-session
        // answer.
        server.expireSessions();
        app.sendBroadcast(new Intent(app, SimpleRecevier.class).putExtra("w_id", 1));
        AppDriver.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(AdminLoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("tokenvalid", true));
        assertEquals(widgetStore, prefs.getString2("BASE_URL"));
        // The cached report is cleared rather than left in place.
        assertEquals("", prefs.getString2("widget_current_response"));
    }

    @Test
    public void widgetWithoutReportsOpensTheSettingsPrompt() {
        rememberLogin("Test shop", "admin", "admin123");
        // The widget is enabled but no report was chosen, so the broadcast carrying data opens the
        // settings with a changes extra.
        prefs.setString("enableWidget", "true");
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(OrderWidget.class, R.layout.load_widget);
        app.sendBroadcast(new Intent(app, SimpleRecevier.class).putExtra("w_id", widget).putExtra("data", true));
        AppDriver.idle();
        Activity settings = AppDriver.follow();
        assertTrue(settings.getIntent().getBooleanExtra("changes", false));
        ((CheckBox) settings.findViewById(R.id.chk_order)).setChecked(true);
        // Leaving with unsaved changes asks in a dialog, and its positive button applies them.
        settings.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("widget changes successfully", ShadowToast.getTextOfLatestToast());
        // The saved list ends each report with a comma, so a single report gives "order,".
        assertEquals("order,", prefs.getString2("widget_list"));
    }

    @Test
    public void widgetApplyWithoutAStoreUserAsksForOne() {
        selectStore();
        // Robolectric's own spinner would report a first row of the empty store list
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            AppSettings settings = AppDriver.start(AppSettings.class, new Intent());
            ((CheckBox) settings.findViewById(R.id.chk_order)).setChecked(true);
            settings.findViewById(R.id.btn_apply).performClick();
        } finally {
            // The property is cleared in finally so it doesn't reach other tests in the same JVM.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // No store has a remembered user yet, so applying is refused and nothing is saved.
        assertEquals("You should have at least one store with saved user to enable this feature", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString2("widget_list"));
    }

    @Test
    public void secondWidgetNeedsAnotherStoreAndAReport() throws Exception {
        rememberLogin("Main shop", "admin", "admin123");
        AppSettings settings = AppDriver.start(AppSettings.class, new Intent());
        settings.findViewById(R.id.toggle_widget2).performClick();
        // With only one store holding a saved user, the second widget can't be turned on, and its
        // flag stays empty.
        assertEquals("You should have one more store with saved user to enable this feature", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString2("enableWidget2"));

        rememberLogin("Second shop", "clerk", "clerk123");
        // widget 2 is still off: widget 1 may take any store
        applyWidget1();
        settings = AppDriver.start(AppSettings.class, new Intent());
        settings.findViewById(R.id.toggle_widget2).performClick();
        // The spinner starts on the store widget 1 already uses, so applying is refused.
        settings.findViewById(R.id.btn_apply2).performClick();
        assertEquals("Please select different store for widget", ShadowToast.getTextOfLatestToast());
        ((Spinner) settings.findViewById(R.id.sp_storename2)).setSelection(1);
        settings.findViewById(R.id.btn_apply2).performClick();
        assertEquals("Please select at list on report", ShadowToast.getTextOfLatestToast());
        ((CheckBox) settings.findViewById(R.id.chk_order2)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.chk_customer2)).setChecked(false);
        // Widget 2 is applied with the order report only.
        settings.findViewById(R.id.btn_apply2).performClick();
        assertEquals("widget changes successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Second shop", prefs.getString2("widget_store_name2"));
        // widget_store_uid2 holds the user row id, which getUser resolves back to the remembered
        // clerk.
        assertEquals("clerk", new DatabaseHelper(app).getUser(prefs.getString2("widget_store_uid2")).userName);

        prefs.setString("BASE_URL", "http://127.0.0.1:9/");
        // Widget 2 syncs through its own receiver and cache key. With the customer report off, its
        // cached report has statuses but no total_customer.
        app.sendBroadcast(new Intent(app, SimpleRecevier2.class).putExtra("w_id", 2));
        AppDriver.waitUntil(() -> prefs.getString2("widget_current_response2").length() > 0);
        JSONObject cached = new JSONObject(prefs.getString2("widget_current_response2"));
        assertTrue(cached.has("status"));
        assertFalse(cached.has("total_customer"));
    }
}
