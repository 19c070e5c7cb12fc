/*
 * Shows the order's payment and shipping addresses from AppController as HTML-formatted text, so
 * tags in the stored strings are rendered rather than shown literally. Both values are read once,
 * when the view is created.
 */
package com.brivaria.ocm_app.product;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.AppControllers.AppController;

public final class PaymentAddressFragment extends androidx.fragment.app.Fragment {

    AppController appController;

    TextView paymentAddressView;
    TextView shippingAddressView;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_payment_address, container, false);
        appController = AppController.getInstance();

        paymentAddressView = view.findViewById(R.id.tv_orPaymentAdd);
        shippingAddressView = view.findViewById(R.id.tv_orShippingAdd);

        // From Android N on, the two-argument fromHtml is used in compact mode; older devices use
        // the one-argument form, which is deprecated from N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            paymentAddressView.setText(Html.fromHtml(appController.paymentAddress, Html.FROM_HTML_MODE_COMPACT));
            shippingAddressView.setText(Html.fromHtml(appController.shippingAddress, Html.FROM_HTML_MODE_COMPACT));
        } else {
            paymentAddressView.setText(Html.fromHtml(appController.paymentAddress));
            shippingAddressView.setText(Html.fromHtml(appController.shippingAddress));
        }

        return view;
    }
}
