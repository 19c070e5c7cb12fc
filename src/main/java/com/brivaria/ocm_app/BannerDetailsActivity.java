/*
 * Shows one banner's name, status and list of images, which it fetches with getBannerDetails and
 * parses by hand with org.json into OptionsData items for BannerAdapter. onCreate sets up the list
 * and calls checkNetworkAndLoad, which either loads or shows a retry snackbar. Each successful
 * load also fills newBanner.labels from the server's language list. The add item, shown only when
 * the stored banner_edit pref is "true", passes newBanner to BannerAddActivity. When a result
 * comes back with RESULT_OK, the list reloads and scrolls to a returned image id if one is given.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.adapters.BannerAdapter;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.api.OpenCartApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerDetailsActivity extends BaseActivity {

    String REQUEST_TAG = "string_req";

    LinearLayout rootLayout;

    PrefsHelper prefs;

    Toolbar toolbar;
    TextView titleText;

    TextView nameText, statusText, emptyText;

    RecyclerView bannerRecycler;
    BannerAdapter bannerAdapter;
    /**
     * Rebuilt from scratch on every successful load and then handed to the adapter.
     */
    List<com.brivaria.ocm_app.model.OptionsData> banners;
    LinearLayoutManager layoutManager;

    ProgressBar progressBar;

    /**
     * An image id returned by a save, held until the next load scrolls to it and then cleared.
     */
    String pendingBannerId;

    String bannerId, bannerName;

    /**
     * Only its labels are set, by fetchBanners; it stays without labels until a load succeeds.
     */
    com.brivaria.ocm_app.model.OptionsData newBanner = new com.brivaria.ocm_app.model.OptionsData();

    /**
     * Set once any reply contains a success key; after that, reloads keep the list on screen
     * instead of showing the full-screen spinner.
     */
    boolean loadedOnce = false;
    boolean scrollPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_banner_details);

        prefs = new PrefsHelper(BannerDetailsActivity.this);

        bannerId = getIntent().getStringExtra("ID");
        bannerName = getIntent().getStringExtra("NAME");

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        }

        toolbar = findViewById(R.id.tb_toolbar_one);
        titleText = findViewById(R.id.tv_title);

        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));

        titleText.setText(bannerName);

        rootLayout = findViewById(R.id.constraint_main);

        progressBar = findViewById(R.id.pb_progress);

        nameText = findViewById(R.id.tv_bannerName);
        statusText = findViewById(R.id.tv_bannerStatus);
        bannerRecycler = findViewById(R.id.rv_bannerList);

        emptyText = findViewById(R.id.tv_noBannersFound);

        // The adapter is given the parent banner id along with the context.
        bannerAdapter = new BannerAdapter(BannerDetailsActivity.this, bannerId);
        layoutManager = new LinearLayoutManager(BannerDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
        bannerRecycler.setLayoutManager(layoutManager);
        bannerRecycler.setItemAnimator(new DefaultItemAnimator());
        bannerRecycler.setAdapter(bannerAdapter);

        checkNetworkAndLoad();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add menu is inflated only when the stored flag is exactly the string "true".
        if (prefs.getString2("banner_edit").equals("true")) {
            getMenuInflater().inflate(R.menu.add, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            // These extras match what BannerAddActivity reads: banner_id, isEdit and a
            // serializable OptionsData under "data".
            case R.id.add:
                // request code 4 is handled in onActivityResult
                startActivityForResult(new Intent(BannerDetailsActivity.this, BannerAddActivity.class)
                                .putExtra("banner_id", bannerId)
                                .putExtra("isEdit", false)
                                .putExtra("data", newBanner)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                        4);
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The RETRY action calls this method again, so each retry repeats the network check before
     * loading.
     */
    void checkNetworkAndLoad() {
        if (!AppUtils.isNetworkAvailable(BannerDetailsActivity.this)) {
            final Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkNetworkAndLoad();
                        }
                    });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else
            fetchBanners();
    }

    private void fetchBanners() {
        // The spinner replaces the list only before the first load has succeeded.
        if (!loadedOnce) {
            bannerRecycler.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("cookie", prefs.getString2(AppUtils.userCookieKey));
        HashMap<String, String> params = new HashMap<>();
        params.put("token", prefs.getString2(AppUtils.tokenKey));
        params.put("user_id", prefs.getString2(AppUtils.userIdKey));
        params.put("banner_id", bannerId);
        OpenCartApi request = ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey));

        // The reply is expected as JSON with success, error, and a banner object holding name,
        // status, banner_images and languages.
        request.getBannerDetails(params, headerMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);

                try {
                    // A null body or any missing key throws, and the catch below only logs it,
                    // leaving the list as it was.
                    String responseString = response.body().string();
                    JSONObject object = new JSONObject(responseString);

                    if (object.has("success")) {
                        loadedOnce = true;

                        // getString turns a JSON boolean true into "true", so both boolean and
                        // string replies match here.
                        if (object.getString("success").equals("true")) {
                            nameText.setText(object.getJSONObject("banner").getString("name"));
                            // A status of "1" shows Enable, and any other value shows Disable.
                            if (object.getJSONObject("banner").getString("status").equals("1")) {
                                statusText.setText("Enable");
                            } else {
                                statusText.setText("Disable");
                            }

                            JSONArray banners_list = object.getJSONObject("banner").getJSONArray("banner_images");
                            JSONArray languages_list = object.getJSONObject("banner").getJSONArray("languages");

                            if (banners_list.length() > 0) {
                                emptyText.setVisibility(View.GONE);
                                bannerRecycler.setVisibility(View.VISIBLE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                                bannerRecycler.setVisibility(View.GONE);
                            }

                            // If the pending id is not found, scrollPending stays false and no
                            // scroll happens.
                            int position = 0;
                            banners = new ArrayList<>();
                            for (int i = 0; i < banners_list.length(); i++) {
                                com.brivaria.ocm_app.model.OptionsData optionsData = new com.brivaria.ocm_app.model.OptionsData();
                                // Fields are stored in OptionsData slots under other names:
                                // description holds banner_image_id, imageUrl holds sort_order,
                                // title holds link and url holds thumb. BannerAddActivity reads
                                // them back the same way.
                                optionsData.description = banners_list.getJSONObject(i).getString("banner_image_id");
                                optionsData.imageUrl = banners_list.getJSONObject(i).getString("sort_order");
                                optionsData.title = banners_list.getJSONObject(i).getString("link");
                                optionsData.url = banners_list.getJSONObject(i).getString("thumb");

                                // banner_image_description is keyed by language id, and each entry
                                // gives a title and a language name; attributes and labels get the
                                // same keys.
                                JSONObject title_object = banners_list.getJSONObject(i).getJSONObject("banner_image_description");
                                HashMap<String, String> attributes = new HashMap<>();
                                HashMap<String, String> labels = new HashMap<>();
                                Iterator<String> ids = title_object.keys();
                                while (ids.hasNext()) {
                                    String id = ids.next();
                                    attributes.put(id, title_object.getJSONObject(id).getString("title"));
                                    labels.put(id, title_object.getJSONObject(id).getString("language"));
                                }
                                optionsData.attributes = attributes;
                                optionsData.labels = labels;
                                banners.add(optionsData);
                                // The ids are compared without regard to case, and if several
                                // images matched, the last one's index would win.
                                if (pendingBannerId != null && pendingBannerId.equalsIgnoreCase(optionsData.description)) {
                                    scrollPending = true;
                                    position = i;
                                }
                            }

                            HashMap<String, String> langsMap = new HashMap<>();
                            for (int i = 0; i < languages_list.length(); i++) {
                                langsMap.put(languages_list.getJSONObject(i).getString("language_id"),
                                        languages_list.getJSONObject(i).getString("name"));

                                // The same map is assigned on every pass, so after the loop it
                                // holds every language; an empty list leaves the labels from the
                                // previous load.
                                newBanner.labels = langsMap;
                            }

                            // Clearing first makes the new data replace the old list instead of
                            // being appended to it.
                            bannerAdapter.clearBanners();
                            bannerAdapter.addBanners(banners);
                            if (scrollPending) {
                                bannerRecycler.scrollToPosition(position);
                                scrollPending = false;
                                pendingBannerId = null;
                            }
                        } else {
                            String error = object.getString("error");
                            Toast.makeText(BannerDetailsActivity.this, error, Toast.LENGTH_LONG).show();
                            emptyText.setVisibility(View.VISIBLE);
                            bannerRecycler.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a success key, the error text is shown; if error is missing too,
                        // getString throws and the catch only logs it.
                        String error = object.getString("error");
                        Toast.makeText(BannerDetailsActivity.this, error, Toast.LENGTH_LONG).show();
                        emptyText.setVisibility(View.VISIBLE);
                        bannerRecycler.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                progressBar.setVisibility(View.GONE);
                bannerRecycler.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    scrollPending = false;
                    pendingBannerId = data.getStringExtra("banner_id");
                }
                checkNetworkAndLoad();
            }
        }
    }
}
