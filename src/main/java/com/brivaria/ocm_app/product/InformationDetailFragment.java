/*
 * Edits one language's version of an information page: title, description, three meta tag fields
 * and, above version 2302, one SEO URL per store. onCreateView copies the argument values into
 * string fields and inputs and builds one row per store. While the page is resumed, a
 * "CLICK_SAVE_INFORMATION_ITEM" broadcast makes saveReceiver validate the inputs. It then either
 * writes the edits back into the arguments under "info_" keys and passes them to the static
 * LoadCallback's onLoaded, or reports the page's OBJECT key through onFailed. An
 * "information_edit" preference of "false" makes every input read-only.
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
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.callbacks.LoadCallback;
import com.brivaria.ocm_app.model.StoreResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class InformationDetailFragment extends androidx.fragment.app.Fragment implements View.OnTouchListener {
    /**
     * Static, so all instances share it, and the latest newInstance call sets it for every page.
     */
    static LoadCallback listener;
    Context context;
    /**
     * Replaced by getArguments() in onCreateView; the empty bundle only covers the time before
     * that.
     */
    Bundle arguments = new Bundle();
    List<StoreResponse.StoreInfo> storeList = new ArrayList<>();
    /**
     * Store id to SEO input; filled in onCreateView and read on save.
     */
    HashMap<String, EditText> seoInputs = new HashMap<>();
    LinearLayout seoLayout;
    LinearLayout storeSeoLayout;
    EditText titleInput;
    EditText descriptionInput;
    EditText tagTitleInput;
    EditText tagDescriptionInput;
    EditText tagKeywordsInput;
    /**
     * Argument strings as read, before any HTML decoding.
     */
    String title;
    String description;
    String tagTitle;
    String tagDescription;
    String tagKeywords;
    private PrefsHelper editPermissions;
    BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The title is checked first, so an empty title fails even when the tag title is also
            // empty, and onFailed receives this page's OBJECT key.
            if (InformationDetailFragment.this.titleInput.getText().toString().trim().length() == 0) {
                InformationDetailFragment.this.titleInput.setError("Required");
                InformationDetailFragment.this.titleInput.requestFocus();
                InformationDetailFragment.listener.onFailed(InformationDetailFragment.this.arguments.getString("OBJECT"));
            } else if (AppController.getInstance().version <= 1564 || InformationDetailFragment.this.tagTitleInput.getText().toString().trim().length() != 0) {
                InformationDetailFragment.this.arguments.putString("info_title", InformationDetailFragment.this.titleInput.getText().toString());
                InformationDetailFragment.this.arguments.putString("info_description", InformationDetailFragment.this.descriptionInput.getText().toString());
                InformationDetailFragment.this.arguments.putString("info_tag_title", InformationDetailFragment.this.tagTitleInput.getText().toString());
                InformationDetailFragment.this.arguments.putString("info_tag_desc", InformationDetailFragment.this.tagDescriptionInput.getText().toString());
                InformationDetailFragment.this.arguments.putString("info_tag_keywords", InformationDetailFragment.this.tagKeywordsInput.getText().toString());
                // One property per store in storeList, mapping store id to URL text; the lookup
                // needs an input for each listed store, which the row loop in onCreateView adds.
                if (AppController.getInstance().version > 2302) {
                    JsonObject json = new JsonObject();
                    for (StoreResponse.StoreInfo store : InformationDetailFragment.this.storeList) {
                        json.addProperty(store.storeId, InformationDetailFragment.this.seoInputs.get(store.storeId).getText().toString());
                    }
                    InformationDetailFragment.this.arguments.putString("info_seo_url", json.toString());
                }
                // The callback receives the bundle itself, with the original keys plus the edited
                // values.
                InformationDetailFragment.listener.onLoaded(InformationDetailFragment.this.arguments);
            } else {
                InformationDetailFragment.this.tagTitleInput.setError("Required");
                InformationDetailFragment.this.tagTitleInput.requestFocus();
                InformationDetailFragment.listener.onFailed(InformationDetailFragment.this.arguments.getString("OBJECT"));
            }
        }
    };
    private static int position;

    public static InformationDetailFragment newInstance(int position, Bundle arguments, LoadCallback callback) {
        InformationDetailFragment fragment = new InformationDetailFragment();
        fragment.setArguments(arguments);
        InformationDetailFragment.position = position;
        listener = callback;
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_info_details, container, false);
        this.context = getActivity();
        this.titleInput = (EditText) rootView.findViewById(R.id.et_infoTitle);
        this.descriptionInput = (EditText) rootView.findViewById(R.id.et_infoDesc);
        this.tagTitleInput = (EditText) rootView.findViewById(R.id.et_infoTagTitle);
        this.tagDescriptionInput = (EditText) rootView.findViewById(R.id.et_infoTagDesc);
        this.tagKeywordsInput = (EditText) rootView.findViewById(R.id.et_infoTagKeywords);
        this.seoLayout = (LinearLayout) rootView.findViewById(R.id.ly_seo);
        this.storeSeoLayout = (LinearLayout) rootView.findViewById(R.id.ly_add_store_seo);
        // At version 1564 or below, the three tag inputs and their labels are hidden, matching the
        // save check that drops the tag title requirement there.
        if (AppController.getInstance().version <= 1564) {
            this.tagTitleInput.setVisibility(View.GONE);
            this.tagDescriptionInput.setVisibility(View.GONE);
            this.tagKeywordsInput.setVisibility(View.GONE);
            rootView.findViewById(R.id.txt_infoTagTitle).setVisibility(View.GONE);
            rootView.findViewById(R.id.txt_infoTagDesc).setVisibility(View.GONE);
            rootView.findViewById(R.id.txt_infoTagKeywords).setVisibility(View.GONE);
        }
        // Only the two description fields get the scroll-sharing touch handler.
        this.descriptionInput.setOnTouchListener(this);
        this.tagDescriptionInput.setOnTouchListener(this);
        this.editPermissions = new PrefsHelper(this.context);
        this.arguments = getArguments();
        this.title = this.arguments.getString("info_title");
        this.description = this.arguments.getString("info_description");
        this.tagTitle = this.arguments.getString("info_tag_title");
        this.tagDescription = this.arguments.getString("info_tag_desc");
        this.tagKeywords = this.arguments.getString("info_tag_keywords");
        this.titleInput.setText(Html.fromHtml(this.title));
        // Unlike the other fields, the description is set as stored, so markup and entities show
        // literally and are saved back unchanged unless edited.
        this.descriptionInput.setText(this.description);
        this.tagTitleInput.setText(Html.fromHtml(this.tagTitle));
        this.tagDescriptionInput.setText(Html.fromHtml(this.tagDescription));
        this.tagKeywordsInput.setText(Html.fromHtml(this.tagKeywords));
        // Per-store SEO URL fields are only shown above version 2302
        if (AppController.getInstance().version > 2302) {
            // Empties the container so it holds only the rows this loop adds.
            this.storeSeoLayout.removeAllViews();
            this.storeList = AppController.getInstance().stores;
            this.seoLayout.setVisibility(View.VISIBLE);
            try {
                JSONObject seoJsonObject = new JSONObject();
                // Stored URLs are read from "cat_seo_url". An empty value leaves every row blank;
                // any other value must parse as an object keyed by store id.
                if (this.arguments.getString("cat_seo_url").length() > 0) {
                    seoJsonObject = new JSONObject(this.arguments.getString("cat_seo_url"));
                }
                for (int i2 = 0; i2 < this.storeList.size(); i2++) {
                    View storeView = LayoutInflater.from(this.context).inflate(R.layout.item_store_seo, null, false);
                    EditText seoInput = (EditText) storeView.findViewById(R.id.edt_seo_url);
                    TextView storeText = (TextView) storeView.findViewById(R.id.txt_store);
                    if (seoJsonObject.has(this.storeList.get(i2).storeId)) {
                        seoInput.setText(Html.fromHtml(seoJsonObject.getString(this.storeList.get(i2).storeId)));
                    }
                    storeText.setText(this.storeList.get(i2).name);
                    // Only the exact string "false" locks a row.
                    if (this.editPermissions.getString2("information_edit").equals("false")) {
                        seoInput.setFocusable(false);
                        seoInput.setEnabled(false);
                    }
                    // A repeated store id overwrites the earlier entry.
                    this.seoInputs.put(this.storeList.get(i2).storeId, seoInput);
                    this.storeSeoLayout.addView(storeView);
                }
            } catch (JSONException e) {
                // A parse failure ends row building there; rows already added stay and later
                // stores get no input.
                e.printStackTrace();
            }
        } else {
            this.seoLayout.setVisibility(View.GONE);
        }
        // The same "false" check, applied to all five text fields.
        if (this.editPermissions.getString2("information_edit").equals("false")) {
            this.titleInput.setFocusable(false);
            this.titleInput.setEnabled(false);
            this.descriptionInput.setFocusable(false);
            this.descriptionInput.setEnabled(false);
            this.tagTitleInput.setFocusable(false);
            this.tagTitleInput.setEnabled(false);
            this.tagDescriptionInput.setFocusable(false);
            this.tagDescriptionInput.setEnabled(false);
            this.tagKeywordsInput.setFocusable(false);
            this.tagKeywordsInput.setEnabled(false);
        }
        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Must be balanced with the registration in onResume(). Unregistering an unregistered receiver
        // throws.
        this.context.unregisterReceiver(this.saveReceiver);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // If either description field holds text, the parent stops intercepting, whichever view
        // was touched, so the field scrolls instead of the page.
        if (this.descriptionInput.getText().toString().trim().length() > 0 || this.tagDescriptionInput.getText().toString().trim().length() > 0) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Release hands interception back to the parent.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false keeps the EditText's own touch handling.
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // From API 33 the receiver must declare its export state; not exported keeps broadcasts
        // from other apps out. Every resumed page registers, so one save broadcast reaches all of
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.saveReceiver, new IntentFilter("CLICK_SAVE_INFORMATION_ITEM"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.saveReceiver, new IntentFilter("CLICK_SAVE_INFORMATION_ITEM"));
        }
    }
}
