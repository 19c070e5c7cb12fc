/*
 * Edits one category's settings on a form filled from the argument bundle: SEO URL, columns, sort
 * order, parent, status, top flag, stores and image. The edited values go back through the static
 * SessionCallback when a "CLICK_SAVE_CATEGORY_ITEM" broadcast arrives. onCreateView fills the form
 * and then calls ensureConnected, which starts loadCategories. loadCategories requests pages 1, 2,
 * ... one after another, appending each to categories, and once the last page is in it fills the
 * parent spinner and selects the entry whose id matches the parent. The save receiver is
 * registered in onResume and removed in onPause, and it reads the views created in onCreateView. A
 * picked image is stored on AppController.pickedImage, not in the result bundle.
 */
package com.brivaria.ocm_app.product;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.callbacks.SessionCallback;
import com.brivaria.ocm_app.model.ContactInfo;
import com.brivaria.ocm_app.model.StoreResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryEditFragment extends androidx.fragment.app.Fragment {

    /**
     * Static, so it is shared by every instance and replaced by each newInstance call.
     * saveReceiver hands its bundle to whichever callback was set last.
     */
    static SessionCallback listener;
    Context context;
    LinearLayout storesLayout;
    ProgressBar progressBar, progress;
    Spinner parentSpinner, statusSpinner;
    ImageView imageView;
    NestedScrollView scrollView;
    ConstraintLayout mainLayout;
    CheckBox topCheckBox;
    LinearLayout seoLayout;
    EditText columnsEdit, sortOrderEdit, seoUrlEdit;
    CategoryAdapter parentAdapter;
    com.kbeanie.multipicker.api.ImagePicker imagePicker;
    com.kbeanie.multipicker.api.callbacks.ImagePickerCallback pickerCallback;
    com.kbeanie.multipicker.api.entity.ChosenImage selectedImage;
    AppController appController;
    /**
     * selectedParentId starts as the "cat_parent" argument and is overwritten by
     * CategorySpinnerListener when the spinner selects a row. saveReceiver writes it back as
     * "cat_parent". stores holds the incoming store ids that the checkbox loop in onCreateView
     * matches against.
     */
    String imageUrl, stores, columns, sortOrder, status, selectedParentId, parentId, topFlag, seoUrlText;
    String requestTag = "string_req";
    HashMap<String, String> headers = new HashMap<>();
    /**
     * ContactInfo fields are reused for categories: street holds the category id, city the name
     * and region the sort order. CategoryAdapter displays city and street.
     */
    List<ContactInfo> categories = new ArrayList<>();
    /**
     * currentPage is incremented before each request, so after the reset to 0 the first request
     * asks for page 1. totalPages is taken from the latest successful reply.
     */
    private int totalPages, currentPage;
    private PrefsHelper prefs;
    private Bundle resultBundle;
    /**
     * Writes the same keys that onCreateView() reads from the arguments, so the bundle round-trips.
     */
    BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resultBundle = new Bundle();
            // The same version threshold decides in onCreateView whether the SEO row is shown.
            // Above it, the result bundle has no "cat_seo_url" key at all.
            if (AppController.getInstance().version <= 2302) {
                resultBundle.putString("cat_seo_url", seoUrlEdit.getText().toString());
            }
            resultBundle.putString("cat_column", columnsEdit.getText().toString());
            resultBundle.putString("cat_sort_order", sortOrderEdit.getText().toString());
            // If the spinner never reported a selection, this is still the original "cat_parent"
            // argument.
            resultBundle.putString("cat_parent", selectedParentId);
            // Spinner position 0 maps to status "1" and any other position to "0", mirroring the
            // selection set in onCreateView().
            if (statusSpinner.getSelectedItemPosition() == 0)
                resultBundle.putString("cat_status", "1");
            else
                resultBundle.putString("cat_status", "0");

            //Checking which stores are selected and add it to a json array string
            if (storesLayout.getChildCount() > 0) {
                // Checkbox i is paired with store i. This relies on storesLayout holding exactly
                // one checkbox per AppController store, in the same order, as built in
                // onCreateView.
                List<StoreResponse.StoreInfo> storeList = AppController.getInstance().stores;
                String selectedStores = "[";
                for (int i = 0; i < storesLayout.getChildCount(); i++) {
                    if (((CheckBox) storesLayout.getChildAt(i)).isChecked()) {
                        // For example, if the stores with ids 3 and 7 are checked, the string
                        // becomes ["3","7", with a trailing comma.
                        selectedStores += "\"" + storeList.get(i).storeId + "\",";
                    }
                }
                // A length above 1 means at least one id was appended after "[". Cutting at the
                // last comma and adding "]" turns ["3","7", into ["3","7"].
                if (selectedStores.length() > 1) {
                    selectedStores = selectedStores.substring(0, selectedStores.lastIndexOf(",")) + "]";
                    resultBundle.putString("cat_stores", selectedStores);
                } else {
                    // Store checkboxes exist but none is checked.
                    resultBundle.putString("cat_stores", "[]");
                }
            } else {
                // No store checkboxes were built, because AppController lists no stores.
                resultBundle.putString("cat_stores", "[]");
            }

            if (topCheckBox.isChecked()) {
                resultBundle.putString("cat_top", "1");
            } else {
                resultBundle.putString("cat_top", "0");
            }
            // Hands the bundle to the callback set by the latest newInstance call. The two flags
            // are passed as fixed values.
            listener.onSaved(resultBundle, false, true);
        }
    };

    /**
     * args must carry "cat_status" and "cat_top", because onCreateView calls equals on them and a
     * missing key throws. It also reads cat_parent, cat_image, cat_column, cat_sort_order and
     * cat_stores, and cat_seo_url when the version is at most 2302.
     */
    public static CategoryEditFragment newInstance(Bundle args, SessionCallback callback) {
        CategoryEditFragment fragment = new CategoryEditFragment();
        fragment.setArguments(args);
        listener = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category_data, container, false);
        context = getActivity();
        prefs = new PrefsHelper(context);
        appController = AppController.getInstance();

        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress_main);
        mainLayout = (ConstraintLayout) view.findViewById(R.id.constraint_main);
        scrollView = (NestedScrollView) view.findViewById(R.id.nestedScroll);

        seoUrlEdit = (EditText) view.findViewById(R.id.edt_seo_url);
        columnsEdit = (EditText) view.findViewById(R.id.edt_columns);
        sortOrderEdit = (EditText) view.findViewById(R.id.edt_sort_order);
        parentSpinner = (Spinner) view.findViewById(R.id.sp_parent);
        statusSpinner = (Spinner) view.findViewById(R.id.sp_status);
        storesLayout = (LinearLayout) view.findViewById(R.id.ly_store);
        seoLayout = (LinearLayout) view.findViewById(R.id.ly_seo);
        topCheckBox = (CheckBox) view.findViewById(R.id.chk_top);
        imageView = (ImageView) view.findViewById(R.id.iv_categoryImages);
        progress = (ProgressBar) view.findViewById(R.id.pb_progress);

        parentSpinner.setOnItemSelectedListener(new CategorySpinnerListener(this));
        // Only the exact value "false" locks the form. The image click below requires the exact
        // value "true", so any other value leaves the fields editable but the image not pickable.
        if(prefs.getString2("category_edit").equals("false")){
            seoUrlEdit.setFocusable(false);
            seoUrlEdit.setEnabled(false);
            columnsEdit.setFocusable(false);
            columnsEdit.setEnabled(false);
            sortOrderEdit.setFocusable(false);
            sortOrderEdit.setEnabled(false);
            parentSpinner.setEnabled(false);
            statusSpinner.setEnabled(false);
            topCheckBox.setClickable(false);
        }
        // Creates imagePicker before the click listener below can use it.
        setupImagePicker();

        // The "--None--" entry with id "0" sits at index 0. It is the fallback selection when the
        // parent id matches no fetched category. A view set up again starts over from page 1.
        categories.clear();
        currentPage = 0;
        ContactInfo defaultCategory = new ContactInfo();
        defaultCategory.city = "--None--";
        defaultCategory.street = "0";
        categories.add(defaultCategory);

        Bundle bundle = this.getArguments();
        parentId = bundle.getString("cat_parent");
        imageUrl = bundle.getString("cat_image");
        topFlag = bundle.getString("cat_top");
        columns = bundle.getString("cat_column");
        sortOrder = bundle.getString("cat_sort_order");
        stores = bundle.getString("cat_stores");
        status = bundle.getString("cat_status");
        // parentId and selectedParentId both start from "cat_parent". Only selectedParentId is
        // changed by the spinner and returned on save.
        selectedParentId = bundle.getString("cat_parent");
        if (AppController.getInstance().version <= 2302) {
            seoUrlText = bundle.getString("cat_seo_url");
            seoUrlEdit.setText(Html.fromHtml(seoUrlText));
            seoLayout.setVisibility(View.VISIBLE);
        }else{
            seoLayout.setVisibility(View.GONE);
        }
        columnsEdit.setText(Html.fromHtml(columns));
        sortOrderEdit.setText(Html.fromHtml(sortOrder));
        // Status "1" selects position 0 and any other value selects position 1. saveReceiver
        // reverses this mapping.
        if (status.equals("1")) {
            statusSpinner.setSelection(0);
        } else {
            statusSpinner.setSelection(1);
        }
        // Only "0" leaves the box unchecked. Any other value, for example "1", checks it.
        if (topFlag.equals("0")) {
            topCheckBox.setChecked(false);
        } else {
            topCheckBox.setChecked(true);
        }
        // Loads the current image URL into a CustomTarget. onLoadStarted shows the small progress
        // bar and onResourceReady hides it and shows the bitmap.
        com.bumptech.glide.Glide.with(context).asBitmap().load(imageUrl).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable placeholder) {
                super.onLoadFailed(placeholder);
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                progress.setVisibility(View.GONE);
                imageView.setImageBitmap(bitmap);
            }
        });
        // With storage permission granted, the picker opens at once. Otherwise permission is
        // requested with code 9, and onRequestPermissionsResult opens the picker if it is granted.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getString2("category_edit").equals("true")){
                    if (androidx.core.app.ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        imagePicker.pickImage();
                    } else {
                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                9);
                    }
                }
            }
        });

        // The category load starts only from here. Offline, nothing loads until the Snackbar's
        // RETRY succeeds.
        ensureConnected();

        // Old checkboxes are cleared first, so a view built again does not stack a second set.
        // This also keeps child index i matched to store index i for saveReceiver.
        storesLayout.removeAllViews();
        for (StoreResponse.StoreInfo storeInfo : appController.stores) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(storeInfo.name);
            if(prefs.getString2("category_edit").equals("false")){
                checkBox.setClickable(false);
            }
            storesLayout.addView(checkBox);
            // A store counts as selected when the stores string contains a comma, its whole
            // id and a comma.
            if ((stores + ",").contains("," + storeInfo.storeId + ",")) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        return view;
    }

    /**
     * Offline, it shows a Snackbar whose RETRY action calls this method again, so each failed
     * retry shows a new Snackbar. Online, it shows progress and requests the first category page.
     */
    final void ensureConnected() {
        boolean connected = AppUtils.isNetworkAvailable(context);
        if (!connected) {
            Snackbar snackbar = Snackbar
                    .make(mainLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ensureConnected();
                        }
                    });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            TextView mTextView = (TextView) (snackbar.getView().findViewById(R.id.snackbar_text));
            mTextView.setTextColor(Color.WHITE);
        } else {
            progress.setVisibility(View.VISIBLE);
            loadCategories();
        }
    }

    /**
     * The callback keeps only the first chosen image. An empty list would make get(0) throw
     * IndexOutOfBoundsException. The image is stored on AppController and then decoded from its
     * original file path into imageView.
     */
    private void setupImagePicker() {
        imagePicker = new com.kbeanie.multipicker.api.ImagePicker(this);
        pickerCallback = new com.kbeanie.multipicker.api.callbacks.ImagePickerCallback() {
            @Override
            public void onImagesChosen(List<com.kbeanie.multipicker.api.entity.ChosenImage> images) {
                selectedImage = images.get(0);
                appController.pickedImage = selectedImage;
                com.bumptech.glide.Glide.with(context).asBitmap().load(new File(selectedImage.getOriginalPath())).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        progress.setVisibility(View.GONE);
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        super.onLoadFailed(placeholder);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
        };
        imagePicker.setImagePickerCallback(pickerCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume(); keep them balanced, since unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        context.unregisterReceiver(saveReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on the hosting context, so any broadcast with this action reaches the
        // receiver between onResume and onPause.
        context.registerReceiver(saveReceiver, new IntentFilter("CLICK_SAVE_CATEGORY_ITEM"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's result arrives with request code 3111. The picker is rebuilt if null before
        // submit, so that its callback is attached when the result is delivered.
        if (requestCode == 3111) {
            if (imagePicker == null) {
                setupImagePicker();
            }
            imagePicker.submit(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9: {
                // An empty grantResults array, as when the request is interrupted, does nothing.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        imagePicker.pickImage();
                    } else {
                        Toast.makeText(context,
                                "Read storage permission required to open gallery", Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
            }
        }
    }

    /**
     * Each call advances currentPage and sends token, user_id and page as parameters, with the
     * stored cookie and base URL from prefs. A successful reply calls this method again until
     * currentPage reaches total_pages. For example, with total_pages "3", pages 1, 2 and 3 are
     * requested and the spinner is filled after page 3.
     */
    final void loadCategories() {
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        currentPage++;

        Map<String, String> cookies = new HashMap<>();
        cookies.put("cookie", prefs.getString2(AppUtils.userCookieKey));

        HashMap<String, String> params = new HashMap<>();
        params.put("token", prefs.getString2(AppUtils.tokenKey));
        params.put("user_id", prefs.getString2(AppUtils.userIdKey));
        params.put("page", String.valueOf(currentPage));

        String baseUrl = prefs.getString2(AppUtils.baseUrlKey);

        ApiClient.getClient(baseUrl).getCategories(params, cookies).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                try {
                    String responseText = response.body().string();
                    JSONObject rootObject = new JSONObject(responseText);

                    // If success is absent or not "true", or the reply cannot be read, nothing else
                    // runs here and the form stays shown, as after a network failure.
                    if (rootObject.has("success")) {
                        if (rootObject.getString("success").equals("true")) {
                            JSONArray categoryArray = rootObject.getJSONArray("categories");
                            // A non-numeric total_pages throws NumberFormatException. The catch
                            // below handles it and the spinner is not filled.
                            totalPages = Integer.parseInt(rootObject.getString("total_pages"));
                            List<ContactInfo> newCategories = new ArrayList<ContactInfo>();
                            for (int i = 0; i < categoryArray.length(); i++) {
                                ContactInfo categoryInfo = new ContactInfo();
                                categoryInfo.street = categoryArray.getJSONObject(i).getString("category_id");
                                categoryInfo.city = categoryArray.getJSONObject(i).getString("name");
                                categoryInfo.region = categoryArray.getJSONObject(i).getString("sort_order");
                                newCategories.add(categoryInfo);
                            }
                            // Pages are appended after the "--None--" entry and any earlier pages,
                            // in arrival order.
                            categories.addAll(newCategories);
                            if (currentPage < totalPages) {
                                loadCategories();
                            } else {
                                progressBar.setVisibility(View.GONE);
                                scrollView.setVisibility(View.VISIBLE);
                                // If no id matches, defIndex stays 0, which is "--None--". If
                                // several match, the last one wins. A parent id of "0" matches the
                                // default entry.
                                int defIndex = 0;
                                for (int y = 0; y < categories.size(); y++) {
                                    String categoryId = categories.get(y).street;
                                    if (selectedParentId.equals(categoryId)) {
                                        defIndex = y;
                                    }
                                }
                                // The adapter is created once, after the last page, over the same
                                // categories list.
                                parentAdapter = new CategoryAdapter(context, categories);
                                parentSpinner.setAdapter(parentAdapter);
                                // Selecting defIndex lets CategorySpinnerListener read that row's
                                // id back into selectedParentId.
                                parentSpinner.setSelection(defIndex);
                                parentSpinner.setDropDownVerticalOffset(180);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or I/O error is only printed. The form stays visible without a
                    // filled parent spinner.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Renders categories in both the closed spinner and its dropdown through bindView. Each row
     * shows the HTML-decoded name in tv_name and the id in tv_id, and CategorySpinnerListener
     * reads the selected id from tv_id.
     */
    public final class CategoryAdapter extends ArrayAdapter<ContactInfo> {

        public CategoryAdapter(Context context, List<ContactInfo> categories) {
            // Both getView and getDropDownView are overridden, so rows come from bindView and not
            // from the resource id given to super.
            super(context, R.id.title, categories);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindView(convertView, position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return bindView(convertView, position);
        }

        LayoutInflater layoutInflater;
        private View bindView(View convertView, int position) {
            ContactInfo contactInfo = getItem(position);
            ViewHolder viewHolder;
            View view;
            // New rows are inflated with a ViewHolder stored in their tag. Recycled rows reuse the
            // holder from their tag, so every row view passed in must come from this method.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                layoutInflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.custom_spinner_layout, null, false);
                viewHolder.idView = (TextView) view.findViewById(R.id.tv_id);
                viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.nameView.setText(Html.fromHtml(contactInfo.city));
            // tv_id must hold the category id, because CategorySpinnerListener turns this text
            // into selectedParentId.
            viewHolder.idView.setText(contactInfo.street);
            return view;
        }
        final class ViewHolder {

            TextView idView;
            TextView nameView;
        }
    }
}
