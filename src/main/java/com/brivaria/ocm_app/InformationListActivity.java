/*
 * Shows a paged list of information records fetched from the server, with pull-to-refresh, a
 * filter screen and scrolling that loads further pages. Fields hold the query state (filter, sort,
 * order, page) and the paging flags. Each path that restarts the list resets those fields and
 * calls bindViews, which checks the network and then calls fetchFirstPage to replace the adapter's
 * rows. fetchNextPage, started by the scroll listener after a one-second delay, appends the next
 * page. A pending information id makes both fetchers chain page requests until its row arrives,
 * then scroll to it.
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
import com.brivaria.ocm_app.adapters.InformationListAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.ContactInfo;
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

public class InformationListActivity extends DrawerDashboardActivity{

    RecyclerView recyclerView;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;
    InformationListAdapter adapter;
    LinearLayoutManager layoutManager;
    View contentView;
    PrefsHelper preferences;
    ConstraintLayout rootLayout;

    String requestTag = "string_req";
    /**
     * Id of a record to scroll to once its row has loaded; set by an OK result for request code 9
     * and cleared when the search ends, found or not.
     */
    String selectedInfoId;

    /**
     * loadingMore is true while a next-page request is pending and is passed to the scroll
     * listener through isLoading; lastPageReached is set once the page just added is the last, and
     * it also ends the chaining of requests.
     */
    boolean loadingMore = false;
    boolean lastPageReached = false;
    /**
     * Page count taken from the first-page reply; fetchNextPage only compares against it and never
     * updates it.
     */
    private int totalPages;
    /**
     * 1-based page number sent as the page parameter; raised before a next-page request and
     * stepped back when that request fails.
     */
    int currentPage = 1;

    /**
     * Query values sent with every request; empty strings are sent as they are, and the filter
     * screen's result replaces them.
     */
    String filterName = "";
    String sortBy = "";
    String order = "";

    /**
     * False only while a pending id is being searched for; while it stays false and pages remain,
     * each reply triggers the next request.
     */
    boolean selectionDone = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and handed to replaceContent, so every view lookup below goes
        // through contentView.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_information_list,null,false);
        replaceContent(contentView);
        setTitleRes(R.string.drawer_information);
        preferences = new PrefsHelper(this);

        rootLayout = (ConstraintLayout) contentView.findViewById(R.id.constraint_main);
        progressBar = (ProgressBar) contentView.findViewById(R.id.pb_progress);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rv_listOfInfomations);
        emptyView = (TextView) contentView.findViewById(R.id.tv_noInformationsFound);
        swipeRefresh = (SwipeRefreshLayout) contentView.findViewById(R.id.swap);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resets the query to order ASC with no sort or filter, clears the paging
                // flags and reloads page 1; a cancelled filter instead leaves order empty.
                order = "ASC";
                sortBy = "";
                filterName = "";
                loadingMore = false;
                lastPageReached = false;
                currentPage = 1;
                bindViews();
            }
        });
        // When online, the request started here replies asynchronously, after the adapter and
        // layout manager below are in place.
        bindViews();

        adapter = new InformationListAdapter(rootLayout,this,progressBar,"INFORMATION");
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        EndlessScrollListener scroller = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // The flag is set and the page raised at once, so isLoading reports true during
                // the one-second delay before fetchNextPage sends the request.
                loadingMore = true;
                currentPage += 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchNextPage();
                    }
                }, 1000);
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            public boolean isLastPage() {
                return lastPageReached;
            }
        };
        recyclerView.addOnScrollListener(scroller);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fitler, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filter:
                // Opens the filter screen for information records with request code 8, whose
                // result is handled in onActivityResult.
                Intent filterIntent = new Intent(this, FilterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                filterIntent.putExtra("FILTER_FOR", "INFORMATION");
                startActivityForResult(filterIntent, 8);
                break;

            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On OK the three extras replace the filter, order and sort, and the list reloads from
            // page 1. If data is null, the old values are kept but the reload still happens. On
            // cancel the fields are cleared and the list reloads from page 1 too, so the rows
            // shown and the later pages follow the same (cleared) filter.
            case 8:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        filterName = data.getStringExtra("FILTER_BY_NAME");
                        order = data.getStringExtra("FITLER_ORDER");
                        sortBy = data.getStringExtra("FITLER_SORT");
                    }
                    loadingMore = false;
                    lastPageReached = false;
                    currentPage = 1;
                    bindViews();
                } else {
                    filterName = "";
                    order = "";
                    sortBy = "";
                    loadingMore = false;
                    lastPageReached = false;
                    currentPage = 1;
                    bindViews();
                }
                break;

            // An OK result for code 9 sets a pending id and reloads from page 1 with selectionDone
            // false, so the fetchers keep loading pages until that row arrives.
            case 9:
                if (resultCode == RESULT_OK)
                {
                    selectionDone=false;
                    selectedInfoId = data.getStringExtra("info_id");
                    loadingMore = false;
                    lastPageReached = false;
                    currentPage = 1;

                    bindViews();
                }
                else
                {
                    // Any other result for code 9 only clears the query fields; nothing is
                    // reloaded, so the rows shown keep the earlier query until the next refresh.
                    filterName = "";
                    order = "";
                    sortBy = "";
                }
                break;
        }
    }

    /**
     * Entry point for every reload. Offline, it only stops the refresh spinner and shows a RETRY
     * snackbar that calls back here; online, it hands off to fetchFirstPage with the current
     * fields.
     */
    void bindViews()
    {
        if(!AppUtils.isNetworkAvailable(InformationListActivity.this))
        {
            swipeRefresh.setRefreshing(false);

            final Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindViews();
                        }
                    });

            View snack = snackbar.getView();
            snack.setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);

            // The message view is found by the Material snackbar_text id so its text can be made
            // white on the gray background.
            TextView tv = (TextView) snack.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
        }
        else
        {
            fetchFirstPage();
        }
    }

    /**
     * Requests the page in currentPage, which each restarting path sets to 1, and on any reply
     * replaces the whole list with it; the progress bar stays visible until the reply or failure
     * arrives.
     */
    private void fetchFirstPage() {

        progressBar.setVisibility(View.VISIBLE);

        Map<String,String> headers = new HashMap<String,String>();
        // Cookie, token, user id and base URL are read from preferences on every call, so a
        // changed login or server applies to the next request.
        headers.put("cookie", preferences.getString2(AppUtils.userCookieKey));
        HashMap<String, String> params = new HashMap<>();
        params.put("token",preferences.getString2(AppUtils.tokenKey));
        params.put("user_id",preferences.getString2(AppUtils.userIdKey));
        params.put("order",order);
        params.put("filter_name",filterName);
        params.put("sort",sortBy);
        params.put("page", String.valueOf(currentPage));

        ApiClient.getClient(preferences.getString2(AppUtils.baseUrlKey)).fetchInformations(params,headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);

                // Before the reply is parsed, the load-more flag is cleared and rows are removed
                // from the front one at a time with notifyItemRemoved, so even an error reply
                // leaves the list empty.
                adapter.showLoadMore = false;
                while (adapter.getItemCount() > 0) {
                    ContactInfo first = adapter.getItem(0);
                    int index = adapter.items.indexOf(first);
                    if (index >= 0) {
                        adapter.items.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                }

                try {

                    JSONObject object = null;

                    // A missing body, invalid JSON or a missing key throws into the catch below,
                    // which only prints the trace; the list then stays empty and the views keep
                    // their previous visibility.
                    String response_body = response.body().string();
                    object = new JSONObject(response_body);

                    if (object.has("success")) {
                        // getString also turns a JSON boolean true into "true", so both forms
                        // pass.
                        if (object.getString("success").equals("true")) {

                            JSONArray jsonArray = object.getJSONArray("informations");
                            totalPages = Integer.parseInt(object.getString("total_pages"));

                            if (jsonArray.length() > 0 ) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                            // Position to scroll to; it stays 0 when the pending id is not on this
                            // page.
                            int selectedPosition = 0;
                            List<ContactInfo> infoList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ContactInfo contactInfo = new ContactInfo();
                                // The reply's information_id, title, sort_order and status go into
                                // street, city, region and postcode in that order; the pending id
                                // is matched against street.
                                contactInfo.street = jsonArray.getJSONObject(i).getString("information_id");
                                contactInfo.city = jsonArray.getJSONObject(i).getString("title");
                                contactInfo.region = jsonArray.getJSONObject(i).getString("sort_order");
                                contactInfo.postcode = jsonArray.getJSONObject(i).getString("status");

                                infoList.add(contactInfo);
                                // Compared ignoring case; a later match on the same page
                                // overwrites the earlier position.
                                if (selectedInfoId != null && selectedInfoId.equalsIgnoreCase(contactInfo.street)) {
                                    selectionDone=true;
                                    selectedPosition = i;
                                }
                            }
                            adapter.addAll(infoList);
                            // Example: with total_pages 3 and currentPage 1, a load-more row
                            // follows the items; with currentPage 3, or total_pages 0 for an empty
                            // list, lastPageReached is set instead.
                            if (currentPage < totalPages) adapter.addLoadMoreItem();
                            else lastPageReached = true;


                            // If the id has not been found before the last page, the next page is fetched at once,
                            // without the scroll delay. Otherwise the match position (0 when none)
                            // is used and the pending id is cleared.
                            if (!selectionDone && !lastPageReached) {
                                loadingMore = true;
                                currentPage += 1;
                                fetchNextPage();
                            } else {
                                recyclerView.scrollToPosition(selectedPosition);
                                selectionDone=true;
                                selectedInfoId = null;
                            }
                        } else {
                            // Error reply: the text of the error key is toasted and the empty view
                            // replaces the list, which was already cleared above.
                            String error = object.getString("error");
                            Toast.makeText(InformationListActivity.this, error, Toast.LENGTH_LONG).show();
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        String error = object.getString("error");
                        Toast.makeText(InformationListActivity.this, error, Toast.LENGTH_LONG).show();
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onFailure(Call<ResponseBody> call, Throwable t) {

                // On a network failure the adapter keeps its previous rows, but the list is hidden
                // behind the empty view.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests currentPage, already raised by the caller, with the same headers and parameters as
     * fetchFirstPage, and appends the reply; it never changes the empty view or the list's
     * visibility.
     */
    void fetchNextPage() {
        Map<String,String> headers = new HashMap<String,String>();
        headers.put("cookie", preferences.getString2(AppUtils.userCookieKey));
        HashMap<String, String> params = new HashMap<>();
        params.put("token",preferences.getString2(AppUtils.tokenKey));
        params.put("user_id",preferences.getString2(AppUtils.userIdKey));
        params.put("order",order);
        params.put("filter_name",filterName);
        params.put("sort",sortBy);
        params.put("page", String.valueOf(currentPage));

        ApiClient.getClient(preferences.getString2(AppUtils.baseUrlKey)).fetchInformations(params,headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = null;

                    String response_body = response.body().string();
                    object = new JSONObject(response_body);

                    if (object.has("success")) {
                        if (object.getString("success").equals("true")) {

                            JSONArray jsonArray = object.getJSONArray("informations");
                            List<ContactInfo> infoList = new ArrayList<>();
                            // The match position counts from the adapter size taken before the
                            // last row is removed: for example, getItemCount 20 and a match at i =
                            // 3 give 23.
                            int selectedPosition = adapter.getItemCount();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ContactInfo contactInfo = new ContactInfo();
                                contactInfo.street = jsonArray.getJSONObject(i).getString("information_id");
                                contactInfo.city = jsonArray.getJSONObject(i).getString("title");
                                contactInfo.region = jsonArray.getJSONObject(i).getString("sort_order");
                                contactInfo.postcode = jsonArray.getJSONObject(i).getString("status");
                                 infoList.add(contactInfo);
                                if (selectedInfoId != null && selectedInfoId.equalsIgnoreCase(contactInfo.street)) {
                                    selectionDone=true;
                                    selectedPosition += i;
                                }
                            }

                            adapter.showLoadMore = false;
                            // The last adapter row, taken to be the load-more row added after the
                            // previous page, is removed so that the new rows follow the real
                            // items.
                            int position = adapter.items.size() - 1;
                            ContactInfo item = adapter.getItem(position);
                            if (item != null) {
                                adapter.items.remove(position);
                                adapter.notifyItemRemoved(position);
                            }

                            // Cleared here on a successful reply. An error reply, an unreadable one
                            // or a failure clears it below and steps the page back, so the next
                            // scroll to the end asks for the same page again.
                            loadingMore = false;
                            adapter.addAll(infoList);

                            // Example: with total_pages 4, currentPage 3 adds a new load-more row,
                            // and currentPage 4 sets lastPageReached.
                            if (currentPage != totalPages) adapter.addLoadMoreItem();
                            else lastPageReached = true;


                            // Same chaining as on the first page: keep fetching until the pending
                            // id appears or the last page is reached.
                            if (!selectionDone && !lastPageReached) {
                                loadingMore = true;
                                currentPage += 1;
                                fetchNextPage();
                            } else {
                                selectionDone=true;
                                selectedInfoId = null;
                                // With no pending id this still scrolls, to the old item count,
                                // which is where the newly added page begins.
                                recyclerView.scrollToPosition(selectedPosition);
                            }
                        } else {
                            String error = object.getString("error");
                            Toast.makeText(InformationListActivity.this, error, Toast.LENGTH_LONG).show();
                            loadingMore = false;
                            currentPage -= 1;
                        }
                    } else {
                        String error = object.getString("error");
                        Toast.makeText(InformationListActivity.this, error, Toast.LENGTH_LONG).show();
                        loadingMore = false;
                        currentPage -= 1;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loadingMore = false;
                    currentPage -= 1;
                }
            }

            @Override
            public final void onFailure(Call<ResponseBody> call, Throwable t) {

                progressBar.setVisibility(View.GONE);
                loadingMore = false;
                currentPage -= 1;
            }
        });
    }
}
