/*
 * Shows a paged, filterable list of customers fetched from a server, and loads more pages as the
 * user scrolls to the end. Filter values are kept in string fields. The filter screen's result
 * sets them, and pull-to-refresh resets some of them. bindViews checks the network and calls
 * fetchCustomers, which requests page currentPage and replaces every row in the adapter. When the
 * scroll listener reaches the end it raises currentPage, and one second later fetchMoreCustomer
 * appends that page in place of the trailing load-more row. isLoading, lastPageReached,
 * currentPage and totalPages are the paging state shared by both fetch paths and the scroll
 * listener, so every reload to page one clears them before calling bindViews.
 */
package com.brivaria.ocm_app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.CustomerListAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.CustomerModel;
import com.brivaria.ocm_app.model.TokenInfo;
import com.brivaria.ocm_app.scroll.EndlessScrollListener;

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
 * Builds on DrawerDashboardActivity. Its own layout is inflated by hand and put on screen through
 * the inherited replaceContent instead of setContentView.
 */
public class CustomerListActivity extends DrawerDashboardActivity {

    /**
     * Supplies the cookie, token, user id and base URL that are read afresh for every request.
     */
    PrefsHelper sessionHelper;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyText;
    ConstraintLayout mainLayout;
    SwipeRefreshLayout swipeRefresh;
    CustomerListAdapter customerAdapter;
    LinearLayoutManager layoutManager;
    String requestTag = "string_req";
    AppController appController;
    /**
     * True from the moment onLoadMore fires until fetchMoreCustomer's response or failure arrives.
     * The scroll listener reads it through isLoading().
     */
    boolean isLoading = false;
    /**
     * Set once the page just shown is the last one. Every reload to page one clears it again, and
     * the scroll listener reads it through isLastPage().
     */
    boolean lastPageReached = false;
    /**
     * One-based page number sent as "page". onLoadMore raises it before the request is made, and
     * every failed later page lowers it back.
     */
    int currentPage = 1;
    /**
     * Read only from first-page responses in fetchCustomers. fetchMoreCustomer compares against
     * the value kept from the latest first-page load.
     */
    int totalPages;
    /**
     * An empty filter field means that parameter is left out of the request entirely, so empty
     * strings are the "no filter" state.
     */
    String filterName = "", filterEmail = "", filterGroup = "", filterStatus = "";
    String filterApproved = "", filterIp = "", filterDateAdded = "";
    String filterSort = "", filterOrder = "";
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent view and then handed to replaceContent, which places it in the
        // drawer screen.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_customer_list, null, false);
        replaceContent(rootView);
        appController = AppController.getInstance();
        setTitleRes(R.string.drawer_customer);
        sessionHelper = new PrefsHelper(this);
        mainLayout = findViewById(R.id.constraint_main);
        progressBar = findViewById(R.id.pb_progress);
        recyclerView = findViewById(R.id.rv_listOfCustomer);
        emptyText = findViewById(R.id.tv_noCustomerFound);

        // The refresh layout is looked up on rootView, unlike the other views, which are looked up
        // through the activity.
        swipeRefresh = rootView.findViewById(R.id.swap);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh: reset sort and name filter, reload the first page
                filterOrder = "ASC";
                // Only sort, name and order change here; order becomes "ASC" rather than empty, so
                // a refresh still sends order=ASC. Email, group, status, approved, IP and date
                // filters chosen earlier stay in force.
                filterSort = "";
                filterName = "";
                // Paging state must be reset before bindViews, or a stale lastPageReached or
                // currentPage would carry over into the reloaded list.
                isLoading = false;
                lastPageReached = false;
                currentPage = 1;
                bindViews();
            }
        });
        // The first load starts before the adapter exists. This still works because Retrofit's
        // enqueue returns at once and the response callback runs later on the main thread, after
        // onCreate has set customerAdapter.
        bindViews();
        customerAdapter = new CustomerListAdapter(mainLayout, CustomerListActivity.this,progressBar);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(customerAdapter);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore() {
                // The page is raised before the request so fetchMoreCustomer sends the new number.
                // For example, with page 1 shown, currentPage becomes 2 and page 2 is requested.
                isLoading = true;
                currentPage += 1;
                // Handler() binds to the main thread's looper here, so the delayed fetch runs on
                // the UI thread about 1000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchMoreCustomer();
                    }
                }, 1000);
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean isLastPage() {
                return lastPageReached;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Adds the filter action to the toolbar menu.
        inflater.inflate(R.menu.fitler, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // action bar default menu items and back button handling
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // action bar actions click

        switch (item.getItemId()) {
            // The toolbar home button behaves like the system back button.
            case android.R.id.home: {
                onBackPressed();
            }
            break;
            case R.id.menu_filter: {
                // Request code 5 must match the case in onActivityResult. FILTER_FOR tells the
                // shared filter screen that it is filtering customers.
                Intent intent = new Intent(this, FilterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FILTER_FOR", "CUSTOMER");
                startActivityForResult(intent, 5);
            }
            break;
        }
        // The superclass still sees every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 5 is handled; results for other codes fall through the switch
        // unchanged.
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 5: {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        // On an OK result every filter field is overwritten from the returned
                        // extras. Any extra the filter screen leaves blank clears that filter.
                        filterName = intent.getStringExtra("CUSTOMER_NAME");
                        filterEmail = intent.getStringExtra("CUSTOMER_EMAIL");
                        filterGroup = intent.getStringExtra("CUSTOMER_GROUP");
                        // The screen's choice is mapped to the server's value: "1" sends
                        // filter_approved=1, "2" sends filter_approved=0, and anything else leaves
                        // the parameter out.
                        if (intent.getStringExtra("CUSTOMER_APPROVED").equalsIgnoreCase("1")) {
                            filterApproved = "1";
                        } else if (intent.getStringExtra("CUSTOMER_APPROVED").equalsIgnoreCase("2")) {
                            filterApproved = "0";
                        } else {
                            filterApproved = "";
                        }
                        filterIp = intent.getStringExtra("CUSTOMER_IP");
                        // These extra keys must match the filter screen's keys exactly as spelled,
                        // or the fields receive null.
                        filterDateAdded = intent.getStringExtra("FITLER_DATE_ADDED");
                        filterOrder = intent.getStringExtra("FITLER_ORDER");
                        filterSort = intent.getStringExtra("FITLER_SORT");
                        // Status uses the same mapping as approved: "1" becomes "1", "2" becomes
                        // "0", and other values mean no status filter.
                        if (intent.getStringExtra("CUSTOMER_STATUS").equalsIgnoreCase("1")) {
                            filterStatus = "1";
                        } else if (intent.getStringExtra("CUSTOMER_STATUS").equalsIgnoreCase("2")) {
                            filterStatus = "0";
                        } else {
                            filterStatus = "";
                        }

                    }
                    // The list reloads from page one even when the result carries no data, using
                    // whatever filters are currently set.
                    isLoading = false;
                    lastPageReached = false;
                    currentPage = 1;
                    bindViews();
                } else {
                    // A cancelled filter screen clears the fields and reloads from page 1, so the
                    // rows shown and later pages follow the cleared filters.
                    filterName = "";
                    filterEmail = "";
                    filterGroup = "";
                    filterApproved = "";
                    filterStatus = "";
                    filterIp = "";
                    filterDateAdded = "";
                    filterOrder = "";
                    filterSort = "";
                    isLoading = false;
                    lastPageReached = false;
                    currentPage = 1;
                    bindViews();
                }
            }
            break;
        }
    }

    /**
     * Entry point for every full reload. Online, it starts fetchCustomers. Offline, it stops the
     * refresh spinner and offers a RETRY action that calls bindViews again, so the user can retry
     * as often as needed.
     */
    void bindViews() {
        if (AppUtils.isNetworkAvailable(CustomerListActivity.this)) {
            fetchCustomers();
        } else {
            swipeRefresh.setRefreshing(false);
            final Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            CustomerListActivity.this.bindViews();
                        }
                    });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            // The snackbar's own message view is found by the Material library's id so its text
            // can be drawn white on the gray background.
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
    }

    //fetch the filtered customers
    private void fetchCustomers() {
        // The progress bar is hidden again in both callbacks below.
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> headers = new HashMap<>();
        // The session cookie goes in a header, while the token, user id and page go in the request
        // parameters.
        headers.put("cookie", sessionHelper.getString2(AppUtils.userCookieKey));
        HashMap<String, String> params = new HashMap<>();
        params.put("token", sessionHelper.getString2(AppUtils.tokenKey));
        params.put("user_id", sessionHelper.getString2(AppUtils.userIdKey));
        params.put("page", String.valueOf(currentPage));
        if(filterName.length() > 0) {
            params.put("filter_name", filterName);
        }
        if(filterEmail.length() > 0) {
            params.put("filter_email", filterEmail);
        }
        if(filterGroup.length() > 0) {
            params.put("filter_customer_group_id", filterGroup);
        }
        if(filterStatus.length() > 0) {
            params.put("filter_status", filterStatus);
        }
        if(filterIp.length() > 0) {
            params.put("filter_ip", filterIp);
        }
        if(filterDateAdded.length() > 0) {
            params.put("filter_date_added", filterDateAdded);
        }
        if(filterSort.length() > 0) {
            params.put("sort", filterSort);
        }
        if(filterOrder.length() > 0) {
            params.put("order", filterOrder);
        }
        // For version 2302 and above the approved filter is never sent, even when one was
        // chosen.
        if(appController.version < 2302) {
            if (filterApproved.length() > 0) {
                params.put("filter_approved", filterApproved);
            }
        }
        // The base URL is read from preferences on each call. The request runs asynchronously and
        // its callbacks come back on the main thread.
        ApiClient.getClient(sessionHelper.getString2(AppUtils.baseUrlKey)).getCustomers(params,headers)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The spinners are stopped before parsing, so they stop even when parsing throws.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // clear all rows before showing the first page
                customerAdapter.showLoadMore = false;
                // Each pass removes the first row and reports its removal to the RecyclerView,
                // until the adapter reports no items at all.
                while (customerAdapter.getItemCount() > 0) {
                    CustomerModel item = customerAdapter.getItem(0);
                    int index = customerAdapter.customers.indexOf(item);
                    if (index >= 0) {
                        customerAdapter.customers.remove(index);
                        customerAdapter.notifyItemRemoved(index);
                    }
                }
                try {
                    // If the body is missing or the JSON is malformed, the exception is caught at
                    // the end and only logged. The list then stays empty with no message.
                    String responseString = response.body().string();
                    JSONObject jsoObj = new JSONObject(responseString);
                    if (jsoObj.has("success")) {
                        String statusSuccess = jsoObj.getString("success");
                        // The flag is compared as text; getString turns a JSON boolean true into
                        // "true" as well.
                        if (statusSuccess.equals("true")) {
                            JSONArray customers = jsoObj.getJSONArray("customers");
                            // The total arrives as a string and is parsed, for example "3" becomes
                            // 3. A non-numeric value throws and is caught below.
                            totalPages = Integer.parseInt(jsoObj.getString("total_pages"));
                            // An empty first page shows the "no customer" text instead of the
                            // list.
                            if (customers.length() > 0) {
                                emptyText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            List<CustomerModel> customers1 = new ArrayList<>();
                            // Every field is required. A missing key throws, so none of this
                            // page's rows are added.
                            for (int i = 0; i < customers.length(); i++) {
                                CustomerModel customerModel = new CustomerModel();
                                customerModel.customerId = customers.getJSONObject(i).getString("customer_id");
                                customerModel.name = customers.getJSONObject(i).getString("name");
                                customerModel.email = customers.getJSONObject(i).getString("email");
                                customerModel.customerGroup = customers.getJSONObject(i).getString("customer_group");
                                customerModel.status = customers.getJSONObject(i).getString("status");
                                customerModel.ip = customers.getJSONObject(i).getString("ip");
                                customerModel.dateAdded = customers.getJSONObject(i).getString("date_added");
                                customerModel.approved = customers.getJSONObject(i).getString("approve");
                                customers1.add(customerModel);
                            }

                            // A placeholder group with key "0" always comes first, followed by any
                            // groups the server sends. The whole list replaces the one stored on
                            // the shared AppController.
                            List<TokenInfo> groups = new ArrayList<>();
                            TokenInfo group = new TokenInfo();
                            group.key = "0";
                            group.value = "Select Group";
                            groups.add(group);
                            if(jsoObj.has("customer_groups")) {
                                JSONArray customerGroups = jsoObj.getJSONArray("customer_groups");
                                for (int i = 0; i < customerGroups.length(); i++) {
                                    group = new TokenInfo();
                                    group.key = customerGroups.getJSONObject(i).getString("customer_group_id");
                                    group.value = customerGroups.getJSONObject(i).getString("name");
                                    groups.add(group);
                                }
                            }
                            appController.customerGroups = groups;
                            customerAdapter.addAll(customers1);
                            // With currentPage 1 and totalPages 3, a load-more row is appended.
                            // With totalPages 1 or 0, lastPageReached becomes true and no row is
                            // added.
                            if (currentPage < totalPages) {
                                customerAdapter.addLoadMoreItem();
                            } else {
                                lastPageReached = true;
                            }

                        } else {
                            // A success value other than "true" shows the server's error and the
                            // empty text.
                            String error = jsoObj.getString("error");
                            Toast.makeText(CustomerListActivity.this, error, Toast.LENGTH_LONG).show();
                            emptyText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // A reply without "success" is treated the same way. If "error" is also
                        // absent, getString throws and the exception is only logged.
                        String error = jsoObj.getString("error");
                        Toast.makeText(CustomerListActivity.this, error, Toast.LENGTH_LONG).show();
                        emptyText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The rows were not cleared on this path. The list is hidden and the empty text
                // shown instead.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the same request as fetchCustomers, using the currentPage that onLoadMore has already
     * raised. The response is appended to the list instead of replacing it.
     */
    private void fetchMoreCustomer() {
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", sessionHelper.getString2(AppUtils.userCookieKey));
        HashMap<String, String> params = new HashMap<>();
        params.put("token", sessionHelper.getString2(AppUtils.tokenKey));
        params.put("user_id", sessionHelper.getString2(AppUtils.userIdKey));
        // The filters sent are the ones in force when the scroll happened, so later pages match
        // the first page's query.
        params.put("page", String.valueOf(currentPage));
        if(filterName.length() > 0) {
            params.put("filter_name", filterName);
        }
        if(filterEmail.length() > 0) {
            params.put("filter_email", filterEmail);
        }
        if(filterGroup.length() > 0) {
            params.put("filter_customer_group_id", filterGroup);
        }
        if(filterStatus.length() > 0) {
            params.put("filter_status", filterStatus);
        }
        if(filterIp.length() > 0) {
            params.put("filter_ip", filterIp);
        }
        if(filterDateAdded.length() > 0) {
            params.put("filter_date_added", filterDateAdded);
        }
        if(filterSort.length() > 0) {
            params.put("sort", filterSort);
        }
        if(filterOrder.length() > 0) {
            params.put("order", filterOrder);
        }
        if(appController.version < 2302) {
            if (filterApproved.length() > 0) {
                params.put("filter_approved", filterApproved);
            }
        }

        ApiClient.getClient(sessionHelper.getString2(AppUtils.baseUrlKey)).getCustomers(params,headers)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responseData = response.body().string();
                    JSONObject jsoObj = new JSONObject(responseData);
                    if (jsoObj.has("success")) {
                        String statusSuccess = jsoObj.getString("success");
                        if (statusSuccess.equals("true")) {
                            // All rows are parsed before the adapter is touched. A parse error
                            // therefore leaves the existing rows and the load-more row in place.
                            JSONArray customers = jsoObj.getJSONArray("customers");
                            List<CustomerModel> customers1 = new ArrayList<>();
                            for (int i = 0; i < customers.length(); i++) {
                                CustomerModel customerModel = new CustomerModel();
                                customerModel.customerId = customers.getJSONObject(i).getString("customer_id");
                                customerModel.name = customers.getJSONObject(i).getString("name");
                                customerModel.email = customers.getJSONObject(i).getString("email");
                                customerModel.customerGroup = customers.getJSONObject(i).getString("customer_group");
                                customerModel.status = customers.getJSONObject(i).getString("status");
                                customerModel.ip = customers.getJSONObject(i).getString("ip");
                                customerModel.dateAdded = customers.getJSONObject(i).getString("date_added");
                                customerModel.approved = customers.getJSONObject(i).getString("approve");
                                customers1.add(customerModel);
                            }
                            // drop the trailing load-more row
                            customerAdapter.showLoadMore = false;
                            // Removes the final entry when the adapter reports an item there,
                            // since that entry is the load-more row added after the previous page.
                            int lastPosition = customerAdapter.customers.size() - 1;
                            if (customerAdapter.getItem(lastPosition) != null) {
                                customerAdapter.customers.remove(lastPosition);
                                customerAdapter.notifyItemRemoved(lastPosition);
                            }
                            // isLoading is reset here, after a page arrives with success true, and
                            // on each failure below, which also steps the page back.
                            isLoading = false;
                            customerAdapter.addAll(customers1);
                            // Compared against the total from the first page. With totalPages 3,
                            // page 2 adds another load-more row, and page 3 sets lastPageReached.
                            if (currentPage != totalPages) {
                                customerAdapter.addLoadMoreItem();
                            } else {
                                lastPageReached = true;
                            }

                        } else {
                            String error = jsoObj.getString("error");
                            Toast.makeText(CustomerListActivity.this, error, Toast.LENGTH_LONG).show();
                            // The paging state is rolled back before any new scroll. For example,
                            // if page 3 fails, currentPage returns to 2, and the next load-more
                            // asks for page 3 again.
                            isLoading = false;
                            currentPage -= 1;
                        }
                    } else {
                        String error = jsoObj.getString("error");
                        Toast.makeText(CustomerListActivity.this, error, Toast.LENGTH_LONG).show();
                        isLoading = false;
                        currentPage -= 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or read failure rolls back the same way as an error reply, so the
                    // same page is tried again later.
                    isLoading = false;
                    currentPage -= 1;
                }
            }

            // A failed later page keeps the rows already loaded, and the next scroll to the end
            // asks for the same page again.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Shares the same rollback as the other failure paths; no rows are removed or
                // hidden here.
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                currentPage -= 1;
            }
        });
    }
}
