/*
 * Shows shipping report rows, each with a title, start and end dates, order count and total, from
 * a caller-supplied list of OrderReportItem. addItems appends items with one insertion notice
 * each. addLoadMore sets loadingMore and appends an empty item, so getItemViewType marks the last
 * position as type 1. onCreateViewHolder inflates type 1 as a progress row, and onBindViewHolder
 * skips it. Every other position uses the shipping layout and is filled from its item.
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

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.OrderReportItem;

import java.util.List;

public final class ShippingListAdapter extends RecyclerView.Adapter {
	Activity activity;
	/**
	 * This is the caller's list, changed in place by the appends; when it is null, getItemCount
	 * returns 0.
	 */
	public List<OrderReportItem> items;
	
	public ShippingListAdapter(Activity activity,  List<OrderReportItem> items){
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public final int getItemCount() {
		if(this.items == null) {
			return 0;
		}
		return items.size();
	}
	
	public final class ShippingListHolder extends RecyclerView.ViewHolder {
		
		/**
		 * Found in the layout but never written by onBindViewHolder.
		 */
		LinearLayout productInfoLayout;
		TextView startDateView;
		TextView endDateView;
		TextView ordersView;
		TextView totalView;
		TextView titleView;
		public ShippingListHolder(View v) {
			super(v);
			productInfoLayout = (LinearLayout) v.findViewById(R.id.ll_productInfo);
			startDateView = (TextView) v.findViewById(R.id.date_starts);
			endDateView = (TextView) v.findViewById(R.id.date_ends);
			ordersView = (TextView) v.findViewById(R.id.orderss);
			
			totalView = (TextView) v.findViewById(R.id.totals);
			
			titleView = (TextView) v.findViewById(R.id.titles);
		}
	}
	
	public final class ShippingListLoadMoreHolder extends RecyclerView.ViewHolder {
		public ShippingListLoadMoreHolder(View v) {
			super(v);
		}
		
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		RecyclerView.ViewHolder holder = null;
		View row = null;
		switch(viewType) {
		case 0:
			row = inflater.inflate(R.layout.list_of_ordereshipping, viewGroup, false);
			holder = new ShippingListHolder(row);
			break;
		case 1:
			row = inflater.inflate(R.layout.custom_loadmore_progress, viewGroup, false);
			holder = new ShippingListLoadMoreHolder(row);
			break;
		}
		return holder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i){

		// The item is read before the view type is checked, so the progress row also reads its
		// empty placeholder.
		OrderReportItem orderReport = this.items.get(i);
		
		switch(getItemViewType(i)) {
		case 0:
			ShippingListHolder orderReportHolder = (ShippingListHolder)viewHolder;
			// The start date is parsed as HTML, while the end date is set as plain text.
			orderReportHolder.startDateView.setText(Html.fromHtml(orderReport.dateStart));
			orderReportHolder.endDateView.setText(orderReport.dateEnd);
			orderReportHolder.ordersView.setText(orderReport.orders);
			
			// The title and total come from the same item as the dates.
			orderReportHolder.titleView.setText(orderReport.title);
			orderReportHolder.totalView.setText(orderReport.total);
			break;
		}
	}

	/**
	 * Set by addLoadMore; it is public, so callers may change it.
	 */
	public boolean loadingMore = false;
	@Override
	public int getItemViewType(int position) {

		// Example: with 6 items and loadingMore true, position 5 is the progress row and positions
		// 0 to 4 are shipping rows.
		if(position == items.size()-1 && this.loadingMore) {
			return 1;  // load-more progress row
		}
		return 0; // regular item row
	}
	
	private void appendItem(OrderReportItem anItem) {
		this.items.add(anItem);
		// Notifies the index just filled, so one row is animated in at the end.
		notifyItemInserted(this.items.size() - 1);
	}
	

	public final void addItems(List<OrderReportItem> moreItems) {
		for (OrderReportItem anItem : moreItems) {
			appendItem(anItem);
		}
	}

	public final void addLoadMore() {
		this.loadingMore = true;
		// The empty OrderReportItem holds the last position for the progress row.
		appendItem(new OrderReportItem());
	}
}
