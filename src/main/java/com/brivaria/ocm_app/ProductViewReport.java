/*
 * Shows a paged report of product views, where each row holds a product's name, model, view count
 * and percent, fetched with the stored token, user id, cookie and base URL. fetchProducts loads
 * the page in currentPage and replaces the list, taking total_pages from the response. The endless
 * scroll listener then requests one further page at a time and appends it. The filter and sort
 * fields, currentPage, loadingMore and reachedEnd are shared by both request paths.
 * Pull-to-refresh, the filter result in onActivityResult and the first load each reset them before
 * calling bindViews, which only sends a request when a network is available.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.ProductPreshAdapter;
import com.brivaria.ocm_app.scroll.EndlessScrollListener;
import com.brivaria.ocm_app.model.OrderInfo;
import com.brivaria.ocm_app.api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductViewReport extends DrawerDashboardActivity {

    /**
     * Anchor view for the offline Snackbar; it is also handed to the adapter when the adapter is
     * created.
     */
    LinearLayout tableLayout;
    ProductPreshAdapter adapter;
    RecyclerView recyclerView;
    View rootView;
    PrefsHelper session;
    ProgressBar pb_progress;
    TextView tv_noProductsFound;
    SwipeRefreshLayout swap;
    LinearLayoutManager layoutManager;

    /**
     * Page count from the latest fetchProducts response. The load-more path compares currentPage
     * against it but never updates it.
     */
    int totalPages;
    String requestTag = "string_req";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated without a parent and passed to replaceContent, so every view
        // below is looked up on rootView rather than on the activity.
        rootView = LayoutInflater.from(ProductViewReport.this).inflate(R.layout.activity_product_view_report, null, false);
        replaceContent(rootView);
        setTitleRes(R.string.drawer_product_View);
        session = new PrefsHelper(this);

        tableLayout = rootView.findViewById(R.id.table);
        pb_progress = rootView.findViewById(R.id.pb_progress);
        recyclerView = rootView.findViewById(R.id.recyclec);
        tv_noProductsFound = rootView.findViewById(R.id.tv_noProductsFound);
        swap = rootView.findViewById(R.id.swap);

        swap.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh drops all filters and sorting and restarts paging at page 1.
                // fetchProducts reads currentPage, the filters and the sort fields, so they must be
                // reset before bindViews.
                filterName = "";
                filterModel = "";
                filterQuantity = "";
                filterTotal = "";
                sortField = "";
                sortOrder = "";
                loadingMore = false;
                reachedEnd = false;
                currentPage = 1;
                bindViews();
            }
        });

        // The first request is only enqueued here. Its response callback uses adapter, which the
        // lines below assign before onCreate returns.
        bindViews();

        layoutManager = new LinearLayoutManager(ProductViewReport.this, LinearLayoutManager.VERTICAL, false);
        adapter = new ProductPreshAdapter(tableLayout,this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Each load-more sets loadingMore and advances the page at once, so isLoading blocks
        // further calls while the delayed request is pending. Example: with totalPages 3, pages 2
        // and 3 come through here; after page 3 the test 3 < 3 fails, reachedEnd is set and
        // isLastPage reports true.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadingMore = true;
                currentPage += 1;
                // The request is sent one second later. Because the params are built inside run,
                // they use the filter, sort and page values current at that moment, not those at
                // the time of the scroll.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("cookie", session.getString2(AppUtils.userCookieKey));
                        HashMap<String, String> params = new HashMap<>();
                        params.put("token", session.getString2(AppUtils.tokenKey));
                        params.put("user_id", session.getString2(AppUtils.userIdKey));
                        params.put("order", sortOrder);
                        params.put("sort", sortField);
                        params.put("filter_name", filterName);
                        params.put("filter_model", filterModel);
                        params.put("filter_price", filterTotal);
                        params.put("filter_quantity", filterQuantity);
                        params.put("page", String.valueOf(currentPage));

                        ApiClient.getClient(session.getString2(AppUtils.baseUrlKey))
                                .getProductViewReport(params, headers)
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        pb_progress.setVisibility(View.GONE);
                                        try {
                                            String stringResponse = response.body().string();
                                            JSONObject mainObject = new JSONObject(stringResponse);
                                            JSONArray jsonArray = mainObject.getJSONArray("products");
                                            List<OrderInfo> items = new ArrayList<>();

                                            // Each product object must hold name, model, viewed
                                            // and percent. getString throws JSONException for any
                                            // missing key, which drops the whole page and rolls
                                            // currentPage back in the catch below.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                OrderInfo mOrderInfo = new OrderInfo();

                                                mOrderInfo.name = jsonArray.getJSONObject(i).getString("name");
                                                mOrderInfo.model = jsonArray.getJSONObject(i).getString("model");
                                                mOrderInfo.viewed = jsonArray.getJSONObject(i).getString("viewed");
                                                mOrderInfo.percent = jsonArray.getJSONObject(i).getString("percent");

                                                items.add(mOrderInfo);
                                            }

                                            // If the list's last entry is null, it is removed
                                            // before the new page is appended, so the new rows
                                            // follow the last real row.
                                            adapter.loadMore = false;
                                            int position = adapter.preshes.size() - 1;
                                            if (adapter.getItem(position) != null) {
                                                adapter.preshes.remove(position);
                                                adapter.notifyItemRemoved(position);
                                            }

                                            // Cleared after a parsed response, a failure or a JSON
                                            // or IO error on this page.
                                            loadingMore = false;
                                            adapter.addAll(items);
                                            // totalPages is not re-read on this path, so the value
                                            // from the last fetchProducts response decides whether
                                            // another page is offered.
                                            if (currentPage < totalPages) {
                                                adapter.showLoadMore();
                                            } else {
                                                reachedEnd = true;
                                            }
                                        } catch (JSONException | IOException e) {
                                            e.printStackTrace();
                                            // the same page is asked again on the next scroll
                                            loadingMore = false;
                                            currentPage -= 1;
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable e) {
                                        pb_progress.setVisibility(View.GONE);
                                        // the same page is asked again on the next scroll
                                        loadingMore = false;
                                        currentPage -= 1;

                                    }
                                });
                    }
                }, 1000);
            }

            @Override
            public boolean isLastPage() {
                return reachedEnd;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }
        });
    }

    /**
     * One-based page index sent as the page parameter. It is raised before each load-more request
     * and lowered again when that request fails.
     */
    int currentPage = 1;

    /**
     * These two flags are what the scroll listener reports as isLoading and isLastPage. reachedEnd
     * becomes true once a response arrives for a page that is not below totalPages.
     */
    boolean loadingMore = false;
    boolean reachedEnd = false;


    /**
     * Filter and sort values sent on every request from either path; filterTotal goes out under
     * the filter_price key.
     */
    String filterName = "";
    String filterModel = "";
    String filterQuantity = "";
    String filterTotal = "";
    String sortOrder = "";
    String sortField = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button triggers a back press, and the item is still passed to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    void bindViews() {
        // When offline, the refresh spinner is stopped and a Snackbar offers RETRY, which calls
        // bindViews again and so checks the network anew. Filters and page are left as they were.
        if (AppUtils.isNetworkAvailable(this)) {
            fetchProducts();
        } else {

            swap.setRefreshing(false);
            Snackbar snackbar = Snackbar.make(tableLayout,
                    getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).
                    setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bindViews();
                        }
                    });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView mainTextView = snackbar.getView().findViewById(R.id.snackbar_text);
            mainTextView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result for request code 3 is handled. A result with RESULT_OK and data applies
        // its filter and sort values and restarts at page 1; any other result clears them.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {
                filterName = data.getStringExtra("FILTER_PRODUCT_PURCHASE_NAME");
                filterModel = data.getStringExtra("FILTER_PRODUCT_PURCHASE_MODEL");
                filterQuantity = data.getStringExtra("FILTER_PRODUCT_PURCHASE_QUNTITY");
                filterTotal = data.getStringExtra("FILTER_PRODUCT_PURCHASE_TOTAL");
                sortField = data.getStringExtra("FITLER_SORT");
                sortOrder = data.getStringExtra("FITLER_ORDER");

                loadingMore = false;
                reachedEnd = false;
                currentPage = 1;

                bindViews();
            } else {
                filterName = "";
                filterModel = "";
                filterQuantity = "";
                filterTotal = "";
                sortField = "";
                sortOrder = "";
                // The cleared filters apply from page 1, as a new filter result does.
                loadingMore = false;
                reachedEnd = false;
                currentPage = 1;
                bindViews();
            }
        }
    }


    private void fetchProducts() {

        // The progress bar stays visible until one of the two callbacks below hides it.
        pb_progress.setVisibility(View.VISIBLE);

        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", session.getString2(AppUtils.userCookieKey));
        HashMap<String, String> params = new HashMap<>();
        params.put("token", session.getString2(AppUtils.tokenKey));
        params.put("user_id", session.getString2(AppUtils.userIdKey));
        params.put("order", sortOrder);
        params.put("sort", sortField);
        params.put("filter_name", filterName);
        params.put("filter_model", filterModel);
        params.put("filter_price", filterTotal);
        params.put("filter_quantity", filterQuantity);
        params.put("page", String.valueOf(currentPage));

        ApiClient.getClient(session.getString2(AppUtils.baseUrlKey))
                .getProductViewReport(params, headers)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The current list is emptied before the body is parsed, so a parse error
                        // leaves an empty list rather than stale rows from an earlier filter.
                        // Entries are removed from the front, with one notifyItemRemoved per
                        // entry.
                        swap.setRefreshing(false);
                        pb_progress.setVisibility(View.GONE);

                        adapter.loadMore = false;
                        while (adapter.getItemCount() > 0) {
                            OrderInfo item = adapter.getItem(0);
                            int position = adapter.preshes.indexOf(item);
                            if (position >= 0) {
                                adapter.preshes.remove(position);
                                adapter.notifyItemRemoved(position);
                            }
                        }

                        try {
                            String stringResponse = response.body().string();
                            JSONObject mainObject = new JSONObject(stringResponse);
                            JSONArray jsonArray = mainObject.getJSONArray("products");
                            // A missing products array or total_pages key throws JSONException,
                            // which is caught below; totalPages then keeps its previous value and
                            // the list stays empty.
                            totalPages = mainObject.getInt("total_pages");

                            // An empty first page hides the list and shows the no-products text
                            // instead.
                            if (jsonArray.length() > 0) {
                                tv_noProductsFound.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                tv_noProductsFound.setVisibility(View.VISIBLE);
                            }

                            List<OrderInfo> items = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OrderInfo mOrderInfo = new OrderInfo();

                                mOrderInfo.name = jsonArray.getJSONObject(i).getString("name");
                                mOrderInfo.model = jsonArray.getJSONObject(i).getString("model");
                                mOrderInfo.viewed = jsonArray.getJSONObject(i).getString("viewed");
                                mOrderInfo.percent = jsonArray.getJSONObject(i).getString("percent");

                                items.add(mOrderInfo);
                            }

                            adapter.addAll(items);
                            // Example: total_pages 1 on page 1 sets reachedEnd at once, so the
                            // scroll listener never loads more; total_pages 4 calls showLoadMore
                            // and leaves reachedEnd false.
                            if (currentPage < totalPages) {
                                adapter.showLoadMore();
                            } else {
                                reachedEnd = true;
                            }

                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable e) {
                        // A failed request hides the list and shows the no-products text. On this
                        // path the list contents are not cleared and totalPages is not changed.
                        pb_progress.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        tv_noProductsFound.setVisibility(View.VISIBLE);
                    }
                });
    }
}
