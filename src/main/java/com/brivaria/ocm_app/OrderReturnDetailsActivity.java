/*
 * Loads one product return from the store's admin API, shows it in an editable form with a
 * status-history tab, and lets the user save edits or add a history entry. onCreate binds the
 * views and wires spinner listeners that copy each selected row's id into a String field, then
 * calls loadWhenOnline, which either offers a Snackbar retry or runs fetchReturn. fetchReturn
 * fills the form, builds the reason and action spinners, keeps the status choices in statusOptions
 * for the add-status dialog, and refills the history list. Saving posts the form plus customerId
 * and productId kept from the last fetch; adding a status posts, then reloads through
 * loadWhenOnline. The "order_return_edit" preference decides whether fields are editable and
 * whether the add and save controls appear.
 */
package com.brivaria.ocm_app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.ReturnStatusHistoryAdapter;
import com.brivaria.ocm_app.adapters.SpinnerAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.api.OpenCartApi;
import com.brivaria.ocm_app.model.MessageResponse;
import com.brivaria.ocm_app.model.NameValuePair;
import com.brivaria.ocm_app.model.PaymentInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick, switched on view id, serves the date field, both tab buttons and the add-status
 * button.
 */
public class OrderReturnDetailsActivity extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    TextView titleText;
    /**
     * returnId comes from the "RETURN_ORDER_ID" extra and goes into every request as "return_id".
     * customerId and productId are never shown; they are copied from the fetched return and sent
     * back on save, so they are null until a fetch succeeds.
     */
    String returnId, customerId, productId;
    Button generalButton, historyButton;
    RelativeLayout historyLayout;
    NestedScrollView generalLayout;
    EditText orderIdField, customerNameField, firstNameField, lastNameField,
            emailField, contactField, productField, modelField, quantityField, commentField;
    TextView dateField;
    Spinner openedSpinner, reasonSpinner, actionSpinner;
    /**
     * Ids taken from spinner selections, not spinner positions; these strings are what the save
     * and add-status requests send.
     */
    String openedValue, returnReasonId, returnActionId, returnStatusId;
    TextView emptyView;
    ProgressBar progressBar;
    RecyclerView historyRecycler;
    LinearLayoutManager layoutManager;
    ReturnStatusHistoryAdapter historyAdapter;
    FloatingActionButton addStatusButton;
    Dialog addStatusDialog;
    Button addUpdateButton;
    ConstraintLayout rootLayout;
    PrefsHelper session;
    AppUtils appUtils;
    String requestTag = "string_req";
    /**
     * Reset at the start of each successful fetch; each records whether the return's current id
     * was among the options the server listed, and a false value adds a placeholder option.
     */
    boolean reasonFound = false, actionFound = false, statusFound = false;
    /**
     * Replaced with a new list on every successful fetch. The add-status dialog builds its spinner
     * from whatever list is here when the button is tapped, so before the first fetch it offers no
     * rows.
     */
    List<NameValuePair> statusOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_return_details);
        session = new PrefsHelper(OrderReturnDetailsActivity.this);
        appUtils = new AppUtils(OrderReturnDetailsActivity.this);
        // The light-status-bar flag draws dark icons, which suits the white status bar colour set
        // next; that colour call needs API 21 or newer, hence the version check.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(OrderReturnDetailsActivity.this, R.color.colorWhite));
        }
        toolbar = (Toolbar) findViewById(R.id.tb_toolbar_one);
        titleText = (TextView) findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        // The toolbar has to be installed as the action bar before the following calls can
        // configure the up arrow and hide the title.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
        titleText.setText(getString(R.string.drawer_order_returns));
        returnId = getIntent().getStringExtra("RETURN_ORDER_ID");
        rootLayout = findViewById(R.id.constraint_main);

        historyRecycler = findViewById(R.id.rv_orOrderStatusHistory);
        emptyView = findViewById(R.id.tv_noDetailsFound);
        progressBar = findViewById(R.id.pb_progress);
        historyButton = findViewById(R.id.btn_history);
        generalButton = findViewById(R.id.btn_general);
        addStatusButton = findViewById(R.id.btn_add_new_status);
        addStatusButton.setOnClickListener(this);

        generalLayout = findViewById(R.id.ly_general);
        historyLayout = findViewById(R.id.ly_history);
        orderIdField = findViewById(R.id.et_returnOrderId);
        dateField = findViewById(R.id.tv_returnOrderDate);
        dateField.setOnClickListener(this);
        customerNameField = findViewById(R.id.et_returnCustomerName);
        firstNameField = findViewById(R.id.et_returnFName);
        lastNameField = findViewById(R.id.et_returnLName);
        emailField = findViewById(R.id.et_returnMail);
        contactField = findViewById(R.id.et_returnContact);
        productField = findViewById(R.id.et_returnProduct);
        modelField = findViewById(R.id.et_returnProductModel);
        quantityField = findViewById(R.id.et_returnQuantity);
        commentField = findViewById(R.id.et_returnComment);
        openedSpinner = findViewById(R.id.sp_returnOpened);
        reasonSpinner = findViewById(R.id.sp_returnReason);
        actionSpinner = findViewById(R.id.sp_returnAction);


        // Only the exact value "false" locks the form: the add button is hidden and the fields and
        // spinners are disabled, while orderIdField is left as is. onCreateOptionsMenu adds the
        // save item only for "true", so any other value leaves the fields enabled but offers no
        // save.
        if (session.getString2("order_return_edit").equals("false")){
            addStatusButton.setVisibility(View.GONE);
            customerNameField.setEnabled(false);
            firstNameField.setEnabled(false);
            lastNameField.setEnabled(false);
            emailField.setEnabled(false);
            contactField.setEnabled(false);
            productField.setEnabled(false);
            modelField.setEnabled(false);
            quantityField.setEnabled(false);
            commentField.setEnabled(false);
            openedSpinner.setEnabled(false);
            reasonSpinner.setEnabled(false);
            dateField.setEnabled(false);
            actionSpinner.setEnabled(false);


        }

        // Position 0 maps to "1" and any other position to "0". fetchReturn applies the reverse
        // mapping, so a return fetched with opened "0" selects position 1, which sets openedValue
        // back to "0".
        openedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    openedValue = "1";
                } else {
                    openedValue = "0";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The id is read from the tv_id view inside the selected row rather than from the adapter,
        // so every SpinnerAdapter row must contain tv_id. The "No Reason" placeholder row has an
        // empty id, so selecting it stores "".
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView id = view.findViewById(R.id.tv_id);
                returnReasonId = id.getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Works the same way as the reason listener; the "No Actions Taken Yet" placeholder row
        // yields an empty returnActionId.
        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView id = view.findViewById(R.id.tv_id);
                returnActionId = id.getText().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // One adapter is created for the life of the screen; fetchReturn clears and refills it on
        // every load instead of replacing it.
        historyAdapter = new ReturnStatusHistoryAdapter(this);
        layoutManager = new LinearLayoutManager(OrderReturnDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
        historyRecycler.setLayoutManager(layoutManager);
        historyRecycler.setItemAnimator(new DefaultItemAnimator());
        historyRecycler.setAdapter(historyAdapter);

        generalButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        // First load. The same path runs again from the Snackbar's RETRY action and after a status
        // entry has been added.
        loadWhenOnline();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item exists only when editing is allowed, so the menu_save case below cannot
        // run in read-only mode.
        if (session.getString2("order_return_edit").equals("true")){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.save, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed so it follows the same dashboard-or-previous
            // rule as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_save:
                // The progress bar stays visible until one of the callbacks below hides it.
                progressBar.setVisibility(View.VISIBLE);
                Map<String, String> headers = new HashMap<String, String>();
                // The session cookie travels in a separate header map, while token and user id go
                // in the form body with the return's fields.
                headers.put("cookie", session.getString2(AppUtils.userCookieKey));
                HashMap<String, String> uploads = new HashMap<String, String>();
                uploads.put("token", session.getString2(AppUtils.tokenKey));
                uploads.put("user_id", session.getString2(AppUtils.userIdKey));
                uploads.put("order_id", orderIdField.getText().toString());
                uploads.put("date_ordered", dateField.getText().toString());
                // Taken from the last fetched return, not from any view; null if no fetch has
                // completed yet.
                uploads.put("customer_id", customerId);
                uploads.put("customer", customerNameField.getText().toString());
                uploads.put("firstname", firstNameField.getText().toString());
                uploads.put("lastname", lastNameField.getText().toString());
                uploads.put("email", emailField.getText().toString());
                uploads.put("telephone", contactField.getText().toString());
                uploads.put("product", productField.getText().toString());
                uploads.put("product_id", productId);
                uploads.put("model", modelField.getText().toString());
                uploads.put("quantity", quantityField.getText().toString());
                // Spinner-derived ids. Either one is "" when the matching placeholder row is
                // selected.
                uploads.put("return_reason_id", returnReasonId);
                uploads.put("opened", openedValue);
                uploads.put("return_id", returnId);
                uploads.put("return_action_id", returnActionId);
                uploads.put("comment", commentField.getText().toString());

                // The base URL is read from preferences on every call, so the request goes to
                // whichever server the session currently stores.
                ApiClient.getClient(session.getString2(AppUtils.baseUrlKey)).editReturn(uploads, headers)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    // For a non-2xx response body() is null, so this line throws
                                    // and control goes to the catch. The catch only prints the
                                    // trace, and the user sees just the progress bar disappear.
                                    String responseBody = response.body().string();
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    if (jsonObject.has("success")) {
                                        if (jsonObject.getString("success").equals("true")) {
                                            Toast.makeText(OrderReturnDetailsActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                            // On success the activity finishes directly, so the
                                            // dashboard redirect in onBackPressed does not apply
                                            // here.
                                            finish();
                                        }else {
                                            // The failure text is read from "error"; if that key
                                            // is missing getString throws and no toast is shown.
                                            String errorMessage = jsonObject.getString("error");
                                            Toast.makeText(OrderReturnDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        String errorMessage = jsonObject.getString("error");
                                        Toast.makeText(OrderReturnDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable error) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                // After the switch every item, handled or not, returns the superclass result.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    final void loadWhenOnline() {
        // Offline: no request is made. The RETRY action calls this method again, so the network
        // check repeats until a connection exists and only then fetches.
        if (!AppUtils.isNetworkAvailable(OrderReturnDetailsActivity.this)) {
            Snackbar snackbar = Snackbar
                    .make(rootLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadWhenOnline();
                        }
                    });

            // Gray background with a yellow action and white message text; the message view is
            // found by the material library's snackbar_text id.
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            fetchReturn();
        }
    }

    /**
     * Posts token, user id and return id with the cookie header. Three outcomes follow from the
     * reply: "success" equal to "true" fills the screen; "success" with any other value shows
     * "error"; no "success" key makes "loaged" decide between showing the error and sending the
     * user to login.
     */
    private void fetchReturn() {
        progressBar.setVisibility(View.VISIBLE);
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("cookie", session.getString2(AppUtils.userCookieKey));
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("token", session.getString2(AppUtils.tokenKey));
        hashMap.put("user_id", session.getString2(AppUtils.userIdKey));
        hashMap.put("return_id", returnId);

        ApiClient.getClient(session.getString2(AppUtils.baseUrlKey)).getReturnDetails(hashMap, headers)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Hidden before parsing, so the bar is gone on every branch, including one
                        // that throws.
                        progressBar.setVisibility(View.GONE);
                        try {
                            String responseBody = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseBody);
                            if (jsonObject.has("success") == true) {
                                if (jsonObject.getString("success").equals("true")) {
                                    JSONObject returnOrderObject = jsonObject.getJSONObject("return");
                                    // The fetch runs again after each added status, so the flags
                                    // must be cleared before the loops set them.
                                    reasonFound = false; actionFound = false; statusFound = false;

                                    // Each getString throws when its key is missing; the fill then
                                    // stops partway, views already set keep their new text, and
                                    // the catch prints the error.
                                    orderIdField.setText(returnOrderObject.getString("order_id"));
                                    customerId = returnOrderObject.getString("customer_id");
                                    dateField.setText(returnOrderObject.getString("date_ordered"));
                                    customerNameField.setText(returnOrderObject.getString("customer"));
                                    firstNameField.setText(returnOrderObject.getString("firstname"));
                                    lastNameField.setText(returnOrderObject.getString("lastname"));
                                    emailField.setText(returnOrderObject.getString("email"));
                                    contactField.setText(returnOrderObject.getString("telephone"));
                                    productField.setText(returnOrderObject.getString("product"));
                                    productId = returnOrderObject.getString("product_id");
                                    modelField.setText(returnOrderObject.getString("model"));
                                    quantityField.setText(returnOrderObject.getString("quantity"));
                                    commentField.setText(returnOrderObject.getString("comment"));

                                    // Reverse of the opened listener's mapping: "0" selects
                                    // position 1, anything else position 0.
                                    if (returnOrderObject.getString("opened").equals("0")) {
                                        openedSpinner.setSelection(1);
                                    } else {
                                        openedSpinner.setSelection(0);
                                    }

                                    // Ids are compared as strings. With current reason "2" and
                                    // options with ids "1","2","3", reasonIndex becomes 1. If the
                                    // ids repeat, the last match wins, because the loop keeps
                                    // overwriting the index.
                                    String reason = returnOrderObject.getString("return_reason_id");
                                    JSONArray reasonArray = returnOrderObject.getJSONArray("return_reasons");
                                    List<NameValuePair> reasonOptions = new ArrayList<>();
                                    int reasonIndex = 0;

                                    for (int i = 0; i < reasonArray.length(); i++) {
                                        String sId = reasonArray.getJSONObject(i).getString("return_reason_id");
                                        String sLabel = reasonArray.getJSONObject(i).getString("name");
                                        reasonOptions.add(new NameValuePair(sId, sLabel));

                                        if (reason.equals(sId)) {
                                            reasonFound = true;
                                            reasonIndex = i;
                                        }
                                    }

                                    // No match: a "No Reason" row with an empty id is appended and
                                    // selected, so three options plus the placeholder give
                                    // reasonIndex 3.
                                    if (!reasonFound) {
                                        NameValuePair nameValuePair = new NameValuePair("", "No Reason");
                                        reasonOptions.add(nameValuePair);
                                        reasonIndex = reasonOptions.size() - 1;
                                    }

                                    SpinnerAdapter reasonAdapter = new SpinnerAdapter(OrderReturnDetailsActivity.this, reasonOptions);
                                    reasonSpinner.setAdapter(reasonAdapter);
                                    // Once the spinner is laid out, this selection reaches the
                                    // listener above, which copies the row's tv_id into
                                    // returnReasonId, so a later save sends the server's current
                                    // reason unless the user changes it.
                                    reasonSpinner.setSelection(reasonIndex);

                                    String action = returnOrderObject.getString("return_action_id");
                                    JSONArray actionArray = returnOrderObject.getJSONArray("return_actions");
                                    List<NameValuePair> actionOptions = new ArrayList<>();
                                    int actionIndex = 0;

                                    for (int i = 0; i < actionArray.length(); i++) {
                                        String sId = actionArray.getJSONObject(i).getString("return_action_id");
                                        String sLabel = actionArray.getJSONObject(i).getString("name");
                                        actionOptions.add(new NameValuePair(sId, sLabel));

                                        if (action.equals(sId)) {
                                            actionFound = true;
                                            actionIndex = i;
                                        }
                                    }

                                    // Same placeholder rule as for reasons. With two actions and
                                    // no match, "No Actions Taken Yet" is added at index 2 and
                                    // selected, so returnActionId becomes "".
                                    if (!actionFound) {
                                        NameValuePair nameValuePair = new NameValuePair("", "No Actions Taken Yet");
                                        actionOptions.add(nameValuePair);
                                        actionIndex = actionOptions.size() - 1;
                                    }

                                    SpinnerAdapter actionAdapter = new SpinnerAdapter(OrderReturnDetailsActivity.this, actionOptions);
                                    actionSpinner.setAdapter(actionAdapter);
                                    actionSpinner.setSelection(actionIndex);

                                    String status = returnOrderObject.getString("return_status_id");
                                    JSONArray statusArray = returnOrderObject.getJSONArray("return_statuses");

                                    // A fresh list replaces the field instead of clearing the old
                                    // one, so an adapter already built from the previous list is
                                    // left untouched.
                                    statusOptions = new ArrayList<>();
                                    // Maps status id to status name so history rows can show a
                                    // name. If an id repeats, the last name wins.
                                    HashMap<String, String> labelMap = new HashMap<>();

                                    for (int i = 0; i < statusArray.length(); i++) {
                                        String sId = statusArray.getJSONObject(i).getString("return_status_id");
                                        String sLabel = statusArray.getJSONObject(i).getString("name");
                                        statusOptions.add(new NameValuePair(sId, sLabel));
                                        labelMap.put(sId, sLabel);

                                        // Only the found flag is recorded here; no index is
                                        // chosen, because the status spinner lives in the dialog
                                        // and starts at position 0.
                                        if (status.equals(sId)) {
                                            statusFound = true;
                                        }
                                    }


                                    JSONArray historyArray = returnOrderObject.getJSONArray("history");
                                    // Each entry becomes a row of ReturnStatusHistoryAdapter.
                                    List<PaymentInfo> historyItems = new ArrayList<>();
                                    for (int i = 0; i < historyArray.length(); i++) {
                                        PaymentInfo historyItem = new PaymentInfo();
                                        // "0" shows as "NO"; any other value, including "1", shows
                                        // as "YES".
                                        if (historyArray.getJSONObject(i).getString("notify").equals("0")) {
                                            historyItem.notify = "NO";
                                        } else {
                                            historyItem.notify = "YES";
                                        }
                                        // labelMap.get returns null when the entry's status id is
                                        // not among return_statuses, leaving that row's status
                                        // null.
                                        historyItem.status = labelMap.get(historyArray.getJSONObject(i).getString("return_status_id"));
                                        historyItem.comment = historyArray.getJSONObject(i).getString("comment");
                                        historyItem.dateAdded = historyArray.getJSONObject(i).getString("date_added");
                                        historyItems.add(historyItem);
                                    }

                                    // The empty message and the list swap visibility, so exactly
                                    // one of them shows.
                                    if (historyArray.length() > 0) {
                                        emptyView.setVisibility(View.GONE);
                                        historyRecycler.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        historyRecycler.setVisibility(View.GONE);
                                    }

                                    // Clearing first makes a reload replace the rows rather than
                                    // append duplicates.
                                    historyAdapter.clearItems();
                                    historyAdapter.addItems(historyItems);

                                    // The placeholder is appended last. For example, statuses "1"
                                    // and "2" with current status "5" give a third option, "No
                                    // Status Found", with an empty id, which the dialog would send
                                    // as return_status_id "".
                                    if (!statusFound) {
                                        NameValuePair nameValuePair = new NameValuePair("", "No Status Found");
                                        statusOptions.add(nameValuePair);
                                    }

                                } else {
                                    // "success" exists but is not "true": the server's error is
                                    // shown and the history area switches to its empty state.
                                    String errorMessage = jsonObject.getString("error");
                                    Toast.makeText(OrderReturnDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                    emptyView.setVisibility(View.VISIBLE);
                                    historyRecycler.setVisibility(View.GONE);
                                }
                            } else {
                                // With no "success" key, the boolean under "loaged" is read; if
                                // that key is also missing, getBoolean throws into the catch.
                                boolean active = jsonObject.getBoolean("loaged");
                                if (active == true) {
                                    String errorMessage = jsonObject.getString("error");
                                    Toast.makeText(OrderReturnDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                    emptyView.setVisibility(View.VISIBLE);
                                    historyRecycler.setVisibility(View.GONE);
                                } else {
                                    // The stored token and user id are cleared. Login gets this
                                    // screen's name and returnId as extras, and the new-task and
                                    // clear-task flags leave it as the only activity in its task.
                                    session.clearString(AppUtils.tokenKey);
                                    session.clearString(AppUtils.userIdKey);
                                    String errorMessage = jsonObject.getString("error");
                                    Toast.makeText(OrderReturnDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                    Intent i = new Intent(OrderReturnDetailsActivity.this, AdminLoginActivity.class)
                                            .putExtra("tokenvalid", false)
                                            .putExtra("from", "OrderReturnDetailsActivity")
                                            .putExtra("id", returnId)
                                            .putExtra("hasback", false)
                                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable error) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // dateField is handed to AppUtils.showMaxDatePicker; whatever text the field holds at
            // save time is sent as date_ordered.
            case R.id.tv_returnOrderDate:
                appUtils.showMaxDatePicker(OrderReturnDetailsActivity.this, dateField);
                break;
            // Tab switch: the chosen button gets green text and the indicator background, the
            // other black text on white, and only the matching layout stays visible.
            case R.id.btn_general:
                generalButton.setTextColor(getResources().getColor(R.color.colorGreen));
                historyButton.setTextColor(getResources().getColor(R.color.colorBlack));
                generalButton.setBackgroundResource(R.drawable.bg_indicatior);
                historyButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                historyLayout.setVisibility(View.GONE);
                generalLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_history:
                historyButton.setTextColor(getResources().getColor(R.color.colorGreen));
                generalButton.setTextColor(getResources().getColor(R.color.colorBlack));
                historyButton.setBackgroundResource(R.drawable.bg_indicatior);
                generalButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                historyLayout.setVisibility(View.VISIBLE);
                generalLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_add_new_status:
                // A tap while the dialog is already showing does nothing. Otherwise a new Dialog
                // is built each time, so the comment and checkbox start empty on every opening.
                if (addStatusDialog != null) {
                    if (addStatusDialog.isShowing()) {
                        break;
                    }
                }
                addStatusDialog = new Dialog(OrderReturnDetailsActivity.this, R.style.mydialog1);
                addStatusDialog.setContentView(R.layout.dialog_add_history_return);

                RelativeLayout card = addStatusDialog.findViewById(R.id.card_view);
                // New FrameLayout params make the card span the dialog's width and size its height
                // to its content.
                card.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                EditText comment = addStatusDialog.findViewById(R.id.et_historyComment);
                Spinner statusSpinner = addStatusDialog.findViewById(R.id.sp_returnStatus);
                CheckBox notifyCheckbox = addStatusDialog.findViewById(R.id.ck_notifycustomer);
                addUpdateButton = addStatusDialog.findViewById(R.id.btn_add_update);

                // Uses the status list from the most recent fetch, including any "No Status Found"
                // placeholder.
                SpinnerAdapter statusAdapter = new SpinnerAdapter(OrderReturnDetailsActivity.this, statusOptions);
                statusSpinner.setAdapter(statusAdapter);

                // Selected rows copy their tv_id into the shared returnStatusId field, which is
                // still set after the dialog closes and is reused at the next submit.
                statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        TextView id = view.findViewById(R.id.tv_id);
                        returnStatusId = id.getText().toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                addUpdateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A comment that is blank after trimming blocks the submit and marks the
                        // field; the trimmed text is what gets sent.
                        if (comment.getText().toString().trim().length() == 0) {
                            comment.setError("Required");
                            comment.requestFocus();
                            return;
                        }

                        HashMap<String, String> formData = new HashMap<>();
                        if (notifyCheckbox.isChecked()) {
                            formData.put("notify", "1");
                        } else {
                            formData.put("notify", "0");
                        }
                        // returnStatusId holds whichever row the listener last reported, which is
                        // position 0 unless the user changed it.
                        formData.put("return_status_id", returnStatusId);
                        formData.put("comment", comment.getText().toString().trim());
                        formData.put("return_id", returnId);
                        formData.put("user_id", session.getString2(AppUtils.userIdKey));
                        formData.put("token", session.getString2(AppUtils.tokenKey));

                        // Disabled so repeated taps cannot send duplicate entries. It is enabled
                        // again when the server reports failure, when the call fails, and when the
                        // device is offline.
                        addUpdateButton.setEnabled(false);

                        final OrderReturnDetailsActivity activity = OrderReturnDetailsActivity.this;
                        progressBar.setVisibility(View.VISIBLE);
                        // When offline nothing is sent; the progress bar is hidden and the button
                        // is enabled again, without showing any message.
                        if (AppUtils.isNetworkAvailable(activity)) {
                            // network is available
                            OpenCartApi api = ApiClient.getClient(session.getString2(AppUtils.baseUrlKey));
                            // The cookie goes in its own map, which is passed to the API next to
                            // the form data in the same way the headers map is for the other
                            // requests.
                            final Map<String, String> urlParams = new HashMap<String, String>();
                            urlParams.put("cookie", session.getString2(AppUtils.userCookieKey));
                            api.addReturnHistory(formData, urlParams)
                                    .enqueue(new Callback<MessageResponse>() {
                                        @Override
                                        public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                                            progressBar.setVisibility(View.GONE);
                                            // MessageResponse is parsed by Retrofit, so success is
                                            // a boolean here rather than the string compared in
                                            // the other callbacks.
                                            if (response.raw().isSuccessful() && response.body() != null) {
                                                if (response.body().success == true) {
                                                    // After a successful add the dialog closes and the
                                                    // whole return is fetched again, which refreshes the
                                                    // history rows and statusOptions.
                                                    addStatusDialog.dismiss();
                                                    Toast.makeText(activity, response.body().message, Toast.LENGTH_LONG).show();
                                                    loadWhenOnline();
                                                } else {
                                                    addUpdateButton.setEnabled(true);
                                                    String error = response.body().error;
                                                    String message = response.body().message;
                                                    // The text shown on failure is error if present,
                                                    // otherwise message, otherwise a fixed fallback.
                                                    if (error != null) {
                                                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                                                    } else if (message != null) {
                                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<MessageResponse> call, Throwable error) {
                                            progressBar.setVisibility(View.GONE);
                                            addUpdateButton.setEnabled(true);
                                        }
                                    });

                        } else {
                            progressBar.setVisibility(View.GONE);
                            addUpdateButton.setEnabled(true);
                        }
                    }
                });
                addStatusDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Unless the intent carried "isback" as true, back opens DashboardActivity with CLEAR_TOP,
        // which removes any activities above an existing dashboard, and finishes this screen. With
        // "isback" true it performs the normal back.
        if (!getIntent().getBooleanExtra("isback", false)) {
            startActivity(new Intent(OrderReturnDetailsActivity.this, DashboardActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else
            super.onBackPressed();
    }
}
