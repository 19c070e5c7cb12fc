/*
 * Runs the store-admin dashboard. It shows a blocking spinner, asks Firebase for the push token,
 * then calls bindViews, which pull-to-refresh and the snackbar's RETRY also call. bindViews sends
 * two separate requests with the saved token, user id and session cookie: getDashboard fills the
 * four totals, the recent-orders list and the store and order-status choices kept on the shared
 * AppController, and getLatestOrder builds the sales bar chart. The two callbacks run in whatever
 * order the replies arrive and share progressDialog2. pushToken links the steps: it is set on a
 * token change, sent with the next dashboard request, then saved and cleared.
 */
package com.brivaria.ocm_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.OrderListAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.api.OpenCartApi;
import com.brivaria.ocm_app.model.AddressInfo;
import com.brivaria.ocm_app.model.StoreResponse;
import com.brivaria.ocm_app.model.TokenInfo;

import retrofit2.Call;
import retrofit2.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drawer screen whose content area is replaced by the dashboard layout; drawerLayout and
 * replaceContent come from DrawerDashboardActivity.
 */
public class DashboardActivity extends DrawerDashboardActivity {

    LinearLayout contentLayout;
    View rootView;
    AppController appController;
    /**
     * Source of every saved value used here: auth token, user id, base URL, session cookie, stored
     * push token and the "orders_access" and "customer_access" flags.
     */
    PrefsHelper prefs3;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Shared by onCreate and the callbacks of both bindViews requests. It is not cancellable, so
     * the user waits until a dismiss or hide call removes it.
     */
    ProgressDialog progressDialog2;
    TextView totalOrdersText, totalSalesText, totalCustomersText, customersOnlineText, noOrdersText;

    BarChart chart;
    /**
     * Replaced with a new empty list on every online bindViews call, filled from recent_orders,
     * then given to a new OrderListAdapter.
     */
    List<AddressInfo> latestOrders;
    RecyclerView latestOrdersView;
    OrderListAdapter ordersAdapter;
    ArrayList dataSets = new ArrayList();
    /**
     * Each bar's raw date string, stored at the bar's index. The x-axis formatter reads it by
     * index, so it must stay in step with barEntries.
     */
    ArrayList dateLabels = new ArrayList();
    /**
     * Chart entries, one per order in the chart reply, with x equal to the order's array index.
     */
    ArrayList barEntries = new ArrayList();
    ArrayList xIndices = new ArrayList();
    BarEntry currentEntry;
    BarData barData;
    String requestTag = "string_req";
    /**
     * Empty means nothing to send. It holds a value only between a token change reported by
     * Firebase and the next dashboard reply that carries a success key.
     */
    String pushToken = "";

    /**
     * Builds the views, then defers the first load until the Firebase token lookup ends, so the
     * first dashboard request can carry a changed token.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Inflated without a parent and handed to replaceContent of the drawer superclass; all
        // later view lookups go through rootView.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_dashboard, null, false);
        replaceContent(rootView);

        appController = AppController.getInstance();
        prefs3 = new PrefsHelper(this);

        progressDialog2 = new ProgressDialog(DashboardActivity.this);
        progressDialog2.setCancelable(false);
        progressDialog2.setMessage("Please wait...");
        progressDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        contentLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipdash);
        chart = (BarChart) rootView.findViewById(R.id.chart);
        totalSalesText = (TextView) rootView.findViewById(R.id.tv_totalSales);
        totalOrdersText = (TextView) rootView.findViewById(R.id.tv_totalOrder);
        totalCustomersText = (TextView) rootView.findViewById(R.id.tv_totalCustomer);
        customersOnlineText = (TextView) rootView.findViewById(R.id.tv_CustomerOnline);
        latestOrdersView = (RecyclerView) rootView.findViewById(R.id.rv_latestOrder);
        noOrdersText = (TextView) rootView.findViewById(R.id.tv_noLatestOrderFound);

        // Shown before the token lookup. Each Firebase listener dismisses it before calling
        // bindViews.
        progressDialog2.show();
        // Sent as device_id with every dashboard request. It is set before bindViews runs, so the
        // first request already carries it.
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        {

            // Success and failure both lead to bindViews, so the dashboard still loads when no
            // token can be had; only a token unlike the saved one is queued.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult result) {
                    progressDialog2.dismiss();
                    String newToken = result.getToken();
                    String oldToken = prefs3.getString2(AppUtils.firebaseTokenKey);
                    // Only send the push token when it differs from the stored one
                    if (!oldToken.equalsIgnoreCase(newToken)) {
                        pushToken = newToken;
                    }
                    bindViews();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    progressDialog2.dismiss();
                    bindViews();
                }
            });

        }

        // A pull repeats the whole load. Every path in bindViews that ends the load, whether
        // offline, a dashboard reply or a dashboard failure, turns the refresh indicator off.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                bindViews();

            }
        });
    }

    /**
     * Set true the first time bindViews shows the dialog and never set false in this class, so
     * later calls skip that show; the chart request below shows the dialog on its own.
     */
    Boolean loading = false;
    String deviceId = "";
    /**
     * Set from each chart order, so the last order's currency wins. It prefixes both y-axis
     * labels.
     */
    String currency = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The home button opens the navigation drawer from the start edge instead of
                // navigating up.
                drawerLayout.openDrawer(GravityCompat.START);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes this activity along with the activities below it in the task that share its
        // affinity, rather than returning to an earlier screen.
        finishAffinity();
    }

    /**
     * Pattern "##" prints no fraction digits; with the default half-even rounding 1250.7 becomes
     * "1251".
     */
    DecimalFormat df = new DecimalFormat("##");

    public void tv_totalOrder(View view) {
        // Opens the orders list only when the saved flag is the exact string "true"; otherwise the
        // tap does nothing. CLEAR_TOP closes any activities above an existing OrdersActivity.
        if (prefs3.getString2("orders_access").equals("true")) {
            Intent intent = new Intent(getApplicationContext(), OrdersActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public void tv_totalSales(View view) {
        // Leads to the same orders list as the total-orders tile, under the same "orders_access"
        // flag.
        if (prefs3.getString2("orders_access").equals("true")) {
            Intent intent = new Intent(getApplicationContext(), OrdersActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public void tv_totalCustomer(View view) {
        // Gated by "customer_access" in the same way, and opens the customer list.
        if (prefs3.getString2("customer_access").equals("true")) {
            Intent intent = new Intent(getApplicationContext(), CustomerListActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Runs two blocks one after the other, and each checks the network on its own. The first
     * requests the dashboard figures and the second the chart data. When offline, each block shows
     * its own RETRY snackbar.
     */
    final void bindViews() {
        {

            if (!AppUtils.isNetworkAvailable(DashboardActivity.this)) {

                // Offline: the pull indicator stops and RETRY calls bindViews again.
                swipeRefresh.setRefreshing(false);
                Snackbar snackbar = Snackbar
                        .make(contentLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                        .setAction("RETRY", new View.OnClickListener() {
                            public void onClick(View v) {
                                bindViews();
                            }
                        });

                View sbView = snackbar.getView();
                sbView.setBackgroundColor(getResources().getColor(R.color.colorGray));
                snackbar.show();
                snackbar.setActionTextColor(Color.YELLOW);
                // The snackbar's message view is found by the material library's id so its text
                // can be made white on the gray background.
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
            } else {
                {
                    if (!loading) {
                        loading = true;
                        progressDialog2.show();
                    }


                    // Form fields for getDashboard; push_token is added only when a changed token
                    // is waiting.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("token", prefs3.getString2(AppUtils.tokenKey));
                    params.put("user_id", prefs3.getString2(AppUtils.userIdKey));
                    params.put("device_id", deviceId);

                    if (pushToken.length() > 0) {
                        params.put("push_token", pushToken);
                    }

                    latestOrders = new ArrayList<>();

                    // A client is built from the stored base URL on every call. The session cookie
                    // travels as a "cookie" header.
                    OpenCartApi api = ApiClient.getClient(prefs3.getString2(AppUtils.baseUrlKey));
                    Map<String, String> headers = new HashMap<>();
                    headers.put("cookie", prefs3.getString2(AppUtils.userCookieKey));


                    // Asynchronous. Retrofit delivers the callback on the Android main thread, so
                    // the handlers below update views directly.
                    api.getDashboard(params, headers)
                            .enqueue(new retrofit2.Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // Both indicators stop before parsing, so a malformed reply
                                    // cannot leave the spinner up.
                                    swipeRefresh.setRefreshing(false);
                                    progressDialog2.dismiss();
                                    try {

                                        // body() is null for a non-2xx reply. The resulting
                                        // exception, like any missing JSON key, goes to the catch
                                        // below and leaves the views as they were.
                                        String result = response.body().string();
                                        JSONObject jsonObj = new JSONObject(result);

                                        // A success key, whatever its value, means the request was
                                        // accepted, so a queued token becomes the stored one and
                                        // the queue is emptied.
                                        if (jsonObj.has("success")) {

                                            if (pushToken.length() > 0) {
                                                prefs3.setString(AppUtils.firebaseTokenKey, pushToken);
                                            }
                                            pushToken = "";

                                            if (jsonObj.getString("success").equals("true")) {
                                                // A missing or non-integer oc_version throws here
                                                // and skips every update that follows, including the
                                                // totals.
                                                appController.version = jsonObj.getInt("oc_version");
                                                totalSalesText.setText(jsonObj.getJSONObject("total_sales").getString("total"));
                                                totalOrdersText.setText(jsonObj.getJSONObject("total_orders").getString("total"));
                                                totalCustomersText.setText(jsonObj.getJSONObject("total_customers").getString("total"));
                                                customersOnlineText.setText(jsonObj.getJSONObject("customers_online").getString("total"));

                                                JSONArray recent_ordersArr = jsonObj.getJSONArray("recent_orders");
                                                // An empty recent_orders array shows the "no orders"
                                                // text in place of the list.
                                                if (recent_ordersArr.length() > 0) {
                                                    noOrdersText.setVisibility(View.GONE);
                                                    latestOrdersView.setVisibility(View.VISIBLE);
                                                } else {
                                                    noOrdersText.setVisibility(View.VISIBLE);
                                                    latestOrdersView.setVisibility(View.GONE);
                                                }
                                                for (int i = 0; i < recent_ordersArr.length(); i++) {
                                                    // AddressInfo carries an order here: id holds
                                                    // order_id, name the customer, email the status,
                                                    // phone the date added and note the total.
                                                    AddressInfo info = new AddressInfo();
                                                    info.id = recent_ordersArr.getJSONObject(i).getString("order_id");
                                                    info.name = recent_ordersArr.getJSONObject(i).getString("customer");
                                                    info.email = recent_ordersArr.getJSONObject(i).getString("status");
                                                    info.phone = recent_ordersArr.getJSONObject(i).getString("date_added");
                                                    info.note = recent_ordersArr.getJSONObject(i).getString("total");
                                                    latestOrders.add(info);
                                                }

                                                // Index 0 is a placeholder with key "-1", so the
                                                // list is one longer than the stores array; two
                                                // stores give three entries.
                                                List<TokenInfo> storeOptions = new ArrayList<TokenInfo>();
                                                List<StoreResponse.StoreInfo> stores = new ArrayList<StoreResponse.StoreInfo>();
                                                TokenInfo tokenInfo = new TokenInfo();
                                                tokenInfo.key = "-1";
                                                tokenInfo.value = "Select Store";
                                                storeOptions.add(tokenInfo);
                                                if (jsonObj.has("stores")) {
                                                    JSONArray storesArr = jsonObj.getJSONArray("stores");
                                                    for (int i = 0; i < storesArr.length(); i++) {
                                                        TokenInfo info = new TokenInfo();
                                                        String id = storesArr.getJSONObject(i).getString("store_id");
                                                        String name = storesArr.getJSONObject(i).getString("name");
                                                        info.key = id;
                                                        info.value = name;
                                                        storeOptions.add(info);
                                                        StoreResponse.StoreInfo s = new StoreResponse.StoreInfo();
                                                        s.storeId = id;
                                                        s.name = name;
                                                        s.name = storesArr.getJSONObject(i).getString("name");
                                                        // The "default" field must be an integer in the
                                                        // reply; a string that cannot parse as one throws
                                                        // into the catch.
                                                        s.isDefault = storesArr.getJSONObject(i).getInt("default");
                                                        stores.add(s);
                                                    }
                                                }
                                                // Both lists replace whatever AppController held
                                                // from an earlier load.
                                                appController.storeOptions = storeOptions;
                                                appController.stores = stores;
                                                // A new adapter over the fresh list replaces the
                                                // earlier one on each successful load.
                                                ordersAdapter = new OrderListAdapter(DashboardActivity.this, latestOrders);
                                                latestOrdersView.setLayoutManager(new LinearLayoutManager(DashboardActivity.this, RecyclerView.VERTICAL, false));
                                                latestOrdersView.setHasFixedSize(true);
                                                latestOrdersView.setAdapter(ordersAdapter);
                                                // Nested scrolling is off, so the list hands scroll
                                                // gestures to no scrolling parent.
                                                latestOrdersView.setNestedScrollingEnabled(false);

                                                // The status placeholder uses key "0", not the "-1"
                                                // used for stores.
                                                List<TokenInfo> statusOptions = new ArrayList<TokenInfo>();
                                                TokenInfo tokenInfo2 = new TokenInfo();
                                                tokenInfo2.key = "0";
                                                tokenInfo2.value = "Select Status";
                                                statusOptions.add(tokenInfo2);
                                                if (jsonObj.has("order_status_list")) {
                                                    JSONArray statusesArr = jsonObj.getJSONArray("order_status_list");
                                                    for (int i = 0; i < statusesArr.length(); i++) {
                                                        TokenInfo info = new TokenInfo();
                                                        String id = statusesArr.getJSONObject(i).getString("order_status_id");
                                                        String name = statusesArr.getJSONObject(i).getString("name");
                                                        info.key = id;
                                                        info.value = name;
                                                        statusOptions.add(info);
                                                    }
                                                }
                                                appController.orderStatusOptions = statusOptions;

                                            } else {
                                                // When success is not "true", the server's error
                                                // text is shown and the order list is hidden.
                                                String err_text = jsonObj.getString("error");
                                                Toast.makeText(DashboardActivity.this, err_text, Toast.LENGTH_LONG).show();
                                                noOrdersText.setVisibility(View.VISIBLE);
                                                latestOrdersView.setVisibility(View.GONE);
                                            }

                                        } else {
                                            // With no success key, "loaged" decides: true keeps
                                            // the session and only shows the error; false ends it.
                                            if (jsonObj.getBoolean("loaged")) {
                                                String err_text = jsonObj.getString("error");
                                                Toast.makeText(DashboardActivity.this, err_text, Toast.LENGTH_LONG).show();
                                                noOrdersText.setVisibility(View.VISIBLE);
                                                latestOrdersView.setVisibility(View.GONE);
                                            } else {
                                                // Session is no longer valid: clear the credentials and log in again
                                                prefs3.clearString(AppUtils.tokenKey);
                                                prefs3.clearString(AppUtils.userIdKey);
                                                String err_text = jsonObj.getString("error");
                                                Toast.makeText(DashboardActivity.this, err_text, Toast.LENGTH_LONG).show();
                                                // NEW_TASK with CLEAR_TASK empties the task, so back
                                                // from the login screen cannot return here.
                                                // tokenvalid and hasback are passed as false.
                                                Intent i = new Intent(DashboardActivity.this, AdminLoginActivity.class)
                                                        .putExtra("tokenvalid", false)
                                                        .putExtra("hasback", false)
                                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                startActivity(i);
                                                // Also finishes this instance explicitly after
                                                // starting login.
                                                finish();
                                            }
                                        }
                                    } catch (Exception je) {
                                        // Any parse or key error is only logged, and the screen
                                        // keeps its previous contents.
                                        je.printStackTrace();
                                    }
                                }

                                // A network failure removes the dialog and stops the pull's
                                // spinner; the views keep what they showed before.
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    swipeRefresh.setRefreshing(false);
                                    progressDialog2.dismiss();
                                }
                            });

                }

            }

        }
        {
            // Runs right after the dashboard request is queued and does not depend on that
            // request's result.
            if (!AppUtils.isNetworkAvailable(DashboardActivity.this)) {

                Snackbar snackbar = Snackbar
                        .make(contentLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                        .setAction("RETRY", new View.OnClickListener() {
                            public void onClick(View v) {
                                bindViews();
                            }
                        });

                View sbView = snackbar.getView();
                sbView.setBackgroundColor(getResources().getColor(R.color.colorGray));
                snackbar.show();
                snackbar.setActionTextColor(Color.YELLOW);
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
            } else {
                // Shown without the loading guard, so every online call shows the spinner again.
                progressDialog2.show();


                // Only token and user id; unlike the dashboard request, this one carries no device
                // id or push token.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("token", prefs3.getString2(AppUtils.tokenKey));
                params.put("user_id", prefs3.getString2(AppUtils.userIdKey));

                OpenCartApi api = ApiClient.getClient(prefs3.getString2(AppUtils.baseUrlKey));
                Map<String, String> headers = new HashMap<>();
                headers.put("cookie", prefs3.getString2(AppUtils.userCookieKey));
                // Expects a body with orders.data, an array of objects that each hold currency,
                // amount and date.
                api.getLatestOrder(params, headers)
                        .enqueue(new retrofit2.Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                                // Dismissed before parsing; the hide call further down covers the
                                // dialog again if the dashboard request showed it in the meantime.
                                progressDialog2.dismiss();
                                // Text labels for the bars, indexed by bar x and sized for five
                                // bars. The array is final so the value formatter can read it
                                // after this callback returns.
                                final String[] mylabels = new String[5];

                                try {

                                    String result = response.body().string();
                                    JSONObject jsonObj = new JSONObject(result);


                                    // A missing or JSON-null "orders" leaves the earlier chart
                                    // data in place; the chart is still redrawn below.
                                    if (!jsonObj.isNull("orders")) {

                                        JSONArray arr = jsonObj.getJSONObject("orders").getJSONArray("data");
                                        xIndices.clear();
                                        dateLabels.clear();
                                        barEntries.clear();

                                        for (int i = 0; i < arr.length(); i++) {

                                            JSONObject jsonObj2 = arr.getJSONObject(i);

                        /*
                           Below are the keys that comes in each order repeated index in the array
                           1- currency
                           2- amount
                           3- date
                        */

                                            String date = jsonObj2.getString("date").trim();
                                            // Commas are stripped so Float.valueOf can parse the
                                            // amount: " 1,250.50 " becomes 1250.5. A value that
                                            // still fails to parse throws into the catch.
                                            String axisValue = jsonObj2.getString("amount").trim().replace(",", "");

                                            currency = jsonObj2.getString("currency");

                                            // These lists are fields, emptied above before each
                                            // load, so a refresh replaces the bars.
                                            xIndices.add(i);
                                            dateLabels.add(date);

                                            // The bar's x is the order's array index, the same
                                            // index used by dateLabels and mylabels.
                                            currentEntry = new BarEntry(i, Float.valueOf(axisValue));
                                            barEntries.add(currentEntry);

                                            // The label keeps the raw amount text with its commas,
                                            // so currency "$" and amount "1,250.50" give
                                            // "$1,250.50".
                                            mylabels[i] = (currency + jsonObj2.getString("amount"));

                                        }

                                        // Create or inflate its required dataset
                                        BarDataSet barDataSet1 = new BarDataSet(barEntries, "Sales");

                                        // Set the data set color
                                        barDataSet1.setColor(Color.rgb(0, 82, 159));
                                        barDataSet1.setDrawValues(true);
                                        // The formatter ignores the float it receives and looks up
                                        // the label by the entry's x, so each bar shows the
                                        // server's amount text with its currency.
                                        barDataSet1.setValueFormatter(new IValueFormatter() {
                                            @Override
                                            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                                int x = (int) entry.getX();
                                                return mylabels[x];
                                            }
                                        });
                                        // Add the dataset object to your arraylist object
                                        List<IBarDataSet> arrayBarchart = new ArrayList<>();


                                        arrayBarchart.add(barDataSet1);
                                        // dataSets is rebuilt with the same single data set, but
                                        // the chart is given barData.
                                        dataSets = new ArrayList();
                                        dataSets.add(barDataSet1);

                                        barData = new BarData(arrayBarchart);

                                        chart.getXAxis().setDrawGridLines(false);
                                        // Pinch and double-tap scaling are turned off, so the
                                        // chart stays at its fitted size.
                                        chart.setScaleEnabled(false);

                                        // Initialize XAxis object for your bar data
                                        XAxis xAxis = chart.getXAxis();

                                        // Set X Axis position to top
                                        xAxis.setPosition(XAxis.XAxisPosition.TOP);

                                        // Disable the default description of the chart
                                        chart.getDescription().setEnabled(false);

                                        // Initialize YAxis left object for your bar data
                                        YAxis leftAxis = chart.getAxisLeft();

                                        // Enable granularity for y axis left values
                                        leftAxis.setGranularityEnabled(true);

                                        // Initialize YAxis right object for your bar data
                                        YAxis rightAxis = chart.getAxisRight();

                                        // Enable granularity for y axis right values
                                        rightAxis.setGranularityEnabled(true);

                                        // Both y axes start at zero, so short bars are measured
                                        // from a zero baseline.
                                        leftAxis.setAxisMinimum(0);
                                        rightAxis.setAxisMinimum(0);

                                        // Prints the currency followed by a whole number through
                                        // df; "$" and 1250.7 give "$1251".
                                        leftAxis.setValueFormatter(new IAxisValueFormatter() {
                                            @Override
                                            public String getFormattedValue(float value, AxisBase axis) {
                                                return currency + df.format(value);
                                            }

                                            @Override
                                            public int getDecimalDigits() {
                                                return 0;
                                            }
                                        });

                                        // Same format as the left axis, so the labels on both
                                        // sides match.
                                        rightAxis.setValueFormatter(new IAxisValueFormatter() {
                                            @Override
                                            public String getFormattedValue(float value, AxisBase axis) {
                                                return currency + df.format(value);
                                            }

                                            @Override
                                            public int getDecimalDigits() {
                                                return 0;
                                            }
                                        });
                                        // With granularity on, x labels fall only on whole steps,
                                        // so each int cast below maps to exactly one bar.
                                        xAxis.setGranularityEnabled(true);
                                        xAxis.setLabelRotationAngle(-15f);

                                        xAxis.setValueFormatter(new IAxisValueFormatter() {
                                            @Override
                                            public String getFormattedValue(float value, AxisBase axis) {
                                                // The cast drops any fraction to get a bar index,
                                                // then reads that bar's date; AppUtils.formatDate
                                                // shapes it for display.
                                                return AppUtils.formatDate(dateLabels.get(((int) value)).toString());

                                            }

                                            @Override
                                            public int getDecimalDigits() {
                                                return 1;
                                            }
                                        });

                                        chart.setData(barData);
                                        // Both axes animate for 2000 ms each time new data is set.
                                        chart.animateXY(2000, 2000);
                                        chart.setExtraOffsets(0, 5, 0, 0);
                                    }


                                } catch (Exception je) {
                                    je.printStackTrace();
                                }

                                // Runs even after a parse failure, so the chart redraws with
                                // whatever data it now holds.
                                chart.invalidate();
                                // hide keeps the dialog object for later shows. It also covers the
                                // dialog if the dashboard request showed it while this reply was
                                // on its way.
                                progressDialog2.hide();

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // On a network failure only the dialog goes away; the chart and
                                // the pull indicator are left as they are.
                                progressDialog2.dismiss();
                            }
                        });
            }
        }
    }

}
