/*
 * Shows OrderInfo records as rows labelled Product, Model, Viewed and Percent in a RecyclerView,
 * with a trailing spinner row while more records load. Callers append records with addAll, and
 * showLoadMore sets loadMore and appends an empty OrderInfo placeholder that getItemViewType
 * renders as the spinner. Tapping a row runs showNoInternetSnackbar with that row's customer; it
 * shows a retry snackbar when offline and does nothing otherwise.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public final class ProductPreshAdapter extends RecyclerView.Adapter {
    Activity activity;
    public List<OrderInfo> preshes;
    public boolean loadMore = false;
    /**
     * Anchor view for the offline snackbar.
     */
    LinearLayout rootLayout;


    public ProductPreshAdapter(LinearLayout rootLayout, Activity activity) {
        this.rootLayout = rootLayout;
        this.activity = activity;
        this.preshes = new ArrayList<>();
    }

    public final class ProductPreshHolder extends RecyclerView.ViewHolder {
        /**
         * Views for the four labelled fields.
         */
        TextView nameView, modelView, viewedView, percentView;
        /**
         * The whole row view, used as the tap target.
         */
        View view;

        public ProductPreshHolder(View itemView) {
            super(itemView);
            view = itemView;

            nameView = itemView.findViewById(R.id.prachname);
            modelView = itemView.findViewById(R.id.bprachesModel);
            viewedView = itemView.findViewById(R.id.prashquantity);
            percentView = itemView.findViewById(R.id.preshtotal);
        }
    }
    public final class LoadMoreHolder extends RecyclerView.ViewHolder {
        public LoadMoreHolder(View view) {
            super(view);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(activity);
        RecyclerView.ViewHolder holder = null;
        View view;
        // 0 is a data row and 1 the spinner; any other type leaves holder null.
        switch (viewType) {
            case 0:
                view = mInflater.inflate(R.layout.list_of_productpreshes, parent, false);
                holder = new ProductPreshAdapter.ProductPreshHolder(view);
                break;
            case 1:
                view = mInflater.inflate(R.layout.custom_loadmore_progress, parent, false);
                holder = new ProductPreshAdapter.LoadMoreHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This local shadows the preshes field: below, preshes is this row's OrderInfo, and the
        // list is reached through this.preshes.
        final OrderInfo preshes = this.preshes.get(position);
        switch (getItemViewType(position)) {
            case 0:
                ProductPreshHolder preshHolder = (ProductPreshHolder) holder;
                // Copied to a final local so the listener keeps this row's customer.
                final String customer = preshes.customer;
                // Each label is a bold black HTML prefix, and the field value is appended
                // unescaped, so markup in it is rendered too.
                preshHolder.nameView.setText(Html.fromHtml("<b><font color=black>Product : </font></b>" + preshes.name));
                preshHolder.modelView.setText(Html.fromHtml("<b><font color=black>Model : </font></b>" + preshes.model));
                preshHolder.viewedView.setText(Html.fromHtml("<b><font color=black>Viewed : </font></b>" + preshes.viewed));
                preshHolder.percentView.setText(Html.fromHtml("<b><font color=black>Percent : </font></b>" + preshes.percent));
                // Replaced on every bind, so a recycled row carries the customer it now shows.
                preshHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        showNoInternetSnackbar(customer);
                    }
                });
                break;
            // Spinner row: nothing to bind.
            case 1:
                break;
        }

    }

    @Override
    public final int getItemCount() {
        // The count includes the placeholder row added by showLoadMore.
        return preshes == null ? 0 : preshes.size();
    }

    // The last row is the load-more progress while loadMore is set.
    @Override
    public final int getItemViewType(int position) {
        return position == preshes.size() - 1 && loadMore ? 1 : 0;
    }

    /**
     * Appends one entry and notifies only that position.
     */
    private void addItem(OrderInfo item) {
        preshes.add(item);
        notifyItemInserted(preshes.size() - 1);
    }

    public final void addAll(List<OrderInfo> prachresults) {
        for (OrderInfo result : prachresults) {
            addItem(result);
        }
    }

    /**
     * Call this after the current page is added; only the last position renders as the spinner.
     */
    public final void showLoadMore() {
        loadMore = true;
        addItem(new OrderInfo());
    }

    public final OrderInfo getItem(int position) {
        return preshes.get(position);
    }

    // Only shows a retry snackbar when offline; nothing happens when online.
    final void showNoInternetSnackbar(final String customer) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            // RETRY calls this method again with the same customer, which shows a fresh snackbar
            // while the device is still offline.
            Snackbar snackbar = Snackbar.make(rootLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            showNoInternetSnackbar(customer);
                        }
                    });
            // The background colour is set on the snackbar's own view, and the message text inside
            // it is made white below.
            snackbar.getView().setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        }
    }
}
