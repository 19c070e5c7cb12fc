/*
 * Turns the category JSON held by AppController into one argument Bundle per language and shows
 * each as a CategoryDetailFragment tab in a ViewPager. Tab labels come from each entry's
 * "language" value, kept in a list parallel to the bundles. While the fragment is resumed, a
 * "CLICK_ERROR_CATEGORY_ITEM" broadcast with an "object" extra moves the pager to the tab whose
 * bundle has that OBJECT key. The static listener is passed on to every page.
 */
package com.brivaria.ocm_app.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.callbacks.SessionCallback;
import com.brivaria.ocm_app.model.CategoryResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryGeneralFragment extends androidx.fragment.app.Fragment implements TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
    static SessionCallback listener;
    Context context;
    List<Bundle> tabArguments = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AppController appController;
    private List<String> languages = new ArrayList<>();
    BroadcastReceiver switchReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Jumps to the first bundle whose OBJECT matches the extra; an unmatched value leaves
            // the current page unchanged.
            for (Bundle arguments : CategoryGeneralFragment.this.tabArguments) {
                if (arguments.getString("OBJECT").equals(intent.getStringExtra("object"))) {
                    CategoryGeneralFragment.this.viewPager.setCurrentItem(CategoryGeneralFragment.this.tabArguments.indexOf(arguments));
                    return;
                }
            }
        }
    };
    String categoryJson;

    public static CategoryGeneralFragment newInstance(Bundle arguments, SessionCallback callback) {
        CategoryGeneralFragment fragment = new CategoryGeneralFragment();
        fragment.setArguments(arguments);
        listener = callback;
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.brivaria.ocm_app.R.layout.fragment_category_general, container, false);
        this.tabLayout = (TabLayout) rootView.findViewById(com.brivaria.ocm_app.R.id.tabs_informationDetails);
        this.viewPager = (ViewPager) rootView.findViewById(com.brivaria.ocm_app.R.id.vp_information);
        this.context = getActivity();
        this.appController = AppController.getInstance();
        this.categoryJson = this.appController.categoryJson;
        // Parsed with Gson; the description map is then turned back into JSON text so org.json can
        // walk its keys.
        CategoryResponse category = new com.google.gson.Gson().fromJson(this.categoryJson, CategoryResponse.class);
        // A view set up again on the same fragment starts with empty lists, so no tab repeats.
        this.tabArguments.clear();
        this.languages.clear();
        try {
            // Each entry must be an object with name, description, meta_title, meta_description,
            // meta_keyword and language. A missing field throws and ends the loop, and only tabs
            // built before it are shown.
            JSONObject jsonObject = new JSONObject(new com.google.gson.Gson().toJson(category.categoryInfo.description));
            Iterator<String> keys = jsonObject.keys();
            // One tab per language entry
            while (keys.hasNext()) {
                Bundle bundle = new Bundle();
                String key = keys.next();
                JSONObject jsonObj = jsonObject.getJSONObject(key);
                bundle.putString("cat_name", jsonObj.getString("name"));
                bundle.putString("cat_description", jsonObj.getString("description"));
                bundle.putString("cat_tag_title", jsonObj.getString("meta_title"));
                bundle.putString("cat_tag_desc", jsonObj.getString("meta_description"));
                bundle.putString("cat_tag_keywords", jsonObj.getString("meta_keyword"));
                // The receiver above matches on this key, and the detail page passes it to
                // onMessage when validation fails.
                bundle.putString("OBJECT", key);
                // Above 2302 the seoUrl entry under the same key is stored as JSON text, or an
                // empty string when absent, which the detail page reads as no saved URLs. At or
                // below 2302 no seo key is put.
                if (AppController.getInstance().version > 2302) {
                    JSONObject seoJson = new JSONObject(new com.google.gson.Gson().toJson(category.categoryInfo.seoUrl));
                    if (seoJson.has(key)) {
                        bundle.putString("cat_seo_url", seoJson.getJSONObject(key).toString());
                    } else {
                        bundle.putString("cat_seo_url", "");
                    }
                }
                // Bundle and language are added together, so index i in both lists describes the
                // same tab.
                this.tabArguments.add(bundle);
                this.languages.add(jsonObj.getString("language"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The page count is the language count, equal to the bundle count since both lists grow
        // together; the child manager ties the pages to this fragment.
        viewPager.setAdapter(new CategoryGeneralFragment.CategoryPagerAdapter(this.getChildFragmentManager(), this.languages.size(), this.languages, this.tabArguments));
        // With false, the tabs are not rebuilt when the adapter reports changes; the added
        // listener moves the pager when a tab is tapped.
        this.tabLayout.setupWithViewPager(viewPager, false);
        this.tabLayout.addOnTabSelectedListener(this);
        return rootView;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        this.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.context.unregisterReceiver(this.switchReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.switchReceiver, new IntentFilter("CLICK_ERROR_CATEGORY_ITEM"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.switchReceiver, new IntentFilter("CLICK_ERROR_CATEGORY_ITEM"));
        }
    }

    /**
     * Serves one CategoryDetailFragment per bundle, titled by the matching language name.
     */
    public final class CategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        List<String> titles;
        List<Bundle> bundles;
        private int pageCount;

        public CategoryPagerAdapter(androidx.fragment.app.FragmentManager fm, int count, List<String> pageTitles, List<Bundle> pageBundles) {
            super(fm);
            this.pageCount = count;
            this.titles = pageTitles;
            this.bundles = pageBundles;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Decodes HTML entities in the language name.
            return Html.fromHtml(this.titles.get(position));
        }

        @Override
        public final androidx.fragment.app.Fragment getItem(int position) {
            Bundle arguments = this.bundles.get(position);
            // POSITION is written into the list's own bundle before it becomes the page's
            // arguments.
            arguments.putInt("POSITION", position);
            return CategoryDetailFragment.newInstance(arguments, CategoryGeneralFragment.listener);
        }

        @Override
        public final int getCount() {
            return this.pageCount;
        }
    }
}
