/*
 * Shows a paged, filterable list of order returns loaded from a server inside the drawer dashboard
 * screen. onCreate wires the views and calls bindViews, which checks the network and calls
 * requestReturns to fetch page 1; that call empties the adapter, records totalPages and fills the
 * first rows. Later pages come from the scroll listener's onLoadMore, which waits one second,
 * requests currentPage and appends the rows. Both request paths read the same filter and sort
 * fields, which change only through the FilterActivity result (request code 4), a cancelled filter
 * screen or a swipe refresh. The paging fields isLoading, lastPageReached and currentPage are
 * shared between this activity and the scroll listener, and totalPages is only set by the page-1
 * request.
 */
package com.brivaria.ocm_app;

import android.app.Activity;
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
import com.brivaria.ocm_app.adapters.OrderReturnAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.models.OrderReturn;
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

public class OrderReturnActivity extends DrawerDashboardActivity {

    /**
     * Layout inflated in onCreate; every view below is looked up inside it, not in the activity's
     * own content view.
     */
    View rootView;

    PrefsHelper prefs5;
    ConstraintLayout constraintMain;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    TextView emptyText;
    LinearLayoutManager layoutManager;
    OrderReturnAdapter adapter;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Filled only from "total_pages" in a successful page-1 response; onLoadMore compares
     * currentPage against it but never updates it.
     */
    int totalPages;

    String requestTag = "string_req";

    //Pagination variables
    boolean isLoading = false;
    /**
     * Returned to the scroll listener through isLastPage(); set once the page count is reached and
     * cleared whenever page 1 is loaded again.
     */
    boolean lastPageReached = false;
    /**
     * One-based page number sent as "page"; onLoadMore raises it before its request and every
     * failure path of that request lowers it again.
     */
    int currentPage = 1;

    /**
     * Filter values go into every request exactly as stored, so an empty string is sent as an
     * empty parameter rather than left out.
     */
    String filterReturnId ="";
    String filterOrderId ="";
    String filterCustomer ="";
    String filterProduct ="";
    String filterModel ="";
    String filterReturnStatusId ="";
    String filterDateAdded ="";
    String filterDateModified ="";
    String sortField ="";
    /**
     * Default sort direction, restored by a refresh or a cancelled filter screen; sortField stays
     * empty until the filter screen supplies one.
     */
    String sortOrder = "DESC";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent and handed to replaceContent, so the parent activity's drawer
        // frame hosts this layout.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_order_return, null, false);
        replaceContent(rootView);
        setTitleRes(R.string.drawer_order_returns);

        prefs5 = new PrefsHelper(this);
        constraintMain = rootView.findViewById(R.id.constraint_main);
        progressBar = rootView.findViewById(R.id.pb_progress);
        recyclerView = rootView.findViewById(R.id.rv_listOfReturnOrders);
        emptyText = rootView.findViewById(R.id.tv_noReturnOrdersFound);
        swipeRefresh = rootView.findViewById(R.id.swap);

        // Pulling down clears all filters and the sort, resets paging to page 1 and reloads, so a
        // refresh always shows the unfiltered list.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                filterReturnId ="";
                filterOrderId ="";
                filterCustomer ="";
                filterProduct ="";
                filterModel ="";
                filterReturnStatusId ="";
                filterDateAdded ="";
                filterDateModified ="";
                sortField ="";
                sortOrder = "DESC";
                isLoading = false;
                lastPageReached = false;
                currentPage = 1;

                bindViews();
            }
        });

        // The request is only enqueued here; Retrofit delivers its callback on the main thread
        // after onCreate returns, by which time the adapter below has been created.
        bindViews();


        //recycler view of return orders
        adapter = new OrderReturnAdapter(OrderReturnActivity.this);
        // 1 = vertical orientation
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The listener asks isLoading() and isLastPage() before calling onLoadMore, so these two
        // fields control whether another page is requested.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Set before the delay so isLoading() already reports true during the one-second
                // wait as well as during the request.
                isLoading = true;
                // Raised before the request so the request asks for the next page; for example, on
                // page 1 a scroll makes it 2, and a failed response brings it back to 1.
                currentPage++;

                // load the next page after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Builds the same cookie header and parameters as requestReturns, using
                        // the current filters, so each later page follows the filter of page 1.
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("cookie", prefs5.getString2(AppUtils.userCookieKey));

                        HashMap<String,String> postParam= new HashMap<String, String>();
                        postParam.put("token", prefs5.getString2(AppUtils.tokenKey) );
                        postParam.put("user_id", prefs5.getString2(AppUtils.userIdKey) );
                        postParam.put("filter_return_id", filterReturnId);
                        postParam.put("filter_order_id", filterOrderId);
                        postParam.put("filter_customer", filterCustomer);
                        postParam.put("filter_product", filterProduct);
                        postParam.put("filter_model", filterModel);
                        postParam.put("filter_return_status_id", filterReturnStatusId);
                        postParam.put("filter_date_added", filterDateAdded);
                        postParam.put("filter_date_modified", filterDateModified);
                        postParam.put("sort", sortField);
                        postParam.put("order", sortOrder);
                        postParam.put("page", String.valueOf(currentPage));

                        ApiClient.getClient(prefs5.getString2(AppUtils.baseUrlKey)).getReturns(postParam, headers)
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            // Retrofit gives a null body for a non-2xx response,
                                            // so such a response throws here and falls into the
                                            // catch, which rolls the page number back.
                                            JSONObject jsonObject = new JSONObject(response.body().string());
                                            // When "success" is missing or not "true", the "error"
                                            // text is shown. If "error" is also absent, getString
                                            // throws, and the catch drops the page without any
                                            // toast. Either way the next scroll asks for it again.
                                            if (jsonObject.has("success")) {
                                                if (jsonObject.getString("success").equals("true")){
                                                    // Each element must have all eight keys; one missing
                                                    // key makes getString throw and the whole page is
                                                    // dropped by the catch.
                                                    JSONArray jsonArray = jsonObject.getJSONArray("returns");

                                                    List<OrderReturn> items = new ArrayList<OrderReturn>();
                                                    for (int i = 0; i < jsonArray.length(); i++){

                                                        OrderReturn returnItem = new OrderReturn();
                                                        returnItem.returnId = jsonArray.getJSONObject(i).getString("return_id");
                                                        returnItem.orderId = jsonArray.getJSONObject(i).getString("order_id");
                                                        returnItem.customer = jsonArray.getJSONObject(i).getString("customer");
                                                        returnItem.status = jsonArray.getJSONObject(i).getString("status");
                                                        returnItem.dateAdded = jsonArray.getJSONObject(i).getString("date_added");
                                                        returnItem.dateModified = jsonArray.getJSONObject(i).getString("date_modified");
                                                        returnItem.product = jsonArray.getJSONObject(i).getString("product");
                                                        returnItem.model = jsonArray.getJSONObject(i).getString("model");

                                                        items.add(returnItem);
                                                    }

                                                    adapter.loadingMore = false;
                                                    // Takes the last entry of adapter.returns, which is
                                                    // removed before the new rows are appended when
                                                    // getItem returns a non-null entry for it.
                                                    int position = adapter.returns.size()-1;
                                                    OrderReturn result = adapter.getItem(position);

                                                    if (result != null) {
                                                        adapter.returns.remove(position);
                                                        adapter.notifyItemRemoved(position);
                                                    }

                                                    // Cleared before the rows are added so the listener
                                                    // may ask for the next page once this one is shown.
                                                    isLoading = false;
                                                    adapter.addItems(items);

                                                    // With totalPages of 3, page 2 adds another
                                                    // load-more entry, while page 3 sets lastPageReached
                                                    // so isLastPage() stops further requests.
                                                    if(currentPage != totalPages)
                                                        adapter.addLoadMore();
                                                    else
                                                        lastPageReached = true;

                                                }else {
                                                    // A response that reports failure shows the server's
                                                    // text and undoes the page increment, leaving the
                                                    // shown rows unchanged.
                                                    String error_msg = jsonObject.getString("error");
                                                    Toast.makeText(OrderReturnActivity.this, error_msg, Toast.LENGTH_LONG).show();
                                                    isLoading = false;
                                                    currentPage--;
                                                }
                                            } else {
                                                String error_msg = jsonObject.getString("error");
                                                Toast.makeText(OrderReturnActivity.this, error_msg, Toast.LENGTH_LONG).show();
                                                isLoading = false;
                                                currentPage--;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            isLoading = false;
                                            currentPage--;
                                        }
                                    }

                                    // A failed page keeps the rows already shown, and the next
                                    // scroll to the end asks for the same page again.
                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        progressBar.setVisibility(View.GONE);
                                        isLoading = false;
                                        currentPage--;
                                    }
                                });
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

    /**
     * Inflate options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the filter action from the menu resource to whatever the parent activity's menu
        // holds.
        getMenuInflater().inflate(R.menu.fitler, menu);
        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * Actionbar button click listeners.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to the parent's handler, whose result is what gets
        // returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_filter:
                // CLEAR_TOP reuses an existing FilterActivity in the task, clearing anything above
                // it; the extra tells it which kind of filter form to show.
                Intent intent = new Intent(OrderReturnActivity.this, FilterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FILTER_FOR", "PRODUCT_RETURN");
                // Request code 4 is the only code onActivityResult acts on.
                startActivityForResult(intent, 4);
                break;
        }

        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws every row from the adapter's current data on each resume, including the first
        // one after onCreate.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code are ignored and the list is left as it is.
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // getStringExtra returns null for an absent key, so a key missing from the
                    // result turns that filter from an empty string into null for the next
                    // request. The keys are read exactly as spelled here, so FilterActivity must
                    // use the same spellings.
                    filterReturnId = data.getStringExtra("FILTER_RETURN_ID");
                    filterOrderId = data.getStringExtra("FILTER_ORDER_ID");
                    filterCustomer = data.getStringExtra("FITLER_CUSTOMER");
                    filterProduct = data.getStringExtra("FILTER_PRODUCT_NAME");
                    filterModel = data.getStringExtra("FILTER_MODEL");
                    filterReturnStatusId = data.getStringExtra("FILTER_RETURN_STATUS_ID");
                    filterDateAdded = data.getStringExtra("FITLER_DATE_ADDED");
                    filterDateModified = data.getStringExtra("FITLER_DATE_MODIFIED");
                    sortOrder = data.getStringExtra("FITLER_ORDER");
                    sortField = data.getStringExtra("FITLER_SORT");
                }

                // Paging restarts at page 1 even when no data came back, reloading with the
                // filters already stored.
                isLoading = false;
                lastPageReached = false;
                currentPage = 1;
                bindViews();
            } else {
                // A cancelled filter screen clears the stored filters and reloads from page 1, so
                // the rows shown and later pages follow the cleared values.
                filterReturnId ="";
                filterOrderId ="";
                filterCustomer ="";
                filterProduct ="";
                filterModel ="";
                filterReturnStatusId ="";
                filterDateAdded ="";
                filterDateModified ="";
                sortField ="";
                sortOrder = "DESC";
                isLoading = false;
                lastPageReached = false;
                currentPage = 1;
                bindViews();
            }
        }
    }

    /**
     * Entry point for every full reload: onCreate, swipe refresh, the filter result and the RETRY
     * action all come here.
     */
    void bindViews() {
        if (AppUtils.isNetworkAvailable(OrderReturnActivity.this)) {
            requestReturns();
        } else {
            // Stops the refresh spinner, since no request will be made to stop it later.
            swipeRefresh.setRefreshing(false);
            Snackbar snackbar;
            snackbar = Snackbar
                    .make(constraintMain, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindViews();
                        }
                    });

            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));

            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);

            // snackbar_text is the Material library's id for the message view, the only way to
            // reach it for recolouring.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Loads currentPage, which is 1 in every caller, and replaces the whole list with the result.
     */
    private void requestReturns() {
        // Shown for the first page only; the load-more path does not show it.
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("cookie", prefs5.getString2(AppUtils.userCookieKey));

        HashMap<String,String> postParam= new HashMap<String, String>();
        postParam.put("token", prefs5.getString2(AppUtils.tokenKey) );
        postParam.put("user_id", prefs5.getString2(AppUtils.userIdKey) );
        postParam.put("filter_return_id", filterReturnId);
        postParam.put("filter_order_id", filterOrderId);
        postParam.put("filter_customer", filterCustomer);
        postParam.put("filter_product", filterProduct);
        postParam.put("filter_model", filterModel);
        postParam.put("filter_return_status_id", filterReturnStatusId);
        postParam.put("filter_date_added", filterDateAdded);
        postParam.put("filter_date_modified", filterDateModified);
        postParam.put("sort", sortField);
        postParam.put("order", sortOrder);
        postParam.put("page", String.valueOf(currentPage));

        ApiClient.getClient(prefs5.getString2(AppUtils.baseUrlKey)).getReturns(postParam, headers)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Both spinners are stopped for any response, before the body is checked.
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);

                        adapter.loadingMore = false;
                        // Empties the adapter one entry at a time, with a removal notice for each,
                        // before the body is parsed, so a new filter or refresh replaces rows
                        // instead of appending, and an error response also leaves the list empty.
                        while (adapter.getItemCount() > 0){

                            OrderReturn result = adapter.getItem(0);
                            int position = adapter.returns.indexOf(result);
                            if (position >= 0) {
                                adapter.returns.remove(position);
                                adapter.notifyItemRemoved(position);
                            }
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.has("success")) {
                                if (jsonObject.getString("success").equals("true")){
                                    JSONArray jsonArray = jsonObject.getJSONArray("returns");
                                    // A missing or non-numeric "total_pages" throws here; the
                                    // catch then leaves the list emptied and the visibility of
                                    // both views as it was before.
                                    totalPages = Integer.parseInt(jsonObject.getString("total_pages"));

                                    // An empty "returns" array hides the list and shows the
                                    // no-results text instead.
                                    if (jsonArray.length() > 0){
                                        emptyText.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    }else {
                                        emptyText.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }

                                    List<OrderReturn> items = new ArrayList<OrderReturn>();
                                    for (int i = 0; i < jsonArray.length(); i++){

                                        OrderReturn returnItem = new OrderReturn();
                                        returnItem.returnId = jsonArray.getJSONObject(i).getString("return_id");
                                        returnItem.orderId = jsonArray.getJSONObject(i).getString("order_id");
                                        returnItem.customer = jsonArray.getJSONObject(i).getString("customer");
                                        returnItem.status = jsonArray.getJSONObject(i).getString("status");
                                        returnItem.dateAdded = jsonArray.getJSONObject(i).getString("date_added");
                                        returnItem.dateModified = jsonArray.getJSONObject(i).getString("date_modified");
                                        returnItem.product = jsonArray.getJSONObject(i).getString("product");
                                        returnItem.model = jsonArray.getJSONObject(i).getString("model");

                                        items.add(returnItem);
                                    }

                                    adapter.addItems(items);

                                    // Here currentPage is 1: a totalPages of 1 or 0 sets
                                    // lastPageReached, while 4 adds a load-more entry so scrolling
                                    // can fetch page 2.
                                    if(currentPage < totalPages)
                                        adapter.addLoadMore();
                                    else
                                        lastPageReached = true;
                                }else {
                                    // A reported failure shows the server's text and the
                                    // empty-list view, with the adapter already cleared above.
                                    String error_msg = jsonObject.getString("error");
                                    Toast.makeText(OrderReturnActivity.this, error_msg, Toast.LENGTH_LONG).show();

                                    emptyText.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                String error_msg = jsonObject.getString("error");
                                Toast.makeText(OrderReturnActivity.this, error_msg, Toast.LENGTH_LONG).show();

                                emptyText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure shows the no-results text and hides the list, though
                        // rows from an earlier load stay in the adapter because it is not cleared
                        // on this path.
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                });
    }
}
