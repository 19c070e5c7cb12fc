/*
 * Loads one information record by id from the server and shows it for editing: one pager tab per
 * language, General and Data panels switched by two buttons, and one checkbox per known store. On
 * save, a broadcast asks the language pages to report, and each report arrives through onLoaded,
 * which merges it into shared JSON objects and counts reports in callCount. When the count reaches
 * the number of language pages, the collected data is posted with editInformation. An app version
 * above 2302 switches both load and save to per-language SEO URLs. The "information_edit"
 * preference decides whether fields are locked and whether a save item is offered.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.product.InformationDetailFragment;
import com.brivaria.ocm_app.model.StoreResponse;
import com.brivaria.ocm_app.callbacks.LoadCallback;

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
import org.json.JSONException;
import org.json.JSONObject;

public class InformationDetailsActivity extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, LoadCallback {

    RelativeLayout mainLayout;
    ProgressBar progressBar;
    /**
     * storeIds holds the record's store ids, each preceded by a comma (for example ",1,3"), so
     * whole ids can be matched when the checkboxes are built.
     */
    String requestTag = "string_req",storeIds;
    com.brivaria.ocm_app.Helper.PrefsHelper prefs;
    String informationId,informationName;
    /**
     * Counts language pages that have reported since the last save. It is reset on save, after
     * submitting, on a JSON error and in onFailed.
     */
    int callCount=0;
    TextView noDetailsView,titleView;
    Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    LinearLayout generalLayout,dataLayout,storeLayout,seoLayout;
    /**
     * Store ids sent as strings on save. Only the save handler fills it from the checkboxes; the
     * loader uses a local of the same name.
     */
    JSONArray  storeArray =new JSONArray();
    Button generalButton,dataButton;
    EditText seoUrlEdit,sortOrderEdit;
    Spinner statusSpinner;
    CheckBox bottomCheck;
    private InformationPagerAdapter adapter;
    /**
     * languages and infoBundles are parallel lists with one entry per key of
     * "information_description", so index i is both tab i and pager page i.
     */
    List<String> languages;
    List<Bundle> infoBundles;
    /**
     * descriptionJson and seoJson are keyed by each page's "OBJECT" language key and filled across
     * onLoaded calls. dataJson is the request body. None is cleared between saves, so a repeated
     * save overwrites the same keys.
     */
    JSONObject descriptionJson =new JSONObject(),dataJson =new JSONObject(),seoJson =new JSONObject();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_details);
        prefs = new com.brivaria.ocm_app.Helper.PrefsHelper(InformationDetailsActivity.this);
        // NAME may hold HTML markup; it is rendered through Html.fromHtml for the title below.
        informationId = getIntent().getStringExtra("ID");
        informationName = getIntent().getStringExtra("NAME");

        // Dark status-bar icons are requested, and the bar is painted white on Lollipop and later
        // so the icons stay visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(InformationDetailsActivity.this, R.color.colorWhite));
        }

        toolbar = findViewById(R.id.tb_toolbar_one);
        titleView = findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
        // The flag-taking fromHtml overload exists only from Nougat on; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleView.setText(Html.fromHtml(informationName,Html.FROM_HTML_MODE_COMPACT));
        } else {
            titleView.setText(Html.fromHtml(informationName));
        }

        mainLayout = findViewById(R.id.constraint_main);
        progressBar = findViewById(R.id.pb_progress);

        viewPager = findViewById(R.id.vp_information);

        noDetailsView  = findViewById(R.id.tv_noDetailsFound);
        tabLayout = findViewById(R.id.tabs_informationDetails);

        dataButton = findViewById(R.id.btn_data);
        generalButton = findViewById(R.id.btn_general);

        generalLayout = findViewById(R.id.ly_general);
        dataLayout = findViewById(R.id.ly_data);

        storeLayout = findViewById(R.id.ly_store);
        seoLayout = findViewById(R.id.ly_seo);

        seoUrlEdit = findViewById(R.id.edt_seo_url);
        sortOrderEdit = findViewById(R.id.edt_sort_order);
        statusSpinner = findViewById(R.id.sp_status);
        bottomCheck = findViewById(R.id.chk_bottom);

        // With editing off, the SEO field and status spinner are locked here. Store checkboxes are
        // made unclickable later, when the load response builds them.
        if(prefs.getString2("information_edit").equals("false")){
            seoUrlEdit.setEnabled(false);
            seoUrlEdit.setFocusable(false);
            statusSpinner.setEnabled(false);
        }

        // A version above 2302 switches to per-language SEO URLs and hides the single SEO
        // field. The same threshold picks the load and save formats below, so every check must use
        // the same bound.
        if(AppController.getInstance().version > 2302){
            seoLayout.setVisibility(View.GONE);
        }

        generalButton.setOnClickListener(this);
        dataButton.setOnClickListener(this);

        // The record is fetched once at creation; the offline path offers a retry instead.
        loadInformation();
    }

    // region Method to Create Option Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item appears only when the preference is exactly "true". Any other value hides
        // saving, although fields are locked only for "false".
        if(prefs.getString2("information_edit").equals("true")){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.save, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }
    // endregion

    // region Method to item click event of Option Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        switch (menuItemId) {

            case android.R.id.home:
                onBackPressed();

                break;

            case R.id.menu_save:
                // Checkbox i is matched to store i of the shared list, so the layout must have been built
                // from the same list in the same order. With no checkboxes, the previous
                // storeArray is sent unchanged.
                if(storeLayout.getChildCount() > 0){
                    List<StoreResponse.StoreInfo> storeList = AppController.getInstance().stores;
                    storeArray = new JSONArray();

                    for (int i=0;i<storeLayout.getChildCount();i++){
                        CheckBox checkBox = (CheckBox) storeLayout.getChildAt(i);
                        if(checkBox.isChecked()){
                            storeArray.put(String.valueOf(storeList.get(i).storeId));
                        }
                    }
                }
                // Clearing the count before asking the pages to report makes this round start from
                // zero even if an earlier round stopped partway.
                callCount = 0;
                // The language pages are asked to report with this broadcast; their data comes
                // back through onLoaded, and a rejection through onFailed.
                sendBroadcast(new Intent("CLICK_SAVE_INFORMATION_ITEM"));
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    // endregion

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Selecting a tab moves the pager to the page at the same index, which holds because tabs
        // and pages come from the same list.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onLoaded(Bundle bundle) {
        try {
            callCount++;
            // The bundle's info_* keys are renamed to the field names the server uses for a
            // description entry.
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("title", bundle.getString("info_title"));
            jsonObject.put("description", bundle.getString("info_description"));
            jsonObject.put("meta_title", bundle.getString("info_tag_title"));
            jsonObject.put("meta_description", bundle.getString("info_tag_desc"));
            jsonObject.put("meta_keyword", bundle.getString("info_tag_keywords"));

            // On newer versions the page's SEO text is parsed as a JSON object and stored under
            // its language key. Text that is not a JSON object throws a JSONException, which the
            // catch below handles by resetting the count.
            if(AppController.getInstance().version > 2302){
                seoJson.put(bundle.getString("OBJECT"), new JSONObject(bundle.getString("info_seo_url")));
            }

            descriptionJson.put(bundle.getString("OBJECT"), jsonObject);

            // Submit once every language page has reported its data
            if(callCount==infoBundles.size()){

                // Spinner position 0 means enabled and is sent as "1". This mirrors the load,
                // where status "0" selects position 1.
                if(statusSpinner.getSelectedItemPosition() == 0){
                    dataJson.put("status","1");
                }else{
                    dataJson.put("status","0");
                }
                if(bottomCheck.isChecked()){
                    dataJson.put("bottom","1");
                }else{
                    dataJson.put("bottom","0");
                }
                // Versions up to 2302 send one trimmed SEO keyword string; newer ones send the
                // per-language object gathered above.
                if(AppController.getInstance().version <= 2302){
                    dataJson.put("keyword", seoUrlEdit.getText().toString().trim());
                }else{
                    dataJson.put("keyword", seoJson);
                }
                dataJson.put("sort_order",  sortOrderEdit.getText().toString());
                // The store array from the latest save click is used; if there were no checkboxes,
                // it is whatever an earlier save left.
                dataJson.put("information_store", storeArray);
                dataJson.put("information_description", descriptionJson);
                // Resetting here lets the next save count from zero even if this request fails.
                callCount=0;

                // The whole record goes as one URL-encoded JSON string in the "data" field, next
                // to the plain token, user and information id fields.
                String data = Uri.encode(dataJson.toString());

                progressBar.setVisibility(View.VISIBLE);
                Map<String, String> headerParams = new HashMap<>();
                // The stored session cookie is sent as a header on every request this activity
                // makes.
                headerParams.put("cookie", prefs.getString2(AppUtils.userCookieKey));

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("token", prefs.getString2(AppUtils.tokenKey));
                hashMap.put("user_id", prefs.getString2(AppUtils.userIdKey));
                hashMap.put("information_id", informationId);
                hashMap.put("data", data);

                ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey)).editInformation(hashMap, headerParams).
                        enqueue(new Callback<ResponseBody>() {

                            @Override
                            public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                progressBar.setVisibility(View.GONE);
                                try {
                                    String jsonRes = response.body().string();
                                    JSONObject jsonObject = new JSONObject(jsonRes);


                                    if (jsonObject.has("success")) {
                                        // On success the information id is returned to the caller
                                        // with RESULT_OK, and the screen closes.
                                        if (jsonObject.getString("success").equals("true")) {

                                            Toast.makeText(InformationDetailsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                            Intent intent=new Intent();
                                            intent.putExtra("info_id",informationId);
                                            setResult(RESULT_OK,intent);
                                            finish();

                                        } else {
                                            // Any other "success" value shows the server's "error"
                                            // text. A response without an "error" key throws,
                                            // which the catch below only logs.
                                            String errorMessage = jsonObject.getString("error");
                                            Toast.makeText(InformationDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        String errorMessage = jsonObject.getString("error");
                                        Toast.makeText(InformationDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public final void onFailure(Call<ResponseBody> call, Throwable th) {
                                // A network failure only hides the progress bar; no message is
                                // shown and the save is not retried.
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }

        } catch (JSONException e) {
            // The count is reset so the pages that did report are not counted toward the next
            // save.
            e.printStackTrace();
            callCount=0;
        }
    }

    @Override
    public final void onFailed(String object) {
        // A page rejected its data: switch to the General tab, drop the partial count, and pass
        // the index of the page whose "OBJECT" key equals object to the pager. An unknown key leaves
        // the pager alone.
        generalButton.performClick();
        callCount = 0;
        for(Bundle bundle:infoBundles){
            if(bundle.getString("OBJECT").equals(object)){
                viewPager.setCurrentItem(infoBundles.indexOf(bundle));
                return;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The two buttons act as tabs: the chosen one gets green text and the indicator
        // background, the other gets black text on white, and only the matching panel stays
        // visible.
        switch (v.getId()) {
            case R.id.btn_data:

                dataButton.setTextColor(getResources().getColor(R.color.colorGreen));
                generalButton.setTextColor(getResources().getColor(R.color.colorBlack));

                dataButton.setBackgroundResource(R.drawable.bg_indicatior);
                generalButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                dataLayout.setVisibility(View.VISIBLE);
                generalLayout.setVisibility(View.GONE);

                break;

            case R.id.btn_general:

                generalButton.setTextColor(getResources().getColor(R.color.colorGreen));
                dataButton.setTextColor(getResources().getColor(R.color.colorBlack));

                generalButton.setBackgroundResource(R.drawable.bg_indicatior);
                dataButton.setBackgroundColor(getResources().getColor(R.color.colorWhite));

                dataLayout.setVisibility(View.GONE);
                generalLayout.setVisibility(View.VISIBLE);

                break;
        }
    }


    /**
     * Pages are built from the activity's own language and bundle lists. count is passed
     * separately and equals languages.size() at the single construction site.
     */
    public final class InformationPagerAdapter extends FragmentStatePagerAdapter {

        private int count;
        List<String> titles;
        List<Bundle> itemBundles;

        public InformationPagerAdapter(FragmentManager fm, int count,List<String> tabList,List<Bundle> bundles) {
            super(fm);
            this.count = count;
            this.titles = tabList;
            this.itemBundles = bundles;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Titles may hold HTML entities, so they are rendered rather than shown as raw text.
            return Html.fromHtml(titles.get(position));
        }

        @Override
        public final androidx.fragment.app.Fragment getItem(int position) {
            // The bundle is the same object held in infoBundles, so putting POSITION here also
            // adds it to the activity's entry for that page.
            Bundle bundle=itemBundles.get(position);
            bundle.putInt("POSITION", position);
            // The activity itself is passed; it implements LoadCallback, the interface whose
            // onLoaded and onFailed receive page results.
            return InformationDetailFragment.newInstance(position,bundle,InformationDetailsActivity.this);
        }


        @Override
        public final int getCount() {
            return count;
        }

    }




    /**
     * Checks connectivity before fetching. Offline, a snackbar offers RETRY, which runs this check
     * again, so the request starts only once a network is available.
     */
    final void loadInformation() {
        if (!AppUtils.isNetworkAvailable(this)) {
            Snackbar snackBar = Snackbar.make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadInformation();
                        }
                    });
            snackBar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackBar.show();
            snackBar.setActionTextColor(Color.YELLOW);
            TextView textView = snackBar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            requestInformation();
        }
    }

    /**
     * Fetches the record and builds the whole screen from it: fields, language pages, tabs and
     * store checkboxes.
     */
    private void requestInformation() {
        progressBar.setVisibility(View.VISIBLE);

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("cookie", prefs.getString2(AppUtils.userCookieKey));

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", prefs.getString2(AppUtils.tokenKey));
        hashMap.put("user_id", prefs.getString2(AppUtils.userIdKey));
        hashMap.put("information_id", informationId);

        ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey)).getInformation(hashMap, headerParams).
                enqueue(new Callback<ResponseBody>() {

                    @Override
                    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            String jsonRes = response.body().string();
                            JSONObject jsonObject = new JSONObject(jsonRes);

                            if (jsonObject.has("success")) {
                                if (jsonObject.getString("success").equals("true")) {
                                    // Any missing required key ("information",
                                    // "information_description", "status", "sort_order", "bottom",
                                    // "stores") throws and ends in the catch, leaving the screen
                                    // unfilled.
                                    JSONObject informationObject = jsonObject.getJSONObject("information");
                                    JSONObject descriptionObject = informationObject.getJSONObject("information_description");
                                    JSONObject seoObject = new JSONObject();
                                    // Versions up to 2302 return seo_url as a single string shown
                                    // in the SEO field; newer ones return an object keyed by
                                    // language key, which is handed to the pages below.
                                    if(AppController.getInstance().version <= 2302) {
                                        seoUrlEdit.setText(informationObject.getString("seo_url"));
                                    }else{
                                        seoObject = informationObject.getJSONObject("seo_url");
                                    }

                                    // Status "0" selects position 1 and any other value position
                                    // 0, matching the reverse mapping used on save.
                                    if(informationObject.getString("status").equals("0")){
                                        statusSpinner.setSelection(1);
                                    }else{
                                        statusSpinner.setSelection(0);
                                    }
                                    sortOrderEdit.setText(informationObject.getString("sort_order"));

                                    if(informationObject.getString("bottom").equals("0")){
                                        bottomCheck.setChecked(false);
                                    }else {
                                        bottomCheck.setChecked(true);
                                    }


                                    // Key order from the JSON object decides page and tab order.
                                    // The key is kept in each bundle as "OBJECT" so reports and
                                    // errors can be matched back to their page.
                                    Iterator<String> iterator = descriptionObject.keys();

                                    languages = new ArrayList<>();
                                    infoBundles = new ArrayList<>();

                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        JSONObject detailJsonObject = descriptionObject.getJSONObject(key);
                                        // optString yields an empty string for a missing field, so
                                        // a sparse language entry still gets a page.
                                        String  info_lang = detailJsonObject.optString("language");
                                        String  info_title = detailJsonObject.optString("title");
                                        String  info_description = detailJsonObject.optString("description");
                                        String info_tag_title  = detailJsonObject.optString("meta_title");
                                        String info_tag_desc = detailJsonObject.optString("meta_description");
                                        String info_tag_keywords = detailJsonObject.optString("meta_keyword");

                                        Bundle bundle=new Bundle();
                                        bundle.putString("info_title",info_title);
                                        bundle.putString("OBJECT",key);
                                        bundle.putString("info_description",info_description);
                                        bundle.putString("info_tag_title",info_tag_title);
                                        bundle.putString("info_tag_desc",info_tag_desc);
                                        bundle.putString("info_tag_keywords",info_tag_keywords);

                                        // Each page gets its own SEO object as JSON text, or an
                                        // empty string when the record has none for that language.
                                        if(AppController.getInstance().version > 2302){
                                            if(seoObject.has(key)){
                                                bundle.putString("cat_seo_url",seoObject.getJSONObject(key).toString());
                                            }else{
                                                bundle.putString("cat_seo_url","");
                                            }
                                        }

                                        languages.add(info_lang);
                                        infoBundles.add(bundle);
                                    }

                                    JSONArray storeArray = informationObject.getJSONArray("stores");
                                    String storeIdList = "";

                                    // Each id gets a leading comma, so stores ["1","10"] give
                                    // ",1,10"; the lookup below appends a trailing comma before
                                    // matching.
                                    for (int i=0;i<storeArray.length();i++){
                                        storeIdList += "," + storeArray.getString(i);
                                    }
                                    storeIds = storeIdList;


                                    // These tabs are replaced when setupWithViewPager repopulates
                                    // the tab layout from the adapter's page titles, which are the
                                    // same language names.
                                    for (int k = 0; k < languages.size(); k++) {
                                        tabLayout.addTab(tabLayout.newTab().setText(languages.get(k)));
                                    }

                                    // Cleared first so a repeated load does not duplicate
                                    // checkboxes. The order of the shared store list fixes the index
                                    // mapping used on save.
                                    storeLayout.removeAllViews();
                                    // Checkbox i is built from store i of this shared list, the
                                    // index mapping the save handler relies on.
                                    List<StoreResponse.StoreInfo> storeList = AppController.getInstance().stores;
                                    for (StoreResponse.StoreInfo storeInfo : storeList) {
                                        CheckBox checkBox = new CheckBox(InformationDetailsActivity.this);
                                        checkBox.setText(storeInfo.name);
                                        if(prefs.getString2("information_edit").equals("false")){
                                            checkBox.setClickable(false);
                                        }
                                        storeLayout.addView(checkBox);
                                        // Match whole ids so that e.g. store 1 is not found in ",10"
                                        if((storeIds + ",").contains("," + storeInfo.storeId + ",")){
                                            checkBox.setChecked(true);
                                        }else{
                                            checkBox.setChecked(false);
                                        }
                                    }


                                    // The pager is attached only after infoBundles is complete,
                                    // because getItem reads bundles by position.
                                    adapter = new InformationPagerAdapter(getSupportFragmentManager(), languages.size(),languages,infoBundles);
                                    viewPager.setAdapter(adapter);
                                    // Linking the tabs to the pager keeps tab selection and
                                    // swiping in step; the activity also listens to tab selection
                                    // to move the pager.
                                    tabLayout.setupWithViewPager(viewPager, false);
                                    tabLayout.addOnTabSelectedListener(InformationDetailsActivity.this);

                                    tabLayout.setupWithViewPager(viewPager, false);
                                    tabLayout.addOnTabSelectedListener(InformationDetailsActivity.this);



                                } else {
                                    // A "success" other than "true" shows the server's "error"
                                    // text as a long toast.
                                    String errorMessage = jsonObject.getString("error");
                                    Toast.makeText(InformationDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                String errorMessage = jsonObject.getString("error");
                                Toast.makeText(InformationDetailsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            // Parse failures are only logged, and the screen stays as far as it
                            // was filled.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public final void onFailure(Call<ResponseBody> call, Throwable th) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
}
