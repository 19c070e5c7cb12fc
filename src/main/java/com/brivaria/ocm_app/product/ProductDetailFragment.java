/*
 * Shows one language's product text, taken from the argument bundle that ProductTabsFragment
 * builds for each tab: name, meta fields, SEO URLs and a description. The SEO area depends on
 * AppController.getInstance().version. Above 2302 it builds one row per store from a JSON object
 * keyed by store id. Otherwise it shows the raw pro_seo_url string in a single text view. The
 * description is set in a posted Runnable, and text longer than 170 characters becomes a collapsed
 * version with a Read More / Show Less toggle.
 */
package com.brivaria.ocm_app.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.StoreResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetailFragment extends androidx.fragment.app.Fragment {

    /**
     * Replaced by AppController's shared store list when version is above 2302; that list decides
     * how many SEO rows appear and in what order.
     */
    List<StoreResponse.StoreInfo> stores = new ArrayList<>();
    LinearLayout seoLayout;
    LinearLayout seoAddContainer;
    LinearLayout seoOldLayout;
    TextView seoUrlText;
    Context context;
    TextView productName;
    TextView metaTitle;
    TextView metaDescription;
    TextView metaKeywords;
    TextView metaTags;
    TextView description;
    Bundle args;
    private PrefsHelper helper;

    /**
     * The bundle must carry pro_name, pro_tag_title, pro_tag_desc, pro_tag_keywords, pro_tag_tag,
     * pro_seo_url and pro_description, the keys ProductTabsFragment writes for each tab.
     */
    public static ProductDetailFragment newInstance(Bundle args) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_detail_view, container, false);
        context = getActivity();
        helper = new PrefsHelper(context);
        productName = view.findViewById(R.id.txt_pro_name);
        metaTitle = view.findViewById(R.id.txt_pro_metatitle);
        metaDescription = view.findViewById(R.id.pro_meta_description);
        metaKeywords = view.findViewById(R.id.pro_meta_keywords);
        metaTags = view.findViewById(R.id.pro_meta_tags);
        description = view.findViewById(R.id.txt_pro_description);
        seoLayout = view.findViewById(R.id.ly_seo);
        seoAddContainer = view.findViewById(R.id.ly_add_store_seo);
        seoUrlText = view.findViewById(R.id.pro_seo);
        seoOldLayout = view.findViewById(R.id.ly_seo_old);
        // Kept in a field because the posted description Runnable reads it again after
        // onCreateView has returned.
        args = getArguments();
        productName.setText(Html.fromHtml(args.getString("pro_name")));
        metaTitle.setText(Html.fromHtml(args.getString("pro_tag_title")));
        metaDescription.setText(Html.fromHtml(args.getString("pro_tag_desc")));
        metaKeywords.setText(Html.fromHtml(args.getString("pro_tag_keywords")));
        metaTags.setText(Html.fromHtml(args.getString("pro_tag_tag")));
        if (AppController.getInstance().version > 2302) {
            // One SEO URL row per store
            seoAddContainer.removeAllViews();
            stores = AppController.getInstance().stores;
            seoLayout.setVisibility(View.VISIBLE);
            seoOldLayout.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject();
                // An empty string leaves jsonObject empty, so every store still gets a row with
                // its name but no URL.
                if (args.getString("pro_seo_url").length() > 0) {
                    // For example, pro_seo_url {"1":"shoes"} with stores "0" and "1" gives two
                    // rows, and only the second is filled.
                    jsonObject = new JSONObject(args.getString("pro_seo_url"));
                }
                for (int i = 0; i < stores.size(); i++) {
                    LayoutInflater inflater1 = LayoutInflater.from(context);
                    @SuppressLint("InflateParams") View seo = inflater1.inflate(R.layout.item_store_seo_pro, null, false);
                    // A fresh view for each row, separate from the seoUrlText field, which only
                    // serves the older single-text layout.
                    TextView seoUrlText = seo.findViewById(R.id.edt_seo_url);
                    TextView text = seo.findViewById(R.id.txt_store);
                    if (jsonObject.has(stores.get(i).storeId)) {
                        seoUrlText.setText(Html.fromHtml(jsonObject.getString(stores.get(i).storeId)));
                    }
                    text.setText(stores.get(i).name + " :");
                    seoAddContainer.addView(seo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            seoOldLayout.setVisibility(View.VISIBLE);
            seoLayout.setVisibility(View.GONE);
            seoUrlText.setText(args.getString("pro_seo_url"));
        }
        // Hides the whole row holding the meta title, not just its text view.
        if (AppController.getInstance().version <= 1564) {
            View parent = (View) metaTitle.getParent();
            parent.setVisibility(View.GONE);
        }
        // The description work goes onto the view's message queue and runs after onCreateView
        // returns.
        description.post(new Runnable() {
            @Override
            public void run() {
                // 170 characters of the text the markup shows are the collapse threshold. Shorter
                // text is shown in full through Html.fromHtml; longer text, read from the markup as
                // plain text, keeps its first 170 chars plus a Read More link.
                if (Html.fromHtml(args.getString("pro_description")).length() < 170) {
                    description.setText(Html.fromHtml(args.getString("pro_description")));
                } else {
                    // Collapsed text with a "Read More" link that toggles to the full text
                    String string = Html.fromHtml(args.getString("pro_description")).toString().substring(0, 170) + "...";
                    final String string1 = Html.fromHtml(args.getString("pro_description")).toString();
                    SpannableString ss = new SpannableString(string + "Read More");
                    ss.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // The expanded text is the full plain text followed by "Show Less".
                            // Its link spans string1.length() to the end, and tapping it puts back
                            // the collapsed ss with its own Read More link.
                            SpannableString ss1 = new SpannableString(string1 + "Show Less");
                            ss1.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    TextView tv = (TextView) widget;
                                    tv.setText(ss);
                                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                                }
                            }, string1.length(), ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss1.setSpan(new ForegroundColorSpan(Color.BLUE), string1.length(), ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            TextView tv = (TextView) widget;
                            tv.setText(ss1);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }, 173, 182, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(Color.BLUE), 173, 182, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    description.setText(ss);
                    // ClickableSpan taps only reach onClick when the TextView has
                    // LinkMovementMethod, so each setText of a span also sets it.
                    description.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        });

        return view;
    }
}
