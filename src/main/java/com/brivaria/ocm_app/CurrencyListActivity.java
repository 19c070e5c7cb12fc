/*
 * Shows a paged list of currencies fetched from the server and keeps it in step with scrolling, a
 * manual refresh and a currency picked in another screen. loadPage asks for the page in
 * currentPage, replaces the adapter's rows and reads total_pages. loadNextPage appends later pages
 * as the EndlessScrollListener asks for them, moving the load-more footer to the end. Each request
 * sends the stored token and user_id as parameters and the stored cookie as a header, against the
 * stored base URL. These paths share currentPage, isLoading, reachedLastPage, selectionFound and
 * selectedCurrencyId, and a result for request 9 sets them so that pages load one after another
 * until the chosen currency appears or the last page is reached.
 */
package com.brivaria.ocm_app;

import android.content.DialogInterface;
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

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.CurrencyAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.CurrencyResponse;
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

public class CurrencyListActivity extends DrawerDashboardActivity {
    AppController appController;
    String requestTag = "string_req";
    CurrencyAdapter adapter;
    PrefsHelper sessionHelper;
    RecyclerView recyclerView;
    ConstraintLayout mainLayout;
    LinearLayoutManager layoutManager;
    /**
     * True while a next page is requested or pending. It is set by onLoadMore and by the selection
     * chain, and cleared in loadNextPage once its reply is handled or fails. A request-9 result
     * also clears it.
     */
    boolean isLoading = false;
    /**
     * Set once the page counted as last has been loaded; only a successful refresh or a request-9
     * result clears it again.
     */
    boolean reachedLastPage = false;
    ProgressBar progressBar;
    /**
     * The 1-based number sent as the page parameter. It is raised before every next-page request
     * and lowered again when that request fails.
     */
    int currentPage = 1;
    /**
     * Read from total_pages only in loadPage, so pages appended later are judged against the count
     * that came with the last loadPage reply.
     */
    private int totalPages;
    TextView noCurrencyText;
    /**
     * Holds the currency_id returned for request 9 until the search for it ends, then is set back
     * to null.
     */
    String selectedCurrencyId;
    /**
     * Starts true. It is false only between a request-9 result and the load that finds the id or
     * reaches the last page.
     */
    boolean selectionFound = true;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without a parent and passed to replaceContent, so the views below
        // are looked up in rootView.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_currency_list, null, false);
        replaceContent(rootView);

        setTitleRes(R.string.drawer_currency);

        sessionHelper = new PrefsHelper(this);
        appController = AppController.getInstance();

        mainLayout = (ConstraintLayout) rootView.findViewById(R.id.constraint_main);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_progress);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_listOfCurrency);
        noCurrencyText = (TextView) rootView.findViewById(R.id.tv_noCurrencyFound);

        // bindViews only starts an asynchronous request here; its reply is handled on a later
        // main-thread turn, after the adapter below has been set up.
        bindViews();

        adapter = new CurrencyAdapter(mainLayout, this, progressBar);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The two overrides at the end hand this activity's isLoading and reachedLastPage to the
        // listener, and onLoadMore is its hook for asking for more rows.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // The page number is raised before the delay, so loadNextPage asks for the new
                // page, and isLoading stays true until that reply is handled.
                isLoading = true;
                currentPage = currentPage + 1;
                // load the next page after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 1000);
            }

            @Override
            public boolean isLastPage() {
                return reachedLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);//to inflate the xml with the action bar as the menu
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home only calls onBackPressed; every item still reaches the superclass call at the
            // end.
            case android.R.id.home: {
                onBackPressed();
                break;
            }

            // Refreshing asks for confirmation first, and the No button just dismisses the dialog.
            case R.id.menu_refresh: {
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(getResources().getString(R.string.refresh_currency));
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Asks the server to refresh its currencies with the same token, user_id
                        // and cookie as the list calls, but with no page parameter.
                        progressBar.setVisibility(View.VISIBLE);

                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("cookie", sessionHelper.getString2(AppUtils.userCookieKey));

                        HashMap<String, String> params = new HashMap<>();
                        params.put("token", sessionHelper.getString2(AppUtils.tokenKey));
                        params.put("user_id", sessionHelper.getString2(AppUtils.userIdKey));

                        ApiClient.getClient(sessionHelper.getString2(AppUtils.baseUrlKey))
                                .refreshCurrencies(params, headers)
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> httpResponse) {
                                        // Rows are cleared as soon as any reply arrives, so an
                                        // error reply also leaves the list empty.
                                        adapter.clearItems();
                                        try {
                                            String response = httpResponse.body().string();
                                            JSONObject jObj = new JSONObject(response);

                                            if (jObj.has("success")) {
                                                //if success
                                                if (jObj.getString("success").equals("true")) {
                                                    // Reloads from the first page.
                                                    currentPage = 1; reachedLastPage = false; loadPage();
                                                } else {
                                                    // Only the failure branches hide the progress bar
                                                    // here; on success it stays up through loadPage,
                                                    // which hides it once the page arrives.
                                                    progressBar.setVisibility(View.GONE);
                                                    String error = jObj.getString("error");
                                                    Toast.makeText(CurrencyListActivity.this, error, Toast.LENGTH_LONG).show();
                                                    noCurrencyText.setVisibility(View.VISIBLE);
                                                    recyclerView.setVisibility(View.GONE);
                                                }
                                            } else {
                                                // A reply without success is treated as an error. If
                                                // it also lacks error, getString throws and the
                                                // catch below runs.
                                                progressBar.setVisibility(View.GONE);
                                                String error = jObj.getString("error");
                                                Toast.makeText(CurrencyListActivity.this, error, Toast.LENGTH_LONG).show();
                                                noCurrencyText.setVisibility(View.VISIBLE);
                                                recyclerView.setVisibility(View.GONE);
                                            }
                                        } catch (Exception error) {
                                            // Covers an unreadable body, invalid JSON and a
                                            // missing error key. Only the progress bar is reset,
                                            // and the cleared list stays empty.
                                            progressBar.setVisibility(View.GONE);
                                            error.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                                        // A network failure does not clear the adapter's rows; it
                                        // only hides the list and shows the empty text.
                                        progressBar.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);
                                        noCurrencyText.setVisibility(View.VISIBLE);
                                    }
                                });

                    }
                });

                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.show();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the adapter's current items when the screen comes back into view.
        adapter.notifyDataSetChanged();
    }

    void bindViews() {
        // With no network no request is made. The RETRY action calls bindViews again, which checks
        // once more and either shows a new Snackbar or loads the page.
        if (!AppUtils.isNetworkAvailable(this)) {
            Snackbar snackbar = Snackbar
                    .make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            bindViews();
                        }
                    });
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            // loadPage requests the page in currentPage; onCreate and a request-9 result both
            // reach here with it at 1.
            loadPage();
        }

    }

    /**
     * Loads one page as the whole list. The adapter is cleared and refilled from the reply and
     * total_pages is stored. Then either a load-more footer is added or the list is marked
     * complete.
     */
    void loadPage() {
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("cookie", sessionHelper.getString2(AppUtils.userCookieKey));

        HashMap<String, String> params = new HashMap<>();
        params.put("token", sessionHelper.getString2(AppUtils.tokenKey));
        params.put("user_id", sessionHelper.getString2(AppUtils.userIdKey));
        params.put("page", String.valueOf(currentPage));

        ApiClient.getClient(sessionHelper.getString2(AppUtils.baseUrlKey))
                .getCurrencies(params, headers)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> httpResponse) {
                        // The spinner and the rows are reset for any reply before parsing, so a
                        // reply that fails to parse leaves an empty list and no spinner.
                        progressBar.setVisibility(View.GONE);
                        adapter.clearItems();
                        try {
                            String response = httpResponse.body().string();
                            JSONObject jObj = new JSONObject(response);

                            if (jObj.has("success")) {
                                //if success
                                if (jObj.getString("success").equals("true")) {
                                    JSONArray returnedArray = jObj.getJSONArray("currencies");
                                    // total_pages is read as a string and parsed; a non-numeric
                                    // value throws and lands in the catch with the list still
                                    // empty.
                                    totalPages = Integer.parseInt(jObj.getString("total_pages"));
                                    if (returnedArray.length() > 0) {
                                        noCurrencyText.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        noCurrencyText.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                    List<CurrencyResponse> items = new ArrayList<>();
                                    int scrollPosition = 0;
                                    for (int i = 0; i < returnedArray.length(); i++) {
                                        // Each JSON entry fills a CurrencyResponse whose field
                                        // names differ from the keys: date takes currency_id,
                                        // lastUpdated title, version code, source value, base
                                        // status and status date_modified.
                                        CurrencyResponse item = new CurrencyResponse();
                                        item.date = returnedArray.getJSONObject(i).getString("currency_id");
                                        item.lastUpdated = returnedArray.getJSONObject(i).getString("title");
                                        item.version = returnedArray.getJSONObject(i).getString("code");
                                        item.source = returnedArray.getJSONObject(i).getString("value");
                                        item.base = returnedArray.getJSONObject(i).getString("status");
                                        item.status = returnedArray.getJSONObject(i).getString("date_modified");
                                        items.add(item);

                                        // Matching ignores case and records the entry's index
                                        // within this page. With duplicate ids the last match
                                        // wins, and without a match the position stays 0, the top.
                                        if (selectedCurrencyId != null && selectedCurrencyId.equalsIgnoreCase(item.date)) {
                                            selectionFound = true;
                                            scrollPosition = i;
                                        }
                                    }

                                    // adding items to adapter now
                                    adapter.addItems(items);
                                    // A footer is added only while pages remain. With total_pages
                                    // 3, pages 1 and 2 get a footer and page 3 sets
                                    // reachedLastPage; a total of 0 also counts as last.
                                    if (currentPage < totalPages)
                                        adapter.addLoadMoreFooter();
                                    else {
                                        reachedLastPage = true;
                                    }

                                    // selectionFound is false only after a RESULT_OK for request
                                    // 9. While it stays false, each loaded page chains straight
                                    // into the next one, with no delay and no scroll, until the
                                    // chosen currency_id turns up or the last page is reached.
                                    if (!selectionFound && !reachedLastPage) {
                                        // isLoading is raised before the chained call, the same
                                        // state onLoadMore sets before its delayed request.
                                        isLoading = true;
                                        currentPage += 1;
                                        loadNextPage();
                                    } else {
                                        // Reached when the id was found on this page, when no
                                        // search is running, or when the last page ended the
                                        // search; the last two scroll to the top.
                                        recyclerView.scrollToPosition(scrollPosition);
                                        selectionFound = true;
                                        selectedCurrencyId = null;
                                    }
                                } else {
                                    // An error reply shows the server's error text and leaves the
                                    // list empty, since it was cleared above; a reply with no
                                    // success key is handled the same way below.
                                    String error = jObj.getString("error");
                                    Toast.makeText(CurrencyListActivity.this, error, Toast.LENGTH_LONG).show();
                                    noCurrencyText.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                String error = jObj.getString("error");
                                Toast.makeText(CurrencyListActivity.this, error, Toast.LENGTH_LONG).show();
                                noCurrencyText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (Exception error) {
                            // A parse failure is only logged; the empty text and the list keep the
                            // visibility they had before.
                            error.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        // The adapter's rows are not cleared here, only hidden behind the empty
                        // text.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        noCurrencyText.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Appends the page in currentPage to the rows already shown. Callers raise currentPage and set
     * isLoading before calling, and every failure path below undoes both.
     */
    void loadNextPage() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("cookie", sessionHelper.getString2(AppUtils.userCookieKey));

        HashMap<String, String> params = new HashMap<>();
        params.put("token", sessionHelper.getString2(AppUtils.tokenKey));
        params.put("user_id", sessionHelper.getString2(AppUtils.userIdKey));
        params.put("page", String.valueOf(currentPage));

        ApiClient.getClient(sessionHelper.getString2(AppUtils.baseUrlKey))
                .getCurrencies(params, headers)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> httpResponse) {
                        try {
                            String response = httpResponse.body().string();
                            JSONObject jObj = new JSONObject(response);

                            if (jObj.has("success")) {
                                //if success
                                if (jObj.getString("success").equals("true")) {
                                    JSONArray returnedArray = jObj.getJSONArray("currencies");
                                    List<CurrencyResponse> items = new ArrayList<>();
                                    // scrollPosition starts at the adapter's item count read at
                                    // this point, and a match at index i adds i. With 21 items
                                    // counted and the id at i = 3, the list scrolls to 24; without
                                    // a match it stays at 21.
                                    int scrollPosition = adapter.getItemCount();
                                    for (int i = 0; i < returnedArray.length(); i++) {
                                        CurrencyResponse item = new CurrencyResponse();
                                        item.date = returnedArray.getJSONObject(i).getString("currency_id");
                                        item.lastUpdated = returnedArray.getJSONObject(i).getString("title");
                                        item.version = returnedArray.getJSONObject(i).getString("code");
                                        item.source = returnedArray.getJSONObject(i).getString("value");
                                        item.base = returnedArray.getJSONObject(i).getString("status");
                                        item.status = returnedArray.getJSONObject(i).getString("date_modified");
                                        items.add(item);

                                        if (selectedCurrencyId != null && selectedCurrencyId.equalsIgnoreCase(item.date)) {
                                            selectionFound = true;
                                            scrollPosition += i;
                                        }
                                    }

                                    // removing the load-more footer
                                    // The footer is taken off before the new page is added, so it
                                    // ends up after the new items rather than between pages.
                                    // Clearing isLoading here lets scrolling ask for the following
                                    // page.
                                    adapter.showLoadMore = false;
                                    // Only a non-null last entry is taken out of adapter.items,
                                    // and the removal is announced so the RecyclerView updates
                                    // that row.
                                    int lastPosition = adapter.items.size() - 1;
                                    if (adapter.getItem(lastPosition) != null) {
                                        adapter.items.remove(lastPosition);
                                        adapter.notifyItemRemoved(lastPosition);
                                    }
                                    isLoading = false;
                                    // adding items to adapter now
                                    adapter.addItems(items);

                                    // Here the last page is the one whose number equals
                                    // totalPages. With 3 pages, loading page 3 sets
                                    // reachedLastPage and adds no footer.
                                    if (currentPage != totalPages)
                                        adapter.addLoadMoreFooter();
                                    else {
                                        reachedLastPage = true;
                                    }

                                    // Same chaining as in loadPage: while the chosen id is still
                                    // missing, the next page is requested at once, and each reply
                                    // comes back into this method.
                                    if (!selectionFound && !reachedLastPage) {
                                        isLoading = true;
                                        currentPage += 1;
                                        loadNextPage();
                                    } else {
                                        // With no search running, scrollPosition is still the
                                        // count read above, so each appended page is scrolled to
                                        // its start. A search that ends without a match does the
                                        // same.
                                        selectionFound = true;
                                        selectedCurrencyId = null;
                                        recyclerView.scrollToPosition(scrollPosition);
                                    }
                                } else {
                                    // Both error branches and the catch undo the caller's step by
                                    // clearing isLoading and lowering currentPage, because
                                    // onLoadMore and the chaining raise it before calling here.
                                    String error = jObj.getString("error");
                                    Toast.makeText(CurrencyListActivity.this, error, Toast.LENGTH_LONG).show();
                                    isLoading = false;
                                    currentPage -= 1;
                                }
                            } else {
                                String error = jObj.getString("error");
                                Toast.makeText(CurrencyListActivity.this, error, Toast.LENGTH_LONG).show();
                                isLoading = false;
                                currentPage -= 1;
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                            isLoading = false;
                            currentPage -= 1;
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {

                        progressBar.setVisibility(View.GONE);
                        // As after an error reply or an unreadable body, the pages shown stay and
                        // the next scroll to the end asks for the same page again.
                        isLoading = false;
                        currentPage -= 1;
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9 with RESULT_OK is acted on; other codes and results change nothing.
        switch (requestCode) {
            case 9:
                switch (resultCode) {
                    case RESULT_OK:
                        //here we will refresh the list
                        selectionFound = false;
                        // The extra is kept so the loaders can compare it, ignoring case, with the
                        // currency_id of each entry they read.
                        selectedCurrencyId = data.getStringExtra("currency_id");

                        isLoading = false;
                        reachedLastPage = false;
                        // Paging is reset to page 1, so bindViews reloads from the top and the
                        // search starts there when the network is up. With no network the search
                        // waits until RETRY leads to a load.
                        currentPage = 1;
                        bindViews();
                        break;
                }
                break;
        }
    }
}
