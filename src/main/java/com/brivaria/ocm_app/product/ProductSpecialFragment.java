/*
 * Shows a product's special prices in a list, lets the user add, edit or delete them through a
 * dialog, and hands them back as JSON when a local save broadcast arrives. In onCreateView, Gson
 * parses AppController's product JSON into the specials list. SpecialAdapter reads that list
 * directly, and showSpecialDialog and the row delete buttons change it in place. sendSpecials
 * turns the list into a JSON array string under the Bundle key "special" and passes it to the
 * static BundleCallback that newInstance stored. onCreateView sets context, appController and
 * permissions, and the adapter and dialog read them, so it must run before any row is bound or the
 * dialog is opened.
 */
package com.brivaria.ocm_app.product;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.adapters.OptionSpinnerAdapter;
import com.brivaria.ocm_app.callbacks.BundleCallback;
import com.brivaria.ocm_app.model.ProductResponse;
import com.brivaria.ocm_app.model.TokenInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProductSpecialFragment extends Fragment {

    /**
     * Set from getActivity in onCreateView and cast to Activity for AppUtils and the date pickers.
     */
    Context context;

    RecyclerView recyclerView;
    SpecialAdapter adapter;

    private FloatingActionButton addSpecialButton;
    LinearLayoutManager layoutManager;

    View viewEdit;
    View viewEdit1;
    /**
     * The working list. The adapter, the dialog and sendSpecials all reach it through this field,
     * so when onCreateView swaps in the parsed list, every reader sees the new list.
     */
    List<ProductResponse.ProductSpecial> specials = new ArrayList<>();
    /**
     * Static, so every instance reports to whichever listener the most recent newInstance call
     * stored.
     */
    private static BundleCallback callback;

    // Sends the current specials back to the host when it broadcasts the save action
    BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {

            sendSpecials();
        }
    };

    /**
     * Stores the listener before the fragment is returned; sendSpecials calls it with no null
     * check.
     */
    public static ProductSpecialFragment newInstance(BundleCallback listener) {
        ProductSpecialFragment productSpecialFragment = new ProductSpecialFragment();
        callback = listener;
        return productSpecialFragment;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_product_special, viewGroup, false);
        // These assignments must come before the adapter binds rows or the dialog opens, since
        // both read permissions and appController.
        context = getActivity();
        permissions =new PrefsHelper(context);
        appController = AppController.getInstance();

        productJson = appController.productJson;

        appUtils = new AppUtils((Activity) context);
        viewEdit=view.findViewById(R.id.view_edit);
        viewEdit1=view.findViewById(R.id.view_edit1);
        recyclerView = view.findViewById(R.id.recyclec);
        addSpecialButton = view.findViewById(R.id.btn_add_new_status);
        // The adapter is attached while specials is still the empty list and is told to refresh
        // once the parsed list replaces it.
        adapter = new SpecialAdapter(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        addSpecialButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                showSpecialDialog(-1);
            }
        });
        // Hides the add button and both edit views when the "product_edit" preference equals
        // "false" or AppController has no stores or no customer groups; onBindViewHolder checks
        // the same condition to hide each row's controls.
        if (permissions.getString2("product_edit").equals("false")||appController.stores.size()==0||appController.customerGroups.size()==0){
            addSpecialButton.setVisibility(View.GONE);
            viewEdit.setVisibility(View.GONE);
            viewEdit1.setVisibility(View.GONE);
        }
        // Parses the product JSON held by AppController. If it is null or has no productInfo or no
        // specials, specials keeps its empty list. Otherwise the parsed list becomes the working
        // list that add, edit and delete mutate.
        ProductResponse productResponse = new Gson().fromJson(productJson, ProductResponse.class);
        if (productResponse != null && productResponse.productInfo != null && productResponse.productInfo.specials != null) {
            specials = productResponse.productInfo.specials;
            // The adapter was attached before the list was replaced, so it has to be told to
            // rebind.
            adapter.notifyDataSetChanged();
        }
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the receiver is never left registered while
        // the fragment is paused.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(saveReceiver);
    }

    /**
     * Registered here for the app's own local broadcasts, which no other app can send, and
     * unregistered in onPause, so the save broadcast is handled only while this fragment is resumed.
     */
    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(saveReceiver, new IntentFilter("CLICK_SAVE_PRODUCT_DATA"));
    }

    /**
     * Reused across calls; showSpecialDialog only builds a new dialog when none is showing, so
     * repeated taps don't stack dialogs.
     */
    Dialog dialog;
    String productJson;
    Button saveButton;
    /**
     * Set each time the dialog opens and read by its save button to choose between updating a row
     * and appending a new one.
     */
    boolean editing = false;
    AppUtils appUtils;

    /**
     * Holds no list of its own; every count, view type and bind reads the fragment's specials
     * field.
     */
    public final class SpecialAdapter extends RecyclerView.Adapter {
        Context context;

        /**
         * While false, getItemViewType returns 0 for every row, so only special rows are inflated.
         */
        private boolean hasLoadMore = false;

        public SpecialAdapter(Context context) {

            this.context = context;
        }


        public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
            public LoadMoreViewHolder(View view) {
                super(view);
            }
        }

        public final class SpecialViewHolder extends RecyclerView.ViewHolder {
            TextView dateText;
            TextView groupText;
            ImageView deleteButton;
            ImageView editButton;
            TextView priceText;
            TextView priorityText;
            View editRowView;
            LinearLayout editLayout;

            public SpecialViewHolder(View view) {
                super(view);
                groupText = (TextView) view.findViewById(R.id.txt_group);
                priorityText = (TextView) view.findViewById(R.id.txt_priority);
                priceText = (TextView) view.findViewById(R.id.txt_price);
                dateText = (TextView) view.findViewById(R.id.txt_date);
                deleteButton = (ImageView) view.findViewById(R.id.btn_delete);
                editButton = (ImageView) view.findViewById(R.id.btn_edit);
                editLayout = view.findViewById(R.id.ly_edit);
                editRowView = view.findViewById(R.id.view_edit);
            }
        }

        public final int getItemCount() {
            // A null list counts as empty instead of throwing.
            if (specials == null) {
                return 0;
            }
            return specials.size();
        }

        public final int getItemViewType(int i) {
            // Only the last row can be the load-more type, and only when hasLoadMore is set: with
            // 3 specials and hasLoadMore true, position 2 gives 1 and positions 0 and 1 give 0.
            if (i != specials.size() - 1 || !hasLoadMore) {
                return 0;
            }
            return 1;
        }

        @NonNull
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder viewHolder = null;
            LayoutInflater inflater = LayoutInflater.from(context);
            // Type 0 inflates a special row and type 1 the load-more progress row; any other type
            // returns null.
            switch (i) {
                case 0:
                    View inflate = inflater.inflate(R.layout.item_product_special, viewGroup, false);
                    viewHolder = new SpecialViewHolder(inflate);
                    break;
                case 1:
                    View inflate2 = inflater.inflate(R.layout.custom_loadmore_progress, viewGroup, false);
                    viewHolder = new LoadMoreViewHolder(inflate2);
                    break;
                default:
                    break;
            }
            return viewHolder;
        }

        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
            // Read before the type switch; a type 1 row has no case, so it binds nothing.
            final ProductResponse.ProductSpecial specialInfo = specials.get(i);
            switch (getItemViewType(i)) {
                case 0:
                    final SpecialViewHolder specialViewHolder = (SpecialViewHolder) viewHolder;

                    // The group name goes through Html.fromHtml, so HTML entities or tags in it
                    // show as rendered text.
                    specialViewHolder.groupText.setText(Html.fromHtml(specialInfo.customerGroupName));
                    specialViewHolder.priceText.setText(specialInfo.price);
                    specialViewHolder.priorityText.setText(specialInfo.priority);
                    // Start and end dates are stacked on three lines with "to" between them.
                    specialViewHolder.dateText.setText(specialInfo.dateStart + "\nto\n" + specialInfo.dateEnd);
                    if (permissions.getString2("product_edit").equals("false")||appController.stores.size()==0||appController.customerGroups.size()==0){
                        specialViewHolder.editLayout.setVisibility(View.GONE);
                        specialViewHolder.editRowView.setVisibility(View.GONE);
                    }
                    specialViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // i is the position captured when this row was bound.
                            // notifyDataSetChanged rebinds every row, so the listeners pick up the
                            // shifted indexes: deleting position 0 of 3 leaves the others rebound
                            // at 0 and 1.
                            specials.remove(i);
                            notifyDataSetChanged();
                        }
                    });
                    specialViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passing the row's index opens the dialog in edit mode, prefilled
                            // from that special.
                            showSpecialDialog(i);
                        }
                    });
            }
        }
    }

    /**
     * Replaced by AppController's list each time the dialog opens; spinner positions index
     * straight into it.
     */
    List<TokenInfo> customerGroups = new ArrayList<>();

    /**
     * A position of -1 opens the dialog to add a special; a position of 0 or more edits the
     * special at that index.
     */
    void showSpecialDialog(final int position) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(context, R.style.mydialog1);
            dialog.setContentView(R.layout.dialog_add_product_special);
            RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.card_view);
            // The card spans the dialog's width and wraps its height.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(layoutParams);
            final EditText priorityEdit = (EditText) dialog.findViewById(R.id.edt_priority);
            final EditText priceEdit = (EditText) dialog.findViewById(R.id.edt_price);
            final Spinner groupSpinner = (Spinner) dialog.findViewById(R.id.sp_customergrp);
            final TextView startText = (TextView) dialog.findViewById(R.id.txt_start);
            final TextView endText = (TextView) dialog.findViewById(R.id.txt_end);
            TextView titleText = (TextView) dialog.findViewById(R.id.txt_title);

            saveButton = (Button) dialog.findViewById(R.id.btn_add_update);

            // A reference assignment, so this field and appController.customerGroups are the same
            // list object.
            customerGroups = appController.customerGroups;
            OptionSpinnerAdapter optionSpinnerAdapter = new OptionSpinnerAdapter(context, customerGroups);

            groupSpinner.setAdapter(optionSpinnerAdapter);
            if (position >= 0) {
                editing = true;
                titleText.setText("Update Product Special");
                saveButton.setText("Update");
                startText.setText(specials.get(position).dateStart);
                endText.setText(specials.get(position).dateEnd);
                priceEdit.setText(specials.get(position).price);
                priorityEdit.setText(specials.get(position).priority);

                // Selects the first group whose key matches the special's customerGroupId,
                // ignoring case; if none matches, the spinner keeps its default selection.
                for (TokenInfo item : customerGroups) {
                    if (item.key.equalsIgnoreCase(specials.get(position).customerGroupId)) {
                        int spinnerPosition = customerGroups.indexOf(item);
                        groupSpinner.setSelection(spinnerPosition);
                        break;
                    }
                }
            } else {
                editing = false;
                saveButton.setText("Add");
                titleText.setText("Add Product Special");

            }
            startText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appUtils.showMinDatePicker((Activity) context, startText);
                }
            });
            endText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appUtils.showMinDatePicker((Activity) context, endText);
                }
            });
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 counts as no selection, so the first entry of customerGroups can
                    // never be saved as a special's group.
                    if (groupSpinner.getSelectedItemPosition() == 0) {
                        Toast.makeText(context, "Please select customer group", Toast.LENGTH_SHORT).show();
                    } else if (startText.getText().toString().equalsIgnoreCase("Select Start Date")) {
                        Toast.makeText(context, "Please select start date", Toast.LENGTH_SHORT).show();
                    } else if (endText.getText().toString().equalsIgnoreCase("Select End Date")) {
                        Toast.makeText(context, "Please select end date", Toast.LENGTH_SHORT).show();
                    } else if (priceEdit.getText().toString().length() == 0) {
                        priceEdit.setError("Required");
                        priceEdit.requestFocus();
                    } else if (priorityEdit.getText().toString().length() == 0) {
                        priorityEdit.setError("Required");
                        priorityEdit.requestFocus();
                    } else {
                        if (editing) {
                            // Editing changes the existing object in place, so the list keeps its
                            // order and size and a full rebind is enough.
                            specials.get(position).customerGroupId = customerGroups.get(groupSpinner.getSelectedItemPosition()).key;
                            specials.get(position).customerGroupName = customerGroups.get(groupSpinner.getSelectedItemPosition()).value;
                            specials.get(position).dateStart = startText.getText().toString();
                            specials.get(position).dateEnd = endText.getText().toString();
                            specials.get(position).price = priceEdit.getText().toString();
                            specials.get(position).priority = priorityEdit.getText().toString();
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        } else {
                            ProductResponse.ProductSpecial newSpeacial = new ProductResponse.ProductSpecial();
                            newSpeacial.customerGroupId = customerGroups.get(groupSpinner.getSelectedItemPosition()).key;
                            newSpeacial.customerGroupName = customerGroups.get(groupSpinner.getSelectedItemPosition()).value;
                            newSpeacial.dateStart = startText.getText().toString();
                            newSpeacial.dateEnd = endText.getText().toString();
                            newSpeacial.price = priceEdit.getText().toString();
                            newSpeacial.priority = priorityEdit.getText().toString();
                            // New specials go at the end, so the inserted index is the old size:
                            // with 2 specials the new one lands at index 2.
                            specials.add(newSpeacial);
                            adapter.notifyItemInserted(specials.size() - 1);
                            dialog.dismiss();

                        }
                    }

                }
            });
            dialog.show();

        }


    }
    /**
     * Both are assigned in onCreateView; the adapter's bind and the dialog rely on them being set.
     */
    AppController appController;
    PrefsHelper permissions;
    /**
     * Called by the save receiver. Each special becomes an object with customer_group_id,
     * priority, price, date_start and date_end; customerGroupName is left out. An empty list sends
     * "[]".
     */
    void sendSpecials() {
        JSONArray specialArray = new JSONArray();
        try {
            for (ProductResponse.ProductSpecial special : specials) {
                JSONObject specialObject = new JSONObject();
                specialObject.put("customer_group_id", special.customerGroupId);
                specialObject.put("priority", special.priority);
                specialObject.put("price", special.price);
                specialObject.put("date_start", special.dateStart);
                specialObject.put("date_end", special.dateEnd);
                specialArray.put(specialObject);
            }
        } catch (JSONException e) {
            // If a put throws, the loop stops and the array built so far is still sent.
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("special", specialArray.toString());

        // The JSON array travels as a string under "special"; the callback stored by newInstance
        // receives it.
        callback.onSpecialReady(bundle);
    }


}
