/*
 * Fetches one customer's record from the store server and shows it as labelled lines under a
 * toolbar title. onCreate reads CUSTOMER_ID and CUSTOMER_NAME from the Intent and themes the
 * toolbar. It then calls checkConnectionAndLoad, which either offers a retry snackbar when offline
 * or calls fetchCustomerDetails. That method posts the token, user id and customer id, with the
 * saved cookie as a header. The answer's success, loaged and error keys decide between three
 * outcomes: fill the view, show the error, or clear the session and hand the same customer to
 * AdminLoginActivity. Back goes to the dashboard unless the Intent set isback.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Shows one customer's details, loaded from the server by CUSTOMER_ID. Opened from the customer
 * list, a push message or the login that follows an expired session.
 */
public class CustomerViewActivity extends BaseActivity {
    Toolbar toolbar;
    TextView titleText, detailsText;
    LinearLayout mainLayout;
    ProgressBar progressBar;
    PrefsHelper prefs;
    /**
     * customerName starts as the Intent's value and is replaced by firstname plus lastname from
     * the server, so a later relogin passes on the name last loaded.
     */
    String customerId, customerName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_view);
        prefs = new PrefsHelper(CustomerViewActivity.this);
        // Either extra may be absent; a null customerId is put into the request map unchanged.
        customerId = getIntent().getStringExtra("CUSTOMER_ID");
        customerName = getIntent().getStringExtra("CUSTOMER_NAME");

        toolbar = findViewById(R.id.tb_toolbar_one);
        titleText = findViewById(R.id.tv_title);
        mainLayout = findViewById(R.id.ll_customerView);
        progressBar = findViewById(R.id.pb_progress);
        detailsText = findViewById(R.id.tv_customerDetails);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The theme preference is stored as text, and Boolean.valueOf is true only for "true" in
        // any letter case, so a missing or other value picks black text and the plain back icon.
        if (Boolean.valueOf(prefs.getString2(AppUtils.themeKey))) {
            titleText.setTextColor(Color.WHITE);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back_white));
        } else {
            titleText.setTextColor(Color.BLACK);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
        }
        // Until the server answers, the title is the passed name, or the generic customer heading
        // when none was passed or it is empty.
        titleText.setText(customerName == null || customerName.isEmpty() ? getString(R.string.drawer_customer) : customerName);

        checkConnectionAndLoad();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed so it follows the same dashboard rule; the super
        // call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Connectivity is checked once per call; the RETRY action re-enters this method, so each tap
     * checks again and, once online, fetches.
     */
    final void checkConnectionAndLoad() {
        if (!AppUtils.isNetworkAvailable(CustomerViewActivity.this)) {
            Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkConnectionAndLoad();
                        }
                    });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
        } else {
            fetchCustomerDetails();
        }
    }

    /**
     * Each call builds fresh maps and a fresh Call, so the retry path never enqueues a Call that
     * was already used; Retrofit runs the callback on the main thread, which lets it touch views
     * directly.
     */
    private void fetchCustomerDetails() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", prefs.getString2(AppUtils.tokenKey));
        params.put("user_id", prefs.getString2(AppUtils.userIdKey));
        params.put("customer_id", customerId);
        Map<String, String> headers = new HashMap<>();
        headers.put("cookie", prefs.getString2(AppUtils.userCookieKey));

        // getClient rebuilds its Retrofit only when the stored base URL differs from the one it
        // cached.
        ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey)).getCustomerDetails(params, headers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The bar is hidden before parsing, so it goes away whatever the answer holds,
                // even if parsing throws.
                progressBar.setVisibility(View.GONE);
                try {
                    // A non-2xx status gives a null body; that, malformed JSON or a missing key
                    // all land in the catch, which only logs and leaves the screen as it was.
                    JSONObject obj = new JSONObject(response.body().string());
                    if (obj.has("success")) {
                        // getString also turns a JSON boolean true into "true", so both forms
                        // match; for example {"success":"true","customer_info":{...}} fills the
                        // view, while {"success":"false","error":"..."} shows the error.
                        if (obj.getString("success").equals("true")) {
                            JSONObject customer = obj.getJSONObject("customer_info");
                            customerName = customer.getString("firstname") + " " + customer.getString("lastname");
                            titleText.setText(customerName);
                            // Each label is made black with a font tag and the lines are joined
                            // with line breaks; Html.fromHtml turns the whole string into styled
                            // text.
                            detailsText.setText(Html.fromHtml("<font color=black>Name : </font>" + customerName
                                    + "<br><font color=black>Email : </font>" + customer.getString("email")
                                    + "<br><font color=black>Telephone : </font>" + customer.getString("telephone")
                                    + "<br><font color=black>Customer Group : </font>" + customer.getString("customer_group")
                                    + "<br><font color=black>Status : </font>" + customer.getString("status")
                                    + "<br><font color=black>IP Address : </font>" + customer.getString("ip")
                                    + "<br><font color=black>Date Added : </font>" + customer.getString("date_added")));
                        } else {
                            Toast.makeText(CustomerViewActivity.this, obj.getString("error"), Toast.LENGTH_LONG).show();
                        }
                    } else if (obj.getBoolean("loaged")) {
                        Toast.makeText(CustomerViewActivity.this, obj.getString("error"), Toast.LENGTH_LONG).show();
                    } else {
                        // Session is no longer valid: drop the stored credentials and log in again
                        prefs.clearString(AppUtils.tokenKey);
                        prefs.clearString(AppUtils.userIdKey);
                        Toast.makeText(CustomerViewActivity.this, obj.getString("error"), Toast.LENGTH_LONG).show();
                        // The extras let the login screen come back to this customer. NEW_TASK
                        // with CLEAR_TASK removes every activity in the task, so after login there
                        // is nothing behind to return to.
                        Intent intent = new Intent(CustomerViewActivity.this, AdminLoginActivity.class)
                                .putExtra("tokenvalid", false)
                                .putExtra("from", "CustomerViewActivity")
                                .putExtra("id", customerId)
                                .putExtra("name", customerName)
                                .putExtra("hasback", false)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only hides the bar; the details stay empty and no message is
                // shown.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opened from a push message or the login, back goes to the dashboard.
        if (!getIntent().getBooleanExtra("isback", false)) {
            // CLEAR_TOP brings the task back to a DashboardActivity already in it and closes the
            // activities above it; if none is there, a new one starts.
            startActivity(new Intent(CustomerViewActivity.this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
