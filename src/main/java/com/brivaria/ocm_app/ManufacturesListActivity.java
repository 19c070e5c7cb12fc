/*
 * Shows a paged list of manufacturers from the server, with each row's store ids turned into store
 * names through the stores held by AppController. bindViews is the single way into a fresh load:
 * it checks the network and then calls fetchManufacturers, which also records totalPages for the
 * pages that follow. The endless scroll listener drives every later page. It reads loadingMore and
 * lastPageLoaded to decide when to ask, and moves currentPage forward before each request. Both
 * request paths share the paging flags, currentPage and the three filter strings, so whoever
 * starts a fresh load must reset them first, as the refresh listener and onActivityResult do.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.ManufacturerListAdapter;
import com.brivaria.ocm_app.model.ContactInfo;
import com.brivaria.ocm_app.model.StoreResponse;
import com.brivaria.ocm_app.api.ApiClient;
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
 * Paged list of manufacturers. Page 1 comes from fetchManufacturers, which empties the adapter
 * first. Later pages are appended by the scroll listener. A pull-to-refresh or the filter screen
 * resets the paging state and the page number before page 1 is loaded again.
 */
public class ManufacturesListActivity extends DrawerDashboardActivity {
    View contentView;
    ConstraintLayout mainLayout;
    RecyclerView recyclerView;
    PrefsHelper prefs4;
    ManufacturerListAdapter adapter;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    TextView noDataText;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Parsed from "total_pages" in fetchManufacturers only, so later pages are compared against
     * the count reported with page 1. It stays 0 until that first response arrives.
     */
    int totalPages;
    String requestTag = "string_req";
    /**
     * Reported through isLoading so the scroll listener can hold off while a page request is
     * pending. onLoadMore sets it, and every outcome of that request clears it.
     */
    boolean loadingMore = false;
    /**
     * Reported through isLastPage. It is set when the page just shown reaches totalPages and is
     * cleared only by a fresh load.
     */
    boolean lastPageLoaded = false;
    /**
     * The 1-based page sent as "page" in both requests. onLoadMore raises it before asking and
     * steps it back when the request fails.
     */
    int currentPage = 1;
    /**
     * The three filters go into every request as filter_name, sort and order. They stay empty
     * strings until the filter screen returns values.
     */
    String filterName = "";
    String filterSort = "";
    String filterOrder = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent and handed to replaceContent, so every view below is found
        // through contentView rather than through the activity.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_manufactures_list, null, false);
        replaceContent(contentView);
        setTitleRes(R.string.drawer_manufacures);

        prefs4 = new PrefsHelper(this);
        mainLayout = contentView.findViewById(R.id.constraint_main);
        progressBar = contentView.findViewById(R.id.pb_progress);
        recyclerView = contentView.findViewById(R.id.rv_listOfManufactures);
        noDataText = contentView.findViewById(R.id.tv_noManufacutersFound);
        swipeRefresh = contentView.findViewById(R.id.swap);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // A pull-to-refresh drops the filters as well as the paging state, so the list
                // returns to an unfiltered page 1.
                filterName = "";
                filterOrder = "";
                filterSort = "";
                loadingMore = false;
                lastPageLoaded = false;
                currentPage = 1;
                bindViews();
            }
        });

        // The adapter is only created below. This call itself does not touch it; only the network
        // request's response callback uses it.
        bindViews();

        adapter = new ManufacturerListAdapter(mainLayout, ManufacturesListActivity.this, progressBar, "MANUFACURTERS");
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The listener's isLoading and isLastPage read this activity's flags, and onLoadMore
        // fetches every page after the first.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public final void onLoadMore() {
                // The flag goes up and the page number moves on before the delayed request, so
                // after page 1 the body built below asks for page 2.
                loadingMore = true;
                currentPage++;
                // The request waits 1000 ms, posted through a Handler on the looper of the thread
                // that runs onLoadMore.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Same header and body as fetchManufacturers except for the page number. A
                        // change to one request's keys has to be made in both.
                        Map<String, String> header = new HashMap<>();
                        header.put("cookie", prefs4.getString2(AppUtils.userCookieKey));
                        HashMap<String, String> body = new HashMap<>();
                        body.put("token", prefs4.getString2(AppUtils.tokenKey));
                        body.put("user_id", prefs4.getString2(AppUtils.userIdKey));
                        body.put("order", filterOrder);
                        body.put("filter_name", filterName);
                        body.put("sort", filterSort);
                        body.put("page", String.valueOf(currentPage));

                        ApiClient.getClient(prefs4.getString2(AppUtils.baseUrlKey)).getManufacturers(body, header)
                                .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> resp) {
                                try {
                                    // For a non-success HTTP status, Retrofit's body() is null.
                                    // The exception that follows ends in the catch below, which
                                    // resets the page.
                                    JSONObject obj = new JSONObject(resp.body().string());

                                    if (obj.has("success")) {
                                        // success is compared as the text "true". org.json's
                                        // getString also turns a JSON boolean true into that text.
                                        if (obj.getString("success").equals("true")) {
                                            JSONArray jsonArryMar = obj.getJSONArray("manufacturers");

                                            List<ContactInfo> listOfItem = new ArrayList<>();
                                            ContactInfo itemInfo;

                                            for (int i = 0; i < jsonArryMar.length(); i++) {

                                                itemInfo = new ContactInfo();
                                                // ContactInfo's address fields carry the
                                                // manufacturer: street holds the id, city the name,
                                                // region the sort order, country the image and
                                                // postcode the joined store names.
                                                itemInfo.street = jsonArryMar.getJSONObject(i).getString("manufacturer_id");
                                                itemInfo.city = jsonArryMar.getJSONObject(i).getString("name");
                                                itemInfo.region = jsonArryMar.getJSONObject(i).getString("sort_order");
                                                itemInfo.country = jsonArryMar.getJSONObject(i).getString("image");

                                                //Stores
                                                JSONArray storeArry = jsonArryMar.getJSONObject(i).getJSONArray("stores");
                                                String storeNames = "";
                                                String storeCodes = "";
                                                for (int t = 0; t < storeArry.length(); t++) {
                                                    // Builds a comma-led list of the store ids, so ids 3
                                                    // and 7 give ",3,7".
                                                    storeCodes = storeCodes + ("," + storeArry.getString(t));
                                                }
                                                // Ids are turned into names through AppController's
                                                // stores. An id with no entry there adds no
                                                // name.
                                                for (StoreResponse.StoreInfo store : AppController.getInstance().stores) {
                                                    // Appending a trailing comma and wrapping the id in
                                                    // commas matches whole ids only: ",3,7," contains
                                                    // ",3," but not ",37,".
                                                    if ((storeCodes + ",").contains("," + store.storeId + ",")) {
                                                        storeNames += store.name + ", ";
                                                    }
                                                }
                                                // Cuts at the last comma, so "Main, Outlet, " becomes
                                                // "Main, Outlet". With no match, stores is the empty
                                                // string.
                                                if (storeNames.length() > 0) {
                                                    itemInfo.postcode = storeNames.substring(0, storeNames.lastIndexOf(","));
                                                } else {
                                                    itemInfo.postcode = "";
                                                }

                                                listOfItem.add(itemInfo);
                                            }

                                            // Drop the trailing load-more row before appending the next page
                                            adapter.showLoadMore = false;
                                            int pos = adapter.items.size() - 1;
                                            if (adapter.getItem(pos) != null) {
                                                adapter.items.remove(pos);
                                                adapter.notifyItemRemoved(pos);
                                            }
                                            // Cleared here after a successful parse. An error
                                            // response, a failed parse or a network failure clears
                                            // it too and steps the page back, so the next scroll
                                            // to the end asks for the same page again.
                                            loadingMore = false;

                                            adapter.addAll(listOfItem);
                                            // Compared with the totalPages from page 1. With 3
                                            // pages, page 2 adds a load-more row and page 3 sets
                                            // lastPageLoaded instead.
                                            if (currentPage != totalPages) {
                                                adapter.addLoadMoreItem();
                                            } else
                                                lastPageLoaded = true;

                                        } else {
                                            // If "error" is missing, getString throws, and the
                                            // catch below does the same reset as these lines.
                                            String error = obj.getString("error");
                                            Toast.makeText(ManufacturesListActivity.this, error, Toast.LENGTH_LONG).show();
                                            loadingMore = false;
                                            currentPage--;
                                        }
                                    } else {

                                        String error = obj.getString("error");
                                        Toast.makeText(ManufacturesListActivity.this, error, Toast.LENGTH_LONG).show();
                                        loadingMore = false;
                                        currentPage--;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    loadingMore = false;
                                    currentPage--;
                                }
                            }

                            @Override
                            public final void onFailure(Call<ResponseBody> call, Throwable apiError) {
                                progressBar.setVisibility(View.GONE);
                                // Rows already appended stay in place; only the paging state is
                                // rolled back.
                                loadingMore = false;
                                currentPage--;
                            }
                        });
                    }
                }, 1000);
            }

            @Override
            public final boolean isLoading() {
                return loadingMore;
            }

            @Override
            public final boolean isLastPage() {
                return lastPageLoaded;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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
                // Request code 7 is matched in onActivityResult. FILTER_FOR carries the same tag
                // as the adapter's last constructor argument.
                Intent intent = new Intent(ManufacturesListActivity.this, FilterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FILTER_FOR", "MANUFACURTERS");
                startActivityForResult(intent, 7);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 7:
                // On RESULT_OK, the returned extras replace the filters and paging restarts at
                // page 1. If data is null, the previous filters are kept but the list still
                // reloads. A cancelled filter screen clears them and reloads the same way.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // getStringExtra gives null for an extra the filter screen did not set,
                        // and that value goes into the next request body as it is.
                        filterName = data.getStringExtra("FILTER_BY_NAME");
                        filterOrder = data.getStringExtra("FITLER_ORDER");
                        filterSort = data.getStringExtra("FITLER_SORT");
                    }
                    loadingMore = false;
                    lastPageLoaded = false;
                    currentPage = 1;
                    bindViews();
                } else {
                    filterName = "";
                    filterOrder = "";
                    filterSort = "";
                    loadingMore = false;
                    lastPageLoaded = false;
                    currentPage = 1;
                    bindViews();
                }
                break;
        }
    }

    /**
     * Leaves the paging fields as they are, so callers set currentPage and the flags first. With
     * no network it stops the refresh spinner and offers a RETRY that calls this method again.
     */
    final void bindViews() {
        if (!AppUtils.isNetworkAvailable(ManufacturesListActivity.this)) {
            swipeRefresh.setRefreshing(false);
            Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            bindViews();
                        }
                    });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            // The message view is found by the Material library's snackbar_text id so it can be
            // coloured white against the gray background.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            fetchManufacturers();
        }
    }

    /**
     * Loads whatever page currentPage holds. Each caller shown resets it to 1 first, and onCreate
     * relies on its starting value of 1.
     */
    private void fetchManufacturers() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> header = new HashMap<>();
        header.put("cookie", prefs4.getString2(AppUtils.userCookieKey));
        HashMap<String, String> body = new HashMap<>();
        body.put("token", prefs4.getString2(AppUtils.tokenKey));
        body.put("user_id", prefs4.getString2(AppUtils.userIdKey));
        body.put("order", filterOrder);
        body.put("filter_name", filterName);
        body.put("sort", filterSort);
        body.put("page", String.valueOf(currentPage));

        ApiClient.getClient(prefs4.getString2(AppUtils.baseUrlKey)).getManufacturers(body, header)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> resp) {
                // The refresh spinner and the progress bar stop for every response before anything
                // is parsed.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // Clear the previous results before showing the first page
                adapter.showLoadMore = false;
                // Clearing runs before the body is read, so an error reply or a failed parse still
                // leaves the list empty.
                while (adapter.getItemCount() > 0) {
                    ContactInfo first = adapter.getItem(0);
                    int pos = adapter.items.indexOf(first);
                    if (pos >= 0) {
                        adapter.items.remove(pos);
                        adapter.notifyItemRemoved(pos);
                    }
                }

                try {
                    JSONObject obj = new JSONObject(resp.body().string());

                    if (obj.has("success")) {
                        if (obj.getString("success").equals("true")) {
                            JSONArray jsonArryMar = obj.getJSONArray("manufacturers");
                            // A non-numeric total_pages throws into the catch after the list has
                            // already been cleared. Otherwise the value stays in totalPages for
                            // onLoadMore.
                            totalPages = Integer.parseInt(obj.getString("total_pages"));

                            // Visibility depends only on this page's count, so an empty first page
                            // shows noDataText instead of the list.
                            if (jsonArryMar.length() > 0) {
                                noDataText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                noDataText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                            List<ContactInfo> listOfItem = new ArrayList<>();
                            ContactInfo itemInfo;

                            for (int i = 0; i < jsonArryMar.length(); i++) {

                                itemInfo = new ContactInfo();
                                itemInfo.street = jsonArryMar.getJSONObject(i).getString("manufacturer_id");
                                itemInfo.city = jsonArryMar.getJSONObject(i).getString("name");
                                itemInfo.region = jsonArryMar.getJSONObject(i).getString("sort_order");
                                itemInfo.country = jsonArryMar.getJSONObject(i).getString("image");

                                //Stores
                                JSONArray storeArry = jsonArryMar.getJSONObject(i).getJSONArray("stores");
                                String storeNames = "";
                                String storeCodes = "";
                                for (int t = 0; t < storeArry.length(); t++) {
                                    storeCodes = storeCodes + ("," + storeArry.getString(t));
                                }
                                for (StoreResponse.StoreInfo store : AppController.getInstance().stores) {
                                    if ((storeCodes + ",").contains("," + store.storeId + ",")) {
                                        storeNames += store.name + ", ";
                                    }
                                }
                                if (storeNames.length() > 0) {
                                    itemInfo.postcode = storeNames.substring(0, storeNames.lastIndexOf(","));
                                } else {
                                    itemInfo.postcode = "";
                                }

                                listOfItem.add(itemInfo);
                            }

                            adapter.addAll(listOfItem);
                            // With 1 page, or with 0 pages for an empty result, the comparison
                            // fails and lastPageLoaded is set, so isLastPage reports true.
                            if (currentPage < totalPages) {
                                adapter.addLoadMoreItem();
                            } else
                                lastPageLoaded = true;

                        } else {
                            String error = obj.getString("error");
                            Toast.makeText(ManufacturesListActivity.this, error, Toast.LENGTH_LONG).show();
                            // The list was cleared above, so an error reply shows only the no-data
                            // text.
                            noDataText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {

                        String error = obj.getString("error");
                        Toast.makeText(ManufacturesListActivity.this, error, Toast.LENGTH_LONG).show();
                        noDataText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A thrown exception leaves the visibility of the list and of noDataText as it
                    // was before this response.
                    e.printStackTrace();
                }

            }

            @Override
            public final void onFailure(Call<ResponseBody> call, Throwable apiError) {
                // The adapter's rows are not cleared here; the list is hidden and noDataText is
                // shown instead.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        });
    }

}
