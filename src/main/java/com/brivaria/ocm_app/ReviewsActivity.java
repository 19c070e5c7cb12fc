/*
 * Keeps a paged review list in step with six filter and sort strings. The first page comes from
 * fetchReviews, which clears the adapter and records total_pages. Later pages come from the
 * EndlessScrollListener's onLoadMore, which appends to the same adapter. Both requests send the
 * same cookie, token, user id, filter, sort and page values, and both share the loading,
 * isLastPage and currentPage fields. Each restart resets those three fields and rewrites the
 * filters before calling bindViews. FilterActivity is opened with request code 4, and its answer
 * feeds the same fields.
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
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.ReviewAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.Review;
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
 * Lists reviews page by page with optional filters and sorting from FilterActivity.
 * Pull-to-refresh and the filter screen's answer, a result or none, both restart from page 1.
 */
public class ReviewsActivity extends DrawerDashboardActivity {

    /**
     * Inflated tree passed to replaceContent; all view lookups go through it.
     */
    View rootView;

    /**
     * Supplies the cookie, token, user id and base URL, read again for each request, including
     * each delayed page request.
     */
    PrefsHelper session;
    TextView emptyText;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ConstraintLayout mainLayout;
    SwipeRefreshLayout swipeRefresh;

    ReviewAdapter adapter;
    LinearLayoutManager layoutManager;

    String requestTag = "string_req";

    /**
     * Set when a page load is triggered, a second before its request goes out, and cleared on each
     * result path of that request; the scroll listener reads it through isLoading.
     */
    boolean loading = false;        // true for mean currently loading data
    /**
     * Set only when a reply's page reaches totalPages, and cleared only by a restart from page 1.
     */
    boolean isLastPage = false;     // set when there are no more pages to load
    /**
     * The page last requested. onLoadMore raises it before sending, and each failed page request
     * lowers it again, so after a failure it names the last page that loaded.
     */
    int currentPage = 1;
    /**
     * Read from "total_pages" of the first-page reply only; load-more replies do not update it. It
     * stays 0 until a first reply has been parsed.
     */
    int totalPages;                // total number of pages

    // for filter
    String filterProduct = "";
    /**
     * Like filterProduct, these start empty and are sent even when empty. An OK result from
     * FilterActivity sets them, while a refresh or a result without data clears them.
     */
    String filterAuthor = "";
    String filterStatus = "";
    String filterDate = "";
    String sortBy = "";
    String order = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = LayoutInflater.from(this).inflate( R.layout.activity_reviews, null, false);
        replaceContent(rootView);
        setTitleRes(R.string.drawer_review);

        session = new PrefsHelper(this);
        mainLayout          = (ConstraintLayout) rootView.findViewById(R.id.constraint_main);
        progressBar         = (ProgressBar) rootView.findViewById(R.id.pb_progress);
        recyclerView        = (RecyclerView) rootView.findViewById(R.id.rv_listOfReviews);
        emptyText           = (TextView) rootView.findViewById(R.id.tv_noReviewsFound);
        swipeRefresh        = (SwipeRefreshLayout) rootView.findViewById(R.id.swap);

        // SwipeRefreshLayout
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull drops all filters and sorting as well as resetting paging, so the list
                // reloads unfiltered from page 1.
                filterProduct = "";
                filterAuthor = "";
                filterStatus = "";
                filterDate = "";
                sortBy = "";
                order = "";
                loading = false;
                isLastPage = false;
                currentPage = 1;
                bindViews();
            }
        });

        // The adapter is built after this first call. Only the response handlers use it, so the
        // reply has to be handled after onCreate has finished.
        bindViews();

        // Adapter Setup
        adapter         = new ReviewAdapter(mainLayout, this, progressBar);
        layoutManager   = new LinearLayoutManager(ReviewsActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that item changes do not alter its own dimensions, which
        // avoids a full relayout when rows are added.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // scroll listener
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // loading turns true at once, so isLoading() reports true for the whole one-second
                // delay and the request that follows.
                loading = true;
                // The page is advanced before the request so the params carry the next page. For
                // example, after page 1 has loaded, currentPage becomes 2 and "page" is sent as
                // "2". Each failure path below subtracts one, so the next trigger asks for page 2
                // again.
                currentPage++;

                // The request goes out one second later through a Handler on this thread. Filter
                // values are read when it runs, not when the scroll happened.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // request the current page with the active filters
                        Map<String, String> headers = new HashMap<>();
                        headers.put("cookie", session.getString2(AppUtils.userCookieKey));

                        Map<String, String> params = new HashMap<>();
                        params.put("token", session.getString2(AppUtils.tokenKey));
                        params.put("user_id", session.getString2(AppUtils.userIdKey));
                        params.put("filter_product", filterProduct);
                        params.put("filter_author", filterAuthor);
                        params.put("filter_status", filterStatus);
                        params.put("filter_date_added", filterDate);
                        params.put("sort", sortBy);
                        params.put("order", order);
                        params.put("page", String.valueOf(currentPage));

                        ApiClient.getClient(session.getString2(AppUtils.baseUrlKey))
                                .getReviews(params, headers)
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        // Only the progress bar is hidden here; page loads do not
                                        // involve the pull-to-refresh indicator.
                                        progressBar.setVisibility(View.GONE);

                                        try {
                                            String jsonData     = response.body().string();
                                            JSONObject jsonObj  = new JSONObject(jsonData);
                                            if (jsonObj.has("success")) {
                                                // org.json's getString turns a boolean true into
                                                // "true", so this accepts "success" sent either as a
                                                // boolean or as the string "true".
                                                if (jsonObj.getString("success").equals("true")) {

                                                    JSONArray reviewsArray = jsonObj.getJSONArray("reviews");
                                                    List<Review> reviews = new ArrayList<>();
                                                    // Each reply row becomes a Review with seven string
                                                    // fields. getString throws if a field is missing,
                                                    // and the catch then rolls the page back.
                                                    for(int i=0; i < reviewsArray.length(); i++){
                                                        Review review = new Review();
                                                        review.reviewId = reviewsArray.getJSONObject(i).getString("review_id");
                                                        review.author = reviewsArray.getJSONObject(i).getString("author");
                                                        review.productName = reviewsArray.getJSONObject(i).getString("product_name");
                                                        review.rating = reviewsArray.getJSONObject(i).getString("rating");
                                                        review.status = reviewsArray.getJSONObject(i).getString("status");
                                                        review.text = reviewsArray.getJSONObject(i).getString("text");
                                                        review.dateAdded = reviewsArray.getJSONObject(i).getString("date_added");
                                                        reviews.add(review);
                                                    }
                                                    // remove progress item
                                                    adapter.loadingMore = false;
                                                    int lastIndex = adapter.reviews.size() - 1;
                                                    if (adapter.getReview(lastIndex) != null) {
                                                        adapter.reviews.remove(lastIndex);
                                                        adapter.notifyItemRemoved(lastIndex);
                                                    }
                                                    // loading is cleared before the rows are added, so a
                                                    // further page load can be triggered as soon as they
                                                    // appear.
                                                    loading = false;
                                                    adapter.addReviews(reviews);
                                                    // With totalPages 3, page 2 calls showLoadMore and
                                                    // page 3 sets isLastPage instead. This check uses !=
                                                    // while the first-page check uses <.
                                                    if (currentPage != totalPages) {
                                                        adapter.showLoadMore();
                                                    } else {isLastPage = true;}
                                                } else {
                                                    // An explicit failure toasts the server's "error"
                                                    // text and rolls the page back so it can be
                                                    // requested again.
                                                    String message = jsonObj.getString("error");
                                                    Toast.makeText(ReviewsActivity.this, message, Toast.LENGTH_LONG).show();
                                                    loading = false;
                                                    currentPage--;
                                                }
                                            } else {
                                                // With no "success" key, the "error" text is
                                                // toasted. If "error" is missing too, getString
                                                // throws and the catch does the same rollback.
                                                String message = jsonObj.getString("error");
                                                Toast.makeText(ReviewsActivity.this, message, Toast.LENGTH_LONG).show();
                                                loading = false;
                                                currentPage--;
                                            }

                                        } catch (Exception e) { e.printStackTrace(); loading = false; currentPage--; }
                                    }
                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable error) {
                                        // A failed load-more request hides the progress bar. The
                                        // rows already shown stay in place, and the next scroll to
                                        // the end asks for the same page again, as after an error
                                        // reply or an unreadable body.
                                        progressBar.setVisibility(View.GONE);
                                        loading = false;
                                        currentPage--;
                                    }
                                });
                    }
                }, 1000);
            }
            // These two overrides give the scroll listener this activity's own flags, so the
            // paging state lives here and not in the listener.
            @Override
            public boolean isLoading() { return loading;}
            @Override
            public boolean isLastPage() { return isLastPage;}
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The inflated menu holds the filter item that onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.fitler, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The home arrow acts as Back, and the call still goes on to the superclass afterwards.
        if (id == android.R.id.home) {onBackPressed();}
        else if (id == R.id.menu_filter) {
            // FILTER_FOR set to "REVIEWS" tells FilterActivity which screen is asking.
            Intent intent = new Intent(this, FilterActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FILTER_FOR", "REVIEWS");
            // Request code 4 is the only code onActivityResult acts on.
            startActivityForResult(intent, 4);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    void bindViews() {
        // When offline, nothing is fetched and the paging state stays as the caller set it. RETRY
        // calls bindViews again, which repeats this check.
        if (!AppUtils.isNetworkAvailable(this)) {
            swipeRefresh.setRefreshing(false);
            Snackbar snackbar = Snackbar
                    .make(mainLayout, getResources()
                            .getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {bindViews();}
                    });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else { fetchReviews();}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                filterProduct   = data.getStringExtra("REVIEW_FOR_PRODUCT");
                filterAuthor    = data.getStringExtra("REVIEW_BY_AUTHER");
                // The status choice is translated: "1" is sent as "1", "2" as "0" and anything
                // else as an empty filter. For example, a result of "2" makes filter_status "0".
                if (data.getStringExtra("REVIEW_STATUS").equalsIgnoreCase("1")) {filterStatus = "1";}
                else if (data.getStringExtra("REVIEW_STATUS").equalsIgnoreCase("2")) {filterStatus = "0";}
                else { filterStatus = ""; }
                filterDate      = data.getStringExtra("REVIEW_DATE");
                sortBy          = data.getStringExtra("FITLER_SORT");
                order           = data.getStringExtra("FITLER_ORDER");
                // Paging restarts so the new filters apply from page 1, and a last-page flag left
                // from the old list cannot block further loads.
                loading = false;
                isLastPage = false;
                currentPage = 1;
                bindViews();
            } else {
                // When no result comes back, the filters are cleared and the list reloads from
                // page 1 unfiltered, as after a result.
                filterProduct   = "";
                filterAuthor    = "";
                filterStatus    = "";
                filterDate      = "";
                sortBy          = "";
                order           = "";
                loading = false;
                isLastPage = false;
                currentPage = 1;
                bindViews();
            }
        }
    }

    private void fetchReviews() {
        // Shown until one of the callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", session.getString2(AppUtils.userCookieKey));

        Map<String, String> params = new HashMap<>();
        params.put("token", session.getString2(AppUtils.tokenKey));
        params.put("user_id", session.getString2(AppUtils.userIdKey));
        params.put("filter_product", filterProduct);
        params.put("filter_author", filterAuthor);
        params.put("filter_status", filterStatus);
        params.put("filter_date_added", filterDate);
        params.put("sort", sortBy);
        params.put("order", order);
        // The page sent is currentPage, which the refresh and filter-result paths set to 1 before
        // calling bindViews.
        params.put("page", String.valueOf(currentPage));

        ApiClient.getClient(session.getString2(AppUtils.baseUrlKey))
                .getReviews(params, headers)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);

                        // clear the current list
                        adapter.loadingMore = false;
                        // Rows are removed from the front one at a time, each with its own removal
                        // notice. This runs before the body is read, so an unreadable reply leaves
                        // the list empty and the views' visibility unchanged.
                        while (adapter.getItemCount() > 0) {
                            Review first = adapter.getReview(0);
                            int index = adapter.reviews.indexOf(first);
                            if (index >= 0) {
                                adapter.reviews.remove(index);
                                adapter.notifyItemRemoved(index);
                            }
                        }

                        try {
                            String jsonData     = response.body().string();
                            JSONObject jsonObj  = new JSONObject(jsonData);
                            if (jsonObj.has("success")) {
                                if (jsonObj.getString("success").equals("true")) {

                                    JSONArray JsonArray = jsonObj.getJSONArray("reviews");
                                    // total_pages is parsed from its string form and kept for the
                                    // load-more comparison. A non-numeric value throws and is only
                                    // logged, after the list has already been cleared.
                                    totalPages = Integer.parseInt(jsonObj.getString("total_pages"));

                                    if (JsonArray.length() > 0) {
                                        emptyText.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyText.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }

                                    List<Review> reviews = new ArrayList<>();
                                    for(int i = 0; i < JsonArray.length(); i++){
                                        Review review = new Review();
                                        review.reviewId = JsonArray.getJSONObject(i).getString("review_id");
                                        review.author = JsonArray.getJSONObject(i).getString("author");
                                        review.productName = JsonArray.getJSONObject(i).getString("product_name");
                                        review.rating = JsonArray.getJSONObject(i).getString("rating");
                                        review.status = JsonArray.getJSONObject(i).getString("status");
                                        review.text = JsonArray.getJSONObject(i).getString("text");
                                        review.dateAdded = JsonArray.getJSONObject(i).getString("date_added");
                                        reviews.add(review);
                                    }
                                    adapter.addReviews(reviews);
                                    // For example, total_pages "3" on page 1 calls showLoadMore,
                                    // while "1", or "0" when nothing matched, sets isLastPage so
                                    // isLastPage() reports true.
                                    if (currentPage < totalPages) {
                                        adapter.showLoadMore();
                                    } else { isLastPage = true;}
                                } else {
                                    // An explicit failure toasts the server's "error" text and
                                    // switches to the empty view.
                                    String message = jsonObj.getString("error");
                                    Toast.makeText(ReviewsActivity.this, message, Toast.LENGTH_LONG).show();
                                    emptyText.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }

                            } else {
                                // Without a "success" key, the "error" text is toasted. If "error"
                                // is absent too, getString throws and the catch only logs it.
                                String message = jsonObj.getString("error");
                                Toast.makeText(ReviewsActivity.this, message, Toast.LENGTH_LONG).show();
                                emptyText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable error) {
                        // A failed first-page request only shows the empty text and stops a
                        // refresh's indicator. Rows from an earlier load stay in the adapter.
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                });
    }
}
