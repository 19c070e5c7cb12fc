/*
 * Feeds order report rows to a RecyclerView and supports loading more rows incrementally. Rows
 * come from a caller-supplied list that addItems and addLoadMore append to, with one insertion
 * notice per item. addLoadMore sets loadingMore and appends an empty OrderReportItem, so
 * getItemViewType reports the last position as type 1. onCreateViewHolder inflates a progress row
 * for type 1, and onBindViewHolder leaves it unbound. Type 0 rows show the report's dates, order
 * and product counts, tax and total.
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

public final class OrderReportAdapter extends RecyclerView.Adapter {
	
	Activity activity;
	/**
	 * This is the caller's own list, so the appends below change it too; when it is null,
	 * getItemCount returns 0.
	 */
	public List<OrderReportItem> items;
	
	
	public OrderReportAdapter(Activity activity,  List<OrderReportItem> items){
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
	
	public final class OrderReportHolder extends RecyclerView.ViewHolder {
		
		LinearLayout productInfoLayout;
		TextView startDateView;
		TextView endDateView;
		TextView ordersView;
		TextView productsView;
		TextView taxView;
		TextView totalView;
		
		public OrderReportHolder(View v) {
			super(v);
			productInfoLayout = (LinearLayout) v.findViewById(R.id.ll_productInfo);
			startDateView = (TextView) v.findViewById(R.id.date_start);
			endDateView = (TextView) v.findViewById(R.id.date_end);
			ordersView = (TextView) v.findViewById(R.id.orders);
			productsView = (TextView) v.findViewById(R.id.products);
			taxView = (TextView) v.findViewById(R.id.tax);
			totalView = (TextView) v.findViewById(R.id.total);
			
		}
	}
	
	public final class OrderReportLoadMoreHolder extends RecyclerView.ViewHolder {
		public OrderReportLoadMoreHolder(View v) {
			super(v);
		}
		
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// A view type other than 0 or 1 leaves holder null.
		RecyclerView.ViewHolder holder = null;
		View row = null;
		switch(viewType) {
		case 0:
			row = inflater.inflate(R.layout.list_of_orderreport, viewGroup, false);
			holder = new OrderReportHolder(row);
			break;
		case 1:
			row = inflater.inflate(R.layout.custom_loadmore_progress, viewGroup, false);
			holder = new OrderReportLoadMoreHolder(row);
			break;
		}
		return holder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i){

		// The item is fetched even for the load-more row, where it is the empty placeholder and
		// goes unused.
		OrderReportItem orderReport = this.items.get(i);
		
		switch(getItemViewType(i)) {
		case 0:
			OrderReportHolder orderReportHolder = (OrderReportHolder)viewHolder;
			// Only the start date is parsed as HTML; the end date is set as plain text.
			orderReportHolder.startDateView.setText(Html.fromHtml(orderReport.dateStart));
			orderReportHolder.endDateView.setText(orderReport.dateEnd);
			orderReportHolder.ordersView.setText(orderReport.orders);
			orderReportHolder.productsView.setText(orderReport.products);
			orderReportHolder.taxView.setText(orderReport.tax);
			orderReportHolder.totalView.setText(orderReport.total);
			break;
		
		}
	}

	/**
	 * Set by addLoadMore and read by getItemViewType; it is public, so callers can change it
	 * directly.
	 */
	public boolean loadingMore = false;
	@Override
	public int getItemViewType(int position) {

		// Example: with 10 items and loadingMore true, position 9 (the placeholder) is type 1 and
		// positions 0 to 8 are type 0.
		if(position == items.size()-1 && this.loadingMore) {
			return 1;  // load-more progress row
		}
		return 0; // regular item row
	}
	
	private void appendItem(OrderReportItem anItem) {
		this.items.add(anItem);
		// The insertion notice uses the new last index, for example index 5 after the list grows
		// from 5 to 6 items.
		notifyItemInserted(this.items.size() - 1);
	}
	

	public final void addItems(List<OrderReportItem> moreItems) {
		for (OrderReportItem anItem : moreItems) {
			appendItem(anItem);
		}
	}

	public final void addLoadMore() {
		this.loadingMore = true;
		// The empty placeholder gives the progress row a position in the list.
		appendItem(new OrderReportItem());
	}


	
}
