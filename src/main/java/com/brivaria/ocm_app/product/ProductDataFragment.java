/*
 * Shows one product's core fields from the JSON held by the app controller. When a save broadcast
 * arrives, it checks price and quantity and hands the edited values to the host callback as a
 * Bundle. onCreateView parses the JSON, fills the labels and the two spinners, hides the JAN, ISBN
 * and MPN rows when they are empty, and locks the editable widgets when editing is not allowed.
 * onResume and onPause register and drop the receiver, so a save is handled only while the
 * fragment is resumed. The stock status list is read once in onCreateView and shared by the
 * spinner adapter and the save step, which maps the spinner position back to a key.
 */
package com.brivaria.ocm_app.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.adapters.OptionSpinnerAdapter;
import com.brivaria.ocm_app.callbacks.BundleCallback;
import com.brivaria.ocm_app.model.ProductResponse;
import com.brivaria.ocm_app.model.TokenInfo;

import java.util.ArrayList;
import java.util.List;

public final class ProductDataFragment extends Fragment {

    /**
     * Held statically, so each newInstance call replaces the callback for every instance of this
     * class, and saveProductData reports through whichever callback was set last.
     */
    private static BundleCallback listener;

    /**
     * Creates the fragment with no arguments and records the callback in the shared static field.
     */
    public static ProductDataFragment newInstance(BundleCallback callback) {

        ProductDataFragment fragment = new ProductDataFragment();
        listener = callback;
        return fragment;
    }

    LinearLayout skuLayout, upcLayout, eanLayout, janLayout, isbnLayout, mpnLayout, locationLayout, priceLayout, quantityLayout, subtractLayout, minQuantityLayout,
            dateAvailableLayout, dimensionsLayout, weightLayout;
    TextView modelView, skuView, upcView, eanView, janView, isbnView, mpnView, locationView, minQuantityView, subtractView, dateAvailableView,
        dimensionsView, weightView;
    EditText priceEdit;
    EditText quantityEdit;
    Spinner statusSpinner, outStockSpinner;
    Context context;
    PrefsHelper permissionHelper;
    String productJson;
    private AppController appController;
    /**
     * Starts empty and is replaced in onCreateView only when the product info parses. An empty
     * list both locks editing and makes the save step send stock status 0.
     */
    private List<TokenInfo> stockStatuses = new ArrayList<>();

    // Builds the product data form from the product JSON held by the app controller
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_data, container, false);

        skuLayout = view.findViewById(R.id.ly_sku);
        upcLayout = view.findViewById(R.id.ly_upc);
        eanLayout = view.findViewById(R.id.ly_ean);
        janLayout = view.findViewById(R.id.ly_jan);
        isbnLayout = view.findViewById(R.id.ly_isbn);
        mpnLayout = view.findViewById(R.id.ly_mpn);
        priceLayout = view.findViewById(R.id.ly_price);
        locationLayout = view.findViewById(R.id.ly_location);
        quantityLayout = view.findViewById(R.id.ly_quantity);
        subtractLayout = view.findViewById(R.id.ly_subtract);
        minQuantityLayout = view.findViewById(R.id.ly_min_quantity);
        dateAvailableLayout = view.findViewById(R.id.ly_Date_Available);
        dimensionsLayout = view.findViewById(R.id.ly_Dimensions);
        weightLayout = view.findViewById(R.id.ly_Weight);

        modelView = view.findViewById(R.id.txt_pro_model);
        skuView = view.findViewById(R.id.txt_pro_sku);
        upcView = view.findViewById(R.id.pro_upc);
        eanView = view.findViewById(R.id.pro_ean);
        janView = view.findViewById(R.id.pro_jan);
        isbnView = view.findViewById(R.id.pro_isbn);
        mpnView = view.findViewById(R.id.pro_mpn);
        locationView = view.findViewById(R.id.pro_location);
        priceEdit = view.findViewById(R.id.pro_price);
        quantityEdit = view.findViewById(R.id.pro_quantity);
        minQuantityView = view.findViewById(R.id.pro_min_quantity);
        outStockSpinner = view.findViewById(R.id.pro_out_stock);
        subtractView = view.findViewById(R.id.pro_substact);
        dateAvailableView = view.findViewById(R.id.pro_Date_Available);
        dimensionsView = view.findViewById(R.id.pro_Dimensions);
        weightView = view.findViewById(R.id.pro_Weight);
        statusSpinner = view.findViewById(R.id.pro_Status);

        // The hosting activity is the context for the prefs helper, the spinner adapter and the
        // broadcast manager used in onResume and onPause.
        context = getActivity();
        permissionHelper = new PrefsHelper(context);

        appController = AppController.getInstance();
        productJson = appController.productJson;

        // Gson returns null for a null or empty JSON string. The check below treats that like a
        // missing productInfo: the labels stay as inflated and only the lock check runs.
        ProductResponse response = new com.google.gson.Gson().fromJson(productJson, ProductResponse.class);

        if (response != null && response.productInfo != null) {
            modelView.setText(response.productInfo.model);
            skuView.setText(response.productInfo.sku);
            upcView.setText(response.productInfo.upc);
            eanView.setText(response.productInfo.ean);

            // JAN, ISBN and MPN rows are hidden when the value is null or empty, while the other
            // identifiers are shown even when blank.
            if ((response.productInfo.jan != null) && (response.productInfo.jan.length() > 0)) {
                janView.setText(response.productInfo.jan);
            } else {
                janLayout.setVisibility(View.GONE);
            }

            if ((response.productInfo.isbn != null) && (response.productInfo.isbn.length() > 0)) {
                isbnView.setText(response.productInfo.isbn);
            } else {
                isbnLayout.setVisibility(View.GONE);
            }

            if ((response.productInfo.mpn != null) && (response.productInfo.mpn.length() > 0)) {
                mpnView.setText(response.productInfo.mpn);
            } else {
                mpnLayout.setVisibility(View.GONE);
            }

            locationView.setText(response.productInfo.location);

            priceEdit.setText(response.productInfo.price);
            quantityEdit.setText(response.productInfo.quantity);

            minQuantityView.setText(response.productInfo.minimum);

            // Spinner position 0 stands for Enabled and position 1 for any other status;
            // saveProductData maps these back to status "1" and "0".
            if (response.productInfo.status.equals("Enabled")) {
                statusSpinner.setSelection(0);
            } else {
                statusSpinner.setSelection(1);
            }

            // Only the flag string "1" shows Yes; any other value shows No.
            if(response.productInfo.subtract.equals("1")) {
                subtractView.setText("Yes");
            } else {
                subtractView.setText("No");
            }

            dateAvailableView.setText(response.productInfo.dateAvailable);
            dimensionsView.setText(response.productInfo.dimensions);
            weightView.setText(response.productInfo.weight);

            // Takes the list object the controller holds; the adapter and saveProductData both
            // index into it by spinner position.
            stockStatuses = appController.stockStatuses;

            OptionSpinnerAdapter stockSpinnerAdapter = new OptionSpinnerAdapter(context, stockStatuses);
            outStockSpinner.setAdapter(stockSpinnerAdapter);

            // Finds the entry whose key equals the product's stockStatusId, e.g. keys [5, 7, 9]
            // and id 7 give index 1. With no match the selection stays at 0, and with duplicate
            // keys the last match wins.
            int index = 0;
            for (TokenInfo tokenInfo : stockStatuses) {
                if (response.productInfo.stockStatusId.equals(tokenInfo.key)){
                    index = stockStatuses.indexOf(tokenInfo);
                }
            }
            // Selection is skipped on an empty list because there is no item 0 to select.
            if (stockStatuses.size() > 0) {
                outStockSpinner.setSelection(index);
            }

        }

        // Editing is locked when the stored permission is "false" or when either lookup list from
        // the controller is empty. ProductDiscountFragment uses the same three conditions to hide
        // its edit controls.
        if (permissionHelper.getString2("product_edit").equals("false")
                || stockStatuses.size() == 0
                || appController.customerGroups.size() == 0) {

            priceEdit.setFocusable(false);
            priceEdit.setEnabled(false);
            quantityEdit.setFocusable(false);
            quantityEdit.setEnabled(false);

            statusSpinner.setEnabled(false);
            outStockSpinner.setEnabled(false);

        }

        return view;
    }

    // Stops listening for save broadcasts
    @Override
    public void onPause() {
        super.onPause();
        // This must stay paired with the registration in onResume(). Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(saveReceiver);
    }

    // Starts listening for save broadcasts
    @Override
    public void onResume() {
        super.onResume();
        // ProductDiscountFragment registers the same action string, so one broadcast makes each
        // resumed fragment report its own part of the product.
        LocalBroadcastManager.getInstance(context).registerReceiver(saveReceiver, new IntentFilter("CLICK_SAVE_PRODUCT_DATA"));
    }

    /**
     * Local broadcasts are delivered on the main thread, so the save step can read and mark the
     * widgets directly.
     */
    BroadcastReceiver saveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            saveProductData();
        }
    };

    /**
     * Validates the form, then builds a Bundle with price, quantity, stock_status_id and status
     * and passes it to the callback. Any failed check marks the field and returns without calling
     * the callback.
     */
    private void saveProductData() {
        if (priceEdit.getText().toString().length() == 0) {
            priceEdit.setError("Required");
            priceEdit.requestFocus();
            return;
        } else if (quantityEdit.getText().toString().length() == 0) {
            quantityEdit.setError("Required");
            quantityEdit.requestFocus();
            return;
        }

        try{

            // Float.valueOf throws on text like "12a", and the catch turns that into the same "Not
            // valid" error as a zero price. "0.00" parses to 0 and is rejected too, while negative
            // numbers pass.
            float price = Float.valueOf(priceEdit.getText().toString());

            if (price == 0) {
                priceEdit.setError("Not valid");
                priceEdit.requestFocus();
                return;
            }

        } catch (Exception e) {
            priceEdit.setError("Not valid");
            priceEdit.requestFocus();
            return;
        }

        // Price and quantity are sent as the typed text, not the parsed float; quantity is only
        // checked for being non-empty.
        Bundle bundle = new Bundle();
        bundle.putString("price", priceEdit.getText().toString());
        bundle.putString("quantity", quantityEdit.getText().toString());

        if (stockStatuses.size() > 0) {
            // The spinner position indexes stockStatuses directly, which holds because the
            // spinner's adapter was built from this same list.
            bundle.putString("stock_status_id", stockStatuses.get(outStockSpinner.getSelectedItemPosition()).key);
        } else {
            // "0" is sent when no stock statuses were loaded, in which case onCreateView has also
            // locked the widgets.
            bundle.putString("stock_status_id", "0");
        }

        if (statusSpinner.getSelectedItemPosition() == 0) {
            bundle.putString("status", "1");
        } else {
            bundle.putString("status", "0");
        }

        listener.onDataReady(bundle);
    }

}
