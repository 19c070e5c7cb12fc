/*
 * Shows return report rows, each with a start date, an end date and a return count, from a
 * caller-supplied list of OrderReportItem. addItems appends items with one insertion notice each.
 * addLoadMore sets loadingMore and appends an empty item, so getItemViewType makes the last
 * position type 1. That position is inflated as a progress row and left unbound. All other
 * positions use the return report layout and are filled in onBindViewHolder.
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

public final class ReturnListAdapter extends RecyclerView.Adapter {
	
	Activity activity;
	/**
	 * This is the caller's list and is changed in place by the appends; when it is null,
	 * getItemCount returns 0.
	 */
	public List<OrderReportItem> items;
	
	public ReturnListAdapter(Activity activity,  List<OrderReportItem> items){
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
	
	public final class ReturnListHolder extends RecyclerView.ViewHolder {
		
		LinearLayout productInfoLayout;
		TextView startDateView;
		TextView endDateView;
		TextView returnView;
		public ReturnListHolder(View v) {
			super(v);
			productInfoLayout = (LinearLayout) v.findViewById(R.id.ll_productInfo);
			startDateView = (TextView) v.findViewById(R.id.date_startr);
			endDateView = (TextView) v.findViewById(R.id.date_endr);
			returnView = (TextView) v.findViewById(R.id.retr);
		}
	}
	
	public final class ReturnListLoadMoreHolder extends RecyclerView.ViewHolder {
		public ReturnListLoadMoreHolder(View v) {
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
			row = inflater.inflate(R.layout.list_of_orderreturn, viewGroup, false);
			holder = new ReturnListHolder(row);
			break;
		case 1:
			row = inflater.inflate(R.layout.custom_loadmore_progress, viewGroup, false);
			holder = new ReturnListLoadMoreHolder(row);
			break;
		}
		return holder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i){

		// The item is read before the view type is checked, so the load-more row also reads its
		// empty placeholder.
		OrderReportItem orderReport = this.items.get(i);
		
		switch(getItemViewType(i)) {
		case 0:
			ReturnListHolder orderReportHolder = (ReturnListHolder)viewHolder;
			// The start date is parsed as HTML, while the end date is set as plain text.
			orderReportHolder.startDateView.setText(Html.fromHtml(orderReport.dateStart));
			orderReportHolder.endDateView.setText(orderReport.dateEnd);
			// Only the returns count is shown here, not the order, tax or total fields of the
			// item.
			orderReportHolder.returnView.setText(orderReport.returns);
			break;
		}
	}

	/**
	 * Set by addLoadMore; it is public, so callers may change it.
	 */
	public boolean loadingMore = false;
	@Override
	public int getItemViewType(int position) {

		// Example: with 3 items and loadingMore true, position 2 is the progress row.
		if(position == items.size()-1 && this.loadingMore) {
			return 1;  // load-more progress row
		}
		return 0; // regular item row
	}
	
	private void appendItem(OrderReportItem anItem) {
		this.items.add(anItem);
		// The insertion notice uses the index just filled, which is always the list's last one.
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
