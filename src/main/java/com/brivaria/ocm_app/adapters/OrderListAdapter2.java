/*
 * Shows a paged list of orders in a RecyclerView, with a spinner row at the end while more orders
 * load. Callers append pages through addAll and then call showLoadMore, which sets loadMore and
 * appends an empty ShippingInfo as a placeholder; getItemViewType then renders the last row as the
 * spinner. Order rows show the order fields, colour the status by its value, and open the details
 * screen for that order on tap. The orders list is public, and this adapter sends change notices
 * only for entries it adds itself.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.OrderDetailsActivity;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.ShippingInfo;

import java.util.ArrayList;
import java.util.List;

public final class OrderListAdapter2 extends RecyclerView.Adapter {
    /**
     * Used to inflate rows, read colours and start the details screen, so it must stay valid while
     * the adapter is in use.
     */
    Activity activity;
    /**
     * Rows in display order; the last entry may be the empty placeholder added by showLoadMore.
     */
    public List<ShippingInfo> orders;
    /**
     * Set by showLoadMore; this class never sets it back to false, and it is public so a caller
     * can.
     */
    public boolean loadMore = false;

    public OrderListAdapter2(Activity activity) {
        this.activity = activity;
        this.orders = new ArrayList<>();
    }

    /**
     * Caches the views of one order row so binding does not search the layout again.
     */
    public final class OrderHolder extends RecyclerView.ViewHolder {
        TextView orderIdView, dateAddedView, dateModifiedView, customerView, totalView, statusView;
        LinearLayout detailsLayout;
        ImageView viewIcon;

        public OrderHolder(View itemView) {
            super(itemView);

            orderIdView = itemView.findViewById(R.id.tv_order_id);
            dateAddedView = itemView.findViewById(R.id.tv_date_added);
            dateModifiedView = itemView.findViewById(R.id.tv_date_modified);
            customerView = itemView.findViewById(R.id.tv_customer);
            totalView = itemView.findViewById(R.id.tv_total);
            statusView = itemView.findViewById(R.id.tv_order_status);

            viewIcon = itemView.findViewById(R.id.iv_view);

            detailsLayout = itemView.findViewById(R.id.ll_OrderDetails);
        }
    }

    /**
     * Holder for the spinner row; it has no views to bind.
     */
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
        // viewType comes from getItemViewType: 0 for an order row, 1 for the spinner; any other
        // value leaves holder null.
        switch (viewType) {
            case 0:
                view = mInflater.inflate(R.layout.custom_list_of_orders, parent, false);
                holder = new OrderHolder(view);
                break;
            case 1:
                view = mInflater.inflate(R.layout.custom_loadmore_progress, parent, false);
                holder = new LoadMoreHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the type check, so the spinner row also fetches its placeholder entry; only
        // type 0 uses it.
        final ShippingInfo order = orders.get(position);
        switch (getItemViewType(position)) {
            case 0:
                OrderHolder orderHolder = (OrderHolder) holder;
                // order.orderId is both the number shown here and the ID extra passed to the
                // details screen.
                orderHolder.orderIdView.setText("#" + order.orderId);
                orderHolder.dateAddedView.setText(order.dateAdded);
                orderHolder.dateModifiedView.setText(order.dateModified);
                orderHolder.customerView.setText(order.customer);
                // total is rendered as HTML, so markup in the value shows as formatting rather than
                // as text.
                orderHolder.totalView.setText(Html.fromHtml(order.total));
                orderHolder.statusView.setText(order.status);

                // Matching is case-insensitive because of toLowerCase, and status must be non-null
                // here. Statuses not listed fall back to black.
                switch (order.status.toLowerCase()) {
                    // Pending is blue; the four failure statuses below share red, and processed,
                    // processing, shipped and complete take green shades or the process colour.
                    case "pending":
                        orderHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorBlueStatus));
                        break;

                    case "canceled":
                        orderHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorRedStatus));
                        break;

                    case "failed":
                        orderHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorRedStatus));
                        break;

                    case "denied":
                        orderHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorRedStatus));
                        break;

                    case "expired":
                        orderHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorRedStatus));
                        break;

                    case "processed":
                        orderHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorGreenDarkStatus));
                        break;

                    case "processing":
                        orderHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorProcess));
                        break;

                    case "shipped":
                        orderHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorGreenStatus));
                        break;

                    case "complete":
                        orderHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorGreenStatus));
                        break;

                    default:
                        orderHolder.statusView.setTextColor(activity.getResources().getColor(R.color.colorBlack));
                        break;
                }

                // A new listener replaces the old one on every bind and captures this row's order,
                // so a recycled view opens the order it now shows.
                orderHolder.detailsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // With CLEAR_TOP, if OrderDetailsActivity is already in the back stack,
                        // the activities above it are closed and that instance is reached instead
                        // of stacking another.
                        Intent intent = new Intent(activity, OrderDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ID", order.orderId);
                        intent.putExtra("isback", true);
                        activity.startActivity(intent);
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
        // The count includes the placeholder row, since showLoadMore stores it in orders.
        return orders == null ? 0 : orders.size();
    }

    // The last row is the load-more progress while loadMore is set.
    @Override
    public final int getItemViewType(int position) {
        // Example: with 21 entries and loadMore true, position 20 is the spinner and positions 0
        // to 19 are orders.
        return position == orders.size() - 1 && loadMore ? 1 : 0;
    }

    /**
     * Appends one entry and notifies only that position, so rows already shown are not rebound.
     */
    private void addItem(ShippingInfo item) {
        orders.add(item);
        notifyItemInserted(orders.size() - 1);
    }

    /**
     * Appends in the given order, with one insert notice per entry.
     */
    public final void addAll(List<ShippingInfo> items) {
        for (ShippingInfo shippingInfo : items) {
            addItem(shippingInfo);
        }
    }

    /**
     * Call this after the current page is added, since only the last position renders as the
     * spinner.
     */
    public final void showLoadMore() {
        loadMore = true;
        addItem(new ShippingInfo());
    }

    /**
     * Positions count the placeholder when it is present.
     */
    public final ShippingInfo getItem(int position) {
        return orders.get(position);
    }
}
