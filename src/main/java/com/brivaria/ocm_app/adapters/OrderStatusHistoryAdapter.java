/*
 * Shows order status history entries, held as PaymentInfo objects, as RecyclerView rows with an
 * optional trailing progress row. The adapter owns a list that starts empty. addItems appends
 * entries one at a time with one insertion notice each, and addLoadMore sets loadingMore and
 * appends a blank PaymentInfo. While loadingMore is set, getItemViewType makes the last position
 * type 1, which gets the progress layout and no binding. Every other row shows date, status,
 * notify flag and comment, each after a fixed label.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.PaymentInfo;

import java.util.ArrayList;
import java.util.List;

public final class OrderStatusHistoryAdapter extends RecyclerView.Adapter {
	
	public List<PaymentInfo> items;
	Activity activity;
	/**
	 * Set by addLoadMore and read by getItemViewType; it is public, so callers may change it.
	 */
	public boolean loadingMore = false;

	public OrderStatusHistoryAdapter(Activity c){
		this.activity = c;	
		this.items =  new ArrayList<PaymentInfo>();
	}
	
	@Override
	public final int getItemCount() {
		if(this.items == null) {
			return 0;
		}
		return items.size();
	}
	
	public class OrderStatusHistoryHolder extends RecyclerView.ViewHolder {
		
		TextView dateView;
		TextView statusView;
		TextView notifyView;
		TextView commentView;
		
		public OrderStatusHistoryHolder(View v) {
			super(v);
			
			dateView = (TextView) v.findViewById(R.id.tv_his_date);
			statusView = (TextView) v.findViewById(R.id.tv_his_status);
			notifyView = (TextView) v.findViewById(R.id.tv_his_notify);
			commentView = (TextView) v.findViewById(R.id.tv_his_comment);
			
		}
	}
	
	public class OrderStatusHistoryLoadMoreHolder extends RecyclerView.ViewHolder {
		public OrderStatusHistoryLoadMoreHolder(View v) {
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
			row = inflater.inflate(R.layout.custom_list_of_orderstatus_history, viewGroup, false);
			holder = new OrderStatusHistoryHolder(row);
			break;
		case 1:
			row = inflater.inflate(R.layout.custom_loadmore_progress, viewGroup, false);
			holder = new OrderStatusHistoryLoadMoreHolder(row);
			break;
		}
		return holder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i){

		// For the load-more row this is the blank placeholder, and it is not bound.
		PaymentInfo log = this.items.get(i);
		
		switch(getItemViewType(i)) {
		case 0:
			OrderStatusHistoryHolder itemHolder = (OrderStatusHistoryHolder)viewHolder;
			// String concatenation turns a null field into the text "null", so an entry with no
			// date shows "Date : null".
			itemHolder.dateView.setText("Date : " + log.dateAdded);
			itemHolder.statusView.setText("Status : " + log.status);			
			itemHolder.notifyView.setText("Notify : " + log.notify);
			// Concatenating the parsed comment with a String keeps only its text, not its styling.
			itemHolder.commentView.setText("Comment : " + Html.fromHtml(log.comment));
			break;
		
		}
	}

	
	
	@Override
	public int getItemViewType(int position) {

		// Example: with 4 entries and loadingMore true, only position 3 gets the progress layout.
		if(position == items.size()-1 && this.loadingMore) {
			return 1;  // load-more progress row
		}
		return 0; // regular item row
	}
	
	private void appendItem(PaymentInfo anItem) {
		this.items.add(anItem);
		// The insertion notice names the index the item just took, so the RecyclerView animates
		// one new row at the end.
		notifyItemInserted(this.items.size() - 1);
	}
	

	public final void addItems(List<PaymentInfo> moreItems) {
		for (PaymentInfo anItem : moreItems) {
			appendItem(anItem);
		}
	}

	public final void addLoadMore() {
		this.loadingMore = true;
		// The blank entry reserves the last position for the progress row.
		appendItem(new PaymentInfo());
	}
	
	
}
