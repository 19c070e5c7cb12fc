/*
 * Shows a product's manufacturer, its categories and the names of the stores it belongs to, all
 * parsed from AppController's productJson with Gson. Categories become one TextView each, added to
 * a LinearLayout with alternating background colours. Store names come from matching the product's
 * store ids against AppController's full store list.
 */
package com.brivaria.ocm_app.product;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.ProductResponse;
import com.brivaria.ocm_app.model.StoreResponse;

import java.util.List;

public final class ProductLinksFragment extends androidx.fragment.app.Fragment {

    Context context;
    LinearLayout categoriesLayout;
    TextView manufacturer;
    TextView storesText;
    String productJson;
    private AppController controller;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_link, container, false);
        manufacturer = view.findViewById(R.id.txt_pro_manu);
        categoriesLayout = view.findViewById(R.id.txt_pro_Categories);
        storesText = view.findViewById(R.id.pro_Stores);
        context = getActivity();
        controller = AppController.getInstance();
        productJson = controller.productJson;
        ProductResponse productResponse = new Gson().fromJson(productJson, ProductResponse.class);
        if (productResponse != null) {
            ProductResponse.ProductInfo productInfo = productResponse.productInfo;
            if (productInfo != null) {
                manufacturer.setText(productInfo.manufacturer);
                // Rows alternate by index: categories A, B, C get colorcat, white, colorcat.
                int evenRowColor = getResources().getColor(R.color.colorcat);
                int oddRowColor = getResources().getColor(R.color.colorWhite);
                for (int i = 0; i < productInfo.categories.size(); i++) {
                    TextView txtName = new TextView(context);
                    txtName.setTextColor(Color.BLACK);
                    txtName.setPadding(5, 3, 3, 3);
                    txtName.setText(productInfo.categories.get(i));
                    if (i % 2 == 0) {
                        txtName.setBackgroundColor(evenRowColor);
                    } else {
                        txtName.setBackgroundColor(oddRowColor);
                    }
                    categoriesLayout.addView(txtName);
                }
                // The border is only drawn when at least one category exists.
                if (productInfo.categories.size() > 0) {
                    categoriesLayout.setBackgroundResource(R.drawable.rounded_corner_square_gray_border);
                }
                // Comma-separated ids of the stores the product belongs to
                List<String> storeIds = productInfo.stores;
                // Ids ["0","13"] become ",0,13,". Wrapping every id in commas makes the check
                // below match whole ids only, so store 1's ",1," is not found inside ",13,".
                String result = "";
                for (int i = 0; i < storeIds.size(); i++) {
                    result += "," + storeIds.get(i);
                }
                result += ",";
                String storeNames = "";
                // Names follow the order of AppController.getInstance().stores, not the product's list. Each
                // name, the last included, is followed by ", ".
                for (StoreResponse.StoreInfo info : AppController.getInstance().stores) {
                    if (result.contains("," + info.storeId + ",")) {
                        storeNames += info.name + ", ";
                    }
                }
                // Empty when no store matches.
                storesText.setText(storeNames);
            }
        }
        return view;
    }
}
