/*
 * Shows a paged list of banners from a server in a RecyclerView, with a dialog for adding a banner
 * and a filter screen for narrowing the list. The first page comes from fetchBanners, which clears
 * the adapter and sets totalPages. Later pages come from the scroll listener, which appends to the
 * adapter. Both build the same query from the shared page, filterName, order and sortOrder fields,
 * and both map each JSON banner onto a ContactInfo. Swipe-to-refresh, a filter result and a
 * successful add all follow the same order: set page to 1, clear isLoading and isLastPage, then
 * call bindViews.
 */
package com.brivaria.ocm_app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.BannerAdapter2;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.ContactInfo;
import com.brivaria.ocm_app.model.MessageResponse;
import com.brivaria.ocm_app.scroll.EndlessScrollListener;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerListActivity extends DrawerDashboardActivity {

    View rootView;
    PrefsHelper session;
    /**
     * Set only by fetchBanners from the reply's "total_pages"; the load-more callback compares
     * page against it to decide whether another page exists.
     */
    int totalPages;
    RecyclerView bannerList;
    BannerAdapter2 bannerAdapter;
    TextView noBannersText;
    String requestTag = "string_req";

    ConstraintLayout mainLayout;
    /**
     * isLoading, isLastPage and page are read by the endless scroll listener to decide whether to
     * ask for more. Every reset path puts them back to false, false and 1.
     */
    boolean isLoading = false;
    boolean isLastPage = false;
    int page = 1;
    SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    Dialog addDialog;
    FloatingActionButton addBannerButton;
    Button addUpdateButton;
    /**
     * Sent as the "filter_name", "sort" and "order" query values. They are empty after a refresh
     * or a cancelled filter, and filled from the FilterActivity result otherwise.
     */
    String filterName = "", sortOrder = "", order = "";
    // guards the add button against double submission
    boolean canSubmit = true;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressLint("InflateParams") View rootView = LayoutInflater.from(this).inflate(R.layout.activity_banner_list, null, false);
        this.rootView = rootView;
        replaceContent(rootView);
        setTitleRes(R.string.drawer_banner);

        session = new PrefsHelper(this);
        mainLayout = rootView.findViewById(R.id.constraint_main);
        addBannerButton = rootView.findViewById(R.id.btn_add_new_banner);
        progressBar = rootView.findViewById(R.id.pb_progress);
        bannerList = rootView.findViewById(R.id.rv_listOfBanners);
        noBannersText = rootView.findViewById(R.id.tv_noBannersFound);
        // Only the exact string "false" hides the add button; any other stored value leaves it
        // visible.
        if (session.getString2("banner_edit").equals("false")) {
            addBannerButton.setVisibility(View.GONE);
        }

        addBannerButton.setOnClickListener(view -> {

            // A new dialog is built only when none exists or the last one is no longer showing.
            // Repeated taps while it is open do not stack dialogs, and each new dialog starts with
            // an empty title field.
            if (addDialog == null || !addDialog.isShowing()) {
                addDialog = new Dialog(BannerListActivity.this, R.style.mydialog);
                addDialog.setContentView(R.layout.dialog_add_new_banner);
                RelativeLayout cardView = addDialog.findViewById(R.id.card_view);
                cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                EditText text = addDialog.findViewById(R.id.edt_title);
                Spinner spinner = addDialog.findViewById(R.id.sp_status);
                addUpdateButton = addDialog.findViewById(R.id.btn_add_update);
                TextView dialogTitle = addDialog.findViewById(R.id.txt_title);
                dialogTitle.setText("Add Banner");
                addUpdateButton.setOnClickListener(view1 -> {

                    // canSubmit is cleared first so a second tap during validation or an open
                    // request does nothing. Every path that does not send the request sets it back
                    // to true.
                    if (canSubmit) {
                        canSubmit = false;
                        // The check uses the trimmed text, so a title of only spaces counts as
                        // empty. The value sent at "name" is the untrimmed text.
                        if (text.getText().toString().trim().length() == 0) {
                            canSubmit = true;
                            text.setError("Required");
                            text.requestFocus();
                        } else {
                            addUpdateButton.setEnabled(false);
                            progressBar.setVisibility(View.VISIBLE);
                            @SuppressLint("UseSparseArrays") Map < String, String > params = new HashMap < String, String > ();
                            // The first spinner entry maps to status "1" and any other position to
                            // "0"; for example, position 2 sends "0".
                            if (spinner.getSelectedItemPosition() == 0) {
                                params.put("status", "1");
                            } else {
                                params.put("status", "0");
                            }
                            params.put("name", text.getText().toString());
                            params.put("user_id", session.getString2(AppUtils.userIdKey));
                            params.put("token", session.getString2(AppUtils.tokenKey));

                            // Offline, the button, progress bar and canSubmit are restored so the
                            // user can tap again; no message is shown here.
                            if (AppUtils.isNetworkAvailable(this)) {
                                submitData(params);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                addUpdateButton.setEnabled(true);
                                canSubmit = true;
                            }
                        }
                    }

                });
                addDialog.show();
            }

        });
        swipeRefresh = rootView.findViewById(R.id.swap);
        // Pulling to refresh drops any filter and reloads from page 1; fetchBanners clears the old
        // rows before adding new ones.
        swipeRefresh.setOnRefreshListener(() -> {
            filterName = "";
            order = "";
            sortOrder = "";
            isLoading = false;
            isLastPage = false;
            page = 1;
            bindViews();
        });
        // fetchBanners' callbacks use bannerAdapter, which is only assigned below. enqueue returns
        // before the reply is handled, so the following lines run first.
        bindViews();

        bannerAdapter = new BannerAdapter2(
                mainLayout, BannerListActivity.this, progressBar, "BANNER");
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        bannerList.setLayoutManager(layoutManager);
        bannerList.setItemAnimator(new DefaultItemAnimator());
        bannerList.setAdapter(bannerAdapter);
        // The listener asks isLastPage and isLoading before calling onLoadMore, so those two
        // fields decide whether a scroll to the end fetches anything.
        bannerList.setOnScrollListener(new EndlessScrollListener(layoutManager) {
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
                // isLoading is set before page is raised so the listener stops asking while this
                // request is pending. If page 1 is shown, this requests page 2.
                isLoading = true;
                page++;
                final Handler handler = new Handler();
                // The request is sent one second after the scroll reaches the end, not straight
                // away.
                handler.postDelayed(() -> {

                    String url = session.getString2(AppUtils.baseUrlKey);
                    Map < String, String > headerParams = new HashMap < String, String > ();
                    headerParams.put("cookie", session.getString2(AppUtils.userCookieKey));
                    Map < String, String > queryParams = new HashMap < String, String > ();
                    queryParams.put("token", session.getString2(AppUtils.tokenKey));
                    queryParams.put("user_id", session.getString2(AppUtils.userIdKey));
                    queryParams.put("order", order);
                    queryParams.put("filter_name", filterName);
                    queryParams.put("sort", sortOrder);
                    queryParams.put("page", String.valueOf(page));

                    // Same endpoint, header and query as fetchBanners, but with the raised page
                    // number. Rows are appended, and this callback never clears the list.
                    ApiClient.getClient(url).getBanners(queryParams, headerParams).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                            progressBar.setVisibility(View.GONE);
                            // The pages shown stay, and the next scroll to the end asks for the
                            // same page again; the same on an error reply or an unreadable body.
                            isLoading = false;
                            page--;
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // On an error reply body() can be null. The resulting exception is
                                // caught below, which undoes the page step.
                                String jsonResponse = response.body().string();
                                JSONObject jsonObject = new JSONObject(jsonResponse);
                                if (jsonObject.has("success")) {
                                    if (jsonObject.getString("success").equals("true")) {
                                        JSONArray attributeJsonArray = jsonObject.getJSONArray("banners");
                                        List < ContactInfo > banners = new ArrayList < ContactInfo > ();
                                        // The JSON fields are kept in the ContactInfo fields as
                                        // they stand: banner_id in street, name in city and status
                                        // in postcode.
                                        for (int i = 0; i < attributeJsonArray.length(); i++) {
                                            ContactInfo contactInfo = new ContactInfo();
                                            contactInfo.street = attributeJsonArray.getJSONObject(i).getString("banner_id");
                                            contactInfo.city = attributeJsonArray.getJSONObject(i).getString("name");
                                            contactInfo.postcode = attributeJsonArray.getJSONObject(i).getString("status");
                                            banners.add(contactInfo);
                                        }
                                        // drop the load-more footer before appending the next page
                                        bannerAdapter.showLoadMore = false;
                                        // This is the index of the adapter's last item. It is
                                        // removed only when getItem returns a non-null value for
                                        // it.
                                        int scrollPosition = bannerAdapter.items.size() - 1;
                                        ContactInfo result = bannerAdapter.getItem(scrollPosition);
                                        if (result != null) {
                                            bannerAdapter.items.remove(scrollPosition);
                                            bannerAdapter.notifyItemRemoved(scrollPosition);
                                        }
                                        isLoading = false;
                                        bannerAdapter.addItems(banners);

                                        // With totalPages 3, page 2 gets a new footer, and page 3
                                        // sets isLastPage so the listener stops asking.
                                        if (page != totalPages) {
                                            bannerAdapter.addLoadMoreFooter();
                                        } else {
                                            isLastPage = true;
                                        }

                                    } else {
                                        // If the reply has no "error" key, getString throws before
                                        // the next lines run. The catch then does the same reset,
                                        // so page is lowered exactly once on every failing path.
                                        String error = jsonObject.getString("error");
                                        Toast.makeText(BannerListActivity.this, error, Toast.LENGTH_LONG).show();
                                        isLoading = false;
                                        page--;
                                    }
                                } else {
                                    String error = jsonObject.getString("error");
                                    Toast.makeText(BannerListActivity.this, error, Toast.LENGTH_LONG).show();
                                    isLoading = false;
                                    page--;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isLoading = false;
                                page--;
                            }


                        }
                    });
                }, 1000);
            }
        });

    }

    //==============
    // Option Menu
    //==============
    /* for add filter menu option */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fitler, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /* handles back navigation and opens the filter screen */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_filter:
                // Request code 8 is the value onActivityResult checks, and "BANNER" tells
                // FilterActivity which list it is filtering for.
                Intent launchFilterActivityIntent = new Intent(BannerListActivity.this, FilterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchFilterActivityIntent.putExtra("FILTER_FOR", "BANNER");
                startActivityForResult(launchFilterActivityIntent, 8);
                break;
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /* applies the filter result and reloads the list */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the filter screen are handled; other request codes fall through with
        // no reload.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The extra keys are read as spelled here and must match what FilterActivity
                    // puts in its result. A missing extra yields null.
                    filterName = data.getStringExtra("FILTER_BY_NAME");
                    order = data.getStringExtra("FITLER_ORDER");
                    sortOrder = data.getStringExtra("FITLER_SORT");
                }
                isLoading = false;
                isLastPage = false;
                page = 1;
                bindViews();
            } else {
                filterName = "";
                order = "";
                sortOrder = "";
                isLoading = false;
                isLastPage = false;
                page = 1;
                bindViews();
            }
        }
    }

    /**
     * Loads the first page when a connection is available. Otherwise it stops the refresh spinner
     * and shows a snackbar whose RETRY action calls this method again with the same state.
     */
    void bindViews() {
        if (AppUtils.isNetworkAvailable(this)) {
            fetchBanners();
        } else {
            swipeRefresh.setRefreshing(false);
            String no_internet_connection = getResources().getString(R.string.no_internet_connection);
            Snackbar snackbar = Snackbar.make(mainLayout,
                no_internet_connection, Snackbar.LENGTH_LONG).setAction("RETRY", view -> bindViews());

            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Callers reset page to 1 first. The reply replaces the whole list, sets totalPages, and
     * either adds the load-more footer or marks the last page.
     */
    private void fetchBanners() {
        progressBar.setVisibility(View.VISIBLE);
        String url = session.getString2(AppUtils.baseUrlKey);
        Map < String, String > headerParams = new HashMap < String, String > ();
        headerParams.put("cookie", session.getString2(AppUtils.userCookieKey));
        Map < String, String > queryParams = new HashMap < String, String > ();
        queryParams.put("token", session.getString2(AppUtils.tokenKey));
        queryParams.put("user_id", session.getString2(AppUtils.userIdKey));
        queryParams.put("order", order);
        queryParams.put("filter_name", filterName);
        queryParams.put("sort", sortOrder);
        queryParams.put("page", String.valueOf(page));

        ApiClient.getClient(url).getBanners(queryParams, headerParams).enqueue(new Callback < ResponseBody > () {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A failed request hides the list and shows the empty text, but existing rows stay
                // in the adapter.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                bannerList.setVisibility(View.GONE);
                noBannersText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // clear the current list before showing the first page
                bannerAdapter.showLoadMore = false;
                // Each turn takes the adapter's first item, finds its index in items and removes
                // it with a notification. The loop runs until getItemCount reports zero, and this
                // happens before the body is read, so an error reply also leaves the list empty.
                while (bannerAdapter.getItemCount() > 0) {
                    ContactInfo result = bannerAdapter.getItem(0);
                    int scrollPosition = bannerAdapter.items.indexOf(result);
                    if (scrollPosition >= 0) {
                        bannerAdapter.items.remove(scrollPosition);
                        bannerAdapter.notifyItemRemoved(scrollPosition);
                    }
                }

                try {
                    String jsonResponse = response.body().string();
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    if (jsonObject.has("success")) {
                        if (jsonObject.getString("success").equals("true")) {
                            JSONArray attributeJsonArray = jsonObject.getJSONArray("banners");
                            // "total_pages" arrives as a string and is parsed here. A value that
                            // is not a number throws into the catch, leaving the list cleared and
                            // no rows added.
                            totalPages = Integer.parseInt(jsonObject.getString("total_pages"));

                            // An empty "banners" array shows the no-banners text instead of the
                            // list.
                            if (attributeJsonArray.length() > 0) {
                                noBannersText.setVisibility(View.GONE);
                                bannerList.setVisibility(View.VISIBLE);
                            } else {
                                noBannersText.setVisibility(View.VISIBLE);
                                bannerList.setVisibility(View.GONE);
                            }

                            List < ContactInfo > banners = new ArrayList < ContactInfo > ();
                            for (int i = 0; i < attributeJsonArray.length(); i++) {

                                ContactInfo contactInfo = new ContactInfo();
                                contactInfo.street = attributeJsonArray.getJSONObject(i).getString("banner_id");
                                contactInfo.city = attributeJsonArray.getJSONObject(i).getString("name");
                                contactInfo.postcode = attributeJsonArray.getJSONObject(i).getString("status");
                                banners.add(contactInfo);
                            }
                            bannerAdapter.addItems(banners);
                            // The check is strict: total_pages "1" on page 1 marks the last page
                            // with no footer, while "4" adds a footer so scrolling can load page
                            // 2.
                            if (page < totalPages) {
                                bannerAdapter.addLoadMoreFooter();
                            } else {
                                isLastPage = true;
                            }

                        } else {
                            // On a reply marked unsuccessful the server's error text is shown and
                            // the list area is switched to the empty text.
                            String error = jsonObject.getString("error");
                            Toast.makeText(BannerListActivity.this, error, Toast.LENGTH_LONG).show();
                            noBannersText.setVisibility(View.VISIBLE);
                            bannerList.setVisibility(View.GONE);
                        }
                    } else {
                        String error = jsonObject.getString("error");
                        Toast.makeText(BannerListActivity.this, error, Toast.LENGTH_LONG).show();
                        noBannersText.setVisibility(View.VISIBLE);
                        bannerList.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any parse failure is only logged; the spinner and progress bar were already
                    // stopped above.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * params comes from the dialog with status, name, user_id and token. Only the cookie header is
     * added here, and the reply is parsed into a MessageResponse.
     */
    private void submitData(Map < String, String > params) {

        Map < String, String > headerParams = new HashMap < String, String > ();
        headerParams.put("cookie", session.getString2(AppUtils.userCookieKey));
        ApiClient.getClient(session.getString2(AppUtils.baseUrlKey)).addBanner(params, headerParams).enqueue(new Callback<MessageResponse>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                // canSubmit is restored on any reply. The button itself is re-enabled only on the
                // failing branches, because a success dismisses the dialog.
                canSubmit = true;
                progressBar.setVisibility(View.GONE);
                // Both an HTTP success status and a parsed body are needed; anything else just
                // re-enables the button without a message.
                if (response.raw().isSuccessful() && response.body() != null) {
                    MessageResponse messageResponse = response.body();
                    if (messageResponse.success) {
                        // After a successful add, the dialog closes and the list reloads from page
                        // 1 so the new banner can appear.
                        addDialog.dismiss();
                        Toast.makeText(BannerListActivity.this, messageResponse.message, Toast.LENGTH_LONG).show();
                        isLoading = false;
                        isLastPage = false;
                        page = 1;
                        bindViews();
                    } else {
                        addUpdateButton.setEnabled(true);
                        String error = messageResponse.error;
                        String message = messageResponse.message;
                        // The server's error text is preferred, then its message, then a fixed
                        // fallback, so a toast is always shown on this branch.
                        if (error != null) {
                            Toast.makeText(BannerListActivity.this, error, Toast.LENGTH_LONG).show();
                        } else if (message != null) {
                            Toast.makeText(BannerListActivity.this, message, Toast.LENGTH_LONG).show();
                        } else {
                            error = "Something went wrong";
                            Toast.makeText(BannerListActivity.this, error, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    addUpdateButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<MessageResponse> call, Throwable throwable) {
                // A network failure re-enables the dialog for another attempt, with no message
                // shown.
                progressBar.setVisibility(View.GONE);
                addUpdateButton.setEnabled(true);
                canSubmit = true;
            }
        });

    }
}
