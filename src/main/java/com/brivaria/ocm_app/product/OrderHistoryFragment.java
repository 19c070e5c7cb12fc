/*
 * Lists the status-history entries of the order in AppController page by page in a RecyclerView.
 * initList resets the paging state, starts the first request through a network check, and wires a
 * fresh adapter and an EndlessScrollListener. The first reply fills the list or shows the empty
 * view. Each later scroll to the end fetches page currentPage + 1 after a one-second delay.
 * loadingMore, reachedEnd, currentPage and totalPages are shared by the scroll listener and the
 * response callbacks: loadingMore blocks a second request while one is pending, and a failed page
 * decrements currentPage so the same page is requested again.
 */
package com.brivaria.ocm_app.product;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.OrderStatusHistoryAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.PaymentInfo;
import com.brivaria.ocm_app.scroll.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderHistoryFragment extends androidx.fragment.app.Fragment {

    AppController appController;
    PrefsHelper prefs;

    RecyclerView recyclerView;
    ProgressBar progressBar;
    ConstraintLayout mainLayout;
    TextView emptyView;

    /**
     * Page count from the latest successful reply's total_pages; compared with currentPage to
     * decide whether another page exists.
     */
    int totalPages;
    OrderStatusHistoryAdapter historyAdapter;
    LinearLayoutManager layoutManager;
    String requestTag = "string_req";
    /**
     * True from the moment onLoadMore schedules a request until that request's reply or failure is
     * handled; the scroll listener reads it through isLoading.
     */
    boolean loadingMore = false;
    /**
     * Set once the last page has been shown; isLastPage then reports it, and only initList clears
     * it.
     */
    boolean reachedEnd = false;
    /**
     * Number of the last page requested: 1 for the first request, which sends no page field.
     */
    int currentPage = 1;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_order_history, container, false);
        appController = AppController.getInstance();
        prefs = new PrefsHelper(getActivity());

        mainLayout = view.findViewById(R.id.constraint_main);
        progressBar = view.findViewById(R.id.pb_progress);
        recyclerView = view.findViewById(R.id.rv_orOrderStatusHistory);
        emptyView = view.findViewById(R.id.tv_noDetailsFound);

        // A fragment created while already visible loads here; one that becomes visible later
        // loads from setUserVisibleHint.
        if (this.getUserVisibleHint()) {
            initList();
        }

        return view;
    }

    /**
     * Reloads the list from page 1 each time the fragment is shown while resumed, so coming back
     * to this page fetches the history again. The isResumed check leaves the first load to
     * onCreateView when the hint arrives before the view exists.
     */
    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && this.isResumed()) {
            initList();
        }
    }

    /**
     * Every call starts over: page 1, both flags cleared, a new empty adapter and layout manager,
     * and a scroll listener added to the RecyclerView.
     */
    private void initList() {
        currentPage = 1;
        reachedEnd = false;
        loadingMore = false;
        // The request is only queued here, and its callback runs later on the main thread, after
        // the adapter below has been created and set.
        checkNetworkAndLoad();
        historyAdapter = new OrderStatusHistoryAdapter(getActivity());
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(historyAdapter);
        setupPagination();
    }

    /**
     * Offline, it shows a snackbar whose RETRY action reruns this check; online, it starts
     * loadHistory.
     */
    void checkNetworkAndLoad() {
        if (!AppUtils.isNetworkAvailable(getActivity())) {
            Snackbar snackbar = Snackbar
                    .make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkNetworkAndLoad();
                        }
                    });

            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
        } else {
            loadHistory();
        }
    }

    /**
     * The overrides expose the shared flags to EndlessScrollListener, and onLoadMore does the
     * fetching.
     */
    private void setupPagination() {
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return reachedEnd;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            public void onLoadMore() {
                // loadingMore is set and the page is advanced before the delay, so isLoading
                // reports true while the request waits. Example: after page 1 of 3, the first
                // scroll to the end sets currentPage to 2 and requests page 2.
                loadingMore = true;
                currentPage++;
                final Handler handler = new Handler();
                // The Handler posts to the looper of the thread that called onLoadMore, and the
                // request starts 1000 ms after the scroll.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final Map<String, String> headers = new HashMap<>();
                        headers.put("cookie", prefs.getString2(AppUtils.userCookieKey));

                        final HashMap<String, String> params = new HashMap<>();
                        params.put("token", prefs.getString2(AppUtils.tokenKey));
                        params.put("user_id", prefs.getString2(AppUtils.userIdKey));
                        params.put("order_id", appController.orderId);
                        // Only later pages send a page field, and its value is the already
                        // incremented currentPage.
                        params.put("page", String.valueOf(currentPage));

                        ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey)).getOrderHistories(params, headers).enqueue(new retrofit2.Callback<ResponseBody>() {
                            @Override
                            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                                try {
                                    String resp = response.body().string();
                                    final JSONObject jObj = new JSONObject(resp);
                                    if (jObj.has("success")) {
                                        if (jObj.getString("success").equals("true")) {

                                            final JSONArray histories = jObj.getJSONArray("histories");
                                            // total_pages arrives as a string and is parsed; a
                                            // non-numeric value throws into the catch, which rolls
                                            // the page back.
                                            totalPages = Integer.parseInt(jObj.getString("total_pages"));

                                            final List<PaymentInfo> orderStatusList = new ArrayList<>();

                                            // Each history entry must have notify, status, comment
                                            // and date_added; a missing key aborts the whole page
                                            // through the catch.
                                            for (int i = 0; i < histories.length(); i++) {
                                                final PaymentInfo historyItem = new PaymentInfo();
                                                historyItem.notify = histories.getJSONObject(i).getString("notify");
                                                historyItem.status = histories.getJSONObject(i).getString("status");
                                                historyItem.comment = histories.getJSONObject(i).getString("comment");
                                                historyItem.dateAdded = histories.getJSONObject(i).getString("date_added");

                                                orderStatusList.add(historyItem);
                                            }

                                            // drop the load-more footer before appending the new page
                                            historyAdapter.loadingMore = false;
                                            int lastPosition = historyAdapter.items.size() - 1;
                                            if (historyAdapter.items.get(lastPosition) != null) {
                                                historyAdapter.items.remove(lastPosition);
                                                historyAdapter.notifyItemRemoved(lastPosition);
                                            }
                                            // loadingMore is cleared here, after a successful page,
                                            // and on each failure below.
                                            loadingMore = false;
                                            historyAdapter.addItems(orderStatusList);

                                            // Example: with totalPages 3, page 2 adds a new
                                            // load-more footer, while page 3 sets reachedEnd
                                            // instead.
                                            if (currentPage != totalPages) {
                                                historyAdapter.addLoadMore();
                                            } else {
                                                reachedEnd = true;
                                            }

                                        } else {
                                            // On an error reply the error text is shown and the
                                            // page number goes back by one, so the next load asks
                                            // for the same page.
                                            final String message = jObj.getString("error");

                                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                            loadingMore = false;
                                            currentPage--;
                                        }

                                    } else {
                                        final String message = jObj.getString("error");

                                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                        loadingMore = false;
                                        currentPage--;
                                    }
                                } catch (final Exception e) {
                                    // Parsing errors and a null body end here with the same
                                    // rollback as error replies.
                                    e.printStackTrace();
                                    loadingMore = false;
                                    currentPage--;
                                }
                            }

                            @Override
                            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable error) {
                                // If a later page fails, the items already loaded stay as they
                                // are, and the next scroll to the end asks for that page again.
                                progressBar.setVisibility(View.GONE);
                                loadingMore = false;
                                currentPage--;
                            }
                        });


                    }
                }, 1000);
            }
        });
    }

    /**
     * Requests the first page, sending token, user id and order id without a page field. The reply
     * decides between showing the list and the empty view.
     */
    private void loadHistory() {
        progressBar.setVisibility(View.VISIBLE);

        final Map<String, String> headers = new HashMap<>();
        headers.put("cookie", prefs.getString2(AppUtils.userCookieKey));

        final HashMap<String, String> params = new HashMap<>();
        params.put("token", prefs.getString2(AppUtils.tokenKey));
        params.put("user_id", prefs.getString2(AppUtils.userIdKey));
        params.put("order_id", appController.orderId);

        ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey)).getOrderHistories(params, headers).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                progressBar.setVisibility(View.GONE);
                try {
                    String resp = response.body().string();
                    final JSONObject jObj = new JSONObject(resp);
                    if (jObj.has("success")) {
                        if (jObj.getString("success").equals("true")) {

                            final JSONArray histories = jObj.getJSONArray("histories");
                            totalPages = Integer.parseInt(jObj.getString("total_pages"));
                            // An empty histories array shows the empty view instead of the list
                            // but still goes on to the page check below.
                            if (histories.length() > 0) {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }

                            final List<PaymentInfo> orderStatusList = new ArrayList<>();

                            for (int i = 0; i < histories.length(); i++) {
                                final PaymentInfo historyItem = new PaymentInfo();
                                historyItem.notify = histories.getJSONObject(i).getString("notify");
                                historyItem.status = histories.getJSONObject(i).getString("status");
                                historyItem.comment = histories.getJSONObject(i).getString("comment");
                                historyItem.dateAdded = histories.getJSONObject(i).getString("date_added");

                                orderStatusList.add(historyItem);
                            }

                            historyAdapter.addItems(orderStatusList);

                            // With totalPages 1 (or 0 when there are no entries), reachedEnd is
                            // set at once and no footer is added. With 3, a footer is added and
                            // scrolling can fetch page 2.
                            if (currentPage < totalPages) {
                                historyAdapter.addLoadMore();
                            } else {
                                reachedEnd = true;
                            }

                        } else {
                            // An error reply shows its error toast, hides the list and shows the
                            // empty view.
                            final String message = jObj.getString("error");

                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                    } else {
                        final String message = jObj.getString("error");

                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (final Exception e) {
                    // A null body or bad JSON only prints the trace; the progress bar is already
                    // hidden and the views keep their previous visibility.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable error) {
                // A transport failure shows the empty view with no message; showing the fragment
                // again retries through initList.
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }
}
