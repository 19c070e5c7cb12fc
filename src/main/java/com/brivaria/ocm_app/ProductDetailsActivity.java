/*
 * Shows one product's details read-only. onCreate takes the product id from the launching intent,
 * sets up the toolbar, status bar and progress dialog, binds the views, then calls loadDetails.
 * loadDetails either starts fetchDetails or, when offline, shows a snackbar whose RETRY runs the
 * same check again. fetchDetails sends the session values from PrefsHelper with the product id;
 * its callback parses the JSON reply and fills the text fields, the large image and a horizontal
 * list of extra images, and resolves store ids to names from AppController's shared store list. It
 * also writes the decoded product name into AppController.productName.
 */
package com.brivaria.ocm_app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.ProductImagesAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.ReviewInfo;
import com.brivaria.ocm_app.model.StoreResponse;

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

public class ProductDetailsActivity extends BaseActivity{

    ConstraintLayout mainLayout;
    PrefsHelper helper;
    AppController appController;
    Toolbar toolbar;
    TextView titleView, productModel, productManufacturer, productStore, productPrice,productSpecial,productPoints,productQuantity,
            productStatus, productDate, productDescription,noDetailsView;
    ImageView productImage;
    NestedScrollView detailsScrollView;
    ProgressDialog progressDialog;
    String requestTag = "string_req";
    /**
     * Filled from "additional_images" in each successful reply and handed to ProductImagesAdapter;
     * only the image and imageLarge fields of each ReviewInfo are set.
     */
    List<ReviewInfo> additionalImages;
    RecyclerView imagesRecycler;
    ProductImagesAdapter imagesAdapter;
    /**
     * Sent as "product_id" in the details request; it is null when the intent carried no extra
     * under AppUtils.productIdKey.
     */
    public String productId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        appController = AppController.getInstance();
        helper = new PrefsHelper(this);

        Intent i = getIntent();

        productId = i.getStringExtra(AppUtils.productIdKey);

        // The light-status-bar flag draws dark status icons, which keeps them readable on the
        // white status bar color set just below on Lollipop and later.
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
        // It cannot be cancelled, so it blocks the screen from fetchDetails until one of the two
        // request callbacks dismisses it.
        progressDialog = new  ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        detailsScrollView = findViewById(R.id.nsv_detailsData);
        productImage = findViewById(R.id.iv_productImage);
        productModel = findViewById(R.id.tv_productModel);
        productManufacturer  = findViewById(R.id.tv_productManufacurer);
        productPrice  = findViewById(R.id.tv_productPrice);
        productStore  = findViewById(R.id.tv_productStore);
        productSpecial  = findViewById(R.id.tv_productSpecial);
        productPoints  = findViewById(R.id.tv_productPoints);
        productQuantity  = findViewById(R.id.tv_productQuantity);
        productStatus  = findViewById(R.id.tv_productStatus);
        productDate  = findViewById(R.id.tv_productDate);
        productDescription  = findViewById(R.id.tv_productDescription);
        noDetailsView = findViewById(R.id.tv_noDetailsFound);

        imagesRecycler = findViewById(R.id.rv_productImage);

        // Runs last because the request callback writes into every view bound above.
        loadDetails();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // The toolbar's up arrow behaves like the back key; the event is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each offline attempt builds and shows a new snackbar, and RETRY repeats the network check
     * rather than fetching directly.
     */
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
            // snackbar_text is the id of the message TextView inside the Material snackbar layout;
            // it is recolored white to contrast with the gray background.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
    }

    private void fetchDetails(){
        progressDialog.show();
        // A fresh list on each call keeps a repeated fetch from appending images to those of an
        // earlier one.
        additionalImages = new ArrayList<>();
        // A one-element array lets the anonymous callback assign the parsed object, because a
        // captured local must be effectively final.
        final JSONObject[] jsonObject = new JSONObject[1];
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("cookie", helper.getString2(AppUtils.userCookieKey));

        final HashMap<String, String> params = new HashMap<>();
        params.put("token", helper.getString2(AppUtils.tokenKey));
        params.put("user_id", helper.getString2(AppUtils.userIdKey));
        params.put("product_id", productId);

        // The base URL is read from prefs on every call. enqueue returns at once, and Retrofit on
        // Android delivers the callbacks on the main thread, so they may touch views directly.
        ApiClient.getClient(helper.getString2(AppUtils.baseUrlKey)).getProductDetails( params,headers)
                .enqueue(new Callback<ResponseBody>() {
                @Override
                public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Dismissed before any parsing, so the dialog also closes when the parsing
                    // below throws.
                    progressDialog.dismiss();
                    try {

                        // body() is null for a non-2xx reply; the resulting exception, like any
                        // missing JSON key, lands in the catch at the end, which only prints it
                        // and leaves the views as they are.
                        String data = response.body().string();
                        jsonObject[0] = new JSONObject(data);

                    // getString turns a JSON boolean true into "true", so both a boolean and the
                    // string "true" count as success.
                    if(jsonObject[0].has("success")){

                        if( jsonObject[0].getString("success").equals("true")){


                            JSONObject product_info = jsonObject[0].getJSONObject("product_info");

                            // Html.fromHtml decodes markup and entities in the name, and the
                            // decoded plain text is what gets stored in appController.productName.
                            titleView.setText(Html.fromHtml(product_info.getString("name")));
                            appController.productName = titleView.getText().toString();

                            productModel.setText(product_info.getString("model"));
                            productManufacturer.setText(product_info.getString("manufacturer"));
                            productPrice.setText(product_info.getString("price"));
                            productSpecial.setText(product_info.getString("special"));
                            // "points" is the only optional field; every other getString here
                            // throws when its key is absent, which stops filling the remaining
                            // fields.
                            if( product_info.has("points")) {
                                productPoints.setText(product_info.getString("points"));
                            }
                            else{
                                productPoints.setText("");
                            }
                            productQuantity.setText(product_info.getString("quantity"));
                            productStatus.setText(product_info.getString("status"));
                            productDate.setText(product_info.getString("date_available"));
                            productDescription.setText(product_info.getString("description"));
                            // Glide ties this request to the activity's lifecycle and delivers the
                            // decoded bitmap to the target below.
                            com.bumptech.glide.Glide.with(ProductDetailsActivity.this)
                                    .asBitmap().load(product_info.getString("image_large"))
                                    .into(new CustomTarget<Bitmap>(){
                                        @Override
                                        public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition){
                                            productImage.setImageBitmap(resource);

                                            // Only the image's address travels in the intent. The
                                            // click listener is attached only after this callback
                                            // runs, so tapping earlier does nothing.
                                            final String imageUrl = product_info.optString("image_large");
                                            productImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public final void onClick(View v) {
                                                        //Open Image PinchToZoomActivity
                                                        Intent intent =new Intent(ProductDetailsActivity.this, PinchToZoomActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.putExtra("IMAGE_PINCH_TO_ZOOM", imageUrl);
                                                        startActivity(intent);
                                                }
                                            });
                                        }
                                        @Override
                                        public final void onLoadFailed(Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                            }

                                        @Override
                                        public final void onLoadCleared(Drawable placeholder) {
                                        }
                        });

                            // The images are parsed here, but the adapter is attached only after
                            // the store names are resolved below, so an exception there leaves the
                            // list without an adapter.
                            JSONArray additional_images = product_info.getJSONArray("additional_images");

                            // The list is only switched to visible here, never hidden, so with no
                            // extra images it keeps the visibility set in the layout.
                            if(additional_images.length() >0){
                                imagesRecycler.setVisibility(View.VISIBLE);
                            }

                            for(int i=0; i<additional_images.length(); i++){
                                ReviewInfo image = new ReviewInfo();

                                image.image = additional_images.getJSONObject(i).getString("image");
                                image.imageLarge = additional_images.getJSONObject(i).getString("image_large");

                                additionalImages.add(image);
                            }

                            JSONArray stores = product_info.getJSONArray("stores");
                            // Each id is prefixed with a comma: stores ["1","3"] give ",1,3".
                            String ids="";
                            for( int i = 0; i< stores.length(); i++ ) {
                                ids = ids+","+stores.getString(i);
                            }

                            String list="";

                            // Only stores present in the shared store list are named, in
                            // its order. Ids missing from it are silently left out.
                            for( StoreResponse.StoreInfo info: AppController.getInstance().stores) {

                                // The trailing comma makes ",1,3," so that ",1," matches only the
                                // whole id 1; store 13 in ",13," would not match store 1.
                                if((ids+",").contains(","+info.storeId+",")){
                                    list = list + info.name + ",";
                                }
                            }

                            // Drops the trailing comma, so "Main,Outlet," becomes "Main,Outlet";
                            // when no store matched the field is cleared.
                            productStore.setText(list.isEmpty() ? "" : list.substring(0, list.lastIndexOf(",")));

                            imagesAdapter = new ProductImagesAdapter(ProductDetailsActivity.this, additionalImages);
                            // horizontal list of the additional images
                            imagesRecycler.setLayoutManager(new LinearLayoutManager(ProductDetailsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                            // The size flag tells the RecyclerView that adapter changes do not
                            // alter its own size, which avoids a full relayout when items change.
                            imagesRecycler.setHasFixedSize(true);
                            imagesRecycler.setAdapter(imagesAdapter);

                        }
                        else{
                            // getString throws when the reply has no "error" key, and then neither
                            // the toast nor the empty-state view appears.
                            String msg = jsonObject[0].getString("error");
                            Toast.makeText(ProductDetailsActivity.this, msg, Toast.LENGTH_LONG).show();
                            noDetailsView.setVisibility(View.VISIBLE);
                            detailsScrollView.setVisibility(View.GONE);
                        }

                    }else{
                        // The same fallback applies when the reply has no "success" key at all:
                        // show the error and swap the details for the empty-state view.
                        String msg = jsonObject[0].getString("error");
                        Toast.makeText(ProductDetailsActivity.this, msg, Toast.LENGTH_LONG).show();
                        noDetailsView.setVisibility(View.VISIBLE);
                        detailsScrollView.setVisibility(View.GONE);
                    }
                    }catch (Exception e){
                        e.printStackTrace();
                    }



            }

            @Override
            public final void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only closes the dialog; no message is shown and no
                // empty-state view appears.
                progressDialog.dismiss();
            }
        });
    }
}
