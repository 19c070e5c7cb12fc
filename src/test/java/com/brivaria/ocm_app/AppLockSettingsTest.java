/*
 * Each test drives real activities of the app under Robolectric and reads the results back from
 * toasts, PrefsHelper preferences, DatabaseHelper and the queue of started intents. AppDriver
 * supplies activity starts and looper control. The local helpers type PINs, draw patterns, add
 * stores and deliver push messages. setUp fetches the application and a fresh PrefsHelper before
 * every test.
 */
package com.brivaria.ocm_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.dialog.AddNewLock;
import com.brivaria.ocm_app.dialog.ReEnterLock;
import com.brivaria.ocm_app.dialog.ShowLock;
import com.brivaria.ocm_app.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Settings (theme, export and import), the app lock and push messages: the jobs that need no shop server. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSettingsTest {
    private Application app;
    private PrefsHelper prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefsHelper(app);
    }

    /**
     * Drains every queued started intent and returns the classes in start order. Calling it throws
     * away earlier starts, so a later follow sees only new ones.
     */
    private List<Class<?>> startedActivities() {
        List<Class<?>> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            try {
                out.add(Class.forName(i.getComponent().getClassName()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static void pin(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.pin_view)).setText(code);
        // Only the text is set on the field; idle then runs whatever the screen posted in response
        // to the change.
        AppDriver.idle();
    }

    /** Draws a pattern over the 3x3 dots (ids 0-8, row by row) of the screen's pattern pad. */
    private static void pattern(Activity screen, int... ids) {
        View pad = screen.findViewById(R.id.patternLockView);
        // The pad gets an exact 300x300 layout, so each dot lies in a 100-pixel cell and the touch
        // coordinates below map onto dots.
        pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ids.length; i++) {
            // The first dot is touched with a down event and every later dot with a move.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Dot n is touched at the centre of its cell, x = n % 3 * 100 + 50 and y = n / 3 * 100
            // + 50, so dot 5 is at (250, 150).
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, ids[i] % 3 * 100 + 50, ids[i] / 3 * 100 + 50, 0));
        }
        int last = ids[ids.length - 1];
        // An up event on the last dot ends the gesture, which completes the pattern.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, last % 3 * 100 + 50, last / 3 * 100 + 50, 0));
        AppDriver.idle();
    }

    /**
     * Asserts the class of the next started activity and returns that activity already set up by
     * AppDriver.
     */
    private Activity follow(Class<?> expected) {
        Activity next = AppDriver.follow();
        assertEquals(expected, next.getClass());
        return next;
    }

    /** A store with a saved user, as the login leaves them (the settings screen lists such stores). */
    private void addStoreWithUser(String name) {
        addStore(name);
        // The new store's id is taken to equal the store count after the insert, so a first store
        // gives "1".
        String storeId = String.valueOf(new DatabaseHelper(app).getAllStores().size());
        new DatabaseHelper(app).addUser(new com.brivaria.ocm_app.model.UserInfo("admin", "admin123", storeId, "t", "1", "{}", "c"));
    }

    @Test
    public void darkThemeSwitchRestartsThroughTheSplash() {
        addStoreWithUser("Shop");
        AppSettings settings = AppDriver.start(AppSettings.class, new Intent());
        settings.findViewById(R.id.toggle_theme).performClick();
        // The preference is stored as the string "true", not as a boolean.
        assertEquals("true", prefs.getString2("THEME"));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The flags must be exactly NEW_TASK | CLEAR_TASK, so the old task is cleared and the app
        // restarts from the splash.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(settings.isFinishing());
        // A new AppSettings instance reads the saved preference when it is created. The three
        // asserts check the dark theme id, the checked switch and the white title text.
        AppSettings dark = AppDriver.start(AppSettings.class, new Intent());
        assertEquals(R.style.DarkAppTheme, (int) shadowOf(dark).callGetThemeResId());
        assertTrue(((Switch) dark.findViewById(R.id.toggle_theme)).isChecked());
        assertEquals(Color.WHITE, ((TextView) dark.findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    /** The device's data folder, where <data>/data/<package> is the app's own folder (Robolectric leaves it the machine's /data). */
    @Implements(Environment.class)
    public static class DeviceData extends ShadowEnvironment {
        /**
         * Set by the test before any activity runs; until then getDataDirectory returns null.
         */
        static File dir;

        @Implementation
        protected static File getDataDirectory() {
            return dir;
        }
    }

    @Test
    @Config(shadows = DeviceData.class)
    public void databaseIsExportedAndImportedThroughThePicker() throws Exception {
        // Opens the database once, so Store.db and its folder exist before the link to them is
        // made.
        new DatabaseHelper(app).getAllStores();
        DeviceData.dir = Files.createTempDirectory("device-data").toFile();
        new File(DeviceData.dir, "data").mkdir();
        // Links <dir>/data/<package> to the folder two levels above Store.db, so paths the app
        // builds from the data directory reach its real files.
        Files.createSymbolicLink(new File(DeviceData.dir, "data/" + app.getPackageName()).toPath(), app.getDatabasePath("Store.db").getParentFile().getParentFile().toPath());
        addStoreWithUser("Before export");

        AppSettings settings = AppDriver.start(AppSettings.class, new Intent());
        settings.findViewById(R.id.txt_export).performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // Refused: nothing is written.
        settings.onRequestPermissionsResult(8, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        File ocm = new File(Environment.getExternalStorageDirectory(), "OCM");
        assertFalse(ocm.exists());

        // The grant is recorded before the granted result is delivered, so any permission check
        // made afterwards passes.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(8, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals("Your Database is Exported !!", ShadowToast.getTextOfLatestToast());
        // Exactly one file ends up in OCM, and it must be non-empty with a name ending in
        // _data.db.
        File[] exported = ocm.listFiles();
        assertEquals(1, exported.length);
        assertTrue(exported[0].getName().endsWith("_data.db") && exported[0].length() > 0);

        // The store added after the export makes the import visible: restoring the exported file
        // brings the count back from 2 to 1.
        addStore("After export");
        assertEquals(2, new DatabaseHelper(app).getAllStores().size());
        settings.findViewById(R.id.txt_import).performClick();
        // The import opens the file picker for a result with request code 1.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        // The picker is built from the exact intent the app sent. Clicking its first list row
        // finishes it with a result.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result code and data are handed back to the settings screen as its activity
        // result.
        shadowOf(settings).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Polled with waitUntil, so the test does not depend on the import finishing within a
        // single idle.
        AppDriver.waitUntil(() -> "Your Database is Imported !!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, new DatabaseHelper(app).getAllStores().size());
        assertEquals("Before export", new DatabaseHelper(app).getAllStores().get(0).name);
    }

    private void addStore(String name) {
        ContentValues values = new ContentValues();
        values.put("store_name", name);
        // store_url is a loopback address, and the icon is an empty blob.
        values.put("store_url", "http://127.0.0.1:9/");
        values.put("store_icon", new byte[0]);
        android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        db.insert("storeinfo_table", null, values);
        // Writes the row straight into storeinfo_table without going through any screen, then
        // closes the connection.
        db.close();
    }

    @Test
    public void pinLockIsSetConfirmedAndAskedOnStart() {
        LockSettings lockSettings = AppDriver.start(LockSettings.class, new Intent());
        // With no lock set, the modify entry starts disabled.
        assertFalse(lockSettings.findViewById(R.id.txt_modify_lock).isEnabled());
        lockSettings.findViewById(R.id.toggle_lock).performClick();
        Activity add = follow(AddNewLock.class);
        pin(add, "1234");
        Activity confirm = follow(ReEnterLock.class);
        // A confirmation that does not match clears the field and saves nothing, so IS_LOCK_SET
        // stays empty.
        pin(confirm, "1111");
        assertEquals("", ((EditText) confirm.findViewById(R.id.pin_view)).getText().toString());
        assertEquals("", prefs.getString2("IS_LOCK_SET"));
        pin(confirm, "1234");
        assertEquals("App Lock Set", ShadowToast.getTextOfLatestToast());
        assertEquals("LOCK_DIGIT", prefs.getString2("LOCK_STYLE"));

        // On start, with a session and a lock, the lock comes on top of the dashboard.
        addStore("Shop");
        prefs.setString("TOKEN", "t");
        Activity splash = AppDriver.start(SplashActivity.class, new Intent());
        // Advances the looper one more second so that delayed work posted by the splash runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(startedActivities().contains(ShowLock.class));
        // ShowLock is started fresh rather than followed, because startedActivities already
        // drained its intent.
        ShowLock lock = AppDriver.start(ShowLock.class, new Intent());
        pin(lock, "0000");
        // A wrong PIN keeps the lock open and clears the field for another try.
        assertFalse(lock.isFinishing());
        assertEquals("", ((EditText) lock.findViewById(R.id.pin_view)).getText().toString());
        pin(lock, "1234");
        assertTrue(lock.isFinishing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void patternLockNeedsFourDotsAndIsModifiedAndTurnedOff() {
        AddNewLock add = AppDriver.start(AddNewLock.class, new Intent());
        ((android.widget.RadioButton) add.findViewById(R.id.rdo_pattern)).setChecked(true);
        // Three dots are refused with a toast, and the screen stays open.
        pattern(add, 0, 1, 2);
        assertEquals("Connect at least 4 dots. Please Retry!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        pattern(add, 0, 1, 2, 5);
        ReEnterLock confirm = (ReEnterLock) follow(ReEnterLock.class);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ly_pattern).getVisibility());
        // A five-dot pattern that differs from the first is not accepted, so the confirm screen
        // stays.
        pattern(confirm, 0, 1, 2, 5, 8);
        assertFalse(confirm.isFinishing());
        pattern(confirm, 0, 1, 2, 5);
        assertEquals("LOCK_PATTERN", prefs.getString2("LOCK_STYLE"));
        assertEquals("true", prefs.getString2("IS_LOCK_SET"));

        LockSettings lockSettings = AppDriver.start(LockSettings.class, new Intent());
        // Drains the starts left over from earlier steps, so the follow below sees only the modify
        // screen.
        startedActivities();
        lockSettings.findViewById(R.id.txt_modify_lock).performClick();
        Activity modify = follow(ShowLock.class);
        // A wrong pattern on the unlock screen keeps it open.
        pattern(modify, 3, 4, 5, 8);
        assertFalse(modify.isFinishing());
        pattern(modify, 0, 1, 2, 5);
        assertTrue(modify.isFinishing());
        // A correct pattern on modify leads on to AddNewLock to set a new lock.
        follow(AddNewLock.class);

        lockSettings.findViewById(R.id.toggle_lock).performClick();
        // Turning the lock off first asks for the current pattern.
        Activity off = follow(ShowLock.class);
        pattern(off, 0, 1, 2, 5);
        assertEquals("false", prefs.getString2("IS_LOCK_SET"));
        // onResume is called by hand so the toggle label is refreshed after the lock was turned
        // off.
        lockSettings.onResume();
        assertEquals("Turn On Lock", ((TextView) lockSettings.findViewById(R.id.toggle_lock)).getText().toString());
    }

    @Test
    public void lockIsShownWhenTheAppReturnsToTheForeground() {
        // The controller is kept so that pause, stop, restart and resume can be stepped one by
        // one.
        ActivityController<LockSettings> screen = Robolectric.buildActivity(LockSettings.class).setup();
        AppDriver.idle();
        // With no lock set, the first start launches nothing.
        assertTrue(startedActivities().isEmpty());
        screen.pause().stop();
        // The lock is set while the screen is stopped, so only the return to the foreground can
        // show it.
        prefs.setString("IS_LOCK_SET", "true");
        prefs.setString("LOCK_STYLE", "LOCK_DIGIT");
        prefs.setString("LOCK_CODE", "4321");
        screen.restart().resume();
        AppDriver.idle();
        Activity lock = follow(ShowLock.class);
        // Back on a plain unlock leaves the app.
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
    }

    private Intent push(String... data) {
        Bundle bundle = new Bundle();
        // Arguments alternate key then value, so data needs an even length; "title", "Hello"
        // becomes title=Hello.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared, so the assert below sees only the one this message
        // produced.
        manager.cancelAll();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(bundle));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, which is
        // what a tap would open.
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessagesOpenTheirScreen() {
        Intent plain = push("title", "Hello", "body", "New order", "noti_type", "order", "order_id", "7");
        // Without TOKEN, even an order push opens the splash.
        assertEquals(SplashActivity.class.getName(), plain.getComponent().getClassName());
        prefs.setString("TOKEN", "t");
        Intent order = push("title", "Order", "body", "New order", "noti_type", "order", "order_id", "7");
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("7", order.getStringExtra("ID"));
        // order_history pushes carry the order id in the same ID extra as order pushes.
        assertEquals("8", push("title", "Order", "body", "Status", "noti_type", "order_history", "order_id", "8").getStringExtra("ID"));
        Intent customer = push("title", "Customer", "body", "New customer", "noti_type", "customer", "customer_id", "3");
        assertEquals(CustomerViewActivity.class.getName(), customer.getComponent().getClassName());
        assertEquals("3", customer.getStringExtra("CUSTOMER_ID"));
        Intent ret = push("title", "Return", "body", "New return", "noti_type", "product_return", "order_id", "7", "return_id", "2");
        assertEquals(OrderReturnDetailsActivity.class.getName(), ret.getComponent().getClassName());
        assertEquals("2", ret.getStringExtra("RETURN_ORDER_ID"));
        // A push with no noti_type opens the splash.
        assertEquals(SplashActivity.class.getName(), push("title", "T", "body", "B").getComponent().getClassName());
        // An unknown type only has to produce a notification; its target is not checked.
        assertNotNull(push("title", "T", "body", "B", "noti_type", "other"));
    }
}
