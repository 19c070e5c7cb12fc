/*
 * Loads one category from the server, shows it in a two-tab pager, and sends the tabs' edits back
 * as a single multipart save. onCreate sets up the views and calls loadCategory, which checks the
 * network and then has requestCategory fill categoryBundle and count the description languages
 * before the pager adapter is attached, so the fragments are built from loaded data. A save click
 * resets the counters and broadcasts to the fragments. They answer through the SessionCallback
 * methods: onSaved gathers per-language entries and general fields until every language and a
 * general part have arrived, then saveCategory posts them. The image to upload, if any, is shared
 * through AppController.pickedImage.
 */
package com.brivaria.ocm_app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.callbacks.SessionCallback;
import com.brivaria.ocm_app.model.MessageResponse;
import com.brivaria.ocm_app.product.CategoryEditFragment;
import com.brivaria.ocm_app.product.CategoryGeneralFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the tab listener so tab clicks move the pager, and SessionCallback so the fragments
 * can return edited data or problems to this activity.
 */
public class CategoryDetailsActivity extends BaseActivity implements TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, SessionCallback {

    PrefsHelper sessionManager;
    ConstraintLayout mainLayout;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    TextView titleView,noDetailsView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String requestTag = "string_req";
    public String categoryId,categoryName;
    Bundle categoryBundle;
    MenuItem saveMenuItem;
    AppController appController;
    /**
     * Number of language entries in the loaded category_description; a save is sent only once this
     * many language data parts have arrived.
     */
    private int languageCount=0;

    private List<String> languages;
    /**
     * hasDescription records that the general fields have arrived in the current save round.
     */
    boolean hasCategory=false,hasDescription=false;
    /**
     * Counts language data parts received since the last save click, send or error message.
     */
    int pendingCount =0;
    /**
     * Both keep their entries across save rounds; a part for the same language key replaces the
     * earlier entry.
     */
    JSONObject descriptionJson = new JSONObject();
    JSONObject seoJson = new JSONObject();

    /**
     * Form parts for the save request, filled by onSaved and emptied after each send or error.
     */
    Map<String, RequestBody> requestParts = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);

        languages = new ArrayList<>();
        appController = AppController.getInstance();
        // Cleared so saveCategory only uploads a thumb that is picked while this screen is open.
        appController.pickedImage = null;

        categoryBundle = new Bundle();

        sessionManager = new PrefsHelper(this);
        // Used for both the fetch and the save, and returned to the caller when a save succeeds.
        categoryId = getIntent().getStringExtra(AppUtils.categoryIdKey);
        categoryName = getIntent().getStringExtra("NAME");

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.colorWhite));
        }


        toolbar = findViewById(R.id.tb_toolbar_one);
        titleView = findViewById(R.id.tv_title);
        assert getSupportActionBar() != null;
        setSupportActionBar(toolbar);


        //Change back button icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));

        // Html.fromHtml renders entities in the name, so "&amp;" shows as "&".
        titleView.setText(Html.fromHtml(categoryName));
        noDetailsView = findViewById(R.id.tv_noDetailsFound);

        mainLayout = findViewById(R.id.constraint_main);

        tabLayout = (TabLayout) findViewById(R.id.tabs_catDetails);
        // These two tabs set the adapter's page count; setupWithViewPager later rebuilds them
        // using the adapter's titles.
        tabLayout.addTab(tabLayout.newTab().setText("General"));
        tabLayout.addTab(tabLayout.newTab().setText("Data"));

        viewPager = (ViewPager) findViewById(R.id.vp_catDetails);


        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);



        loadCategory();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save is offered only when the stored "category_edit" flag is the string "true";
        // otherwise saveMenuItem stays null.
        if (sessionManager.getString2("category_edit").equals("true")) {
            //inflate menu
            getMenuInflater().inflate(R.menu.save, menu);
            saveMenuItem = menu.findItem(R.id.menu_save);
        }

        return super.onCreateOptionsMenu(menu);
    }

    //handle menu item onclick
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //get item id
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_save:

                // Starts a new round: the fragments react to the broadcast by calling onSaved, and
                // nothing is sent until all parts are back.
                pendingCount = 0;
                hasDescription = false;
                sendBroadcast(new Intent("CLICK_SAVE_CATEGORY_ITEM"));

                break;


            case android.R.id.home:
                //handle go back button
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the two tab pages from the shared categoryBundle; pageCount comes from the tab count,
     * which is 2.
     */
    public class CategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private String tabTitles[] = new String[] { "General","Data" };

        int pageCount;


        public CategoryPagerAdapter(FragmentManager supportFragmentManager, int tabCount) {
            super(supportFragmentManager);
            pageCount = tabCount;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed directly, so positions 0 and 1 are the only valid ones.
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Both fragments get the same bundle and this activity as their callback.
                    return CategoryGeneralFragment.newInstance(categoryBundle,CategoryDetailsActivity.this);

                case 1:
                    return CategoryEditFragment.newInstance(categoryBundle,CategoryDetailsActivity.this);


                default:
                    return null;

            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }


    /**
     * When offline, shows a snackbar whose RETRY action runs this method again; when online,
     * fetches the category.
     */
    void loadCategory() {
        //check connetion is available
        if (!AppUtils.isNetworkAvailable(this)) {
            int snackColor = getResources().getColor(R.color.colorGray);
            String snackText = getResources().getString(R.string.no_internet_connection);
            Snackbar snackbar = Snackbar
                    .make(mainLayout, snackText, Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCategory();
                        }
                    });

            // Changing background and message text colors
            snackbar.getView().setBackgroundColor(snackColor);
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {

            requestCategory();
        }
    }


    private void requestCategory() {

        progressDialog.show();
        Map<String, String> headerParameters = new HashMap<>();
        // The stored session cookie is sent as a header, and token, user id and category id are
        // sent as request fields.
        headerParameters.put("cookie", sessionManager.getString2(AppUtils.userCookieKey));

        HashMap<String, String> map = new HashMap<>();
        map.put("token", sessionManager.getString2(AppUtils.tokenKey));
        map.put("user_id", sessionManager.getString2(AppUtils.userIdKey));
        map.put("category_id", categoryId);

        ApiClient.getClient(sessionManager.getString2(AppUtils.baseUrlKey)).getCategoryDetails(map, headerParameters)
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed first so that every branch below, including a thrown exception, leaves
                // the dialog closed.
                progressDialog.dismiss();
                try {
                    // For a non-2xx status body() is null, so this line throws and the catch below
                    // only prints the trace.
                    String responseText = response.body().string();
                    JSONObject responseObject = new JSONObject(responseText);
                    if (responseObject.has("success")) {
                        if (responseObject.getString("success").equals("true")) {
                            JSONObject jsonObject = responseObject.getJSONObject("category_info");
                            // The raw response is kept on the shared AppController.
                            appController.categoryJson = responseText;
                            categoryBundle.putString("cat_parent",jsonObject.getString("parent"));
                            categoryBundle.putString("cat_image",jsonObject.getString("image"));
                            // Up to version 2302 the SEO URL is a single string in category_info;
                            // for example, version 2302 reads it here and 2303 skips it, because
                            // those versions send it per language through seoJson in onSaved.
                            if(AppController.getInstance().version<=2302) {
                                categoryBundle.putString("cat_seo_url", jsonObject.getString("seo_url"));
                            }
                            categoryBundle.putString("cat_top",jsonObject.getString("top"));
                            categoryBundle.putString("cat_column",jsonObject.getString("column"));
                            categoryBundle.putString("cat_sort_order",jsonObject.getString("sort_order"));
                            categoryBundle.putString("cat_status",jsonObject.getString("status"));

                            JSONObject descriptionObj = jsonObject.getJSONObject("category_description");
                            // count the languages the description is given in
                            languageCount = 0;
                            // Each key of category_description is one language. For example, keys
                            // "1" and "2" give languageCount 2, so a save waits for two language
                            // parts.
                            for (Iterator<String> iter = descriptionObj.keys(); iter.hasNext();) {
                                String key = iter.next();

                                JSONObject languageObject = descriptionObj.getJSONObject(key);
                                String language = languageObject.getString("language");
                                languages.add(language);
                                languageCount ++;
                            }

                            JSONArray storeArray = jsonObject.getJSONArray("stores");
                            String storesValue = "";

                            // Store ids are joined with a leading comma, so ["0","3"] gives
                            // ",0,3", and an empty array gives "".
                            for (int i = 0; i < storeArray.length(); i++) {
                                storesValue += "," +storeArray.getString(i);
                            }

                            categoryBundle.putString("cat_stores",storesValue);
                            // Fill the viewpager with Pages for each tab
                            CategoryPagerAdapter mCategoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
                            viewPager.setAdapter(mCategoryPagerAdapter);
                            // The tabs are replaced with one tab per adapter page, titled by
                            // getPageTitle.
                            tabLayout.setupWithViewPager(viewPager, false);
                            // Set a Tab listener that will call the ViewPager
                            // when a tab is selected
                            tabLayout.addOnTabSelectedListener(CategoryDetailsActivity.this);

                        } else {
                            //no success,
                            String errorMsg = responseObject.getString("error");
                            Toast.makeText(CategoryDetailsActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                            noDetailsView.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.GONE);
                        }
                    } else {
                        // A response without "success" is handled like a failure, with the same
                        // "error" lookup.
                        String errorMsg = responseObject.getString("error");
                        Toast.makeText(CategoryDetailsActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        noDetailsView.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog; no message is shown and the views are
                // left unchanged.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


    @Override
    public void onSaved(Bundle bundle,boolean hasData,boolean hasDesc) {
        try {

            if(hasData){

                JSONObject languageObj = new JSONObject();
                languageObj.put("name",bundle.getString("cat_name"));
                languageObj.put("description",bundle.getString("cat_description"));
                // meta_title is included only when version is above 1564. The other meta
                // fields are always sent.
                if(AppController.getInstance().version>1564) {
                    languageObj.put("meta_title", bundle.getString("cat_tag_title"));

                }
                languageObj.put("meta_description", bundle.getString("cat_tag_desc"));
                languageObj.put("meta_keyword", bundle.getString("cat_tag_keywords"));

                if(AppController.getInstance().version>2302) {
                    // Above version 2302, cat_seo_url must hold a JSON object string. If it does
                    // not parse, the exception goes to the catch below and nothing is sent.
                    seoJson.put(bundle.getString("OBJECT"), new JSONObject(bundle.getString("cat_seo_url")));
                }
                // Keyed by the language's OBJECT value, so a repeated language replaces its entry
                // without adding a new key.
                descriptionJson.put(bundle.getString("OBJECT"),languageObj);
                // This count still rises on a repeated language, so the send check counts calls,
                // not distinct keys.
                pendingCount += 1;
                hasCategory = true;
            }

            if(hasDesc){
                hasDescription = true;
                requestParts.put("parent_id",          RequestBody.create(MediaType.parse("text/plain"), bundle.getString("cat_parent")));
                requestParts.put("stores",             RequestBody.create(MediaType.parse("text/plain"), bundle.getString("cat_stores")));
                requestParts.put("top",                RequestBody.create(MediaType.parse("text/plain"), bundle.getString("cat_top")));
                requestParts.put("column",             RequestBody.create(MediaType.parse("text/plain"), bundle.getString("cat_column")));
                requestParts.put("sort_order",         RequestBody.create(MediaType.parse("text/plain"), bundle.getString("cat_sort_order")));
                requestParts.put("status",             RequestBody.create(MediaType.parse("text/plain"), bundle.getString("cat_status")));
                // Up to version 2302 the keyword is the plain SEO URL string; above it, the
                // per-language seoJson is sent at send time.
                if(AppController.getInstance().version<=2302) {
                    requestParts.put("keyword", RequestBody.create(MediaType.parse("text/plain"), bundle.getString("cat_seo_url")));
                }
            }


            // Example with languageCount 2: language 1 gives pendingCount 1; the general part sets
            // hasDescription; language 2 gives pendingCount 2, which matches, so this call sends.
            // Whichever part arrives last triggers the send.
            if(pendingCount==languageCount&&hasDescription){
                // pendingCount is reset here, in onMessage and at each save click. hasDescription is reset at
                // each save click, so every save waits for its own round's general data.
                pendingCount = 0;
                requestParts.put("category_description",RequestBody.create(MediaType.parse("text/plain"), descriptionJson.toString()));
                requestParts.put("category_id",RequestBody.create(MediaType.parse("text/plain"), categoryId));
                requestParts.put("token",RequestBody.create(MediaType.parse("text/plain"),sessionManager.getString2(AppUtils.tokenKey)));
                requestParts.put("user_id",RequestBody.create(MediaType.parse("text/plain"),sessionManager.getString2(AppUtils.userIdKey)));
                if(AppController.getInstance().version>2302) {
                    requestParts.put("keyword", RequestBody.create(MediaType.parse("text/plain"), seoJson.toString()));
                }
                // Disabled while the request runs; the response callbacks, the offline branch or
                // the catch enable it again.
                saveMenuItem.setEnabled(false);
                saveCategory(requestParts);
                // Emptied so the next round starts without this round's parts.
                requestParts.clear();

            }




        } catch (Exception e) {
            e.printStackTrace();
            // A part that fails, such as a picked image that cannot be decoded, sends nothing and
            // leaves the screen free to try again.
            progressDialog.dismiss();
            saveMenuItem.setEnabled(true);
        }


    }

    @Override
    public void onMessage(String object) {
        viewPager.setCurrentItem(0);
        requestParts.clear();
        pendingCount = 0;
        sendBroadcast(new Intent("CLICK_ERROR_CATEGORY_ITEM").putExtra("object", object));
    }

    private void saveCategory(Map<String, RequestBody> requestParts){
        progressDialog.show();
        // When offline, no request is made. The dialog is closed and the save item enabled again, so
        // the save can be tried once a connection exists.
        if (AppUtils.isNetworkAvailable(this)) { //check internet connection

            if(appController.pickedImage!=null) {
                com.kbeanie.multipicker.api.entity.ChosenFile selectedImage = appController.pickedImage;
                // The file is re-encoded as JPEG at quality 100, while the prefix below still uses
                // the picked file's mime type.
                Bitmap bm = BitmapFactory.decodeFile(selectedImage.getOriginalPath());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();
                String base64String = Base64.encodeToString(b, Base64.DEFAULT);
                // The image is sent as a data URI: "data:" + the mime type + ";base64," + the
                // encoded bytes.
                base64String = "data:" + selectedImage.getMimeType() + ";base64," + base64String;
                requestParts.put("thumb", RequestBody.create(MediaType.parse("text/plain"), base64String));
            }

            Map<String, String> headerParameters = new HashMap<>();
            headerParameters.put("cookie", sessionManager.getString2(AppUtils.userCookieKey));
            ApiClient.getClient(sessionManager.getString2(AppUtils.baseUrlKey)).saveCategory(requestParts,headerParameters)
                    .enqueue(new Callback<MessageResponse>() {
                @Override
                public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                    progressDialog.dismiss();
                    saveMenuItem.setEnabled(true);
                    // Nothing is shown when the HTTP status is not successful or the body is null;
                    // the dialog and save item have already been reset above.
                    if(response.raw().isSuccessful()){
                        if(response.body()!=null){
                            // On success the caller gets RESULT_OK with category_id, and this
                            // screen closes.
                            if(response.body().success){
                                Toast.makeText(CategoryDetailsActivity.this, response.body().message,Toast.LENGTH_SHORT).show();
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("category_id",categoryId);
                                setResult(Activity.RESULT_OK,returnIntent);
                                finish();
                            }else {
                                String errorString = response.body().error;
                                String messgeString = response.body().message;
                                // Shows the server's error text first, then its message, and
                                // otherwise a generic text.
                                if(errorString!=null) {
                                    Toast.makeText(CategoryDetailsActivity.this, errorString, Toast.LENGTH_LONG).show();
                                }else if(messgeString!=null){
                                    Toast.makeText(CategoryDetailsActivity.this, messgeString, Toast.LENGTH_LONG).show();
                                }else {
                                    Toast.makeText(CategoryDetailsActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<MessageResponse> call, Throwable t) {
                    // A failed request only resets the dialog and the save item, so the user can
                    // save again.
                    saveMenuItem.setEnabled(true);
                    progressDialog.dismiss();
                }
            });

        } else {
            progressDialog.dismiss();
            saveMenuItem.setEnabled(true);
        }
    }


}
