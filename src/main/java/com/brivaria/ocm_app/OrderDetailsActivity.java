/*
 * Loads one order's details by the id in the intent, stores every returned field in the shared
 * AppController, and only then builds the tabs and pager that show them. checkConnectionAndLoad
 * gates the request on connectivity, with a retry snackbar. fetchOrderDetails posts the token,
 * user id and order id along with the session cookie. A reply without "success" is checked for an
 * ended session, which clears the stored credentials and opens the login screen with the order id.
 * The toolbar opens an invoice screen, and back goes to the dashboard unless the intent says
 * otherwise.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.OrderDetailsPagerAdapter;
import com.brivaria.ocm_app.api.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    Toolbar toolbar;
    TextView titleText;

    PrefsHelper prefs;
    AppController appController;
    ConstraintLayout mainLayout;
    ProgressBar progressBar;

    TextView noDetailsText;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    String requestTag = "string_req";
    String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        appController = AppController.getInstance();
        prefs = new PrefsHelper(OrderDetailsActivity.this);

        // Read once from the "ID" extra and reused for the request body, AppController, the
        // invoice intent and the login intent.
        orderId = getIntent().getStringExtra("ID");

        // The light status bar flag gives dark icons, matching the white status bar colour set on
        // API 21 and later.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(OrderDetailsActivity.this, R.color.colorWhite));
        }

        toolbar = findViewById(R.id.tb_toolbar_one);
        titleText = findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
        // The action bar's own title display is turned off, so the screen title goes into this
        // TextView.
        titleText.setText(getString(R.string.drawer_orders));

        mainLayout = findViewById(R.id.constraint_main);
        progressBar = findViewById(R.id.pb_progress);
        noDetailsText = findViewById(R.id.tv_noDetailsFound);

        // tabLayout and viewPager stay null until a successful response builds them.
        checkConnectionAndLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.invoice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_invoice:
                // The invoice screen receives the order id under "id".
                Intent nintent = new Intent(OrderDetailsActivity.this, PrintOrderDetailes.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nintent.putExtra("id", orderId);
                startActivity(nintent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Reachable only after the listener is added at the end of a successful load, by which
        // time viewPager has been set.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * With no network it shows a RETRY snackbar that calls this method again; otherwise it starts
     * the request.
     */
    final void checkConnectionAndLoad() {
        if (!AppUtils.isNetworkAvailable(OrderDetailsActivity.this)) {
            Snackbar snackbar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            checkConnectionAndLoad();
                        }
                    });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            fetchOrderDetails();
        }
    }

    private void fetchOrderDetails() {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> body = new HashMap<>();
        body.put("token", prefs.getString2(AppUtils.tokenKey));
        body.put("user_id", prefs.getString2(AppUtils.userIdKey));
        body.put("order_id", orderId);
        Map<String, String> header = new HashMap<>();
        header.put("cookie", prefs.getString2(AppUtils.userCookieKey));

        ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey)).getOrderDetails(body, header)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> resp) {
                // Hidden first, so every reply stops the progress bar, including replies that end
                // in the catch.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(resp.body().string());

                    if (obj.has("success")) {
                        if (obj.getString("success").equals("true")) {
                            // Each JSON key goes to the field that the order tabs read; for example,
                            // "store_name" goes to storeName. Any change to a key or a field has
                            // to keep both sides in step.
                            appController.orderId = orderId;
                            appController.storeName = obj.getString("store_name");
                            appController.invoiceNo = obj.getString("invoice_no");
                            appController.orderDate = obj.getString("date_added");
                            // Names are joined with a single space, so firstname "A" and lastname
                            // "B" give "A B".
                            appController.customerName = obj.getString("firstname") + " " + obj.getString("lastname");
                            appController.customerGroup = obj.getString("customer_group");
                            appController.customerEmail = obj.getString("email");
                            appController.customerContact = obj.getString("telephone");
                            appController.shippingMethod = obj.getString("shipping_method");
                            appController.paymentMethod = obj.getString("payment_method");
                            appController.paymentAddress = obj.getString("payment_address");
                            appController.shippingAddress = obj.getString("shipping_address");
                            // getJSONArray and getString throw on a missing key. The catch then
                            // shows noDetailsText, and no tab is built.
                            appController.products = obj.getJSONArray("products");
                            appController.totals = obj.getJSONArray("totals");
                            appController.rewardPoints = obj.getString("reward");
                            appController.affiliate = obj.getString("commission");
                            appController.orderStatusId = obj.getString("order_status_id");
                            appController.orderStatuses = obj.getJSONArray("order_statuses");
                            appController.orderComment = obj.getString("comment");

                            // Tabs are built only on success, and only after every AppController
                            // field above has been set.
                            tabLayout = findViewById(R.id.tabs_OrderDetails);
                            tabLayout.addTab(tabLayout.newTab().setText("Order Details"));
                            tabLayout.addTab(tabLayout.newTab().setText("Address Details"));
                            tabLayout.addTab(tabLayout.newTab().setText("Products"));
                            tabLayout.addTab(tabLayout.newTab().setText("History"));
                            // Four tabs always appear; a fifth is added when the stored
                            // "orders_edit" value is the text "true".
                            if (prefs.getString2("orders_edit").equals("true")) {
                                tabLayout.addTab(tabLayout.newTab().setText("Add History"));
                            }
                            viewPager = findViewById(R.id.vp_OrderDetails);
                            // The tab count passed to the pager adapter is four or five, depending
                            // on the check above.
                            OrderDetailsPagerAdapter adapter = new OrderDetailsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                            viewPager.setAdapter(adapter);
                            tabLayout.setupWithViewPager(viewPager, false);
                            // The listener is attached only after setup, so onTabSelected never
                            // runs before viewPager exists.
                            tabLayout.addOnTabSelectedListener(OrderDetailsActivity.this);
                        } else {
                            // A success value other than "true" shows the server error and builds
                            // no tabs.
                            String error = obj.getString("error");
                            Toast.makeText(OrderDetailsActivity.this, error, Toast.LENGTH_LONG).show();
                        }
                    } else {

                        // "loaged" is read as spelled. A missing key throws into the catch below.
                        if (obj.getBoolean("loaged")) {
                            // When "loaged" is true the session still stands, so only the error is
                            // shown.
                            String error = obj.getString("error");
                            Toast.makeText(OrderDetailsActivity.this, error, Toast.LENGTH_LONG).show();
                        } else {
                            // Session is no longer valid: drop the stored credentials and log in again
                            prefs.clearString(AppUtils.tokenKey);
                            prefs.clearString(AppUtils.userIdKey);
                            String error = obj.getString("error");
                            Toast.makeText(OrderDetailsActivity.this, error, Toast.LENGTH_LONG).show();
                            // NEW_TASK with CLEAR_TASK clears the back stack before the login
                            // screen opens. The extras name this screen and the order for the
                            // login screen.
                            Intent intent = new Intent(OrderDetailsActivity.this, AdminLoginActivity.class)
                                    .putExtra("tokenvalid", false)
                                    .putExtra("from", "OrderDetailsActivity")
                                    .putExtra("id", orderId)
                                    .putExtra("hasback", false)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    noDetailsText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onFailure(Call<ResponseBody> call, Throwable apiError) {
                // A network failure hides the progress bar and shows noDetailsText. No tabs are
                // built.
                progressBar.setVisibility(View.GONE);
                noDetailsText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without an "isback" extra set to true, back opens the dashboard with CLEAR_TOP and
        // closes this screen. With it, normal back navigation applies.
        if (!getIntent().getBooleanExtra("isback", false)) {
            startActivity(new Intent(OrderDetailsActivity.this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
