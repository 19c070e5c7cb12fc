/*
 * Shows one banner's details from the server and pages its images by language. onCreate reads the
 * banner id and name from the launching intent, then loadBanners checks connectivity before
 * fetchBanners posts token, user id and banner id with the saved cookie. A successful reply fills
 * the name and status views, rebuilds the static language lists and the per-language image map,
 * and installs a new BannerPagerAdapter whose tabs drive the ViewPager. The add action opens
 * BannerAddActivity for the current page's language with request code 4, and an OK result from it
 * triggers a fresh fetch.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.callbacks.BaseCallback;
import com.brivaria.ocm_app.model.OptionsData;
import com.brivaria.ocm_app.product.BannerDetailsFragment;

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

/**
 * Acts as its own tab listener, so a tab tap moves the pager; the pager index doubles as an index
 * into languageIds and languageNames.
 */
public class BannerDetailsLatestActivity extends BaseActivity implements TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, BaseCallback {
    PrefsHelper prefs;
    Toolbar toolbar;
    TextView titleView;
    RelativeLayout rootLayout;
    String bannerId, requestTag = "string_req";
    String bannerTitle;
    ProgressBar progressBar;
    TextView bannerNameView, bannerStatusView;
    /**
     * Parcel handed to the add screen; each fetch and each add action overwrite its labels.
     */
    OptionsData bannerData = new OptionsData();
    /**
     * loaded becomes true once any reply carries a "success" key, and after that a refetch shows
     * no spinner.
     */
    boolean loaded = false, refreshPending = false;
    /**
     * Public static, so they are reachable without an instance; each successful fetch replaces
     * both with fresh lists in the server's language order.
     */
    public static List<String> languageNames, languageIds;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private BannerPagerAdapter pagerAdapter;
    /**
     * Language name to that language's image entries, rebuilt on each successful fetch and given
     * to the pager adapter.
     */
    public static HashMap<String, List<OptionsData>> bannersByLanguage;
    List<OptionsData> banners;
    TextView noBannersView;
    /**
     * Filled from the banner_id extra of an OK result from the add screen.
     */
    String selectedBannerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_details_latest);
        prefs = new PrefsHelper(BannerDetailsLatestActivity.this);

        // "ID" is what the request sends as banner_id; "NAME" only fills the toolbar title.
        bannerId = getIntent().getStringExtra("ID");
        bannerTitle = getIntent().getStringExtra("NAME");
        // Dark status-bar icons, so they stay visible on the white status bar set just below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(BannerDetailsLatestActivity.this, R.color.colorWhite));
        }

        toolbar = (Toolbar) findViewById(R.id.tb_toolbar_one);
        titleView = (TextView) findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));

        titleView.setText(bannerTitle);

        rootLayout = (RelativeLayout) findViewById(R.id.constraint_main);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        bannerNameView = (TextView) findViewById(R.id.tv_bannerName);
        bannerStatusView = (TextView) findViewById(R.id.tv_bannerStatus);
        viewPager = (ViewPager) findViewById(R.id.vp_banner);
        tabLayout = (TabLayout) findViewById(R.id.tabs_bannerDetails);
        noBannersView = (TextView) findViewById(R.id.tv_noBannersFound);

        // The fetch is asynchronous; the pager and tabs stay empty until its reply arrives.
        loadBanners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add item appears only when the saved "banner_edit" preference is the exact string
        // "true".
        if(prefs.getString2("banner_edit").equals("true")){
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
            case R.id.add:
                HashMap<String ,String> labels = new HashMap<>();
                // The index lookups need a successful fetch first, because the language lists are
                // only created then, with the pager's adapter: until it, the add does nothing.
                if (pagerAdapter == null) break;
                // Sends just the visible page's language, e.g. page 1 of [English, French] with
                // ids [1, 2] gives {2: French}.
                labels.put(languageIds.get(viewPager.getCurrentItem()),languageNames.get(viewPager.getCurrentItem()));
                bannerData.labels = labels;
                // isEdit false marks this as a new entry for bannerId rather than an edit.
                Intent intent = new Intent(BannerDetailsLatestActivity.this, BannerAddActivity.class)
                        .putExtra("banner_id", bannerId)
                        .putExtra("isEdit", false)
                        .putExtra("data", bannerData)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Code 4 is the one onActivityResult checks before reloading.
                startActivityForResult(intent, 4);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    final void loadBanners() {
        // Offline, nothing is fetched; the snackbar's RETRY repeats this check, so a retry while
        // still offline shows another snackbar.
        if (AppUtils.isNetworkAvailable(BannerDetailsLatestActivity.this)) {
            fetchBanners();
        } else {
            Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadBanners();
                        }
                    });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));

            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
    }

    private void fetchBanners() {
        // Only the first load shows the spinner; a reload after adding keeps the current content
        // visible.
        if(!loaded)
            progressBar.setVisibility(View.VISIBLE);
        Map<String, String> header = new HashMap<>();
        // The stored session cookie goes in a header while the token and user id go in the form
        // parameters.
        header.put("cookie", prefs.getString2(AppUtils.userCookieKey));
        HashMap<String, String> param = new HashMap<>();
        param.put("token", prefs.getString2(AppUtils.tokenKey));
        param.put("user_id", prefs.getString2(AppUtils.userIdKey));
        param.put("banner_id", bannerId);
        // Base URL comes from preferences, so the client is built against whatever server the user
        // is set to.
        ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey)).getBannerDetails(param, header).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> results) {
                        // Hidden before parsing, so it goes away even if parsing throws.
                        progressBar.setVisibility(View.GONE);
                        try {
                            // For a non-2xx reply Retrofit's body() is null, so this throws and
                            // the catch below only prints the trace.
                            String response_data = results.body().string();
                            JSONObject object = new JSONObject(response_data);
                            // Without "success", or with any value but "true", the reply's "error"
                            // text is toasted; a missing "error" key throws into the catch.
                            if (object.has("success")) {
                                loaded = true;
                                if(object.getString("success").equals("true")) {
                                    bannerNameView.setText(object.getJSONObject("banner").getString("name"));
                                    // Only the string "1" reads as Enable; "0" or any other value
                                    // shows Disable.
                                    if(object.getJSONObject("banner").getString("status").equals("1"))
                                        bannerStatusView.setText("Enable");
                                    else
                                        bannerStatusView.setText("Disable");

                                    JSONObject jBannerImages = object.getJSONObject("banner").getJSONObject("banner_images");
                                    JSONArray jLangArray = object.getJSONObject("banner").getJSONArray("languages");
                                    // Replaced, not cleared, so the adapter built by an earlier
                                    // fetch keeps its own old lists.
                                    languageNames = new ArrayList<>();
                                    languageIds = new ArrayList<>();
                                    banners = new ArrayList<>();
                                    HashMap<String, String> labels = new HashMap<>();
                                    bannersByLanguage = new HashMap<>();
                                    for (int i = 0; i < jLangArray.length(); i++) {
                                        String languageId = jLangArray.getJSONObject(i).getString("language_id");
                                        String languageName = jLangArray.getJSONObject(i).getString("name");
                                        // The same map is shared by every step of this loop, so
                                        // after it bannerData.labels holds every language id to
                                        // name.
                                        labels.put(languageId, languageName);
                                        bannerData.labels = labels;
                                        languageNames.add(jLangArray.getJSONObject(i).getString("name"));
                                        languageIds.add(languageId);
                                        // Tabs are also rebuilt by setupWithViewPager below from
                                        // the adapter's page titles.
                                        tabLayout.addTab(tabLayout.newTab().setText(
                                                jLangArray.getJSONObject(i).getString("name")));
                                    }

                                    // Banner images are keyed by language id; group them under the language name
                                    Iterator keys = jBannerImages.keys();
                                    while(keys.hasNext()) {
                                        String key = (String)keys.next();
                                        JSONArray banners = jBannerImages.getJSONArray(key);
                                        List<OptionsData> list = new ArrayList<>();
                                        for (int i = 0; i < banners.length(); i++){
                                            OptionsData bannerDetails = new OptionsData();
                                            // The server fields land in OptionsData slots that do
                                            // not match their names: image id in description, sort
                                            // order in imageUrl, link in title, thumb in url.
                                            bannerDetails.description = banners.getJSONObject(i).getString("banner_image_id");
                                            bannerDetails.keyword = "key";
                                            bannerDetails.imageUrl = banners.getJSONObject(i).getString("sort_order");
                                            bannerDetails.title = banners.getJSONObject(i).getString("link");
                                            bannerDetails.url = banners.getJSONObject(i).getString("thumb");

                                            list.add(bannerDetails);

                                            // The image's title is stored under its language id.
                                            HashMap<String, String> attribute = new HashMap<>();
                                            attribute.put(key, banners.getJSONObject(i).getString("title"));
                                            bannerDetails.attributes = attribute;

                                            HashMap<String, String> labelMap = new HashMap<>();
                                            labelMap.put(key, labels.get(key));
                                            bannerDetails.labels = labelMap;

                                            // After the loop bannerData.labels holds only the last
                                            // image's language; the add action replaces it anyway.
                                            bannerData.labels = labelMap;
                                        }

                                        // Keyed by name, not id: with languages [{1, English}, {2,
                                        // French}] and images only under "1", French gets no
                                        // entry, so its page receives a null list.
                                        bannersByLanguage.put(labels.get(key), list);
                                    }

                                    if (refreshPending) {
                                        refreshPending = false;
                                        selectedBannerId = null;
                                    }

                                    // A new adapter each time, sized by the language count, so
                                    // pages and tabs match the fresh lists.
                                    pagerAdapter = new BannerPagerAdapter(getSupportFragmentManager(), languageNames.size(), languageNames, bannersByLanguage);
                                    viewPager.setAdapter(pagerAdapter);
                                    // Called with autoRefresh false, so tabs follow this adapter
                                    // only; a later fetch installs a new one.
                                    tabLayout.setupWithViewPager(viewPager, false);
                                    tabLayout.addOnTabSelectedListener(BannerDetailsLatestActivity.this);
                                    tabLayout.setupWithViewPager(viewPager, false);
                                    tabLayout.addOnTabSelectedListener(BannerDetailsLatestActivity.this);
                                } else {
                                    String errorString = object.getString("error");
                                    Toast.makeText(BannerDetailsLatestActivity.this, errorString, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                String errorString = object.getString("error");
                                Toast.makeText(BannerDetailsLatestActivity.this, errorString, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // JSON errors, a null body and missing keys all end here with no
                            // message to the user.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network failure only hides the spinner; no message or retry is offered.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the code used when starting the add screen; other results are ignored.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    refreshPending = false;
                    // The extra is only read when the result carries an intent, but the reload
                    // happens either way.
                    selectedBannerId = data.getStringExtra("banner_id");
                }
                loadBanners();
            }
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager in step with the tab the user picked.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Gives one BannerDetailsFragment per language, titled with the language name and fed that
     * language's image list.
     */
    public final class BannerPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fixed at construction, so the page count changes only when a new adapter replaces this
         * one.
         */
        private int itemCount;

        List<String> titles;
        HashMap<String, List<OptionsData>> bannersByTitle;

        public BannerPagerAdapter(FragmentManager fragmentManager, int size, List<String> titles, HashMap<String, List<OptionsData>> map) {
            super(fragmentManager);
            itemCount = size;
            this.titles = titles;
            this.bannersByTitle = map;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Names are read as HTML, so entities such as &amp; show as the character.
            return Html.fromHtml(titles.get(position));
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // Null when the language had no images in the reply, and passed on as null.
            List<OptionsData> list = bannersByTitle.get(titles.get(position));
            Bundle arguments = new Bundle();
            arguments.putInt("POSITION", position);
            arguments.putString("title", titles.get(position));
            // Pages are made on demand by the state adapter, each with its position and title in
            // its arguments and the activity as its callback.
            return BannerDetailsFragment.newInstance(position, arguments, list, BannerDetailsLatestActivity.this);
        }

        @Override
        public int getCount() {
            return itemCount;
        }
    }
}
