/*
 * Shows three paged report lists (orders, shipping and returns) in tabs over a ViewPager, read
 * from a server endpoint with the user's filter and sort values. fetchOrders loads the page in
 * currentPage and stores the three arrays and their page totals in the shared AppController. It
 * then builds the tabs, or, during a pull to refresh, tells the existing tabs through broadcasts.
 * A receiver registered between onStart and onStop handles refresh broadcasts and load-more
 * broadcasts, and load-more fetches the next page. FilterActivity results under request code 4
 * replace the filter fields and restart paging at page 1.
 */
package com.brivaria.ocm_app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.OrderTabsPagerAdapter;
import com.brivaria.ocm_app.api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the tab listener; fetchOrders attaches it to the TabLayout each time it
 * builds the tabs.
 */
public class Order_report extends DrawerDashboardActivity implements TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    LinearLayout mainLayout;
    TextView noDetailsView;
    ProgressBar progressBar;
    AppController appController;

    String requestTag = "string_req";

    /**
     * requestInFlight lets only one next-page request run at a time; allPagesLoaded is set after
     * each loaded page, once currentPage reaches maxPageCount.
     */
    boolean requestInFlight = false;
    boolean allPagesLoaded = false;
    // Set by a pull to refresh: the answer goes to the tabs as their refresh reply.
    boolean refreshing = false;
    /**
     * currentPage is sent as the "page" value; selectedTab is the pager index shown when the tabs
     * are rebuilt.
     */
    int currentPage = 1;
    int selectedTab = 0;
    /**
     * Stays 0 until the first fetch parses, so a load-more before then does nothing, since 1 < 0
     * is false.
     */
    int maxPageCount;

    /**
     * Each filter value goes into every request body as it stands; only the sort direction has a
     * default value.
     */
    String filterDateStart ="";
    String filterDateEnd ="";
    String filterPrice ="";
    String filterQuantity="";
    String filterTax="";
    String filterExtra="";
    String filterTitle="";
    String filterTotal="";
    String sortDirection="DESC";
    String filterStatus="";
    String filterGroup="";
    String sortField="";
    View rootView;
    PrefsHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below are looked up through the activity, so this is done after the layout is
        // handed to replaceContent.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_order_report, null, false);
        replaceContent(rootView);
        setTitleRes(R.string.drawer_oreder_report);
        helper = new PrefsHelper(this);
        appController = AppController.getInstance();
        mainLayout = (LinearLayout) findViewById(R.id.constraint_main);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        noDetailsView = (TextView) findViewById(R.id.tv_noDetailsFound);
        tabLayout = (TabLayout) findViewById(R.id.tabs_Order_Report);
        viewPager = (ViewPager) findViewById(R.id.vp_OrderReport);

        // The first load runs here, for page 1 with empty filters.
        bindViews();

    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Selecting a tab moves the pager to the same index; the three tabs map to pages 0 to 2.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
    /**
     * One receiver serves both registered actions: REFRESH_OREDER_REPORT reloads page 1, and any
     * other action is taken as a request for the next page.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("REFRESH_OREDER_REPORT")) {

                // The tabs stay; fetchOrders answers them with the refresh replies.
                Order_report.this.selectedTab = viewPager.getCurrentItem();
                refreshing = true;
                requestInFlight = false;
                allPagesLoaded = false;
                currentPage = 1;
                // bindViews reaches fetchOrders only when the network is up; since refreshing is
                // set, the answer goes to the tabs instead of rebuilding them.
                bindViews();
            }
            else if (requestInFlight!=true && currentPage<maxPageCount)
            {
                // load the next page of the report
                requestInFlight = true;
                // The page number moves forward before the request is sent. A fully parsed
                // response, a failure or an unreadable reply below clears requestInFlight; a
                // refresh or a filter result also resets it.
                currentPage++;
                // Same body as in fetchOrders, except that "page" holds the advanced page number.
                HashMap<String, String> body = new HashMap<>();
                body.put("token", helper.getString2(AppUtils.tokenKey));
                body.put("user_id", helper.getString2(AppUtils.userIdKey));
                body.put("filter_date_start", filterDateStart);
                body.put("filter_date_end", filterDateEnd);
                body.put("filter_price", filterPrice);
                body.put("filter_quantity", filterQuantity);
                body.put("title", filterTitle);
                body.put("tax", filterTax);
                body.put("total", filterTotal);
                body.put("filter_group", filterGroup);
                body.put("filter_order_status_id", filterStatus);
                body.put("order", sortDirection);
                body.put("sort", sortField);
                body.put("page","" +  currentPage);
                // The stored session cookie goes in the cookie header, and the base URL comes from
                // preferences.
                String cookie = helper.getString2(AppUtils.userCookieKey);
                    Map<String, String> headers = new HashMap<>();
                headers.put("cookie",cookie);
                // The call runs asynchronously; the fields used in the callbacks may have changed
                // by the time it returns.
                ApiClient.getClient(helper.getString2(AppUtils.baseUrlKey)).getOrderReport(body,headers).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        helper.hideLoader();
                        try {
                            // Any exception thrown before requestInFlight is cleared leaves it
                            // true, which sends control to the failure branch below.
                            String data = response.body().string();
                            JSONObject json = new JSONObject(data);
                            // A missing "orders", "shipping" or "returns" object throws here, so
                            // the whole page counts as failed.
                            JSONObject ordersJson = json.getJSONObject("orders");
                            JSONObject shippingJson = json.getJSONObject("shipping");
                            JSONObject returnsJson = json.getJSONObject("returns");

                            // A list is replaced only when its object has "data". A list without
                            // it keeps the previous array and gets no success broadcast.
                            if (ordersJson.has("data")) {
                                appController.orderReportArray = ordersJson.getJSONArray("data");
                                sendBroadcast(new Intent("SUCCESS_OREDER_REPORT"));
                            }
                            if (shippingJson.has("data")) {
                                appController.shippingReportArray = shippingJson.getJSONArray("data");
                                sendBroadcast(new Intent("SUCCESS_OREDER_SHIPP_REPORT"));
                            }
                            if (returnsJson.has("data")) {
                                appController.returnReportArray = returnsJson.getJSONArray("data");
                                sendBroadcast(new Intent("SUCCESS_OREDER_RETURN_REPORT"));
                            }
                            // Clearing the flag as the last step of the try block marks the page
                            // as parsed for the check below.
                            requestInFlight = false;
                            // For example, with currentPage 3 and maxPageCount 3, allPagesLoaded
                            // becomes true.
                            if( currentPage>= maxPageCount ) {
                                allPagesLoaded = true;
                            } else {
                                allPagesLoaded = false;
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A reply that can't be read is no page either: it is asked again.
                        if (requestInFlight) {
                            requestInFlight = false;
                            // The decrement undoes the earlier increment, so the next load-more
                            // asks for the same page again.
                            currentPage--;
                            sendBroadcast(new Intent("FAILURE_OREDER_REPORT"));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable error) {
                        helper.hideLoader();
                        requestInFlight = false;
                        // The page count is rolled back as for an unreadable reply, so the failed
                        // page can be requested again.
                        currentPage--;
                        sendBroadcast(new Intent("FAILURE_OREDER_REPORT"));
                    }
                });
            }
        }
    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fitler, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()){
            case R.id.menu_filter:

        // FILTER_FOR tells FilterActivity which report the form is for; the result comes back to
        // onActivityResult.
        Intent intent =  new Intent(Order_report.this, FilterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        intent.putExtra("FILTER_FOR","ORDER_REPORT ");

        // Request code 4 is the code onActivityResult checks.
        startActivityForResult(intent, 4);
        break;
            case android.R.id.home:
                //app icon in action bar clicked; goto parent activity.
                this.onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so broadcasts sent while the activity is stopped
        // are not handled.
        unregisterReceiver(refreshReceiver);
    }
    @Override
    public void onStart() {
        super.onStart();

        // The same receiver object is registered once for each action.
        registerReceiver(refreshReceiver,
                new IntentFilter("LOAD_MORE_OREDER_REPORT"));
        registerReceiver(refreshReceiver,
                new IntentFilter("REFRESH_OREDER_REPORT"));

    }


    /**
     * Without a network, no request is made; the snackbar's RETRY action calls bindViews again and
     * repeats the check.
     */
    final void bindViews() {
        if (!AppUtils.isNetworkAvailable(this)) {

            Snackbar snackbar = Snackbar
                    .make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindViews();
                        }
                    });

            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            // The snackbar's own message view is recoloured white to show against the gray
            // background.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            return;

        }

        else{
            fetchOrders();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the filter screen's result is handled; other request codes go no further than
        // super.
        if (requestCode == 4) {

            // Make sure the request was successful
            if (resultCode == RESULT_OK && data != null) {
                // The filtered report opens on the first tab.
                selectedTab=0;
                // getStringExtra returns null when the key is absent, so a field can become null
                // and be sent that way.
                filterDateStart = data.getStringExtra(" FILTER_ORDER_REPORT_DATE_START");
                filterDateEnd = data.getStringExtra("FILTER_ORDER_REPORT_DATE_END ");
                filterPrice = data.getStringExtra("FILTER_ORDER_REPORT_ORDERS");
                filterQuantity = data.getStringExtra("FILTER_ORDER_REPORT_PRODUCT");
                filterTax = data.getStringExtra("FILTER_ORDER_REPORT_TAX ");
                filterTitle = data.getStringExtra("FILTER_ORDER_REPORT_TITLE");
                filterTotal = data.getStringExtra("FILTER_ORDER_REPORT_TOTAL");
                sortField=data.getStringExtra("FITLER_SORT");
                sortDirection = data.getStringExtra("FITLER_ORDER");
                filterStatus = data.getStringExtra("FILTER_ORDER_REPORT_STATUS");
                filterGroup = data.getStringExtra("FILTER_ORDER_REPORT_GRP");
                // Paging restarts so the filtered report begins at page 1 with a fresh page count.
                requestInFlight = false;
                allPagesLoaded = false;
                currentPage = 1;
                bindViews();

            }
            else {

                // Cancel, or no data: the filters are cleared but the sort fields stay, and the
                // report is read again from page 1 so that its rows match.
                filterDateStart ="";
                filterDateEnd="";
                filterPrice ="";
                filterTotal ="";
                filterQuantity ="";
                filterTax ="";
                filterTitle ="";
                filterStatus="";
                filterGroup ="";
                requestInFlight = false;
                allPagesLoaded = false;
                currentPage = 1;
                bindViews();


            }
        }
    }

    /**
     * Loads currentPage with the current filters, then stores all three arrays and page totals in
     * AppController and sets maxPageCount from them.
     */
    private void fetchOrders() {
        // The loader shown here is hidden in both callbacks.
        helper.showLoader();
        HashMap<String, String> body = new HashMap<>();
        body.put("token", helper.getString2(AppUtils.tokenKey));
        body.put("user_id", helper.getString2(AppUtils.userIdKey));
        body.put("filter_date_start", filterDateStart);
        body.put("filter_date_end", filterDateEnd);
        body.put("filter_price", filterPrice);
        body.put("filter_quantity", filterQuantity);
        body.put("title", filterTitle);
        body.put("tax", filterTax);
        body.put("total", filterTotal);
        body.put("filter_group", filterGroup);
        body.put("filter_order_status_id", filterStatus);
        body.put("order", sortDirection);
        body.put("sort", sortField);
        body.put("page","" +  currentPage);
        String cookie = helper.getString2(AppUtils.userCookieKey);
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie",cookie);
        ApiClient.getClient(helper.getString2(AppUtils.baseUrlKey)).getOrderReport(body,headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                helper.hideLoader();

                try {
                    String data = response.body().string();
                    JSONObject json = new JSONObject(data);
                    JSONObject ordersJson = json.getJSONObject("orders");
                    JSONObject shippingJson = json.getJSONObject("shipping");
                    JSONObject returnsJson = json.getJSONObject("returns");
                    // Unlike load-more, all three lists must have "data" and "total_pages"; if one
                    // is missing, an exception skips the rest.
                    appController.orderReportArray = ordersJson.getJSONArray("data");
                    appController.shippingReportArray = shippingJson.getJSONArray("data");
                    appController.returnReportArray = returnsJson.getJSONArray("data");
                    appController.orderReportTotalPages = ordersJson.getInt("total_pages");
                    appController.shippingReportTotalPages = shippingJson.getInt("total_pages");
                    appController.returnReportTotalPages = returnsJson.getInt("total_pages");

                    // the largest page count of the three reports
                    maxPageCount = appController.orderReportTotalPages > appController.shippingReportTotalPages ? (appController.orderReportTotalPages > appController.returnReportTotalPages ? appController.orderReportTotalPages : appController.returnReportTotalPages) : (appController.shippingReportTotalPages > appController.returnReportTotalPages ? appController.shippingReportTotalPages : appController.returnReportTotalPages);

                    // During a refresh, the existing tabs stay in place and only hear the three
                    // refresh broadcasts; the return skips the tab rebuild.
                    if (refreshing) {
                        refreshing = false;
                        sendBroadcast(new Intent("REFRESH_SUCCESS_OREDER_REPORT"));
                        sendBroadcast(new Intent("REFRESH_SUCCESS_OREDER_SHIPP_REPORT"));
                        sendBroadcast(new Intent("REFRESH_SUCCESS_OREDER_RETURN_REPORT"));
                        return;
                    }
                    // Clearing the tabs first keeps them at three when the report is fetched again
                    // after filtering.
                    tabLayout.removeAllTabs();

                    tabLayout.addTab(tabLayout.newTab().setText("Orders"));
                    tabLayout.addTab(tabLayout.newTab().setText("Shipping"));
                    tabLayout.addTab(tabLayout.newTab().setText("Returns"));

                    // The adapter gets the tab count, three at this point.
                    OrderTabsPagerAdapter adapter = new OrderTabsPagerAdapter(getSupportFragmentManager(),tabLayout.getTabCount());
                    viewPager.setAdapter(adapter);
                    // A limit of 3 keeps all three report pages alive while another tab is shown.
                    viewPager.setOffscreenPageLimit(3);
                    tabLayout.setupWithViewPager(viewPager, false);
                    tabLayout.addOnTabSelectedListener(Order_report.this);
                    // Restores the tab that was shown, or the first one after a filter change.
                    viewPager.setCurrentItem(selectedTab);
                    viewPager.setVisibility(View.VISIBLE);
                    noDetailsView.setVisibility(View.GONE);



                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A refresh whose answer can't be read stops the tabs' spinners.
                if (refreshing) {
                    refreshing = false;
                    sendBroadcast(new Intent("FAILURE_OREDER_REPORT"));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                // On failure the pager is hidden and the "no details" text is shown; the tabs'
                // spinners stop.
                refreshing = false;
                sendBroadcast(new Intent("FAILURE_OREDER_REPORT"));
                // The pager is hidden even if it held an earlier report.
                viewPager.setVisibility(View.GONE);
                helper.hideLoader();
                noDetailsView.setVisibility(View.VISIBLE);

            }
        });
    }


}
