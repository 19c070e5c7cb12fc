/*
 * Shows the signed-in user's recent activity as a list that can be refreshed. onCreate builds the
 * views and the CommentAdapter, then calls bindViews. bindViews checks connectivity and either
 * offers a retry Snackbar or calls fetchActivities, and a pull-to-refresh runs the same path.
 * fetchActivities sends the token, user id and cookie stored in PrefsHelper to the stored base
 * URL. Its callback empties the adapter, refills it from the reply's "activities" array and
 * decides whether the list or the empty-text view is shown.
 */
package com.brivaria.ocm_app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.brivaria.ocm_app.adapters.CommentAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.AddressInfo;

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

public class RecentListActivity extends DrawerDashboardActivity {

    /**
     * Inflated tree handed to replaceContent; every view lookup below goes through it rather than
     * through the activity window.
     */
    View rootView;

    /**
     * Supplies the cookie, token, user id and base URL, read again on every fetch.
     */
    PrefsHelper session;
    TextView emptyText;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    ConstraintLayout mainLayout;
    SwipeRefreshLayout swipeRefresh;

    CommentAdapter adapter;
    LinearLayoutManager layoutManager;

    String requestTag = "string_req";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with a null parent, so it is not attached here; it is then passed to
        // replaceContent.
        rootView = LayoutInflater.from(this).inflate( R.layout.activity_recent_list, null, false);
        replaceContent(rootView);
        setTitleRes(R.string.drawer_recent_activity);

        session = new PrefsHelper(this);
        mainLayout              = (ConstraintLayout) rootView.findViewById(R.id.constraint_main);
        progressBar         = (ProgressBar) rootView.findViewById(R.id.pb_progress);
        recyclerView        = (RecyclerView) rootView.findViewById(R.id.rv_listOfactivity);
        emptyText           = (TextView) rootView.findViewById(R.id.tv_noactivityFound);
        swipeRefresh        = (SwipeRefreshLayout) rootView.findViewById(R.id.swap);

        // SwipeRefreshLayout
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull repeats the connectivity check; when offline, bindViews stops the spinner
                // itself because no request will.
                bindViews();
            }
        });

        // Adapter Setup
        adapter         = new CommentAdapter(this);
        // Vertical and not reversed, so rows appear top to bottom in the order the adapter holds
        // them.
        layoutManager   = new LinearLayoutManager(RecentListActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The first load runs only after the views and the adapter exist, because the response
        // handler writes into the adapter.
        bindViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home arrow acts as Back, and the item still goes on to the superclass afterwards.
        if (menuItem.getItemId() == android.R.id.home) {onBackPressed();}
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the adapter's current items when the screen returns; no new
        // request is sent.
        adapter.notifyDataSetChanged();
    }

    void bindViews() {
        // When offline, no request is sent. The refresh spinner is stopped and a long Snackbar
        // offers RETRY, which calls bindViews again and so repeats this check.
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
            // The Snackbar's message view is found by its Material id so its text can be made
            // white against the gray background.
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else { fetchActivities();}
    }

    private void fetchActivities() {
        // The bar stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> headers = new HashMap<>();
        // The session cookie travels as a header; the token and user id travel as request
        // parameters.
        headers.put("cookie", session.getString2(AppUtils.userCookieKey));

        Map<String, String> params = new HashMap<>();
        params.put("token", session.getString2(AppUtils.tokenKey));
        params.put("user_id", session.getString2(AppUtils.userIdKey));

        ApiClient.getClient(session.getString2(AppUtils.baseUrlKey))
                .getRecentActivities(params, headers)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);

                        // clear the current list
                        adapter.loadMore = false;
                        // Rows are removed from the front one at a time, each with its own removal
                        // notice so the animator can play it. This runs before the body is read,
                        // so even an unreadable reply leaves the list empty.
                        while (adapter.getItemCount() > 0) {
                            AddressInfo first = adapter.items.get(0);
                            int index = adapter.items.indexOf(first);
                            if (index >= 0) {
                                adapter.items.remove(index);
                                adapter.notifyItemRemoved(index);
                            }
                        }

                        try {
                            // If reading or parsing fails, the exception is printed, and the
                            // empty-text view and the list keep the visibility they had over the
                            // now empty list.
                            String responseBody = response.body().string();
                            JSONObject responeObj = new JSONObject(responseBody);
                                 // "success" is read as a boolean. A reply without that key is
                                 // treated as an error.
                                 if (responeObj.has("success")) {
                                if (responeObj.getBoolean("success")) {
                                    JSONArray JsonArray = responeObj.getJSONArray("activities");
                                    if (JsonArray.length() > 0) {
                                        emptyText.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyText.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }

                                    List<AddressInfo> infos = new ArrayList<>();

                                    for (int i = 0; i < JsonArray.length(); i++) {
                                        AddressInfo addressInfo = new AddressInfo();
                                        // The AddressInfo fields are reused: name holds the
                                        // comment, phone holds the date added and note holds the
                                        // IP address.
                                        addressInfo.name = JsonArray.getJSONObject(i).getString("comment");
                                        addressInfo.phone = JsonArray.getJSONObject(i).getString("date_added");
                                        addressInfo.note = JsonArray.getJSONObject(i).getString("ip");

                                        infos.add(addressInfo);
                                    }
                                    // All rows are added in one call after the loop, so a
                                    // malformed entry throws before any row of this reply is
                                    // shown.
                                    adapter.addItems(infos);
                                } else {
                                    // An explicit failure shows the server's "error" text in a
                                    // toast and switches to the empty view.
                                    String message = responeObj.getString("error");
                                    Toast.makeText(RecentListActivity.this, message, Toast.LENGTH_LONG).show();
                                    emptyText.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                // If "error" is also missing, getString throws JSONException and
                                // the catch below only logs it.
                                String message = responeObj.getString("error");
                                Toast.makeText(RecentListActivity.this, message, Toast.LENGTH_LONG).show();
                                emptyText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable error) {
                        // A network failure stops the pull's spinner and shows the empty text.
                        // Rows from an earlier load stay in the adapter.
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                });
    }
}
