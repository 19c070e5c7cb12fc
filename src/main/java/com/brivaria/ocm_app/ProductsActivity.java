/*
 * Shows a paged product list inside the drawer dashboard, fetching pages from the store API
 * through Retrofit and rebuilding the list when filters change, the list is pulled to refresh, or
 * a product result (request code 9) returns. bindViews checks the network and calls loadFirstPage,
 * which clears the adapter and loads page 1; EndlessScrollListener then advances currentPage and
 * calls loadNextPage to append later pages. Paging state (currentPage, totalPages, lastPage,
 * loadingMore) and the filter strings are fields shared by both loaders and reset together before
 * each reload. When a returned product id is waiting to be shown, the loaders keep requesting
 * pages until it appears or the last page arrives, then scroll to it. The first page also stores
 * customer groups and stock statuses in the AppController singleton.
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
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.ProductListAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.ProductInfo;
import com.brivaria.ocm_app.model.TokenInfo;
import com.brivaria.ocm_app.scroll.EndlessScrollListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductsActivity extends DrawerDashboardActivity{

    ConstraintLayout mainLayout;

    /**
     * Page count parsed from the last first-page response; both loaders compare currentPage with
     * it to choose between showing the load-more row and setting lastPage.
     */
    private int totalPages;
    PrefsHelper prefs8;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    ProductListAdapter adapter;
    TextView noProductsText;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Id of a product to bring into view, taken from a request-code-9 result; it is set back to
     * null once a loader scrolls.
     */
    String productId;
    LinearLayoutManager layoutManager;
    String requestTag = "string_req";
    View contentView;
    /**
     * True while a next-page request is pending or scheduled; isLoading reports it to the scroll
     * listener, and it is cleared when a page arrives or fails.
     */
    boolean loadingMore = false;
    /**
     * Set once the page added reaches totalPages; isLastPage reports it, and every reload path
     * resets it to false.
     */
    boolean lastPage = false;
    /**
     * 1-based page sent as the page parameter. It is incremented before loadNextPage runs and
     * decremented again when that page fails, so a failed page is asked for again next time.
     */
    int currentPage = 1;
    /**
     * False only while a productId is being searched for; then each loaded page chains another
     * loadNextPage instead of scrolling. It starts true, so an ordinary load stops after one page.
     */
    boolean needsScroll = true;

    //filter params
    String filterName = "", filterModel = "", filterPrice = "", filterQuantity= "", filterStatus = "";
    /**
     * sortField and sortOrder are sent as sort and order, storeId as filter_store_id. filterStatus
     * holds a query fragment such as "&filter_status=1", not a bare value; the loaders send only
     * the text after its last '='.
     */
    String sortField ="", storeId = "" , sortOrder = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout is put into the drawer dashboard's content area with replaceContent,
        // so every view below is looked up on contentView rather than on the activity.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_products, null, false);
        replaceContent(contentView);
        setTitleRes(R.string.drawer_productes);
        prefs8 = new PrefsHelper(this);
        mainLayout = (ConstraintLayout) contentView.findViewById(R.id.constraint_main);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pb_progress);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_listOfProducts);
        noProductsText = (TextView) contentView.findViewById(R.id.tv_noProductsFound);
        swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swap);

        // A pull clears every filter and sort value and the paging state, then reloads page 1.
        // productId and needsScroll are left as they are.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                filterName = "";
                filterModel = "";
                filterPrice = "";
                filterQuantity = "";
                storeId = "";
                sortField = "";
                filterStatus = "";
                sortOrder = "";

                loadingMore = false;
                lastPage = false;
                currentPage = 1;
                bindViews();
            }
        });

        // bindViews runs before the adapter exists: loadFirstPage only enqueues the request, and
        // Retrofit delivers its callback on the main thread after onCreate has finished, by which
        // time adapter is set.
        bindViews();

        adapter = new ProductListAdapter(mainLayout, this);
        // The layout manager is kept in a field because the endless scroll listener below is built
        // from it.
        layoutManager = new LinearLayoutManager(ProductsActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // On reaching the end, the page number is bumped at once and loadingMore set, then
        // loadNextPage runs after a 1000 ms delay; loadNextPage undoes the bump if that page
        // fails.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

            @Override
            public void onLoadMore() {
                loadingMore = true;
                currentPage++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 1000);

            }


            @Override
            public boolean isLastPage() {
                // isLastPage and isLoading hand the activity's lastPage and loadingMore flags to
                // the listener.
                return lastPage;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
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
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_filter:

                // Opens the filter screen with request code 2 and FILTER_FOR set to PRODUCT; its
                // result comes back in onActivityResult. CLEAR_TOP closes activities above an
                // existing FilterActivity in the task.
                Intent intent = new Intent(this, FilterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FILTER_FOR", "PRODUCT");
                startActivityForResult(intent, 2);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // The superclass is also given every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads page 1 only when AppUtils reports a network. Otherwise a long snackbar is shown whose
     * RETRY action calls bindViews again, repeating the check; nothing is cleared offline, so the
     * current list stays shown.
     */
    final void bindViews(){
        if (!AppUtils.isNetworkAvailable(this)){
            Snackbar snackbar = Snackbar
                    .make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindViews();
                        }
                    });

            // Changing background color
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);

// Get snackbar view
            View snackbarView = snackbar.getView();

// Get textview inside snackbar view
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);

// Set the text color of textview
            textView.setTextColor(Color.WHITE);

        }
        else loadFirstPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9 returns a product: with RESULT_OK, product_id is kept and needsScroll
        // turned off so the loaders page on until that product is found. Status "0" drops the id
        // and restores needsScroll, so only page 1 is loaded; either way the list restarts at page
        // 1.
        if (requestCode == 9) {
            if(resultCode == RESULT_OK){
                loadingMore = false;
                lastPage = false;
                needsScroll = false;
                productId = data.getStringExtra("product_id");
                if(data.getStringExtra("status").equalsIgnoreCase("0")){
                    productId = null;
                    needsScroll = true;
                }
                currentPage = 1;
                bindViews();
            }
        }else if(requestCode == 2){
            if(resultCode == RESULT_OK &&  data!=null){
                filterName = data.getStringExtra("FILTER_PRODUCT_NAME");
                filterModel = data.getStringExtra("FILTER_PRODUCT_MODEL");
                filterPrice = data.getStringExtra("FILTER_PRODUCT_PEICE");
                filterQuantity = data.getStringExtra("FILTER_PRODUCT_QUANTITY");
                // Status "1" becomes "&filter_status=1" and "2" becomes "&filter_status=0"; any
                // other value clears the status filter. So choosing "2" makes the loaders send
                // filter_status=0.
                if(data.getStringExtra("FILTER_PRODUCT_STATUS").equalsIgnoreCase("1")){
                    filterStatus = "&filter_status=1";
                }else if(data.getStringExtra("FILTER_PRODUCT_STATUS").equalsIgnoreCase("2")){
                    filterStatus = "&filter_status=0";
                }else{
                    filterStatus = "";
                }
                // The extras are copied as they are; a key missing from the result leaves that
                // field null, and the null goes into the request map.
                sortField = data.getStringExtra("FITLER_SORT");
                sortOrder = data.getStringExtra("FITLER_ORDER");
                storeId = data.getStringExtra("FILTER_PROD_STORE");

                loadingMore = false;
                lastPage = false;
                currentPage = 1;
                bindViews();
            }else {
                // A cancelled result, or one with no data, clears every filter and sort value and
                // reloads page 1.
                filterName = "";
                filterModel = "";
                filterPrice = "";
                filterQuantity = "";
                storeId = "";
                sortField = "";
                sortOrder = "";
                filterStatus = "";

                // The list is loaded again without the filters, as the applied ones are.
                loadingMore = false;
                lastPage = false;
                currentPage = 1;
                bindViews();
            }
        }

    }

    /**
     * Builds the request from the stored token, user id and cookie plus the current filters and
     * page, shows the progress bar and enqueues it. The response replaces the list and the shared
     * customer-group and stock-status lists.
     */
    private void loadFirstPage() {

        final Map<String, String> headers = new HashMap<>();
        // Each request sends the saved cookie as a header and token, user_id, the filter values
        // and page as parameters; the base URL also comes from prefs.
        headers.put("cookie", prefs8.getString2(AppUtils.userCookieKey));
        HashMap<String, String> job = new HashMap<>();
        job.put("token", prefs8.getString2(AppUtils.tokenKey));
        job.put("user_id", prefs8.getString2(AppUtils.userIdKey));
        job.put("filter_name", filterName);
        job.put("filter_model", filterModel);
        job.put("filter_price", filterPrice);
        job.put("filter_quantity", filterQuantity);
        job.put("sort", sortField);
        job.put("filter_store_id", storeId);
        job.put("order", sortOrder);
        // Example: "&filter_status=0" has its '=' at index 14, so substring(15) sends "0". With an
        // empty filterStatus the key is left out of the request.
        if(filterStatus.contains("filter_status")) {
            // value after the last '='
            job.put("filter_status", filterStatus.substring(filterStatus.lastIndexOf("=") + 1));
        }

        job.put("page", String.valueOf(currentPage));


        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getClient(prefs8.getString2(AppUtils.baseUrlKey)).getProducts(job, headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Spinner, progress bar and the adapter's loadMore flag are reset before parsing,
                // so they are cleared even when the body can't be read.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                adapter.loadMore=false;

                String data = "";
                // Old rows are removed one at a time from index 0, each with its own removal
                // notice, before the body is parsed, so a refused or unreadable response still
                // leaves the list empty.
                while (adapter.getItemCount() > 0) {
                    ProductInfo first = adapter.getItem(0);
                    int position = adapter.products.indexOf(first);
                    if (position >= 0) {
                        adapter.products.remove(position);
                        adapter.notifyItemRemoved(position);
                    }

                }
                try {
                    data = response.body().string();
                    JSONObject jobj = new JSONObject(data);
                    if (jobj.has("success")) {
                        if (jobj.getString("success").equals("true")) {
                            JSONArray jsonArray = jobj.getJSONArray("products");
                            // total_pages arrives as a string and is parsed; a non-numeric value
                            // throws into the catch below, after the list has been cleared.
                            totalPages = Integer.parseInt(jobj.getString("total_pages"));
                            List<ProductInfo> products = new ArrayList<>();
                            // position stays 0 unless a row's id matches productId ignoring case;
                            // then it becomes that row's index in this page, which on page 1 is
                            // also its place in the adapter.
                            int position = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ProductInfo product = new ProductInfo();
                                product.productId = jsonArray.getJSONObject(i).getString("product_id");
                                product.name = jsonArray.getJSONObject(i).getString("name");
                                // Every page reads the image field, the row's
                                // thumbnail.
                                product.imageUrl = jsonArray.getJSONObject(i).getString("image");
                                product.model = jsonArray.getJSONObject(i).getString("model");
                                product.price = jsonArray.getJSONObject(i).getString("price");
                                product.specialPrice = jsonArray.getJSONObject(i).getString("special");
                                product.quantity = jsonArray.getJSONObject(i).getString("quantity");
                                product.status = jsonArray.getJSONObject(i).getString("status");

                                products.add(product);

                                if(productId != null && productId.equalsIgnoreCase(product.productId)) {
                                    needsScroll = true;
                                    position = i;

                                }
                            }

                            // The list starts with a key "0", "Select Group" entry only when
                            // customer_group is present; without that key an empty list is stored.
                            List<TokenInfo> customerGroups = new ArrayList<>();
                            if(jobj.has("customer_group")){
                                JSONArray groupsArray = jobj.getJSONArray("customer_group");
                                TokenInfo group = new TokenInfo();
                                group.key = "0";
                                group.value = "Select Group";
                                customerGroups.add(group);
                                for (int i = 0; i < groupsArray.length(); i++) {
                                    TokenInfo customerGroup = new TokenInfo();
                                    customerGroup.key = groupsArray.getJSONObject(i).getString("customer_group_id");
                                    customerGroup.value = groupsArray.getJSONObject(i).getString("name");
                                    customerGroups.add(customerGroup);
                                }
                            }

                            // Each key of the stock_status object becomes one key/value entry, in
                            // the order JSONObject.keys yields them.
                            List<TokenInfo> stockStatuses = new ArrayList<>();
                            if(jobj.has("stock_status")){
                                JSONObject statusObject = jobj.getJSONObject("stock_status");
                                Iterator<String> iter = statusObject.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String value = statusObject.getString(key);
                                    TokenInfo stockStatus = new TokenInfo();
                                    stockStatus.key = key;
                                    stockStatus.value = value;
                                    stockStatuses.add(stockStatus);
                                }

                            }

                            // Every successful first page replaces both shared lists in the
                            // AppController singleton, even with empty ones.
                            AppController.getInstance().customerGroups = customerGroups;
                            AppController.getInstance().stockStatuses = stockStatuses;


                            adapter.addAll(products);

                            // With currentPage 1 and total_pages 3 a load-more row is shown; with
                            // total_pages 1, or 0, lastPage is set instead.
                            if (currentPage < totalPages)
                                adapter.showLoadMore();
                            else
                                lastPage = true;

                            // Scrolling ends the search: productId is cleared and needsScroll
                            // restored. If the id is still unseen and pages remain, the next page
                            // is requested at once, with no delay, and loadingMore is set as for a
                            // scroll-triggered load.
                            if (needsScroll || lastPage) {
                                recyclerView.scrollToPosition(position);
                                needsScroll = true;
                                productId = null;
                            } else {
                                loadingMore = true;
                                currentPage++;
                                loadNextPage();
                            }

                            // The empty text and the list swap depending on whether any rows were
                            // added.
                            if(adapter.getItemCount() > 0){
                                noProductsText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }else{
                                recyclerView.setVisibility(View.GONE);
                                noProductsText.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // A success value other than "true" shows the server's error text; if
                            // the error key is absent, getString throws into the catch and the
                            // visibility changes are skipped.
                            String errorMsg = jobj.getString("error");
                            Toast.makeText(ProductsActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                            noProductsText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }


                    } else {
                        String errorMsg = jobj.getString("error");
                        Toast.makeText(ProductsActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        noProductsText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } catch (Exception ignored) {
                    // A parse failure is only logged; the list stays cleared and no message is
                    // shown.
                    ignored.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed first-page request shows only the empty text and stops a pull's
                // spinner. The list was not cleared on this path, so its old items stay in the adapter.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noProductsText.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Requests currentPage with the same filters and appends it. Unlike loadFirstPage it neither
     * shows the progress bar nor touches the shared customer-group and stock-status lists, and any
     * failure rolls currentPage back by one.
     */
    final void loadNextPage() {

        final Map<String, String> headers = new HashMap<>();
        headers.put("cookie", prefs8.getString2(AppUtils.userCookieKey));
        HashMap<String, String> job = new HashMap<>();
        job.put("token", prefs8.getString2(AppUtils.tokenKey));
        job.put("user_id", prefs8.getString2(AppUtils.userIdKey));
        job.put("filter_name", filterName);
        job.put("filter_model", filterModel);
        job.put("filter_price", filterPrice);
        job.put("filter_quantity", filterQuantity);
        job.put("sort", sortField);
        job.put("filter_store_id", storeId);
        job.put("order", sortOrder);
        job.put("page", String.valueOf(currentPage));

        if(filterStatus.contains("filter_status")) {
            // value after the last '='
            job.put("filter_status", filterStatus.substring(filterStatus.lastIndexOf("=") + 1));
        }


        ApiClient.getClient(prefs8.getString2(AppUtils.baseUrlKey)).getProducts(job, headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);


                String data = "";
                try {
                    data = response.body().string();
                    JSONObject jobj = new JSONObject(data);
                    if (jobj.has("success")) {
                        if (jobj.getString("success").equals("true")) {
                            JSONArray jsonArray = jobj.getJSONArray("products");

                            List<ProductInfo> products = new ArrayList<>();
                            // position starts at the adapter's item count, read before the
                            // trailing row is removed, and the matching row's index within this
                            // page is added to it: 21 rows and a match at i = 3 give 24.
                            int position = adapter.getItemCount();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ProductInfo product = new ProductInfo();
                                product.productId = jsonArray.getJSONObject(i).getString("product_id");
                                product.name = jsonArray.getJSONObject(i).getString("name");
                                product.imageUrl = jsonArray.getJSONObject(i).getString("image");
                                product.model = jsonArray.getJSONObject(i).getString("model");
                                product.price = jsonArray.getJSONObject(i).getString("price");
                                product.specialPrice = jsonArray.getJSONObject(i).getString("special");
                                product.quantity = jsonArray.getJSONObject(i).getString("quantity");
                                product.status = jsonArray.getJSONObject(i).getString("status");
                                products.add(product);

                                if(productId != null && productId.equalsIgnoreCase(product.productId)) {
                                    needsScroll = true;
                                    position += i;

                                }

                            }

                            adapter.loadMore = false;
                            // drop the trailing load-more item
                            int scrollPosition = adapter.products.size() - 1;
                            // The last entry is removed only when getItem returns non-null for it;
                            // loadingMore is cleared before the new rows are added.
                            if  (adapter.getItem(scrollPosition) != null) {
                                adapter.products.remove(scrollPosition);
                                adapter.notifyItemRemoved(scrollPosition);
                            }

                            loadingMore = false;
                            adapter.addAll(products);

                            // Here the test is inequality: with total_pages 3, pages 1 and 2 get a
                            // load-more row and page 3 sets lastPage.
                            if (currentPage != totalPages)
                                adapter.showLoadMore();
                            else
                                lastPage = true;

                            // Same rule as on page 1: scroll and end the search, or chain the next
                            // request immediately. At the last page with no match, position is the
                            // earlier item count, so the list scrolls to where this page begins.
                            if (needsScroll || lastPage) {
                                needsScroll = true;
                                productId = null;
                                recyclerView.scrollToPosition(position);
                            } else {
                                loadingMore = true;
                                currentPage++;
                                loadNextPage();
                            }

                            if(adapter.getItemCount() > 0){
                                noProductsText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }else{
                                recyclerView.setVisibility(View.GONE);
                                noProductsText.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // A success value other than "true", or no success key, undoes the
                            // page increment and leaves the list unchanged.
                            loadingMore = false;
                            currentPage--;
                        }
                    } else {
                        loadingMore = false;
                        currentPage--;
                    }

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    loadingMore = false;
                    currentPage--;
                }

            }

            // A page that fails, is refused or can't be read leaves the pages shown as they are:
            // loadingMore is cleared and currentPage stepped back, so the next scroll to the end
            // asks for the same page again.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loadingMore = false;
                currentPage--;
            }
        });

    }


}
