/*
 * Lists a product's quantity discounts from the JSON held by the app controller and lets the user
 * add, edit and delete them through a dialog. On a save broadcast, it turns the list into a JSON
 * array string for the host callback. The discounts list is shared by the dialog, the RecyclerView
 * adapter and sendDiscounts. The dialog changes entries in place or appends them, the adapter
 * reads and removes entries by position, and sendDiscounts reads every entry. The receiver is
 * registered in onResume and dropped in onPause, and edit controls are hidden under the same
 * permission and lookup-list conditions as in ProductDataFragment.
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

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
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

public final class ProductDiscountFragment extends Fragment {

    /**
     * Static, as in ProductDataFragment, so the last newInstance call sets the callback used by
     * every instance.
     */
    private static BundleCallback listener;

    public static ProductDiscountFragment newInstance(BundleCallback callback) {

        ProductDiscountFragment fragment = new ProductDiscountFragment();
        listener = callback;
        return fragment;
    }

    private FloatingActionButton addDiscountButton;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    DiscountAdapter adapter;
    View editView, secondEditView;
    /**
     * Starts as an empty list so adding works for a product with no discounts. The adapter reads
     * this field on each call, so replacing the list needs only a notify.
     */
    List<ProductResponse.ProductDiscount> discounts = new ArrayList<>();
    Context context;
    PrefsHelper permissionHelper;
    Dialog dialog;
    Button addButton;
    /**
     * Set each time the dialog opens. It is true when the dialog was opened for an existing row,
     * which makes the add button update that entry instead of appending.
     */
    boolean editing = false;
    List<TokenInfo> customerGroups = new ArrayList<>();
    AppUtils datePickerHelper;
    AppController appController;
    String productJson;

    // Builds the discount list from the product JSON held by the app controller
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_discount, container, false);

        context = getActivity();
        permissionHelper = new PrefsHelper(context);
        appController = AppController.getInstance();
        productJson = appController.productJson;

        // getActivity's result serves as the Activity for the date pickers opened from the
        // dialog's start and end labels.
        datePickerHelper = new AppUtils((Activity) context);

        editView = view.findViewById(R.id.view_edit);
        secondEditView = view.findViewById(R.id.view_edit1);
        recyclerView = view.findViewById(R.id.recyclec);
        addDiscountButton = view.findViewById(R.id.btn_add_new_status);
        adapter = new DiscountAdapter(context);

        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        addDiscountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 opens the dialog in add mode; any index of 0 or more edits that entry.
                showProductDiscountDialog(-1);
            }
        });

        // Hides the add button and both edit views in the fragment layout. The adapter repeats
        // this check for each row to hide that row's edit controls.
        if (permissionHelper.getString2("product_edit").equals("false")
                || appController.stockStatuses.size() == 0
                || appController.customerGroups.size() == 0) {
            addDiscountButton.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            secondEditView.setVisibility(View.GONE);
        }

        ProductResponse response = new com.google.gson.Gson().fromJson(productJson, ProductResponse.class);

        if ((response != null ) && (response.productInfo != null) && (response.productInfo.discounts != null)) {
            // The list is replaced by the parsed one. A product without a discount list keeps the
            // empty one, which add and save use.
            discounts = response.productInfo.discounts;
            adapter.notifyDataSetChanged();
        }

        return view;
    }

    // Stops listening for save broadcasts
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(saveReceiver);
    }

    // Starts listening for save broadcasts
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(saveReceiver, new IntentFilter("CLICK_SAVE_PRODUCT_DATA"));
    }

    BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendDiscounts();
        }
    };


    /**
     * Opens the dialog for the entry at index, or for a new entry when index is negative. A call
     * made while a dialog is already showing is ignored.
     */
    private void showProductDiscountDialog(int index) {

        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // A new Dialog is built on each call and stored in the field, so the showing check above
        // and the add button's dismiss both refer to the latest one.
        dialog = new Dialog(context, R.style.mydialog1);
        dialog.setContentView(R.layout.dialog_add_product_special);

        RelativeLayout cardView = dialog.findViewById(R.id.card_view);
        cardView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        EditText priorityEdit = dialog.findViewById(R.id.edt_priority);
        EditText price = dialog.findViewById(R.id.edt_price);
        Spinner customer_group = dialog.findViewById(R.id.sp_customergrp);
        TextView startView = dialog.findViewById(R.id.txt_start);
        TextView endView = dialog.findViewById(R.id.txt_end);
        TextView title = dialog.findViewById(R.id.txt_title);
        LinearLayout layout = dialog.findViewById(R.id.ly_qty);
        EditText quantityEdit = dialog.findViewById(R.id.edt_quantity);

        addButton = dialog.findViewById(R.id.btn_add_update);

        // The quantity row is made visible because each discount needs a quantity, which the add
        // button checks before saving.
        layout.setVisibility(View.VISIBLE);

        // The spinner indexes this controller list directly, so the selected position maps back to
        // a group key and name when the entry is saved.
        customerGroups = appController.customerGroups;
        customer_group.setAdapter(new OptionSpinnerAdapter(context, customerGroups));

        if (index >= 0) {
            editing = true;
            title.setText("Update Product Discount");
            addButton.setText("Update");
            startView.setText(discounts.get(index).dateStart);
            endView.setText(discounts.get(index).dateEnd);
            price.setText(discounts.get(index).price);
            priorityEdit.setText(discounts.get(index).priority);
            quantityEdit.setText(discounts.get(index).quantity);

            // Matches keys case-insensitively. With no match the spinner stays on position 0,
            // which the add button rejects until a group is chosen.
            for (TokenInfo tokenInfo : customerGroups) {
                if (tokenInfo.key.equalsIgnoreCase(discounts.get(index).customerGroupId)) {
                    customer_group.setSelection(customerGroups.indexOf(tokenInfo));
                    break;
                }
            }
        } else {
            editing = false;
            addButton.setText("Add");
            title.setText("Add Product Discount");
        }

        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerHelper.showMinDatePicker((Activity) context, startView);
            }
        });

        endView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerHelper.showMinDatePicker((Activity) context, endView);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Position 0 is the "Select Group" entry that ProductsActivity puts before the
                // groups, so it counts as "nothing chosen". The two date checks compare against the labels' unpicked texts, which
                // must match the layout.
                if (customer_group.getSelectedItemPosition() == 0) {
                    Toast.makeText(context, "Please select customer group", Toast.LENGTH_SHORT).show();
                } else if (startView.getText().toString().equalsIgnoreCase("Select Start Date")) {
                    Toast.makeText(context, "Please select start date", Toast.LENGTH_SHORT).show();
                } else if (endView.getText().toString().equalsIgnoreCase("Select End Date")) {
                    Toast.makeText(context, "Please select end date", Toast.LENGTH_SHORT).show();
                } else if (price.getText().toString().length() == 0) {
                    price.setError("Required");
                    price.requestFocus();
                } else if (priorityEdit.getText().toString().length() == 0) {
                    priorityEdit.setError("Required");
                    priorityEdit.requestFocus();
                } else if (quantityEdit.getText().toString().length() == 0) {
                    quantityEdit.setError("Required");
                    quantityEdit.requestFocus();
                } else {
                    // An edit overwrites the fields of the existing object at the index the dialog
                    // was opened with, then redraws the whole list.
                    if (editing) {
                        discounts.get(index).customerGroupId = customerGroups.get(customer_group.getSelectedItemPosition()).key;
                        discounts.get(index).customerGroupName =  customerGroups.get(customer_group.getSelectedItemPosition()).value;
                        discounts.get(index).dateStart = startView.getText().toString();
                        discounts.get(index).dateEnd = endView.getText().toString();
                        discounts.get(index).price = price.getText().toString();
                        discounts.get(index).priority = priorityEdit.getText().toString();
                        discounts.get(index).quantity = quantityEdit.getText().toString();
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                        return;
                    }

                    ProductResponse.ProductDiscount discount = new ProductResponse.ProductDiscount();
                    discount.customerGroupId = customerGroups.get(customer_group.getSelectedItemPosition()).key;
                    discount.customerGroupName =  customerGroups.get(customer_group.getSelectedItemPosition()).value;
                    discount.dateStart = startView.getText().toString();
                    discount.dateEnd = endView.getText().toString();
                    discount.price = price.getText().toString();
                    discount.priority = priorityEdit.getText().toString();
                    discount.quantity = quantityEdit.getText().toString();
                    // The new entry is appended at the end, so only the last position is
                    // announced, e.g. a list of 3 gets its insert at position 3.
                    discounts.add(discount);
                    adapter.notifyItemInserted(discounts.size() - 1);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Binds each row from the fragment's discounts field and wires the row's delete and edit
     * buttons.
     */
    public class DiscountAdapter extends RecyclerView.Adapter {

        private boolean enabled = false;
        Context context;

        public DiscountAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            if (discounts == null) return 0;
            return discounts.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_product_disocunt, parent, false);

            return new DiscountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProductResponse.ProductDiscount discount = discounts.get(position);
            DiscountViewHolder viewHolder = (DiscountViewHolder) holder;

            // Group names go through Html.fromHtml, so entity text such as &amp; is shown as the
            // character.
            viewHolder.groupView.setText(Html.fromHtml(discount.customerGroupName));
            viewHolder.priceView.setText(discount.price);
            viewHolder.priorityView.setText(discount.priority);
            viewHolder.quantityView.setText(discount.quantity);
            // Shows the start date, the word "to" and the end date on three lines.
            viewHolder.dateView.setText(discount.dateStart + "\nto\n" + discount.dateEnd);

            // Same lock as in onCreateView, checked for each row so the row's edit layout and edit
            // view are hidden when editing is not allowed.
            if (permissionHelper.getString2("product_edit").equals("false")
                    || appController.stockStatuses.size() == 0
                    || appController.customerGroups.size() == 0) {
                viewHolder.editLayout.setVisibility(View.GONE);
                viewHolder.editView.setVisibility(View.GONE);
            }

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the position this row was bound with, then redraws the
                    // whole list.
                    discounts.remove(position);
                    adapter.notifyDataSetChanged();
                }
            });

            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProductDiscountDialog(position);
                }
            });
        }

        public class DiscountViewHolder extends RecyclerView.ViewHolder {

            TextView groupView, priorityView, priceView, quantityView, dateView;
            ImageView deleteButton, editButton;
            LinearLayout editLayout;
            View editView;

            public DiscountViewHolder(View itemView) {
                super(itemView);
                groupView = itemView.findViewById(R.id.txt_group);
                quantityView = itemView.findViewById(R.id.txt_qty);
                priorityView = itemView.findViewById(R.id.txt_priority);
                priceView = itemView.findViewById(R.id.txt_price);
                dateView = itemView.findViewById(R.id.txt_date);

                deleteButton = itemView.findViewById(R.id.btn_delete);
                editButton = itemView.findViewById(R.id.btn_edit);
                editLayout = itemView.findViewById(R.id.ly_edit);
                editView = itemView.findViewById(R.id.view_edit);
            }
        }
    }

    /**
     * Writes each discount under the field names the host expects. The group name is left out, so
     * only the group id is sent.
     */
    private void sendDiscounts() {

        JSONArray discountArray = new JSONArray();
        try {

            for (ProductResponse.ProductDiscount discount : discounts) {
                JSONObject discountObject = new JSONObject();
                discountObject.put("customer_group_id", discount.customerGroupId);
                discountObject.put("quantity", discount.quantity);
                discountObject.put("priority", discount.priority);
                discountObject.put("price", discount.price);
                discountObject.put("date_start", discount.dateStart);
                discountObject.put("date_end", discount.dateEnd);
                discountArray.put(discountObject);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        Bundle bundle = new Bundle();
        // With no discounts the string is "[]", so deleting every row still sends a list.
        bundle.putString("discount", discountArray.toString());
        // The result goes to the host under the "discount" key.
        listener.onDiscountReady(bundle);
    }

}
