/*
 * Builds the settings screen, which holds a theme switch, an app-lock switch, setup for two
 * home-screen order widgets, and database export and import. onCreate reads the stores from the
 * local database and keeps only those with at least one saved user. That same list, in the same
 * order, feeds both widget sections, so a spinner position in either section points to the same
 * store. Pressing a widget's apply button runs checkWidgetStores; if it passes, that widget's
 * choices are written to PrefsHelper under its own keys and every placed instance of that widget
 * is redrawn. Import and export need the write-storage permission, and lastAction records the
 * pending action so that a granted request can replay the click.
 */
package com.brivaria.ocm_app;

import android.Manifest;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.dialog.AddNewLock;
import com.brivaria.ocm_app.dialog.ShowLock;
import com.brivaria.ocm_app.model.UserInfo;
import com.brivaria.ocm_app.upload.UploadPart;
import com.brivaria.ocm_app.widget.OrderWidget;
import com.brivaria.ocm_app.widget.OrderWidget2;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the settings screen for the OCM app.
 * Allows users to configure widget settings, theme options, and manage data import/export.
 */
public class AppSettings extends BaseActivity {

    // UI Elements
    Switch themeSwitch, passwordSwitch, widgetSwitch, widget2Switch;
    CheckBox orderCheck, customerCheck, widget2OrderCheck, widget2CustomerCheck;
    Spinner storeSpinner, storeUserSpinner, listSpinner;
    Spinner widget2StoreSpinner, widget2StoreUserSpinner, widget2ListSpinner;
    Button applyButton, widget2ApplyButton;
    LinearLayout widgetLayout, widget2Layout, importLayout, exportLayout;

    // Toolbar components
    Toolbar toolbar;
    TextView titleTextView;

    // State variables
    Boolean themeOn = false;
    /**
     * Tracks whether a lock is set. onCreate and onResume reload it from isLockSetKey, so the
     * value flipped in the switch listener lasts only until the lock screens return.
     */
    Boolean passwordOn = false;
    /**
     * Mirrors enableWidgetKey. The switch listener flips this field instead of reading the
     * switch's checked state.
     */
    Boolean isWidgetOn = false;
    /**
     * Read by checkWidgetStores: the two widgets must use different stores only while this is
     * true.
     */
    Boolean isWidget2On = false;

    // Store data
    List<UploadPart> storeList = new ArrayList<>();
    /**
     * Holds the stores that have at least one saved user and is the only source of both spinner
     * lists. Its size gates the widget switches: at least one store for widget 1, at least two for
     * widget 2.
     */
    List<UploadPart> widgetStores = new ArrayList<>();
    /**
     * Users of the store picked in the widget 1 store spinner, replaced on each selection. The
     * apply button indexes it by the user spinner position, so it must stay in step with that
     * spinner's adapter.
     */
    List<UserInfo> storeUserInfo = new ArrayList<>();
    List<String> storeNames = new ArrayList<>();

    // Widget 2 specific store data
    List<UploadPart> widget2StoreList = new ArrayList<>();
    /**
     * Same role as storeUserInfo, but for the widget 2 store spinner.
     */
    List<UserInfo> widget2StoreUserInfo = new ArrayList<>();
    List<String> widget2StoreNames = new ArrayList<>();

    // Dialogs and utilities
    AlertDialog backDialog;
    DatabaseHelper databaseHelper;
    HashMap<String, String> spinnerDataMap = new HashMap<>();
    PrefsHelper settingsPrefs;
    AlertDialog exportDialog;
    /**
     * Request code shared by the export and import permission requests; onRequestPermissionsResult
     * ignores results that carry any other code.
     */
    int permissionRequestCode = 8;
    /**
     * Set to "export" or "import" just before the permission check, so a later grant knows which
     * click to replay. It stays empty until either one is tapped.
     */
    String lastAction = "";
    Boolean wasExported = false;
    Boolean wasImported = false;

    /**
     * Initializes the activity and sets up the UI components
     * @param savedInstanceState Bundle containing the activity's previous state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        settingsPrefs = new PrefsHelper(this);
        // Boolean.valueOf gives true only for the text "true", ignoring case. Any other stored
        // value, including an empty one, starts the screen with the theme off.
        themeOn = Boolean.valueOf(settingsPrefs.getString2(AppUtils.themeKey));
        databaseHelper = new DatabaseHelper(this);

        // Initialize toolbar
        toolbar = findViewById(R.id.tb_toolbar_one);
        titleTextView = findViewById(R.id.tv_title);

        // Initialize UI components
        themeSwitch = findViewById(R.id.toggle_theme);
        passwordSwitch = findViewById(R.id.toggle_password);

        // Widget 1 components
        widgetSwitch = findViewById(R.id.toggle_widget);
        widgetLayout = findViewById(R.id.ly_widget);
        storeSpinner = findViewById(R.id.sp_storename);
        storeUserSpinner = findViewById(R.id.sp_storeuser);
        listSpinner = findViewById(R.id.sp_list);
        applyButton = findViewById(R.id.btn_apply);
        orderCheck = findViewById(R.id.chk_order);
        customerCheck = findViewById(R.id.chk_customer);

        // Widget 2 components
        widget2Switch = findViewById(R.id.toggle_widget2);
        widget2Layout = findViewById(R.id.ly_widget2);
        widget2Layout = findViewById(R.id.ly_widget2);
        widget2StoreSpinner = findViewById(R.id.sp_storename2);
        widget2StoreUserSpinner = findViewById(R.id.sp_storeuser2);
        widget2ListSpinner = findViewById(R.id.sp_list2);
        widget2ApplyButton = findViewById(R.id.btn_apply2);
        widget2OrderCheck = findViewById(R.id.chk_order2);
        widget2CustomerCheck = findViewById(R.id.chk_customer2);

        // Import/Export components
        importLayout = findViewById(R.id.txt_import);
        exportLayout = findViewById(R.id.txt_export);

        // Load available stores from database
        List<UploadPart> storesWithUsers = new ArrayList<>();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Reads every store row. Each row becomes an UploadPart built from its id, name, url and
        // icon blob, with columns looked up by name.
        Cursor cursor = db.rawQuery("SELECT * FROM storeinfo_table", null);
        List<UploadPart> storesFromDb = new ArrayList<>();

        // moveToFirst is false for an empty table, so no stores are added and both widget sections
        // end up with empty spinners.
        if (cursor.moveToFirst()) {
            int cursor_id = cursor.getColumnIndex("id");
            int cursor_store_name = cursor.getColumnIndex("store_name");
            int cursor_store_url = cursor.getColumnIndex("store_url");
            int cursor_store_icon = cursor.getColumnIndex("store_icon");
            do {
                // add the item in the list
                UploadPart store = new UploadPart(cursor.getString(cursor_id), cursor.getString(cursor_store_name), cursor.getString(cursor_store_url), cursor.getBlob(cursor_store_icon));
                storesFromDb.add(store);
            } while (cursor.moveToNext());
        }
        // The cursor and database are closed before the per-store user lookups below, which go
        // through databaseHelper methods.
        cursor.close();
        db.close();

        // Filter stores that have users
        for (UploadPart store : storesFromDb) {
            // A store with no saved user is dropped, because applying a widget saves a user id.
            // For example, stores 1, 2 and 3 with users only in 1 and 3 leave widgetStores as [1,
            // 3].
            if (databaseHelper.getUsersByStore(store.id).size() > 0) {
                storesWithUsers.add(store);
            }
        }
        // widgetStores and storeList hold the same stores in the same order, and setupWidget2
        // copies that list again. This shared order is what lets checkWidgetStores compare the two
        // spinners by position.
        widgetStores = storesWithUsers;
        storeList.addAll(widgetStores);

        // Setup store spinner for widget 1
        int defaultSelection = 0;
        List<String> storeNameList = new ArrayList<>();
        for (UploadPart store : storeList) {
            storeNameList.add(store.name);
            // Preselects the store saved as widget 1's store id; with no match or nothing saved,
            // the first store stays selected. For example, ids "3" and "7" with a saved id of "7"
            // give defaultSelection 1.
            if(store.id.equals(settingsPrefs.getString2(AppUtils.widgetStoreIdKey))){
                defaultSelection = storeList.indexOf(store);
            }
        }

        ArrayAdapter<String> storeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, storeNameList);
        storeSpinner.setAdapter(storeAdapter);
        // The user spinner is rebuilt on each store selection, so the users listed belong to the
        // store shown. The saved user id is preselected when it belongs to that store; otherwise
        // the first user is selected.
        storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                // Update user spinner based on selected store
                storeUserInfo = databaseHelper.getUsersByStore(storeList.get(position).id);
                List<String> userNameList = new ArrayList<>();
                int defaultUserSelection = 0;
                for (UserInfo userInfo : storeUserInfo) {
                    userNameList.add(userInfo.userName);
                    if(userInfo.userId.equals(settingsPrefs.getString2(AppUtils.widgetStoreUidKey))){
                        defaultUserSelection = storeUserInfo.indexOf(userInfo);
                    }
                }
                ArrayAdapter<String> userAdapter = new ArrayAdapter<>(AppSettings.this, android.R.layout.simple_dropdown_item_1line, userNameList);
                storeUserSpinner.setAdapter(userAdapter);
                storeUserSpinner.setSelection(defaultUserSelection);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        storeUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Applied once the store listener is in place. That listener's callback is what fills the
        // user spinner for the preselected store.
        storeSpinner.setSelection(defaultSelection);

        // Set checkbox states based on saved preferences
        if(settingsPrefs.getString2(AppUtils.widgetListKey).contains("order")){
            orderCheck.setChecked(true);
        }else {
            orderCheck.setChecked(false);
        }

        if(settingsPrefs.getString2(AppUtils.widgetListKey).contains("customer")){
            customerCheck.setChecked(true);
        }else {
            customerCheck.setChecked(false);
        }

        // Setup apply button for widget 1
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before anything is saved. On failure checkWidgetStores has
                // already shown its own message, and no preference changes.
                if(checkWidgetStores(AppSettings.this)){
                    if (orderCheck.isChecked() || customerCheck.isChecked()) {
                        // Build list string based on selected checkboxes
                        String lists = "";
                        if (orderCheck.isChecked()) {
                            lists = lists + "order" + ",";
                        }
                        if (customerCheck.isChecked()) {
                            lists = lists + "customer";
                        }

                        // Save to preferences
                        settingsPrefs.setString(AppUtils.widgetCurrentResponseKey, "");
                        settingsPrefs.setString(AppUtils.widgetListKey, lists);
                        settingsPrefs.setString(AppUtils.widgetStoreNameKey, storeList.get(storeSpinner.getSelectedItemPosition()).name);
                        // The store icon is decoded from its stored bytes and re-encoded as Base64
                        // text so it can be kept as a string preference.
                        settingsPrefs.setString(AppUtils.widgetStoreIconKey, AppUtils.encodeBitmapToBase64(AppUtils.decodeBitmap(storeList.get(storeSpinner.getSelectedItemPosition()).bytes)));
                        settingsPrefs.setString(AppUtils.widgetStoreIdKey, storeList.get(storeSpinner.getSelectedItemPosition()).id);
                        // Uses storeUserInfo as last filled by the store spinner listener, indexed
                        // by the user spinner's current position.
                        settingsPrefs.setString(AppUtils.widgetStoreUidKey, storeUserInfo.get(storeUserSpinner.getSelectedItemPosition()).userId);

                        // Update all instances of OrderWidget
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppSettings.this);
                        // Scans every installed widget provider, keeps only this app's, and then
                        // picks OrderWidget by its class name.
                        List<AppWidgetProviderInfo> widgets = appWidgetManager.getInstalledProviders();
                        for (int index = 0; index < widgets.size(); index++) {
                            if (widgets.get(index).provider.getPackageName().equals(getPackageName())) {
                                try {
                                    // Gson turns the provider info into JSON so the class name can
                                    // be read from its providerInfo object. A provider whose JSON
                                    // lacks that object, or whose name differs, is skipped; a JSON
                                    // error only prints a stack trace before moving to the next
                                    // provider.
                                    JSONObject jsonObject = new JSONObject(new Gson().toJson(widgets.get(index)));
                                    if (jsonObject.has("providerInfo")
                                            && jsonObject.getJSONObject("providerInfo").getString("name").equals(getPackageName() + ".widget.OrderWidget")) {
                                        // Redraws every placed instance of this widget from the
                                        // preferences just written.
                                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgets.get(index).provider);
                                        for (int appWidgetId : appWidgetIds) {
                                            OrderWidget.updateWidget(AppSettings.this, appWidgetManager, appWidgetId);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Toast.makeText(AppSettings.this, "widget changes successfully", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(AppSettings.this, "Please select at list on report", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Setup widget 2
        setupWidget2();

        // Set password switch state
        if(settingsPrefs.getString2(AppUtils.isLockSetKey).equals("true")){
            passwordOn = true;
            passwordSwitch.setChecked(true);
        }else {
            passwordOn = false;
            passwordSwitch.setChecked(false);
        }

        // Set widget 1 state and UI
        if(settingsPrefs.getString2(AppUtils.enableWidgetKey).equals("true")){
            // An enabled widget section is drawn at full opacity and a disabled one is faded to
            // 0.3.
            isWidgetOn = true;
            widgetSwitch.setChecked(true);
            widgetLayout.setAlpha(1f);
        }else {
            isWidgetOn = false;
            widgetSwitch.setChecked(false);
            widgetLayout.setAlpha(0.3f);
        }

        // Set widget 2 state and UI
        if(settingsPrefs.getString2(AppUtils.enableWidget2Key).equals("true")){
            isWidget2On = true;
            widget2Switch.setChecked(true);
            widget2Layout.setAlpha(1f);
        }else {
            isWidget2On = false;
            widget2Switch.setChecked(false);
            widget2Layout.setAlpha(0.3f);
        }

        // Setup widget 1 switch click listener
        widgetSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no eligible store the tap is undone and a message shown, so enableWidgetKey
                // is never set to true without a store to use.
                if(widgetStores.size() > 0){
                    // The section's controls and opacity follow the flipped field. The new state
                    // is then saved as "true" or "false".
                    if(isWidgetOn){
                        // Disable widget
                        isWidgetOn = false;
                        widgetLayout.setAlpha(0.3f);
                        listSpinner.setEnabled(false);
                        storeSpinner.setEnabled(false);
                        storeUserSpinner.setEnabled(false);
                        applyButton.setEnabled(false);
                        orderCheck.setEnabled(false);
                        customerCheck.setEnabled(false);

                    }else {
                        // Enable widget
                        widgetLayout.setAlpha(1f);
                        listSpinner.setEnabled(true);
                        storeSpinner.setEnabled(true);
                        storeUserSpinner.setEnabled(true);
                        applyButton.setEnabled(true);
                        orderCheck.setEnabled(true);
                        customerCheck.setEnabled(true);
                        isWidgetOn = true;
                    }
                    settingsPrefs.setString(AppUtils.enableWidgetKey, String.valueOf(isWidgetOn));
                }else {
                    widgetSwitch.setChecked(false);
                    Toast.makeText(AppSettings.this, "You should have at least one store with saved user to enable this feature", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Setup widget 2 switch click listener
        widget2Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Widget 2 needs two eligible stores because checkWidgetStores requires it to use
                // a different store from widget 1 while it is on.
                if(widgetStores.size() > 1){
                    PackageManager pm = getApplicationContext().getPackageManager();
                    AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(AppSettings.this);
                    AppWidgetHost host = new AppWidgetHost(AppSettings.this, 0);
                    if(isWidget2On){
                        // Disable widget 2
                        isWidget2On = false;
                        widget2Layout.setAlpha(0.3f);
                        widget2ListSpinner.setEnabled(false);
                        widget2StoreSpinner.setEnabled(false);
                        widget2StoreUserSpinner.setEnabled(false);
                        widget2ApplyButton.setEnabled(false);
                        widget2OrderCheck.setEnabled(false);
                        widget2CustomerCheck.setEnabled(false);
                    }else {
                        // Enable widget 2
                        widget2Layout.setAlpha(1f);
                        widget2ListSpinner.setEnabled(true);
                        widget2StoreSpinner.setEnabled(true);
                        widget2StoreUserSpinner.setEnabled(true);
                        widget2ApplyButton.setEnabled(true);
                        widget2OrderCheck.setEnabled(true);
                        widget2CustomerCheck.setEnabled(true);
                        isWidget2On = true;
                    }
                    settingsPrefs.setString(AppUtils.enableWidget2Key, String.valueOf(isWidget2On));
                }else {
                    widget2Switch.setChecked(false);
                    Toast.makeText(AppSettings.this, "You should have one more store with saved user to enable this feature", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Setup theme switch click listener
        themeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value comes from themeOn, not from the switch; the switch is set to
                // match and the choice is saved.
                if(themeOn) {
                    themeSwitch.setChecked(false);
                    themeOn = false;
                }else {
                    themeSwitch.setChecked(true);
                    themeOn = true;
                }
                settingsPrefs.setString(AppUtils.themeKey, String.valueOf(themeOn));
                // Restarts from SplashActivity in a fresh task and closes this screen, so every
                // screen is rebuilt with the new theme.
                startActivity(new Intent(AppSettings.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });

        // Setup password switch click listener
        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field flips at once, but the lock state that counts is whatever ShowLock or
                // AddNewLock saves. onResume reloads it, so leaving a lock screen without saving
                // puts the switch back. The isOFF extra marks the path that turns the lock off.
                if(passwordOn){
                    passwordOn = false;
                    startActivity(new Intent(AppSettings.this, ShowLock.class).putExtra("isOFF", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }else {
                    passwordOn = true;
                    startActivity(new Intent(AppSettings.this, AddNewLock.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        });

        // Setup export button click listener
        exportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap while the confirmation is open does not stack another dialog.
                if (exportDialog == null || !exportDialog.isShowing()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.this);
                    builder.setMessage("Are you sure to export all data in storage?");
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Recorded before the permission check so that, if permission must be
                            // requested, onRequestPermissionsResult can tap export again. The
                            // confirmation then appears a second time.
                            lastAction = "export";
                            if ((ActivityCompat.checkSelfPermission(AppSettings.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED) {
                                // exportDatabase returns a message, which is shown unchanged for
                                // success or failure.
                                String result = DatabaseHelper.exportDatabase();
                                Toast.makeText(AppSettings.this, result, Toast.LENGTH_LONG).show();
                            } else {
                                ActivityCompat.requestPermissions(AppSettings.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            }
                        }
                    });
                    exportDialog = builder.create();
                    exportDialog.show();
                }
            }
        });

        // Setup import button click listener
        importLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same replay scheme as export. Import has no confirmation, so after a
                // grant the file picker opens directly.
                lastAction = "import";
                if ((ActivityCompat.checkSelfPermission(AppSettings.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) == PackageManager.PERMISSION_GRANTED) {
                    // Opens a picker rooted at the OCM folder on external storage that lists only
                    // paths ending in data.db and hides hidden files. Its result returns to
                    // onActivityResult under request code 1.
                    new MaterialFilePicker()
                            .withActivity(AppSettings.this)
                            .withRequestCode(1)
                            .withFilter(Pattern.compile(".*data\\.db$"))
                            .withRootPath(Environment.getExternalStorageDirectory() + "/OCM")
                            .withFilterDirectories(true)
                            .withHiddenFiles(false)
                            .start();
                } else {
                    ActivityCompat.requestPermissions(AppSettings.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            }
        });

        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The custom title TextView takes the place of the toolbar title, so the built-in title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleTextView.setText(getString(R.string.app_setting));
        // Apply theme
        if(themeOn){
            titleTextView.setTextColor(Color.WHITE);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back_white));
            themeSwitch.setChecked(true);
        }else {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
            titleTextView.setTextColor(Color.BLACK);
            themeSwitch.setChecked(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it gets the same default-settings
        // prompt as the system back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up the second widget configuration
     */
    private void setupWidget2() {
        // Copies the same eligible stores, in the same order, that widget 1 uses. widgetStores
        // must be filled before this method is called.
        widget2StoreList.addAll(widgetStores);

        // Populate store spinner for widget 2
        List<String> widget2StoreNameList = new ArrayList<>();
        int defaultSelection = 0;
        for (UploadPart store : widget2StoreList) {
            widget2StoreNameList.add(store.name);
            // Preselects the store saved under widgetStoreId2Key, falling back to the first store.
            if(store.id.equals(settingsPrefs.getString2(AppUtils.widgetStoreId2Key))){
                defaultSelection = widget2StoreList.indexOf(store);
            }
        }

        ArrayAdapter<String> storeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, widget2StoreNameList);
        widget2StoreSpinner.setAdapter(storeAdapter);
        // Mirrors widget 1: each store selection loads that store's users into
        // widget2StoreUserInfo and rebuilds the user spinner. The user saved under
        // widgetStoreUid2Key is preselected when present.
        widget2StoreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
                widget2StoreUserInfo = databaseHelper.getUsersByStore(widget2StoreList.get(position).id);
                List<String> userNameList = new ArrayList<>();
                int defaultUserSelection = 0;
                for (UserInfo userInfo : widget2StoreUserInfo) {
                    userNameList.add(userInfo.userName);
                    if(userInfo.userId.equals(settingsPrefs.getString2(AppUtils.widgetStoreUid2Key))){
                        defaultUserSelection = widget2StoreUserInfo.indexOf(userInfo);
                    }
                }
                ArrayAdapter<String> widget2UserAdapter = new ArrayAdapter<>(AppSettings.this, android.R.layout.simple_dropdown_item_1line, userNameList);
                widget2StoreUserSpinner.setAdapter(widget2UserAdapter);
                widget2StoreUserSpinner.setSelection(defaultUserSelection);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        widget2StoreUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        widget2StoreSpinner.setSelection(defaultSelection);

        // Same substring check as widget 1, applied to widget 2's own list key.
        if(settingsPrefs.getString2(AppUtils.widgetList2Key).contains("order")){
            widget2OrderCheck.setChecked(true);
        }else {
            widget2OrderCheck.setChecked(false);
        }

        if(settingsPrefs.getString2(AppUtils.widgetList2Key).contains("customer")){
            widget2CustomerCheck.setChecked(true);
        }else {
            widget2CustomerCheck.setChecked(false);
        }

        widget2ApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares checkWidgetStores with widget 1, so a store clash blocks whichever apply
                // button is pressed.
                if(checkWidgetStores(AppSettings.this)){
                    if (widget2OrderCheck.isChecked() || widget2CustomerCheck.isChecked()) {
                        String lists = "";
                        if (widget2OrderCheck.isChecked()) {
                            lists = lists + "order" + ",";
                        }
                        if (widget2CustomerCheck.isChecked()) {
                            lists = lists + "customer";
                        }

                        // Same save order as widget 1, but every value goes under a widget 2 key,
                        // so the two widgets keep separate settings.
                        settingsPrefs.setString(AppUtils.widgetCurrentResponse2Key, "");
                        settingsPrefs.setString(AppUtils.widgetList2Key, lists);
                        settingsPrefs.setString(AppUtils.widgetStoreName2Key, widget2StoreList.get(widget2StoreSpinner.getSelectedItemPosition()).name);
                        settingsPrefs.setString(AppUtils.widgetStoreIcon2Key, AppUtils.encodeBitmapToBase64(AppUtils.decodeBitmap(widget2StoreList.get(widget2StoreSpinner.getSelectedItemPosition()).bytes)));
                        settingsPrefs.setString(AppUtils.widgetStoreId2Key, widget2StoreList.get(widget2StoreSpinner.getSelectedItemPosition()).id);
                        settingsPrefs.setString(AppUtils.widgetStoreUid2Key, widget2StoreUserInfo.get(widget2StoreUserSpinner.getSelectedItemPosition()).userId);

                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AppSettings.this);
                        List<AppWidgetProviderInfo> widgets = appWidgetManager.getInstalledProviders();
                        for (int i = 0; i < widgets.size(); i++) {
                            if (widgets.get(i).provider.getPackageName().equals(getPackageName())) {
                                try {
                                    JSONObject jsonObject = new JSONObject(new Gson().toJson(widgets.get(i)));
                                    // Only providers named OrderWidget2 are redrawn here; widget 1
                                    // instances stay as they are.
                                    if (jsonObject.has("providerInfo")
                                            && jsonObject.getJSONObject("providerInfo").getString("name")
                                            .equals(getPackageName() + ".widget.OrderWidget2")) {
                                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgets.get(i).provider);
                                        for (int appWidgetId : appWidgetIds) {
                                            OrderWidget2.updateWidget(AppSettings.this, appWidgetManager, appWidgetId);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Toast.makeText(AppSettings.this, "widget changes successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppSettings.this, "Please select at list on report", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Checks that a store with a saved user exists and, when more than one is available and
     * widget 2 is on, that the two widgets use different stores
     * @param ctx The activity context
     * @return True if stores are valid, false otherwise
     */
    static boolean checkWidgetStores(AppSettings ctx) {
        boolean error = false;
        if (ctx.widgetStores.isEmpty()) {
            Toast.makeText(ctx, "You should have at least one store with saved user to enable this feature", Toast.LENGTH_LONG).show();
            // An empty store list blocks apply before either listener reads from the store lists
            // by spinner position.
            return false;
        }
        // With one store, no conflict is reported. Widget 2 cannot be switched on in that case
        // anyway, because its switch needs at least two stores; while it is off, it uses no store.
        if (ctx.widgetStores.size() > 1 && ctx.isWidget2On) {
            // Positions can be compared directly because both spinners are filled from copies of
            // widgetStores in the same order. For example, both spinners on position 0 means both
            // widgets on the same store, so apply is refused.
            if (ctx.storeSpinner.getSelectedItemPosition() == ctx.widget2StoreSpinner.getSelectedItemPosition()) {
                error = true;
            }
            if (error) {
                Toast.makeText(ctx, "Please select different store for widget", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Saves the activity state
     * @param outState Bundle to store the state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the theme flag is saved, under the key "data".
        outState.putBoolean("data", themeOn);
    }

    /**
     * Restores the activity state
     * @param savedInstanceState Bundle containing the saved state
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved flag replaces the value onCreate read from
        // preferences. The next theme switch tap starts from this value.
        themeOn = savedInstanceState.getBoolean("data");
    }

    /**
     * Called when activity resumes
     */
    @Override
    public void onResume() {
        // Reloaded on each resume so the switch matches what ShowLock or AddNewLock saved by the
        // time the user returns.
        if(settingsPrefs.getString2(AppUtils.isLockSetKey).equals("true")){
            passwordOn = true;
            passwordSwitch.setChecked(true);
        }else {
            passwordOn = false;
            passwordSwitch.setChecked(false);
        }
        super.onResume();
    }

    /**
     * Handles back button press
     */
    @Override
    public void onBackPressed() {
        // The prompt appears only when the screen was opened with the changes extra set to true
        // and widget 1 has never saved a list. Otherwise back leaves at once.
        if(getIntent().getBooleanExtra("changes", false) && settingsPrefs.getString2(AppUtils.widgetListKey).length() == 0){
            // Avoids opening a second dialog while one is already showing.
            if (backDialog == null || !backDialog.isShowing()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.this);
                builder.setMessage("Do you continue with default setting of widget?");
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Calls the inherited back handling directly so this method's prompt is
                        // not shown again.
                        AppSettings.super.onBackPressed();
                    }
                });
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes saves widget 1 with whatever the spinners and boxes show, through
                        // the same checks as the apply button. The screen stays open afterwards.
                        applyButton.performClick();
                    }
                });
                backDialog = builder.create();
                backDialog.show();
            }
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Handles permission request results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // A denial, or an empty result from an interrupted request, does nothing, and the user
            // must tap again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Replays the tap recorded in lastAction, which now passes the permission check.
                if(lastAction.equals("export")){
                    exportLayout.performClick();
                }else if(lastAction.equals("import")){
                    importLayout.performClick();
                }
            }
        }
    }

    /**
     * Handles activity result from file picker
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 belongs to the file picker; a cancelled pick does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picker returns the chosen path in the result_file_path extra.
            final String filePath = data.getStringExtra("result_file_path");
            // The import runs off the main thread. Its message is kept in result and shown on the
            // main thread in onPostExecute.
            new AsyncTask<String, Void, Boolean>() {
                private String result = "";

                @Override
                protected Boolean doInBackground(String... strings) {
                    result = DatabaseHelper.importDatabase(filePath);
                    // Always returns true; success or failure shows only in the message text from
                    // importDatabase.
                    return true;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    Toast.makeText(AppSettings.this, result, Toast.LENGTH_LONG).show();
                }
            }.execute();
        }
    }
}
