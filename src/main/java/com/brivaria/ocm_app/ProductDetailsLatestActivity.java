/*
 * Edits one product across six tabs and sends the changes back to the server. onCreate reads the
 * product id from the intent and calls loadDetails, which fetches the details when online and
 * otherwise offers a RETRY snackbar. A successful reply is kept as raw JSON in
 * AppController.productJson, and a six-page ViewPager is built with ProductEditPagerAdapter, with
 * this activity passed as its BundleCallback. The save menu item resets three ready flags and
 * sends a local broadcast. The three BundleCallback methods then gather the reported values into
 * updateParams, and once all three have reported, submitUpdate posts them. On success the product
 * id and status are returned through setResult and the activity finishes.
 */
package com.brivaria.ocm_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.ProductEditPagerAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.callbacks.BundleCallback;
import com.brivaria.ocm_app.model.MessageResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * The tab-selection methods are all empty; the BundleCallback methods carry the save logic.
 */
public class ProductDetailsLatestActivity extends BaseActivity implements TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, BundleCallback {

   LinearLayout mainLayout;
   PrefsHelper helper;
   AppController appController;
   Toolbar toolbar;
   TextView titleView, noDetailsView;
   ProgressDialog progressDialog;
   String requestTag = "string_req";
   public String productId;
   private TabLayout tabLayout;
   private ViewPager viewPager;
   /**
    * Visible from onCreate until the details request finishes, whatever its outcome.
    */
   ProgressBar progressBar;
   // the update is sent once the general, special and discount tabs have all reported their data
   boolean generalReady= false, specialReady=false, discountReady = false, canSave=true;
   /**
    * The same map is used for every save round and is cleared only after a successful update, so
    * values from a failed round remain until the next round overwrites them.
    */
   HashMap<String, String> updateParams = new HashMap<>();

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_product_details_latest);
      appController = AppController.getInstance();
      helper = new PrefsHelper(this);

      Intent i = getIntent();
      // Null when the intent has no extra under AppUtils.productIdKey; it is sent as "product_id"
      // in both requests.
      productId = i.getStringExtra(AppUtils.productIdKey);

      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorWhite));
      }

      toolbar = findViewById(R.id.tb_toolbar_one);
      titleView = findViewById(R.id.tv_title);
      assert getSupportActionBar() != null;
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
      titleView.setText(getString(R.string.drawer_productes));

      mainLayout =  findViewById(R.id.constraint_main);
      progressDialog = new  ProgressDialog(this);
      progressDialog.setCancelable(false);
      progressDialog.setMessage("Please wait...");
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

      tabLayout = findViewById(R.id.tabs_product_detail);
      viewPager =  findViewById(R.id.vp_productdetail);

      noDetailsView = findViewById(R.id.tv_noDetailsFound);

      progressBar = findViewById(R.id.pb_progress);
      progressBar.setVisibility(View.VISIBLE);

      loadDetails();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // The save item exists only when this stored preference is exactly "true";
      // onPrepareOptionsMenu and the save branch below depend on it.
      if(helper.getString2("product_edit").equals("true")) {
         getMenuInflater().inflate(R.menu.save, menu);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // The save item, when inflated, is hidden whenever either customerGroups or stockStatuses in
      // AppController is empty.
      if(menu.findItem(R.id.menu_save) != null && (appController.customerGroups.size() ==0 || appController.stockStatuses.size() == 0)){
         menu.findItem(R.id.menu_save).setVisible(false);
      }

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      final int id = item.getItemId();

      if (id == android.R.id.home) {
         onBackPressed();
      }
      else if(id == R.id.menu_save){


         // Clearing all three flags first means only reports sent in reply to this broadcast can
         // complete the round.
         generalReady = specialReady = discountReady = false;
         Intent intent = new Intent("CLICK_SAVE_PRODUCT_DATA");
         // Only receivers registered with LocalBroadcastManager for this exact action string,
         // inside this process, get the intent.
         LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
      }
      return super.onOptionsItemSelected(item);
   }

   final void loadDetails(){
      if (AppUtils.isNetworkAvailable(this)) {
         fetchDetails();

      } else {
         Snackbar snackbar = Snackbar
                 .make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                 .setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                       loadDetails();
                    }
                 });

         View sbView = snackbar.getView();
         sbView.setBackgroundColor(getResources().getColor(R.color.colorGray));
         snackbar.show();
         snackbar.setActionTextColor(Color.YELLOW);
         TextView textView = sbView.findViewById(R.id.snackbar_text);
         textView.setTextColor(Color.WHITE);
      }
   }

   private void fetchDetails(){
      Map<String, String> headers = new HashMap<String, String>();
      headers.put("cookie", helper.getString2(AppUtils.userCookieKey));

      final HashMap<String, String> params = new HashMap<>();
      params.put("token", helper.getString2(AppUtils.tokenKey));
      params.put("user_id", helper.getString2(AppUtils.userIdKey));
      params.put("product_id", productId);

      // Shown after the parameters are built; both request callbacks dismiss it.
      progressDialog.show();

      ApiClient.getClient(helper.getString2(AppUtils.baseUrlKey)).getProductDetails( params,headers)
              .enqueue(new Callback<ResponseBody>() {
                 @Override
                 public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    progressDialog.dismiss();

                    try {
                       String data = response.body().string();

                       JSONObject jsonObject = new JSONObject(data);

                       if (jsonObject.has("success")) {

                          if (jsonObject.getString("success").equals("true")) {

                             // Clears tabs left from an earlier successful fetch, so a repeated
                             // load does not duplicate them.
                             tabLayout.removeAllTabs();
                             JSONObject product_info = jsonObject.getJSONObject("product_info");

                             // The raw response text is kept in AppController.productJson and carried
                             // through instance state under "data" below.
                             AppController.getInstance().productJson = data;

                             titleView.setText(Html.fromHtml(product_info.getString("name")));
                             appController.productName = titleView.getText().toString();

                             // Six tabs in fixed order; getTabCount therefore gives 6 to the
                             // adapter below.
                             tabLayout.addTab(tabLayout.newTab().setText("General"));
                             tabLayout.addTab(tabLayout.newTab().setText("Data"));
                             tabLayout.addTab(tabLayout.newTab().setText("Links"));
                             tabLayout.addTab(tabLayout.newTab().setText("Discount"));
                             tabLayout.addTab(tabLayout.newTab().setText("Special"));
                             tabLayout.addTab(tabLayout.newTab().setText("Images"));


                             ProductEditPagerAdapter adapter = new ProductEditPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), ProductDetailsLatestActivity.this);
                             viewPager.setAdapter(adapter);
                             // With six pages, no page is ever more than five away from the
                             // current one, so a limit of five keeps every page created at once.
                             viewPager.setOffscreenPageLimit(5);

                             // Passing false means the tabs are not repopulated automatically when
                             // the adapter's data set later changes.
                             tabLayout.setupWithViewPager(viewPager, false);
                             tabLayout.addOnTabSelectedListener(ProductDetailsLatestActivity.this);


                          } else {
                             String msg = jsonObject.getString("error");
                             Toast.makeText(ProductDetailsLatestActivity.this, msg, Toast.LENGTH_LONG).show();
                             // Only the empty-state view is shown; the tabs and pager stay as they
                             // were.
                             noDetailsView.setVisibility(View.VISIBLE);
                          }
                       } else {
                          String msg = jsonObject.getString("error");
                          Toast.makeText(ProductDetailsLatestActivity.this, msg, Toast.LENGTH_LONG).show();
                          noDetailsView.setVisibility(View.VISIBLE);
                       }
                    }
                    catch (Exception e) {
                       e.printStackTrace();
                    }

                    // Placed after the try/catch, so the bar hides on success, on a server error
                    // and on a caught exception.
                    progressBar.setVisibility(View.GONE);
                 }

                 @Override
                 public final void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    progressDialog.dismiss();
                 }
              });
   }

   @Override
   public final void onTabSelected(TabLayout.Tab tab) {

   }

   @Override
   public final void onTabUnselected(TabLayout.Tab tab) {
   }

   @Override
   public final void onTabReselected(TabLayout.Tab tab) {
   }

   @Override
   public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
      super.onSaveInstanceState(outState,outPersistentState);
      // Stores the raw reply under "data", the key that onRestoreInstanceState reads back.
      outState.putString("data",appController.productJson);

   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // getString returns null when "data" was not saved, and productJson then becomes null.
      appController.productJson = savedInstanceState.getString("data");
   }

   @Override
   public final void onDataReady(Bundle bundle) {
      generalReady = true;
      updateParams.put("price", bundle.getString("price"));
      updateParams.put("quantity", bundle.getString("quantity"));
      updateParams.put("stock_status_id", bundle.getString("stock_status_id"));
      updateParams.put("status", bundle.getString("status"));


      // Whichever report arrives last sends the update: with the order special, discount, general,
      // this call sees both other flags set and submits.
      if(specialReady && discountReady){
         // Only the general and special flags are reset here. The save menu resets all three, so
         // each round waits for its own three reports.
         generalReady =  specialReady =  false;
         submitUpdate(updateParams);
      }
   }

   @Override
   public final void onSpecialReady(Bundle bundle) {
      specialReady = true;
      updateParams.put("product_special", bundle.getString("special"));
      // A single & on booleans evaluates both sides without short-circuiting, which gives the same
      // result as && here.
      if(generalReady & discountReady){
         // As in onDataReady, the save menu resets discountReady before the next round.
         specialReady=generalReady = false;
         submitUpdate(updateParams);
      }

   }

   @Override
   public final void onDiscountReady(Bundle bundle) {
      discountReady=true;
      updateParams.put("product_discount", bundle.getString("discount"));
      if(generalReady && specialReady){
         // The last-arriving discount report clears all three flags before submitting.
         discountReady = specialReady = generalReady = false;
         submitUpdate(updateParams);
      }

   }

   /**
    * Always shows the dialog first, then either sends the request or dismisses the dialog again.
    */
   private void submitUpdate(Map<String, String> params) {

      progressDialog.show();

      // While a request is in flight, or when offline, the call only closes the dialog: no request
      // is sent and no message appears.
      if(canSave &&AppUtils.isNetworkAvailable(this)) {
         canSave = false;
         // These keys go into the caller's map, which is updateParams itself, so they remain there
         // until a successful update clears it.
         params.put("product_id", productId);
         params.put("user_id", helper.getString2(AppUtils.userIdKey));
         params.put("token", helper.getString2(AppUtils.tokenKey));

         Map<String, String> headers = new HashMap<String, String>();
         headers.put("cookie", helper.getString2(AppUtils.userCookieKey));

         ApiClient.getClient(helper.getString2(AppUtils.baseUrlKey)).updateProduct( params,headers)
                 .enqueue(new Callback<MessageResponse>() {
                    @Override
                    public final void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                       progressDialog.dismiss();

                       canSave=true;
                       // A non-2xx status, or a null body, only closes the dialog, which was
                       // already dismissed above, and shows nothing.
                       if (response.raw().isSuccessful()) {
                          MessageResponse messageResponse = response.body();

                          if (messageResponse != null) {

                             String msg = "";
                             if (messageResponse.success) {
                                msg = "Product update successfully";
                                Toast.makeText(ProductDetailsLatestActivity.this, msg, Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent();
                                intent.putExtra("product_id",productId);
                                // The status is read before params.clear() below; swapping the two
                                // lines would return a null status.
                                intent.putExtra("status",params.get("status"));
                                params.clear();
                                // The caller gets the product id and new status with RESULT_OK,
                                // and the screen closes.
                                setResult(RESULT_OK, intent);
                                finish();
                             } else {
                                String err_msg = messageResponse.error, message = messageResponse.message;
                                // The error field takes priority over message, with a generic text
                                // when both are null.
                                if (err_msg != null) {
                                   Toast.makeText(ProductDetailsLatestActivity.this, err_msg, Toast.LENGTH_LONG).show();
                                } else if (message != null) {
                                   Toast.makeText(ProductDetailsLatestActivity.this, message, Toast.LENGTH_LONG).show();
                                } else {
                                   Toast.makeText(ProductDetailsLatestActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                                }
                             }
                          }
                       }
                    }

                    @Override
                    public final void onFailure(Call<MessageResponse> call, Throwable t) {
                       // A transport failure re-enables saving and closes the dialog without a
                       // message.
                       canSave = true;
                       progressDialog.dismiss();

                    }
                 });
      }
      else{
         progressDialog.dismiss();
      }
   }
}
