/*
 * Shows a list of recent orders, each with id, customer, status, date and total, and colours the
 * status by its name. The list passed to the constructor is kept by reference, so the caller owns
 * it and must notify this adapter after changing it. Tapping a row opens order details, but only
 * when the orders_access preference is "true". There is one row type and no load-more placeholder.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.OrderDetailsActivity;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.model.AddressInfo;

import java.util.List;

public final class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    /**
     * Held by reference, not copied; the item count and each row read it directly.
     */
    List<AddressInfo> orders;
    PrefsHelper prefs;

    public OrderListAdapter(Activity activity, List<AddressInfo> items) {
        this.activity = activity;
        this.orders = items;
        prefs = new PrefsHelper(activity);
    }

    @Override
    public final int getItemCount() {
        return orders.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same order row layout.
        View v = LayoutInflater.from(activity).inflate(R.layout.custom_dash_latest_orders, parent, false);
        return new OrderViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        OrderViewHolder holder = (OrderViewHolder) viewHolder;
        final AddressInfo order = orders.get(position);
        // AddressInfo fields carry order data here: name is the customer, email the status, phone
        // the date and note the total.
        holder.orderIdText.setText("#" + order.id);
        holder.customerText.setText(order.name);
        holder.statusText.setText(order.email);
        holder.dateText.setText(order.phone);
        holder.totalText.setText(order.note);

        // Matching is on the lowercased status, so "Pending" and "PENDING" both hit "pending".
        // Expired, denied, canceled and failed are red, shipped and complete green, processed dark
        // green, processing and pending have their own colours, and anything else is black.
        // Because every branch sets a colour, a recycled row never keeps a colour from an earlier
        // order.
        switch (order.email.toLowerCase()) {
            case "expired":
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorRedStatus));
                break;
            case "denied":
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorRedStatus));
                break;
            case "canceled":
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorRedStatus));
                break;
            case "failed":
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorRedStatus));
                break;
            case "shipped":
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorGreenStatus));
                break;
            case "processed":
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorGreenDarkStatus));
                break;
            case "processing":
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorProcess));
                break;
            case "pending":
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorBlueStatus));
                break;
            case "complete":
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorGreenStatus));
                break;
            default:
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorBlack));
                break;
        }

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without access the tap does nothing and shows no message; the check runs at tap
                // time, not at bind time.
                if (prefs.getString2("orders_access").equals("true")) {
                    Intent in = new Intent(activity, OrderDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.putExtra("ID", order.id);
                    in.putExtra("isback", true);
                    activity.startActivity(in);
                }
            }
        });
    }

    /**
     * Looks up the row's views once per inflated row.
     */
    public final class OrderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView orderIdText;
        TextView customerText;
        TextView statusText;
        TextView dateText;
        TextView totalText;

        public OrderViewHolder(View view) {
            super(view);

            layout = view.findViewById(R.id.li_Dash);
            orderIdText = view.findViewById(R.id.tv_customer_id);
            customerText = view.findViewById(R.id.tv_customer);
            statusText = view.findViewById(R.id.tv_status);
            dateText = view.findViewById(R.id.tv_date_added);
            totalText = view.findViewById(R.id.tv_total);
        }
    }
}
