/*
 * Shows a paged category list fetched from a server, with pull-to-refresh, a filter screen and
 * endless scrolling. bindViews checks the network and calls fetchCategories, which empties the
 * adapter and fills it from the current page. The scroll listener then calls appendCategories for
 * each further page. The fields page, isLoading, isLastPage and totalPages are shared by both
 * request methods and by the scroll listener. The filter fields are shared the same way. When
 * another screen returns a category id under request code 9, responses keep requesting the next
 * page until that id appears or the last page is reached, and the list then scrolls to it.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.CategoryAdapter;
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

public class CategoryActivity extends DrawerDashboardActivity {

    /**
     * Category id returned with request code 9. While it is non-null, every loaded page is
     * searched for an item whose category_id matches it, ignoring case, and it is cleared once the
     * search ends.
     */
    String selectedCategoryId;
    View rootView;
    TextView noCategoryText;
    ConstraintLayout mainLayout;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView categoryList;
    CategoryAdapter categoryAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Read from total_pages only by fetchCategories, so appendCategories compares page against the
     * count from the last full reload.
     */
    private int totalPages;
    ProgressBar progressBar;
    PrefsHelper prefs2;
    String requestTag = "string_req";
    /**
     * isLoading and isLastPage are read by the EndlessScrollListener to decide whether scrolling
     * may trigger onLoadMore, so each response path must reset isLoading or paging stops.
     */
    boolean isLoading = false;
    boolean isLastPage = false;
    /**
     * Page number sent as the "page" parameter, starting at 1. It is raised before each append
     * request and lowered again when that request fails, so a retry asks for the same page.
     */
    int page = 1;
    /**
     * The three filter values are sent as filter_name, sort and order on every request. They stay
     * empty until the filter screen returns or a refresh sets order to "ASC".
     */
    String filterName = "";
    String filterSort = "";
    String filterOrder = "";
    /**
     * False means a selected id has arrived and has not yet been found. Responses keep loading
     * pages while it is false.
     */
    boolean  scrollToSelected = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and handed to replaceContent from the drawer
        // base class. All views below are looked up in this root.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_category, null, false);
        replaceContent(rootView);
        setTitleRes(R.string.drawer_categories);
        prefs2 = new PrefsHelper(this);
        mainLayout = rootView.findViewById(R.id.constraint_main);
        progressBar = rootView.findViewById(R.id.pb_progress);
        categoryList = rootView.findViewById(R.id.rv_listOfCategories);
        noCategoryText = rootView.findViewById(R.id.tv_noCateroryFound);
        swipeRefresh = rootView.findViewById(R.id.swap);
        // A pull-to-refresh drops any filter, forces ascending order and resets paging, so
        // bindViews reloads from page 1 with a fresh end-of-list state.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                filterOrder = "ASC";
                filterSort = "";
                filterName = "";
                isLoading = false;
                isLastPage = false;
                page = 1;
                bindViews();

            }
        });
        // The request runs asynchronously, so the adapter and layout manager set up below are in
        // place before its callback touches them.
        bindViews();
        //Populate category list
        categoryAdapter = new CategoryAdapter(mainLayout, this, progressBar, "CATEGRORIES");

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        categoryList.setAdapter(categoryAdapter);
        // onLoadMore sets isLoading first so further scroll events do not request again, raises
        // page and waits 1000 ms before appending. For example, with page 1 shown and totalPages
        // 3, reaching the end requests page 2 one second later.
        categoryList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public void onLoadMore() {
                isLoading = true;
                page = page + 1;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        appendCategories();
                    }
                }, 1000);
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
                // Request code 6 is matched in onActivityResult. The "CATEGRORIES" tag is the same
                // string passed to the adapter and must be spelled as the filter screen expects.
                Intent filterIntent = new Intent(this, FilterActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                filterIntent.putExtra("FILTER_FOR", "CATEGRORIES");
                startActivityForResult(filterIntent, 6);
                break;
            default:
                break;
        }


        // The superclass still receives every item, including home and filter after they are
        // handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 6:
                // When data is null, the previous filter values are kept but the list is still
                // reloaded from page 1. The extra keys, including the "FITLER_" spelling, must
                // match what the filter screen puts.
                if (resultCode == CategoryActivity.this.RESULT_OK) {
                    if(data!=null){
                        filterName = data.getStringExtra("FILTER_BY_NAME");
                        filterOrder = data.getStringExtra("FITLER_ORDER");
                        filterSort = data.getStringExtra("FITLER_SORT");
                    }

                    isLoading = false;
                    isLastPage = false;
                    page = 1;
                    bindViews();
                }
                break;
            //Result carrying a selected category id
            case 9:
                if (resultCode == CategoryActivity.this.RESULT_OK) {
                    // Clearing scrollToSelected starts the page-walking search. If the id is on
                    // page 3, pages 1, 2 and 3 are loaded in turn and the list then scrolls to it.
                    scrollToSelected = false;
                    selectedCategoryId = data.getStringExtra("category_id");
                    isLoading = false;
                    isLastPage = false;
                    page = 1;
                    bindViews();

                }

        }

    }

    /**
     * Entry point for every full reload. When offline, it stops the refresh spinner and shows a
     * snackbar whose RETRY action calls bindViews again with the same paging state.
     */
    void bindViews() {

        if (AppUtils.isNetworkAvailable(this)) {
            fetchCategories();
        } else {
            swipeRefresh.setRefreshing(false);
            Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bindViews();
                }
            });

            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();

            snackbar.setActionTextColor(Color.YELLOW);

            // snackbar_text is the message view inside the Material snackbar layout, recoloured
            // white to stand out on the gray background.
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
        }

    }


    /**
     * Replaces the whole list with the current page. Callers set page to 1 first, so positions in
     * the response equal adapter positions.
     */
    private void fetchCategories() {

        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> headerMap = new HashMap<>();
        // The cookie header and the token and user_id parameters come from stored preferences.
        // appendCategories builds the same request, so any change here must be made in both
        // places.
        headerMap.put("cookie", prefs2.getString2(AppUtils.userCookieKey));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", prefs2.getString2(AppUtils.tokenKey));
        params.put("user_id", prefs2.getString2(AppUtils.userIdKey));
        params.put("order", filterOrder);
        params.put("filter_name", filterName);
        params.put("sort", filterSort);
        params.put("page", String.valueOf(page));

        ApiClient.getClient(prefs2.getString2(AppUtils.baseUrlKey)).getCategories(params, headerMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                swipeRefresh.setRefreshing(false);
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                // The items are removed from the front one at a time, each with notifyItemRemoved,
                // so the RecyclerView stays in step with the adapter's list.
                categoryAdapter.showLoadMore = false;

                //clear the current list
                while (categoryAdapter.getItemCount() > 0) {
                    ContactInfo item = categoryAdapter.getItem(0);
                    int idx = categoryAdapter.items.indexOf(item);
                    if (idx >= 0) {
                        categoryAdapter.items.remove(idx);
                        categoryAdapter.notifyItemRemoved(idx);
                    }
                }

                try {
                    // For a non-success HTTP status, Retrofit's body() is null, so this line
                    // throws and the catch block only prints the trace, leaving the list empty.
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    //If success
                    if (jsonObject.has("success")) {
                        // getString turns a JSON boolean true into "true", so this check accepts
                        // both true and "true".
                        if (jsonObject.getString("success").equals("true")) {
                            JSONArray categoriesArray = jsonObject.getJSONArray("categories");
                            // total_pages is read as a string and parsed, so a non-numeric value
                            // throws into the catch block.
                            totalPages = Integer.parseInt(jsonObject.getString("total_pages"));
                            //If list of categories not empty
                            if (categoriesArray.length() > 0) {

                                noCategoryText.setVisibility(View.GONE);
                                categoryList.setVisibility(View.VISIBLE);
                            } else {
                                noCategoryText.setVisibility(View.VISIBLE);
                                categoryList.setVisibility(View.GONE);
                            }

                            List<ContactInfo> list = new ArrayList<>();
                            // Stays 0 when no item matches, so the list then scrolls to the top.
                            int selectedPos=0;

                            for (int i = 0; i < categoriesArray.length(); i++) {
                                ContactInfo ci = new ContactInfo();

                                // ContactInfo fields are reused for category data: street holds
                                // category_id, city holds the name and region holds sort_order.
                                ci.street = categoriesArray.getJSONObject(i).getString("category_id");
                                ci.city = categoriesArray.getJSONObject(i).getString("name");
                                ci.region = categoriesArray.getJSONObject(i).getString("sort_order");

                                list.add(ci);
                                if (selectedCategoryId != null
                                        && selectedCategoryId.equalsIgnoreCase(ci.street)) {
                                    scrollToSelected = true;
                                    selectedPos = i;
                                }

                            }
                            categoryAdapter.addItems(list);
                            //add progress view
                            if (page < totalPages) {
                                categoryAdapter.addLoadMoreFooter();
                            } else {
                                isLastPage = true;
                            }
                            //keep loading pages until the selected category is found
                            if (!scrollToSelected && !isLastPage) {
                                // The selected category is not on this page yet, so the next page
                                // is requested at once. This repeats from each response until a
                                // page contains a matching category_id, which sets
                                // scrollToSelected back to true, or the last page is reached.
                                isLoading = true;
                                page = page + 1;
                                appendCategories();
                            }else{
                                // This runs when the id was found on this page, when no search was
                                // active, or when the last page was reached. For example, a match
                                // at index 4 scrolls to position 4. The search state is then
                                // cleared.
                                categoryList.scrollToPosition(selectedPos);
                                scrollToSelected = true;
                                selectedCategoryId = null;
                            }

                        } else {
                            // A false success flag shows the server's error text and the
                            // empty-state view. The list was already cleared above.
                            String message = jsonObject.getString("error");
                            Toast.makeText(CategoryActivity.this, message, Toast.LENGTH_LONG).show();
                            noCategoryText.setVisibility(View.VISIBLE);
                            categoryList.setVisibility(View.GONE);
                        }


                    } else {
                        String message = jsonObject.getString("error");
                        Toast.makeText(CategoryActivity.this, message, Toast.LENGTH_LONG).show();
                        noCategoryText.setVisibility(View.VISIBLE);
                        categoryList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                swipeRefresh.setRefreshing(false);
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                categoryList.setVisibility(View.GONE);
                noCategoryText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests the page held in the field and appends it below the current items. Callers raise
     * page and set isLoading beforehand.
     */
    void appendCategories() {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("cookie", prefs2.getString2(AppUtils.userCookieKey));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", prefs2.getString2(AppUtils.tokenKey));
        params.put("user_id", prefs2.getString2(AppUtils.userIdKey));
        params.put("order", filterOrder);
        params.put("filter_name", filterName);
        params.put("sort", filterSort);
        params.put("page", String.valueOf(page));

        ApiClient.getClient(prefs2.getString2(AppUtils.baseUrlKey)).getCategories(params, headerMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                try {
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    //If Success
                    if (jsonObject.has("success")) {
                        if (jsonObject.getString("success").equals("true")) {
                            JSONArray categoriesArray = jsonObject.getJSONArray("categories");
                            List<ContactInfo> list = new ArrayList<>();
                            // Starts at the item count taken before the footer is removed, and a
                            // matching item at index i adds i. For example, 21 entries and a match
                            // at index 3 give 24. Without a match, the list scrolls to the first
                            // new item.
                            int scrollPosition = categoryAdapter.getItemCount();

                            for (int i = 0; i < categoriesArray.length(); i++) {
                                ContactInfo ci = new ContactInfo();
                                ci.street = categoriesArray.getJSONObject(i).getString("category_id");
                                ci.city = categoriesArray.getJSONObject(i).getString("name");
                                ci.region = categoriesArray.getJSONObject(i).getString("sort_order");
                                list.add(ci);

                                if (selectedCategoryId != null
                                        && selectedCategoryId.equalsIgnoreCase(ci.street)) {
                                    scrollToSelected = true;
                                    scrollPosition = scrollPosition+i;
                                }
                            }

                            ///remove progress view
                            categoryAdapter.showLoadMore = false;
                            // Removes the last entry, which follows the previous page's
                            // addLoadMoreFooter call, but only when getItem returns non-null for
                            // it.
                            int pos = categoryAdapter.items.size()- 1;
                            ContactInfo item =categoryAdapter.getItem(pos);
                            if (item != null) {
                                categoryAdapter.items.remove(pos);
                                categoryAdapter.notifyItemRemoved(pos);
                            }

                            isLoading = false;
                            categoryAdapter.addItems(list);
                            // Tested with != rather than <. With totalPages 3, page 2 adds a
                            // footer and page 3 sets isLastPage.
                            if (page != totalPages) {
                                categoryAdapter.addLoadMoreFooter();
                            }else{
                                isLastPage = true;
                            }

                            // Same page-walking search as in fetchCategories. It stops on the
                            // first page whose items include selectedCategoryId, or at the last page.
                            if (!scrollToSelected && !isLastPage) {
                                isLoading = true;
                                page = page + 1;
                                appendCategories();
                            }else{
                                // The search ends here when the id was found, no id was pending,
                                // or the last page arrived.
                                scrollToSelected = true;
                                selectedCategoryId = null;
                                //scroll to new added list
                                categoryList.scrollToPosition(scrollPosition);
                            }
                        } else {
                            // On an error reply the page is stepped back, so the next scroll asks
                            // for the same page again.
                            String message = jsonObject.getString("error");
                            Toast.makeText(CategoryActivity.this, message, Toast.LENGTH_LONG).show();
                            isLoading = false;
                            page = page - 1;


                        }


                    } else {
                        String message = jsonObject.getString("error");
                        Toast.makeText(CategoryActivity.this, message, Toast.LENGTH_LONG).show();
                        isLoading = false;
                        page = page - 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parsing errors and a null body are rolled back the same way as error
                    // replies.
                    isLoading = false;
                    page = page - 1;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                // Resetting isLoading and stepping the page back lets the scroll listener ask for
                // the same page again.
                isLoading = false;
                page = page - 1;
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
