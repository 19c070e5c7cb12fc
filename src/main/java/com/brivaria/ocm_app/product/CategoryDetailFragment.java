/*
 * Edits one language's version of a category: name, description, meta title, meta description,
 * meta keywords and, above version 2302, one SEO URL per store. onCreateView fills the inputs from
 * the argument bundle and builds one row per store. While the page is resumed, a
 * "CLICK_SAVE_CATEGORY_ITEM" broadcast makes saveReceiver validate the inputs, write them back
 * into that same bundle and hand it to the shared static listener. A "category_edit" preference of
 * "false" makes every input read-only.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.callbacks.SessionCallback;
import com.brivaria.ocm_app.model.StoreResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryDetailFragment extends androidx.fragment.app.Fragment implements View.OnTouchListener {
    /**
     * Static, so every instance shares one callback, and each newInstance call replaces it for
     * pages already created.
     */
    static SessionCallback listener;
    Context context;
    /**
     * Supplies the initial values and also receives the edited ones on save; "OBJECT" holds the
     * key of this language entry.
     */
    Bundle arguments;
    List<StoreResponse.StoreInfo> storeList = new ArrayList<>();
    /**
     * Store id to SEO input; filled in onCreateView and read back by saveReceiver.
     */
    HashMap<String, EditText> seoInputs = new HashMap<>();
    LinearLayout seoLayout;
    LinearLayout addStoreSeoLayout;
    EditText nameInput;
    EditText descriptionInput;
    EditText metaTitleInput;
    EditText metaDescriptionInput;
    EditText metaKeywordsInput;
    private PrefsHelper editPermissions;
    BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The name is checked first, so when both name and meta title are empty only the name
            // is flagged. On failure the listener gets this page's OBJECT key through onMessage
            // instead of a save.
            if (CategoryDetailFragment.this.nameInput.getText().toString().trim().length() == 0) {
                CategoryDetailFragment.this.nameInput.setError("Required");
                CategoryDetailFragment.this.nameInput.requestFocus();
                CategoryDetailFragment.listener.onMessage(CategoryDetailFragment.this.arguments.getString("OBJECT"));
            } else if (AppController.getInstance().version <= 1564 || CategoryDetailFragment.this.metaTitleInput.getText().toString().trim().length() != 0) {
                CategoryDetailFragment.this.arguments.putString("cat_name", CategoryDetailFragment.this.nameInput.getText().toString());
                CategoryDetailFragment.this.arguments.putString("cat_description", CategoryDetailFragment.this.descriptionInput.getText().toString());
                CategoryDetailFragment.this.arguments.putString("cat_tag_title", CategoryDetailFragment.this.metaTitleInput.getText().toString());
                CategoryDetailFragment.this.arguments.putString("cat_tag_desc", CategoryDetailFragment.this.metaDescriptionInput.getText().toString());
                CategoryDetailFragment.this.arguments.putString("cat_tag_keywords", CategoryDetailFragment.this.metaKeywordsInput.getText().toString());
                // Builds one property per store, mapping store id to URL text, and stores the text
                // under "cat_seo_url", the key onCreateView parses on the next load.
                if (AppController.getInstance().version > 2302) {
                    JsonObject json = new JsonObject();
                    for (StoreResponse.StoreInfo store : CategoryDetailFragment.this.storeList) {
                        json.addProperty(store.storeId, CategoryDetailFragment.this.seoInputs.get(store.storeId).getText().toString());
                    }
                    CategoryDetailFragment.this.arguments.putString("cat_seo_url", json.toString());
                }
                // The callback receives the bundle itself, holding every key passed in plus the
                // edited values.
                CategoryDetailFragment.listener.onSaved(CategoryDetailFragment.this.arguments, true, false);
            } else {
                CategoryDetailFragment.this.metaTitleInput.setError("Required");
                CategoryDetailFragment.this.metaTitleInput.requestFocus();
                CategoryDetailFragment.listener.onMessage(CategoryDetailFragment.this.arguments.getString("OBJECT"));
            }
        }
    };

    public static CategoryDetailFragment newInstance(Bundle arguments, SessionCallback callback) {
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        fragment.setArguments(arguments);
        listener = callback;
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All inputs are bound here, before onResume registers saveReceiver, so the receiver never
        // sees unbound fields.
        View rootView = inflater.inflate(com.brivaria.ocm_app.R.layout.fragment_category_detail_view, container, false);
        this.context = getActivity();
        this.editPermissions = new PrefsHelper(this.context);
        this.nameInput = (EditText) rootView.findViewById(com.brivaria.ocm_app.R.id.edt_cat_name);
        this.descriptionInput = (EditText) rootView.findViewById(com.brivaria.ocm_app.R.id.et_description);
        this.metaTitleInput = (EditText) rootView.findViewById(com.brivaria.ocm_app.R.id.edt_cat_metaname);
        this.metaDescriptionInput = (EditText) rootView.findViewById(com.brivaria.ocm_app.R.id.et_meta_description);
        this.metaKeywordsInput = (EditText) rootView.findViewById(com.brivaria.ocm_app.R.id.et_meta_keywords);
        this.seoLayout = (LinearLayout) rootView.findViewById(com.brivaria.ocm_app.R.id.ly_seo);
        this.addStoreSeoLayout = (LinearLayout) rootView.findViewById(com.brivaria.ocm_app.R.id.ly_add_store_seo);
        this.descriptionInput.setOnTouchListener(this);
        this.metaDescriptionInput.setOnTouchListener(this);
        this.metaKeywordsInput.setOnTouchListener(this);
        // Stored values are passed through Html.fromHtml, so entities such as &amp; show decoded
        // and are saved back as plain text.
        this.arguments = getArguments();
        this.nameInput.setText(Html.fromHtml(this.arguments.getString("cat_name")));
        this.descriptionInput.setText(Html.fromHtml(this.arguments.getString("cat_description")));
        this.metaTitleInput.setText(Html.fromHtml(this.arguments.getString("cat_tag_title")));
        this.metaDescriptionInput.setText(Html.fromHtml(this.arguments.getString("cat_tag_desc")));
        this.metaKeywordsInput.setText(Html.fromHtml(this.arguments.getString("cat_tag_keywords")));
        // Per-store SEO URL fields are only shown above version 2302
        if (AppController.getInstance().version > 2302) {
            // Empties the container so it holds only the rows this loop adds.
            this.addStoreSeoLayout.removeAllViews();
            // The save loop walks this same list, so every store here needs an entry in seoInputs.
            this.storeList = AppController.getInstance().stores;
            this.seoLayout.setVisibility(View.VISIBLE);
            try {
                JSONObject seoJsonObject = new JSONObject();
                // An empty "cat_seo_url" leaves the object empty and every row blank; any other
                // value must parse as an object keyed by store id.
                if (this.arguments.getString("cat_seo_url").length() > 0) {
                    seoJsonObject = new JSONObject(this.arguments.getString("cat_seo_url"));
                }
                for (int i2 = 0; i2 < this.storeList.size(); i2++) {
                    View storeView = LayoutInflater.from(this.context).inflate(com.brivaria.ocm_app.R.layout.item_store_seo, null, false);
                    EditText seoInput = (EditText) storeView.findViewById(com.brivaria.ocm_app.R.id.edt_seo_url);
                    TextView storeText = (TextView) storeView.findViewById(com.brivaria.ocm_app.R.id.txt_store);
                    if (seoJsonObject.has(this.storeList.get(i2).storeId)) {
                        seoInput.setText(Html.fromHtml(seoJsonObject.getString(this.storeList.get(i2).storeId)));
                    }
                    storeText.setText(this.storeList.get(i2).name);
                    // Only the exact string "false" locks a row.
                    if (this.editPermissions.getString2("category_edit").equals("false")) {
                        seoInput.setFocusable(false);
                        seoInput.setEnabled(false);
                    }
                    // A repeated store id overwrites the earlier entry.
                    this.seoInputs.put(this.storeList.get(i2).storeId, seoInput);
                    this.addStoreSeoLayout.addView(storeView);
                }
            } catch (JSONException e) {
                // A parse failure ends row building there; rows already added stay and later
                // stores get no input.
                e.printStackTrace();
            }
        } else {
            this.seoLayout.setVisibility(View.GONE);
        }
        // Hiding the parent removes the meta title's whole row, not just the field.
        if (AppController.getInstance().version <= 1564) {
            ((View) this.metaTitleInput.getParent()).setVisibility(View.GONE);
        }
        if (this.editPermissions.getString2("category_edit").equals("false")) {
            this.nameInput.setFocusable(false);
            this.nameInput.setEnabled(false);
            this.descriptionInput.setFocusable(false);
            this.descriptionInput.setEnabled(false);
            this.metaTitleInput.setFocusable(false);
            this.metaTitleInput.setEnabled(false);
            this.metaDescriptionInput.setFocusable(false);
            this.metaDescriptionInput.setEnabled(false);
            this.metaKeywordsInput.setFocusable(false);
            this.metaKeywordsInput.setEnabled(false);
        }
        return rootView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Both description fields are checked whatever view was touched; if either holds text, the
        // parent stops intercepting so the field scrolls its own content.
        if (this.descriptionInput.getText().toString().trim().length() > 0 || this.metaDescriptionInput.getText().toString().trim().length() > 0) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // On release, control of the gesture goes back to the parent.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the event to the EditText's own handling.
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Must stay paired with onResume, since unregistering a receiver that is not registered
        // throws.
        this.context.unregisterReceiver(this.saveReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // From API 33 a runtime receiver must declare whether it is exported; not exported keeps
        // broadcasts from other apps out. Each resumed page registers its own receiver, so one
        // broadcast reaches every resumed page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.saveReceiver, new IntentFilter("CLICK_SAVE_CATEGORY_ITEM"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.saveReceiver, new IntentFilter("CLICK_SAVE_CATEGORY_ITEM"));
        }
    }
}
