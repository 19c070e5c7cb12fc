/*
 * Shows the products and price totals of the order held in AppController. onCreateView turns each
 * products entry, including its option name/value pairs, into an OrderProduct and gives the list
 * to an OrderProductAdapter in a vertical RecyclerView. It then inflates one title/value row per
 * totals entry into the billing LinearLayout. Both arrays are read once, when the view is created.
 */
package com.brivaria.ocm_app.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.adapters.OrderProductAdapter;
import com.brivaria.ocm_app.model.LoginInfo;
import com.brivaria.ocm_app.model.OrderProduct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class OrderProductsFragment extends androidx.fragment.app.Fragment {

    AppController appController;

    RecyclerView productList;
    OrderProductAdapter productAdapter;
    LinearLayout billingContainer;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_order_products, container, false);
        appController = AppController.getInstance();

        billingContainer = view.findViewById(R.id.ll_orBillingMethod);
        productList = view.findViewById(R.id.rv_orProductList);

        final JSONArray infoMapRef = appController.products;

        final List<OrderProduct> list = new ArrayList<>();
        // One try wraps the whole loop, so a missing key in any product stops parsing there;
        // products already added are still shown and the rest are dropped.
        try {
            for (int i = 0; i < infoMapRef.length(); i++) {
                final OrderProduct info = new OrderProduct();
                info.orderProductId = infoMapRef.getJSONObject(i).getString("order_product_id");
                info.productId = infoMapRef.getJSONObject(i).getString("product_id");
                info.productName = infoMapRef.getJSONObject(i).getString("name");
                info.model = infoMapRef.getJSONObject(i).getString("model");
                // Each product must have an option array, which may be empty; its entries become
                // LoginInfo name/value pairs.
                JSONArray NameValueRef = infoMapRef.getJSONObject(i).getJSONArray("option");
                List<LoginInfo> nameValuelist = new ArrayList<>();
                for (int j = 0; j < NameValueRef.length(); j++)
                {
                    LoginInfo nameValueInfo = new LoginInfo();
                    nameValueInfo.name = NameValueRef.getJSONObject(j).getString("name");
                    nameValueInfo.value = NameValueRef.getJSONObject(j).getString("value");
                    nameValuelist.add(nameValueInfo);
                }
                info.options = nameValuelist;
                // Quantity, price and total are kept as the strings the JSON holds; they are not
                // parsed or recomputed.
                info.quantity = infoMapRef.getJSONObject(i).getString("quantity");
                info.unitPrice = infoMapRef.getJSONObject(i).getString("price");
                info.total = infoMapRef.getJSONObject(i).getString("total");

                list.add(info);
            }

        } catch (final JSONException e) {
            e.printStackTrace();
        }

        // The adapter receives the complete list here, and nothing is added to it later.
        productAdapter = new OrderProductAdapter(getActivity(), list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        productList.setLayoutManager(layoutManager);
        productList.setAdapter(productAdapter);
        productList.setHasFixedSize(true);

        JSONArray ChargesArray = appController.totals;
        for (int i = 0; i < ChargesArray.length();i++)
        {
            // Inflating with a null parent drops the layout_ attributes on the row's root; addView
            // below gives the row the container's default layout parameters.
            final View billingLayout = LayoutInflater.from(getActivity()).inflate(R.layout.custom_list_of_billing, null);

            TextView tv_Title = billingLayout.findViewById(R.id.tv_Title);
            TextView tv_Value = billingLayout.findViewById(R.id.tv_Value);
            // Each row has its own try. If a total's title or text is missing, the row is still
            // added, the texts from the failing field on keep their layout values, and the loop
            // moves to the next row.
            try {
                tv_Title.setText(ChargesArray.getJSONObject(i).getString("title"));
                tv_Value.setText(ChargesArray.getJSONObject(i).getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            billingContainer.addView(billingLayout);
        }

        return view;
    }
}
