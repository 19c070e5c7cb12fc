/*
 * Lists CustomerInfo orders as product rows that show name, model, quantity and total with bold
 * labels, plus an optional progress footer. showLoadMore sets loadMore and appends an empty
 * CustomerInfo, and getItemViewType then renders whatever row is last as the footer. Tapping a
 * product row passes its company to showNoInternetSnackbar. That method shows a retry snackbar,
 * anchored on the given layout, only while AppUtils reports no network.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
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
import com.brivaria.ocm_app.model.CustomerInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public boolean loadMore=false;
    /**
     * Anchor view for the no-connection snackbar.
     */
    LinearLayout layout;
    Activity activity;
    public List<CustomerInfo> items;

    public ProductAdapter(LinearLayout layout, Activity activity) {
        this.layout=layout;
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    // the last row turns into a progress footer while more items are loading
    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer, so items added after showLoadMore move the
        // footer onto the new last row.
        return position == items.size() - 1 && loadMore ? 1 : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        RecyclerView.ViewHolder holder;
        View row;
        switch (viewType) {
            case 0:
                row = inflater.inflate(R.layout.list_of_productpreshes, parent, false);
                holder = new ProductHolder(row);
                break;
            case 1:
                row = inflater.inflate(R.layout.custom_loadmore_progress, parent, false);
                holder = new LoadMoreHolder(row);
                break;
            default:
                // Unknown view types yield no holder; getItemViewType only returns 0 or 1.
                return null;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CustomerInfo customerInfo = this.items.get(position);
        if (getItemViewType(position) == 0) {
            final ProductHolder productHolder = (ProductHolder) holder;
            // Captured in a final local so the click listener uses the value read at bind time.
            final String company = customerInfo.company;
            productHolder.productName.setText(Html.fromHtml("<b><font color=black>Product : </font></b>" + customerInfo.name));
            productHolder.model.setText(Html.fromHtml("<b><font color=black>Model : </font></b>" + customerInfo.model));
            productHolder.quantity.setText(Html.fromHtml("<b><font color=black>Qty : </font></b>" + customerInfo.quantity));
            productHolder.total.setText(Html.fromHtml("<b><font color=black>Total : </font></b>" + customerInfo.total));
            productHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductAdapter.this.showNoInternetSnackbar(company);
                }
            });
        }
    }

    public final class ProductHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view passed to super, so it mirrors RecyclerView's own itemView.
         */
        View itemView;
        TextView model;
        TextView productName;
        TextView quantity;
        TextView total;

        public ProductHolder(View view) {
            super(view);
            this.itemView = view;
            this.productName = (TextView) view.findViewById(R.id.prachname);
            this.model = (TextView) view.findViewById(R.id.bprachesModel);
            this.quantity = (TextView) view.findViewById(R.id.prashquantity);
            this.total = (TextView) view.findViewById(R.id.preshtotal);
        }
    }

    public final class LoadMoreHolder extends RecyclerView.ViewHolder {
        public LoadMoreHolder(View itemView) {
            super(itemView);
        }
    }

    private void addItem(CustomerInfo product) {
        this.items.add(product);
        // Notified at the new last index, so only the appended row is bound.
        notifyItemInserted(this.items.size() - 1);
    }

    public final void addItems(List<CustomerInfo> products) {
        Iterator it = products.iterator();
        while (it.hasNext()) {
            addItem((CustomerInfo) it.next());
        }
    }

    public final void showLoadMore() {
        this.loadMore = true;
        // The blank CustomerInfo is a placeholder that gives the list a last position for the
        // footer. While it stays last it is never bound as a product.
        addItem(new CustomerInfo());
    }

    public final CustomerInfo getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Does nothing when the network is available. The RETRY action calls this method again with
     * the same id, so each tap rechecks the network and shows a fresh snackbar only if still
     * offline. The id itself is only passed along.
     */
    final void showNoInternetSnackbar(String id) {
        if (!AppUtils.isNetworkAvailable(this.activity)) {
            Snackbar snackbar = Snackbar.make(this.layout, this.activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductAdapter.this.showNoInternetSnackbar(id);
                }
            });
            // Colours are set on the snackbar's own view, and the message TextView is found by the
            // Material library's snackbar_text id.
            snackbar.getView().setBackgroundColor(this.activity.getResources().getColor(R.color.colorPrimary));
            snackbar.show();
            snackbar.setActionTextColor(android.graphics.Color.YELLOW);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(android.graphics.Color.WHITE);
        }
    }
}
