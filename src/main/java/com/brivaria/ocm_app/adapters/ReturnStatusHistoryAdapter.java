/*
 * Shows return status history entries, held as PaymentInfo objects, as labelled RecyclerView rows.
 * The adapter owns its list, which starts empty. addItems appends entries with one insertion
 * notice per entry, and clearItems empties the list one row at a time and resets loadingMore.
 * getItemViewType treats the last position as a progress row only while loadingMore is true.
 * onCreateViewHolder and onBindViewHolder use the same view types: type 1 is inflated as a
 * progress row, and type 0 shows date, status, notify flag and comment.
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

public final class ReturnStatusHistoryAdapter extends RecyclerView.Adapter {

	List<PaymentInfo> items;
	Activity activity;
	/**
	 * Read by getItemViewType and reset by clearItems.
	 */
	private boolean loadingMore = false;

	public ReturnStatusHistoryAdapter(Activity c){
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
	
	public class ReturnStatusHistoryHolder extends RecyclerView.ViewHolder {
		
		TextView dateView;
		TextView statusView;
		TextView notifyView;
		TextView commentView;
		
		public ReturnStatusHistoryHolder(View v) {
			super(v);
			
			dateView = (TextView) v.findViewById(R.id.tv_his_date);
			statusView = (TextView) v.findViewById(R.id.tv_his_status);
			notifyView = (TextView) v.findViewById(R.id.tv_his_notify);
			commentView = (TextView) v.findViewById(R.id.tv_his_comment);
			
		}
	}
	
	public class ReturnStatusHistoryLoadMoreHolder extends RecyclerView.ViewHolder {
	
		public ReturnStatusHistoryLoadMoreHolder(View v) {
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
			row = inflater.inflate(R.layout.custom_list_of_order_return_status_history, viewGroup, false);
			holder = new ReturnStatusHistoryHolder(row);
			break;
		case 1:
			row = inflater.inflate(R.layout.custom_loadmore_progress, viewGroup, false);
			holder = new ReturnStatusHistoryLoadMoreHolder(row);
			break;
		}
		return holder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i){

		// For a progress row the entry is fetched but not bound.
		PaymentInfo log = this.items.get(i);
		
		switch(getItemViewType(i)) {
		case 0:
			ReturnStatusHistoryHolder itemHolder = (ReturnStatusHistoryHolder)viewHolder;
			// String concatenation turns a null field into "null", so a missing date shows as
			// "Date : null".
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

		// Example: with 5 entries and loadingMore true, only position 4 is type 1.
		if(position == items.size()-1 && this.loadingMore) {
			return 1;  // load-more progress row
		}
		return 0; // regular item row
	}
	
	/**
	 * Each entry gets its own notice, so appending 3 entries to a list of 2 notifies indexes 2, 3
	 * and 4 in turn.
	 */
	public final void addItems(List<PaymentInfo> moreItems) {
		for (PaymentInfo anItem : moreItems) {
			this.items.add(anItem);
			notifyItemInserted(this.items.size() - 1);
		}
	}

	/**
	 * Removes entries from the front until getItemCount reaches 0, sending one removal notice
	 * each, so the RecyclerView removes rows one by one rather than all at once.
	 */
	public final void clearItems() {
		// Cleared first, so no view-type lookup during or after the clear treats any position as a
		// progress row.
		this.loadingMore = false;
		while(this.getItemCount() > 0) {
			PaymentInfo item = this.items.get(0);
			// indexOf finds the first element at index 0, so each pass removes position 0 and the
			// loop shrinks the list by one.
			int j = this.items.indexOf(item);
			if(j >= 0) {
				this.items.remove(j);
				notifyItemRemoved(j);
			}
		}
	}
}
