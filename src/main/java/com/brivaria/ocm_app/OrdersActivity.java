/*
 * Shows the store's orders as a paged list inside the drawer dashboard, fetched with the getOrders
 * call. requestOrders loads the page held in page, clears the adapter and fills it. The scroll
 * listener's onLoadMore moves page forward and, one second later, asks for that page and appends
 * it below the rows already shown. The filter and sort strings, page, totalPages, loading and
 * lastPage are shared by every request. Swipe refresh and the filter screen's result reset them
 * and call bindViews, which checks the network before requestOrders runs.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.OrderListAdapter2;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.ShippingInfo;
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

public class OrdersActivity extends DrawerDashboardActivity {

    RecyclerView ordersList;
    OrderListAdapter2 adapter;
    ProgressBar progressBar;
    /**
     * Supplies the token, user id, cookie and base URL read at each request, so a changed login or
     * store takes effect on the next page.
     */
    PrefsHelper prefs6;
    String requestTag = "string_req";
    TextView noOrdersText;
    LinearLayoutManager layoutManager;
    View rootView;
    ConstraintLayout mainLayout;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Set when onLoadMore starts and cleared on every path its response takes, so it stays true
     * for the one-second delay and the whole request.
     */
    boolean loading = false;
    /**
     * Set once the last page has been shown; only refresh and the filter result clear it, together
     * with resetting page to 1.
     */
    boolean lastPage = false;
    /**
     * totalPages is read only from a first-page response; page is the 1-based number sent as the
     * page parameter and shared by both request paths.
     */
    int totalPages, page = 1;
    /**
     * Filter values are sent exactly as held, with an empty string as the unfiltered default;
     * after a filter result each can be null, since getStringExtra returns null for a missing
     * extra.
     */
    String statusFilter = "";
    String orderIdFilter = "";
    String customerFilter = "";
    String dateAddedFilter = "";
    String dateModifiedFilter = "";
    String totalFilter = "";
    String sortOrder = "DESC";
    String sortField = "";

    /**
     * Makes the progress bar appear only for the first request; later reloads show just the swipe
     * indicator.
     */
    private boolean progressShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent and handed to replaceContent, so every view below is looked up
        // on rootView rather than on the activity.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_orders, null, false);
        replaceContent(rootView);
        setTitleRes(R.string.drawer_orders);

        prefs6 = new PrefsHelper(this);
        mainLayout = rootView.findViewById(R.id.constraint_main);
        progressBar = rootView.findViewById(R.id.pb_progress);
        swipeRefresh = rootView.findViewById(R.id.swap);

        ordersList = rootView.findViewById(R.id.rv_listOfOrders);
        noOrdersText = rootView.findViewById(R.id.tv_noOrdersFound);

        // The request is only enqueued here; Retrofit delivers its callback later on the main
        // thread, after onCreate has attached the adapter below.
        bindViews();

        adapter = new OrderListAdapter2(this);
        layoutManager = new LinearLayoutManager(OrdersActivity.this, RecyclerView.VERTICAL, false);
        ordersList.setLayoutManager(layoutManager);
        ordersList.setItemAnimator(new DefaultItemAnimator());
        ordersList.setAdapter(adapter);
        ordersList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // The flag is raised and page advanced before the delay, so the runnable reads the
                // new number; with page at 2 it asks for page 3.
                loading = true;
                page = page + 1;

                // A Handler built on the main thread posts the fetch there after 1000 ms.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The same parameters as requestOrders, differing only by the advanced
                        // page.
                        HashMap<String, String> parameters = new HashMap<>();
                        parameters.put("token", prefs6.getString2(AppUtils.tokenKey));
                        parameters.put("user_id", prefs6.getString2(AppUtils.userIdKey));
                        parameters.put("filter_order_status", statusFilter);
                        parameters.put("filter_order_id", orderIdFilter);
                        parameters.put("filter_customer", customerFilter);
                        parameters.put("filter_date_added", dateAddedFilter);
                        parameters.put("filter_date_modified", dateModifiedFilter);
                        parameters.put("filter_total", totalFilter);
                        parameters.put("sort", sortField);
                        parameters.put("order", sortOrder);
                        parameters.put("page", String.valueOf(page));

                        Map<String, String> header = new HashMap<>();
                        header.put("cookie", prefs6.getString2(AppUtils.userCookieKey));

                        String base_url = prefs6.getString2(AppUtils.baseUrlKey);
                        ApiClient.getClient(base_url).getOrders(parameters, header)
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            // The body is read as one string. A parse error or any
                                            // missing key ends in the catch below, which asks for
                                            // the page again on the next scroll.
                                            JSONObject object = new JSONObject(response.body().string());
                                            if (object.has("success")) {
                                                if (object.getString("success").equals("true")) {
                                                    JSONArray ordersArray = object.getJSONArray("orders");

                                                    if (ordersArray.length() > 0) {
                                                        noOrdersText.setVisibility(View.GONE);
                                                        ordersList.setVisibility(View.VISIBLE);
                                                    } else {
                                                        noOrdersText.setVisibility(View.VISIBLE);
                                                        noOrdersText.setVisibility(View.GONE);
                                                    }

                                                    // Every key is read with getString, so one missing
                                                    // key drops the whole page.
                                                    List<ShippingInfo> orderModels = new ArrayList<>();
                                                    for (int i = 0; i < ordersArray.length(); i++) {

                                                        ShippingInfo order = new ShippingInfo();
                                                        order.orderId = ordersArray.getJSONObject(i).getString("order_id");
                                                        order.customer = ordersArray.getJSONObject(i).getString("customer");
                                                        order.status = ordersArray.getJSONObject(i).getString("order_status");
                                                        order.dateAdded = ordersArray.getJSONObject(i).getString("date_added");
                                                        order.total = ordersArray.getJSONObject(i).getString("total");
                                                        order.dateModified = ordersArray.getJSONObject(i).getString("date_modified");
                                                        orderModels.add(order);
                                                    }

                                                    // drop the trailing load-more row before appending the next page
                                                    adapter.loadMore = false;
                                                    // Index of the last row; with 20 orders plus one
                                                    // load-more row this is 20, and that row is removed
                                                    // only when getItem returns a non-null item for it.
                                                    int scrollPosition = adapter.orders.size() - 1;
                                                    ShippingInfo model = adapter.getItem(scrollPosition);
                                                    if (model != null) {

                                                        adapter.orders.remove(scrollPosition);
                                                        adapter.notifyItemRemoved(scrollPosition);
                                                    }

                                                    // The flag is cleared before the new rows are added
                                                    // and the load-more row is shown again.
                                                    loading = false;
                                                    adapter.addAll(orderModels);

                                                    // With totalPages 3, page 2 brings the load-more row
                                                    // back and page 3 sets lastPage.
                                                    if (page != totalPages) adapter.showLoadMore();
                                                    else lastPage = true;
                                                } else {
                                                    // Any reply other than "true" reads the error key;
                                                    // if that key is missing the catch below handles it.
                                                    String error = object.getString("error");
                                                    Toast.makeText(OrdersActivity.this, error, Toast.LENGTH_LONG).show();
                                                    loading = false;
                                                    // Rolls back the advance from onLoadMore, so with
                                                    // page at 3 it returns to 2 and the next scroll asks
                                                    // for 3 again.
                                                    page = page - 1;
                                                }
                                            } else {
                                                String error = object.getString("error");
                                                Toast.makeText(OrdersActivity.this, error, Toast.LENGTH_LONG).show();
                                                loading = false;
                                                page = page - 1;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            loading = false;
                                            page = page - 1;
                                        }
                                    }

                                    // On a transport failure the pages already shown stay, and
                                    // the next scroll to the end asks for the same page again.
                                    @Override public void onFailure(Call<ResponseBody> call, Throwable error) {
                                        // The shared progress bar is hidden here too, in case the
                                        // first load left it showing.
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        page = page - 1;
                                    }
                                });
                    }
                }, 1000);
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean isLastPage() {
                return lastPage;
            }
        });
        // Puts every filter and the paging state back to the field defaults, then reloads page 1
        // through the network check.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                statusFilter = "";
                orderIdFilter = "";
                customerFilter = "";
                dateAddedFilter = "";
                dateModifiedFilter = "";
                totalFilter = "";
                sortOrder = "DESC";
                sortField = "";


                loading = false;
                lastPage = false;
                page = 1;
                bindViews();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fitler, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_filter:
                // The filter screen is opened with request code 1 and told it is filtering orders;
                // its answer arrives in onActivityResult.
                Intent i = new Intent(this, FilterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("FILTER_FOR", "ORDER");
                startActivityForResult(i, 1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the filter screen's request code is handled; other results pass through untouched.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK without data keeps the current filters but still reloads from page
                // 1.
                if (data != null) {
                    // These extra keys, spelled as they stand, must match the keys the filter
                    // screen puts in its result.
                    statusFilter = data.getStringExtra("FILER_STATUS_ID");
                    orderIdFilter = data.getStringExtra("FITLER_ORDER_ID");
                    customerFilter = data.getStringExtra("FITLER_CUSTOMER");
                    dateAddedFilter = data.getStringExtra("FITLER_DATE_ADDED");
                    dateModifiedFilter = data.getStringExtra("FITLER_DATE_MODIFIED");
                    totalFilter = data.getStringExtra("FITLER_TOTAL");
                    sortOrder = data.getStringExtra("FITLER_ORDER");
                    sortField = data.getStringExtra("FITLER_SORT");
                }

                loading = false;
                lastPage = false;
                page = 1;
                bindViews();
            } else {
                statusFilter = "";
                orderIdFilter = "";
                customerFilter = "";
                dateAddedFilter = "";
                dateModifiedFilter = "";
                totalFilter = "";
                sortOrder = "DESC";
                sortField = "";
                loading = false;
                lastPage = false;
                page = 1;
                bindViews();
            }
        }
    }

    /**
     * Guards each full reload: without a network it stops the refresh indicator and offers a RETRY
     * action that runs this method again; otherwise it calls requestOrders.
     */
    final void bindViews() {
        if (!AppUtils.isNetworkAvailable(this)) {
            swipeRefresh.setRefreshing(false);
            final Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override public void onClick(View view) {
                    bindViews();
                }
            });

            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            // The message view is found by the Material library's snackbar_text id so that its
            // text can be turned white.
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            requestOrders();
        }
    }

    /**
     * Loads the page in page, normally 1, and replaces the whole list with it; the append path
     * lives in onLoadMore.
     */
    private void requestOrders() {
        if (!progressShown) {
            progressShown = true;
            progressBar.setVisibility(View.VISIBLE);
        }

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("token", prefs6.getString2(AppUtils.tokenKey));
        parameters.put("user_id", prefs6.getString2(AppUtils.userIdKey));
        parameters.put("filter_order_status", statusFilter);
        parameters.put("filter_order_id", orderIdFilter);
        parameters.put("filter_customer", customerFilter);
        parameters.put("filter_date_added", dateAddedFilter);
        parameters.put("filter_date_modified", dateModifiedFilter);
        parameters.put("filter_total", totalFilter);
        parameters.put("sort", sortField);
        parameters.put("order", sortOrder);
        parameters.put("page", String.valueOf(page));

        Map<String, String> header = new HashMap<>();
        header.put("cookie", prefs6.getString2(AppUtils.userCookieKey));

        String base_url = prefs6.getString2(AppUtils.baseUrlKey);
        ApiClient.getClient(base_url).getOrders(parameters, header)
                .enqueue(new Callback<ResponseBody>() {
                    @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Both indicators are stopped before parsing, so a parse error cannot
                        // leave them running.
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);

                        // clear the list before showing the first page
                        adapter.loadMore = false;
                        // Rows are taken from the front one at a time, each removal passing its
                        // index to adapter.notifyItemRemoved.
                        while (adapter.getItemCount() > 0) {
                            ShippingInfo model = adapter.getItem(0);
                            int position = adapter.orders.indexOf(model);
                            if (position >= 0) {
                                adapter.orders.remove(position);
                                adapter.notifyItemRemoved(position);
                            }
                        }

                        try {
                            JSONObject object = new JSONObject(response.body().string());
                            if (object.has("success")) {
                                if (object.getString("success").equals("true")) {
                                    JSONArray ordersArray = object.getJSONArray("orders");

                                    // Parsed from a string; a value that is not a number throws
                                    // into the catch, which only logs it and leaves the list
                                    // cleared.
                                    totalPages = Integer.parseInt(object.getString("total_pages"));
                                    if (ordersArray.length() > 0) {
                                        noOrdersText.setVisibility(View.GONE);
                                        ordersList.setVisibility(View.VISIBLE);
                                    } else {
                                        noOrdersText.setVisibility(View.VISIBLE);
                                        ordersList.setVisibility(View.GONE);
                                    }

                                    List<ShippingInfo> orderModels = new ArrayList<>();
                                    for (int i = 0; i < ordersArray.length(); i++) {

                                        ShippingInfo order = new ShippingInfo();
                                        order.orderId = ordersArray.getJSONObject(i).getString("order_id");
                                        order.customer = ordersArray.getJSONObject(i).getString("customer");
                                        order.status = ordersArray.getJSONObject(i).getString("order_status");
                                        order.dateAdded = ordersArray.getJSONObject(i).getString("date_added");
                                        order.total = ordersArray.getJSONObject(i).getString("total");
                                        order.dateModified = ordersArray.getJSONObject(i).getString("date_modified");
                                        orderModels.add(order);
                                    }

                                    adapter.addAll(orderModels);

                                    // A store with one page sets lastPage at once, so no later
                                    // scroll loads more.
                                    if (page < totalPages) {
                                        adapter.showLoadMore();
                                    } else lastPage = true;
                                } else {
                                    // A rejected request shows the server's error text and the
                                    // empty-list message in place of the list.
                                    String error = object.getString("error");
                                    Toast.makeText(OrdersActivity.this, error, Toast.LENGTH_LONG).show();
                                    noOrdersText.setVisibility(View.VISIBLE);
                                    ordersList.setVisibility(View.GONE);
                                }
                            } else {
                                String error = object.getString("error");
                                Toast.makeText(OrdersActivity.this, error, Toast.LENGTH_LONG).show();
                                noOrdersText.setVisibility(View.VISIBLE);
                                ordersList.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            // Only logs; the cleared list stays empty and the visibility of the
                            // list and empty text is left as it was.
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable error) {
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        ordersList.setVisibility(View.GONE);
                        noOrdersText.setVisibility(View.VISIBLE);
                    }
                });
    }
}
