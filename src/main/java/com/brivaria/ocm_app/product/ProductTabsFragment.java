/*
 * Builds one tab per language of a product, using the description map in AppController's
 * productJson. Each language gets a Bundle with the keys ProductDetailFragment reads, plus its
 * language key under OBJECT. The language names are collected as tab titles. TabPagerAdapter turns
 * each bundle into a ProductDetailFragment page, and selecting a tab moves the pager to that page.
 * Whether pro_seo_url holds a per-store JSON object or a plain string depends on AppController's
 * version being above 2302, the same test ProductDetailFragment applies when reading it.
 */
package com.brivaria.ocm_app.product;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.ProductResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductTabsFragment extends androidx.fragment.app.Fragment implements TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

    Context context;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AppController controller;
    String productJson;
    /**
     * Kept alongside languages, each bundle serving as one page's arguments and its languages
     * entry as that page's title.
     */
    List<Bundle> bundles = new ArrayList<>();
    private List<String> languages = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_general, container, false);
        tabLayout = view.findViewById(R.id.tabs_informationDetails);
        viewPager = view.findViewById(R.id.vp_information);
        context = getActivity();
        controller = AppController.getInstance();
        productJson = controller.productJson;
        // A view made again on the same fragment (the pager detaching and attaching it) starts its
        // tabs afresh.
        bundles.clear();
        languages.clear();
        ProductResponse productResponse = new Gson().fromJson(productJson, ProductResponse.class);
        if (productResponse != null) {
            try {
                if (productResponse.productInfo != null) {
                    // One tab per language key of the description map
                    JSONObject descriptions = new JSONObject(new Gson().toJson(productResponse.productInfo.description));
                    for (Iterator<String> iterator = descriptions.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        // Any missing field throws JSONException, which ends the loop at the
                        // catch; tabs built before it remain.
                        JSONObject jsonObject = descriptions.getJSONObject(key);
                        Bundle bundle = new Bundle();
                        bundle.putString("pro_name", jsonObject.getString("name"));
                        bundle.putString("pro_description", jsonObject.getString("description"));
                        bundle.putString("pro_tag_title", jsonObject.getString("meta_title"));
                        bundle.putString("pro_tag_desc", jsonObject.getString("meta_description"));
                        bundle.putString("pro_tag_keywords", jsonObject.getString("meta_keyword"));
                        bundle.putString("pro_tag_tag", jsonObject.getString("tag"));
                        bundle.putString("OBJECT", key);
                        if (AppController.getInstance().version > 2302) {
                            // The keyword map is keyed by the same language key. Its value, an
                            // object of store id to URL, is passed as JSON text for
                            // ProductDetailFragment to parse per store.
                            JSONObject seoObject = new JSONObject(new Gson().toJson(productResponse.productInfo.keyword));
                            if (seoObject.has(key)) {
                                bundle.putString("pro_seo_url", seoObject.getJSONObject(key).toString());
                            } else {
                                // An empty string, which ProductDetailFragment treats as no URLs
                                // for any store.
                                bundle.putString("pro_seo_url", "");
                            }
                        } else {
                            // On older versions the whole keyword value is shown as plain text.
                            bundle.putString("pro_seo_url", productResponse.productInfo.keyword.toString());
                        }
                        bundles.add(bundle);
                        languages.add(jsonObject.getString("language"));
                    }
                }
            } catch (JSONException err) {
                err.printStackTrace();
            }
            // The page count is the number of languages, so a product without descriptions gets a
            // pager with no pages. Child fragment manager, since the pages live inside this
            // fragment.
            TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), languages.size(), languages, bundles);
            viewPager.setAdapter(adapter);
            // false turns off autoRefresh, so the tabs are not rebuilt when the adapter's data
            // changes.
            tabLayout.setupWithViewPager(viewPager,false);
            tabLayout.addOnTabSelectedListener(this);
        } else {
            // Shown only when productJson parses to null. A response without productInfo gets an
            // empty pager instead.
            Toast.makeText(context, "Product info not found", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Being a FragmentPagerAdapter, it calls getItem only for positions whose fragment the manager
     * does not already hold.
     */
    public final class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        List<Bundle> bundles;
        List<String> languages;
        private int pageCount;

        public TabPagerAdapter(androidx.fragment.app.FragmentManager fm, int numofTabs, List<String> languages, List<Bundle> bundles) {
            super(fm);
            this.pageCount = numofTabs;
            this.languages = languages;
            this.bundles = bundles;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Language names go through Html.fromHtml so HTML entities in them show as characters.
            return Html.fromHtml(languages.get(position));
        }

        @Override
        public final androidx.fragment.app.Fragment getItem(int position) {
            Bundle bundle = bundles.get(position);
            // Writes into the stored bundle itself, which then becomes the page fragment's
            // arguments.
            bundle.putInt("POSITION", position);
            return ProductDetailFragment.newInstance(bundle);
        }

        @Override
        public final int getCount() {
            return pageCount;
        }
    }
}
