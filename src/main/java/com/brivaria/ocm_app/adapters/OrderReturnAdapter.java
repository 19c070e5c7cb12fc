/*
 * Lists order returns in a RecyclerView, with a trailing progress row while more are loading. The
 * adapter owns its list, which starts empty, and grows it through addItems and addLoadMore; each
 * append sends notifyItemInserted for the new last index. getItemViewType marks the last position
 * as type 1 when loadingMore is set; that position gets a progress row and no binding. Type 0 rows
 * show the return's order id, dates, customer, product, model and status. Tapping a row's details
 * area opens OrderReturnDetailsActivity for that return.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.OrderReturnDetailsActivity;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.models.OrderReturn;

import java.util.ArrayList;
import java.util.List;

public final class OrderReturnAdapter extends RecyclerView.Adapter {

	
	public List<OrderReturn> returns;
	Activity activity;
	/**
	 * Set by addLoadMore; it is public, so callers may also set or clear it directly.
	 */
	public boolean loadingMore = false;

	public OrderReturnAdapter(Activity c){
		this.activity = c;	
		// The list starts empty rather than null, so counting and view-type lookups work before
		// any data arrives.
		this.returns =  new ArrayList<OrderReturn>();
	}
	
	@Override
	public final int getItemCount() {
		if(this.returns == null) {
			return 0;
		}
		return this.returns.size();
	}
	
	public class OrderReturnHolder extends RecyclerView.ViewHolder {

		TextView orderIdView;		
		TextView dateAddedView;
		TextView dateModifiedView;
		TextView customerView;
		TextView productView;		
		TextView modelView;
		TextView statusView;
		
		ImageView viewIconView;
		LinearLayout detailsLayout;
		
		public OrderReturnHolder(View v) {
			super(v);
			orderIdView = (TextView) v.findViewById(R.id.tv_order_id);
			
			
			dateAddedView = (TextView) v.findViewById(R.id.tv_date_added);
			dateModifiedView = (TextView) v.findViewById(R.id.tv_date_modified);
			customerView = (TextView) v.findViewById(R.id.tv_customer);
			
			productView = (TextView) v.findViewById(R.id.tv_product);			
			modelView = (TextView) v.findViewById(R.id.tv_model);
			
			statusView = (TextView) v.findViewById(R.id.tv_orderStatus);
			detailsLayout = (LinearLayout) v.findViewById(R.id.ll_orderRetunDetails);
			
			viewIconView = (ImageView) v.findViewById(R.id.iv_view);
		}
	}
	
	public class OrderReturnLoadMoreHolder extends RecyclerView.ViewHolder {
		public OrderReturnLoadMoreHolder(View v) {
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
			row = inflater.inflate(R.layout.custom_list_of_order_return, viewGroup, false);
			holder = new OrderReturnHolder(row);
			break;
		case 1:
			row = inflater.inflate(R.layout.custom_loadmore_progress, viewGroup, false);
			holder = new OrderReturnLoadMoreHolder(row);
			break;
		}
		return holder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i){

		// The item is final so the click listener below can capture it. Each bind sets a new
		// listener, which replaces any listener left on a recycled holder.
		final OrderReturn returnOrder = this.returns.get(i);
		
		switch(getItemViewType(i)) {
		case 0:
			OrderReturnHolder returnOrderHolder = (OrderReturnHolder)viewHolder;
			// For example, an orderId of 42 is shown as "#42".
			returnOrderHolder.orderIdView.setText("#" + returnOrder.orderId);
			returnOrderHolder.dateAddedView.setText(returnOrder.dateAdded);
			returnOrderHolder.dateModifiedView.setText(returnOrder.dateModified);
			returnOrderHolder.customerView.setText(returnOrder.customer);
			returnOrderHolder.productView.setText(returnOrder.product);			
			returnOrderHolder.modelView.setText(returnOrder.model);
			returnOrderHolder.statusView.setText(returnOrder.status);
			
			returnOrderHolder.detailsLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing OrderReturnDetailsActivity in the
					// task and clears the activities above it, instead of stacking a new copy.
					Intent intent = new Intent(activity, OrderReturnDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The details screen is given the return's returnId, not its orderId.
					intent.putExtra("RETURN_ORDER_ID", returnOrder.returnId);
					intent.putExtra("isback", true);
					activity.startActivity(intent);
				}
			});
			
			break;
		
		}
	}

	
	
	@Override
	public int getItemViewType(int position) {

		if(position == returns.size()-1 && this.loadingMore) {
			return 1;  // load-more progress row
		}
		return 0; // regular item row
	}
	
	private void appendItem(OrderReturn anItem) {
		this.returns.add(anItem);
		notifyItemInserted(this.returns.size() - 1);
	}
	

	public final void addItems(List<OrderReturn> moreItems) {
		for (OrderReturn anItem : moreItems) {
			appendItem(anItem);
		}
	}

	public final void addLoadMore() {
		this.loadingMore = true;
		// The blank OrderReturn sits at the last index so the progress row has a position to
		// occupy.
		appendItem(new OrderReturn());
	}
	
	/**
	 * Uses a plain List.get, so an out-of-range index throws IndexOutOfBoundsException, and the
	 * last index may return the load-more placeholder.
	 */
	public final OrderReturn getItem(int i) {
		return this.returns.get(i);
	}
	
}
