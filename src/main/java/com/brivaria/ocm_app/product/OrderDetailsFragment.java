/*
 * Shows the summary of the order currently held in AppController. onCreateView inflates the
 * layout, finds twelve text views and copies one AppController string into each. The values are
 * read once, when the view is created, so later changes to AppController appear only after the
 * view is built again. Nothing is loaded from the network here, so AppController's order fields
 * must already be filled before this fragment is shown.
 */
package com.brivaria.ocm_app.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.AppControllers.AppController;

public final class OrderDetailsFragment extends androidx.fragment.app.Fragment {

    /**
     * Shared singleton from which every displayed value is read.
     */
    AppController appController;

    TextView orderIdView;
    TextView invoiceView;
    TextView storeNameView;
    TextView orderDateView;
    TextView paymentMethodView;
    TextView shippingMethodView;
    TextView customerNameView;
    TextView customerGroupView;
    TextView customerEmailView;
    TextView customerContactView;
    TextView rewardPointsView;
    TextView affiliateView;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_order_details, container, false);
        appController = AppController.getInstance();

        orderIdView = view.findViewById(R.id.tv_orId);
        invoiceView = view.findViewById(R.id.tv_orInvoice);
        storeNameView = view.findViewById(R.id.tv_orStoreName);
        orderDateView = view.findViewById(R.id.tv_orOrderDate);
        paymentMethodView = view.findViewById(R.id.tv_orPayMethod);
        shippingMethodView = view.findViewById(R.id.tv_orShippingBy);
        customerNameView = view.findViewById(R.id.tv_orCustomerName);
        customerGroupView = view.findViewById(R.id.tv_orCustGroup);
        customerEmailView = view.findViewById(R.id.tv_orCustEmail);
        customerContactView = view.findViewById(R.id.tv_orCustContact);
        rewardPointsView = view.findViewById(R.id.tv_orRewardPoint);
        affiliateView = view.findViewById(R.id.tv_orAffiliate);

        // Values are shown exactly as stored, with no formatting; the order date, for example,
        // appears in whatever form AppController holds.
        orderIdView.setText(appController.orderId);
        invoiceView.setText(appController.invoiceNo);
        storeNameView.setText(appController.storeName);
        orderDateView.setText(appController.orderDate);
        paymentMethodView.setText(appController.paymentMethod);
        shippingMethodView.setText(appController.shippingMethod);
        customerNameView.setText(appController.customerName);
        customerGroupView.setText(appController.customerGroup);
        customerEmailView.setText(appController.customerEmail);
        customerContactView.setText(appController.customerContact);
        rewardPointsView.setText(appController.rewardPoints);
        affiliateView.setText(appController.affiliate);

        return view;
    }
}
