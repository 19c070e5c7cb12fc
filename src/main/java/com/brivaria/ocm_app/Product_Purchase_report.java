/*
 * Loads a paged product purchase report from the server and shows each product's name, model,
 * quantity and total in a RecyclerView backed by ProductAdapter. fetchProducts replaces the list
 * with the page held in page, and the scroll listener's onLoadMore appends the following pages.
 * Both requests send the same filter fields, token, user id and stored cookie. The filter fields,
 * page, isLoading, isLastPage and totalPages are shared between the first-page load, the scroll
 * listener, swipe-to-refresh and the result coming back from FilterActivity. Each reset sets page
 * to 1 and calls bindViews, which checks the network before it calls fetchProducts.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.brivaria.ocm_app.adapters.ProductAdapter;
import com.brivaria.ocm_app.scroll.EndlessScrollListener;
import com.brivaria.ocm_app.model.CustomerInfo;
import com.brivaria.ocm_app.api.ApiClient;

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

public class Product_Purchase_report extends DrawerDashboardActivity{
    ProgressBar progressBar;
    View rootView;
    PrefsHelper prefs7;
    TextView noProductsText;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ProductAdapter adapter;
    /**
     * totalPages is set only from the first-page response's "total_pages". Load-more compares the
     * advanced page number against it.
     */
    String requestTag = "string_req";int totalPages;
    LinearLayout tableLayout;
    /**
     * isLoading and isLastPage are exposed to EndlessScrollListener through its overrides. Every
     * reset path sets both back to false.
     */
    boolean isLoading = false;
    boolean isLastPage = false;
    /**
     * The page number is 1-based and is sent as a string under "page". Load-more raises it before
     * its request and lowers it again if that request fails.
     */
    int page = 1;
    /**
     * The filter strings start empty and are sent with every request. Swipe-to-refresh and a
     * filter screen closed without data reset them to empty.
     */
    String filterName = "";
    String filterModel = "";
    String filterQuantity = "";
    String filterTotal = "";
    String filterOrder = "";

    String filterSort = "";
    String filterDateStart = "";
    String filterDateEnd = "";
    String filterStatus = "";
    SwipeRefreshLayout swipeRefresh;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent and handed to replaceContent, which is inherited
        // from DrawerDashboardActivity. All later view lookups go through rootView.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_product_purchase_report,null,false);
        replaceContent(rootView);setTitleRes(R.string.drawer_product_Purchase);
        prefs7 = new PrefsHelper(this);
        tableLayout = (LinearLayout) rootView.findViewById(R.id.table);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swap);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);
        noProductsText  = (TextView) rootView.findViewById(R.id.tv_noProductsFound);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclec);

        // Starts the first-page load, or shows the offline snackbar, once the views are found.
        bindViews();

        layoutManager = new LinearLayoutManager(Product_Purchase_report.this, LinearLayoutManager.VERTICAL, false);
        // ProductAdapter is given the table layout and this activity.
        adapter = new ProductAdapter(tableLayout,this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);recyclerView.setItemAnimator(new  DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        // The two overrides let the listener read the activity's flags directly, so any reset of
        // those fields takes effect on the next scroll.
        recyclerView.addOnScrollListener(new  EndlessScrollListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public void onLoadMore() {

                // The flag is set at once, so isLoading reads true for the whole delay and
                // request.
                isLoading = true;
                // The page is advanced before the request is built. For example, with page 2 the
                // request asks for 3, and a failure puts page back to 2.
                page = page + 1;

                // The request is built inside a runnable delayed by 1000 ms, so it uses the filter
                // and page values as they stand when it runs.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        // The parameters match fetchProducts exactly. filterTotal is sent under
                        // the "filter_price" key.
                        final Map map5 = new HashMap<>();
                        map5.put("token",prefs7.getString2(AppUtils.tokenKey));
                        map5.put("user_id",prefs7.getString2(AppUtils.userIdKey));

                        map5.put("filter_name",filterName);
                        map5.put("filter_model",filterModel);
                        map5.put("filter_price",filterTotal);
                        map5.put("filter_quantity", filterQuantity);
                        map5.put("filter_date_end",filterDateEnd);
                        map5.put("filter_order_status",filterStatus);
                        map5.put("filter_date_start",filterDateStart);
                        map5.put("order", filterOrder);
                        map5.put("sort",filterSort);
                        map5.put("page", ""+page);


                        Map<String, String> map6 = new HashMap<>();
                        map6.put("cookie",prefs7.getString2(AppUtils.userCookieKey));



                        ApiClient
                                .getClient(prefs7.getString2(AppUtils.baseUrlKey))
                                .productPurchaseReport(map5,map6)
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        progressBar.setVisibility(View.GONE);
                                        try {
                                            // Only the "products" array is read here. totalPages
                                            // keeps the value from the first page.
                                            JSONArray jsonArray = new JSONObject(response.body().string()).getJSONArray("products");
                                            if(jsonArray.length()>0){
                                                noProductsText.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.VISIBLE);
                                            }else{
                                                recyclerView.setVisibility(View.GONE);
                                                noProductsText.setVisibility(View.VISIBLE);
                                            }
                                            List<CustomerInfo> list = new ArrayList<>();
                                            for (int i = 0; i < jsonArray.length(); i++) {

                                                // Each product object is read four times through
                                                // getJSONObject(i), once for each string field.
                                                CustomerInfo product = new CustomerInfo();
                                                // getString throws on a missing key, so the whole
                                                // page falls through to the catch below.
                                                product.name = jsonArray.getJSONObject(i).getString("name");
                                                product.model = jsonArray.getJSONObject(i).getString("model");
                                                product.quantity = jsonArray.getJSONObject(i).getString("quantity");
                                                product.total = jsonArray.getJSONObject(i).getString("total");

                                                list.add(product);
                                            }

                                            // remove the loading footer before appending the next page
                                            adapter.loadMore = false;
                                            int lastIndex = adapter.items.size() - 1;
                                            if (adapter.getItem(lastIndex) != null) {
                                                adapter.items.remove(lastIndex);
                                                adapter.notifyItemRemoved(lastIndex);
                                            }

                                            isLoading = false;
                                            adapter.addItems(list);
                                            // Example with totalPages 3: page 2 is below 3, so the
                                            // footer is shown again; at page 3 isLastPage becomes
                                            // true and no footer is added.
                                            if (page < totalPages) {
                                                adapter.showLoadMore();
                                            } else {
                                                isLastPage = true;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // an unreadable page is asked again
                                            isLoading = false;
                                            page = page - 1;
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable error) {
                                        // A transport failure only hides the progress bar and
                                        // rolls the page back. The list is left as it is, so the
                                        // next scroll asks for the same page.
                                        progressBar.setVisibility(View.GONE);
                                        isLoading = false;
                                        page = page - 1;
                                    }
                                });


                    }
                }, 1000);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh drops every filter and the paging state, then reloads page 1
                // through bindViews. That path also stops the refresh indicator.
                filterName = "";
                filterModel = "";
                filterQuantity = "";
                filterTotal = "";
                filterSort = "";
                filterOrder = "";
                filterDateStart = "";
                filterDateEnd = "";
                filterStatus = "";
                isLoading = false;
                isLastPage = false;
                page = 1;
                bindViews();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        // The filter menu supplies the menu_filter item handled below.
        mi.inflate(R.menu.fitler, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_filter:
                // Request code 3 is matched in onActivityResult. The "FILTER_FOR" extra is set to
                // "PURCHASE_PRODUCT" for FilterActivity.
                Intent intent1 = new Intent(this, FilterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("FILTER_FOR", "PURCHASE_PRODUCT");
                startActivityForResult(intent1,3);
                break;

            default:

                break;
        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);

    }

    void bindViews(){
        // When offline, the refresh indicator is stopped and a long snackbar is shown. Its RETRY
        // action calls bindViews again, so each retry checks the network anew.
        if(!AppUtils.isNetworkAvailable(this)){
            swipeRefresh.setRefreshing(false);
            Snackbar snackbar = Snackbar.make(tableLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindViews();
                        }
                    });

            // The snackbar background is set to colorGray and its action text to yellow.
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);

            // The message TextView is looked up inside the snackbar view by R.id.snackbar_text so
            // its text can be made white.
            TextView t = snackbar.getView().findViewById(R.id.snackbar_text);
            t.setTextColor(Color.WHITE);


        }else{
            fetchProducts();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3 is the request code used when FilterActivity is started from the menu.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK && data != null) {

                // getStringExtra returns null for an extra that is absent, so any filter not sent
                // back becomes null here, not "".
                filterName = data.getStringExtra("FILTER_PRODUCT_PURCHASE_NAME");
                filterModel = data.getStringExtra("FILTER_PRODUCT_PURCHASE_MODEL");
                filterQuantity = data.getStringExtra("FILTER_PRODUCT_PURCHASE_QUNTITY");
                filterTotal = data.getStringExtra("FILTER_PRODUCT_PURCHASE_TOTAL");
                filterSort = data.getStringExtra("FITLER_SORT");
                filterOrder = data.getStringExtra("FITLER_ORDER");
                filterDateStart = data.getStringExtra("FILTER_PRODUCT_PURCHASE_DATESTART");
                filterDateEnd = data.getStringExtra("FILTER_PRODUCT_PURCHASE_DATEEND");
                filterStatus = data.getStringExtra("FILTER_PRODUCT_PURCHASE_STATUS");

                // The new filter values take effect from page 1, with both paging flags cleared
                // before the reload.
                isLoading = false;
                isLastPage = false;
                page = 1;
                bindViews();

            }else{
                // This branch covers any result other than RESULT_OK with data, such as a cancel.
                filterName = "";
                filterModel = "";
                filterQuantity = "";
                filterTotal = "";
                filterSort = "";
                filterOrder = "";
                filterDateStart = "";
                filterDateEnd = "";
                filterStatus = "";
                // The cleared filters apply from page 1, as a new filter result does.
                isLoading = false;
                isLastPage = false;
                page = 1;
                bindViews();
            }
        }
    }
    /**
     * Requests the page held in page and, when the response arrives, replaces the adapter's
     * contents with it. This is the only place totalPages is set.
     */
    private void fetchProducts() {
        progressBar.setVisibility(View.VISIBLE);

        final Map<String, String> map = new HashMap<>();
        map.put("token",prefs7.getString2(AppUtils.tokenKey));
        map.put("user_id",prefs7.getString2(AppUtils.userIdKey));

        map.put("filter_name",filterName);
        map.put("filter_model",filterModel);
        map.put("filter_price",filterTotal);
        map.put("filter_quantity", filterQuantity);
        map.put("filter_date_end",filterDateEnd);
        map.put("filter_order_status",filterStatus);
        map.put("filter_date_start",filterDateStart);
        map.put("order", filterOrder);
        map.put("sort",filterSort);
        map.put("page", ""+page);


        Map<String, String> map2 = new HashMap<>();
        map2.put("cookie",prefs7.getString2(AppUtils.userCookieKey));



        ApiClient
                .getClient(prefs7.getString2(AppUtils.baseUrlKey))
                .productPurchaseReport(map,map2)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        progressBar.setVisibility(View.GONE);
                        // loadMore is cleared first, then items are taken from the front one at a
                        // time. Each removal is reported with notifyItemRemoved at the index found
                        // by indexOf.
                        adapter.loadMore = false;
                        // clear the list before showing the first page
                        while (adapter.getItemCount() > 0) {

                            CustomerInfo object = adapter.getItem(0);
                            int itemIndex = adapter.items.indexOf(object);
                            if (itemIndex >= 0) {
                                adapter.items.remove(itemIndex);
                                adapter.notifyItemRemoved(itemIndex);
                            }
                        }
                        // The swipe indicator stops here, and only once a response has arrived.
                        swipeRefresh.setRefreshing(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // total_pages is read before products. If it is missing, getInt throws
                            // into the catch below, and the list stays empty after the clearing
                            // above.
                            totalPages = jsonObject.getInt("total_pages");

                            JSONArray jsonArray = jsonObject.getJSONArray("products");
                            // An empty products array swaps the list for the "no products" text.
                            if(jsonArray.length()>0){
                                noProductsText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }else{
                                recyclerView.setVisibility(View.GONE);
                                noProductsText.setVisibility(View.VISIBLE);
                            }
                            List<CustomerInfo> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                CustomerInfo product = new CustomerInfo();
                                product.name = jsonArray.getJSONObject(i).getString("name");
                                product.model = jsonArray.getJSONObject(i).getString("model");
                                product.quantity = jsonArray.getJSONObject(i).getString("quantity");
                                product.total = jsonArray.getJSONObject(i).getString("total");

                                list.add(product);
                            }

                            // The parsed page is added in one call after the loop, so a page that
                            // fails to parse adds nothing.
                            adapter.addItems(list);


                            // Example: with total_pages 1, page 1 is not below 1, so isLastPage is
                            // set and no load-more footer is shown.
                            if (page < totalPages) {
                                adapter.showLoadMore();
                            } else {
                                isLastPage = true;
                            }
                        } catch (Exception e) {
                            // A parse error is only printed. isLastPage keeps whatever value it
                            // had before.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable error) {
                        // On failure the list is hidden and the "no products" text is shown. page
                        // and the filters keep their values, so a refresh or retry sends the same
                        // request.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noProductsText.setVisibility(View.VISIBLE);
                    }
                });



    }

}
