/*
 * Binds OrderProduct entries to RecyclerView rows, one row per product, showing name, model,
 * quantity, unit price and total, plus a nested list of option rows. onCreateViewHolder inflates
 * the product row and caches its child views in an OrderProductHolder. onBindViewHolder fills them
 * from the product at the given position and rebuilds its option rows on every bind. The list is
 * kept by reference, so getItemCount reports whatever the caller's list holds at that moment.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.LoginInfo;
import com.brivaria.ocm_app.model.OrderProduct;

import java.util.List;

public final class OrderProductAdapter extends RecyclerView.Adapter {

	Activity activity;
	List<OrderProduct> products;
	
	public OrderProductAdapter(Activity activity, List<OrderProduct> products){
		this.activity = activity;
		this.products = products;
	}
	
	@Override
	public final int getItemCount() {
		// The products list must not be null; there is no null check here.
		return products.size();
	}
	
	public final class OrderProductHolder extends RecyclerView.ViewHolder {
		
		TextView modelView;
		TextView productNameView;
		LinearLayout optionListLayout;
		TextView qtyView;
		TextView unitPriceView;
		TextView totalView;
		
		public OrderProductHolder(View v) {
			super(v);
			modelView = (TextView) v.findViewById(R.id.tv_orModel);
			productNameView = (TextView) v.findViewById(R.id.tv_orProductName);
			qtyView = (TextView) v.findViewById(R.id.tv_orQty);
			unitPriceView = (TextView) v.findViewById(R.id.tv_orUnitPrice);
			totalView = (TextView) v.findViewById(R.id.tv_orTotal);
			optionListLayout = (LinearLayout) v.findViewById(R.id.ll_orOptionList);
		}
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		
		View rowView = LayoutInflater.from(activity).inflate(R.layout.custom_list_orderproduct, viewGroup, false);
		
		return new OrderProductHolder(rowView);
	}
	
	
	
	

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		// Every holder comes from onCreateViewHolder, so the cast always succeeds.
		OrderProductHolder holder = (OrderProductHolder)viewHolder;
		OrderProduct product = this.products.get(i);
		holder.productNameView.setText(product.productName);
		holder.modelView.setText(product.model);
		holder.qtyView.setText(product.quantity);
		holder.unitPriceView.setText(product.unitPrice);
		holder.totalView.setText(product.total);
		
		// Each option's name becomes the title and its value the value of one option row.
		// The options list must not be null; an empty list leaves the option area blank after the
		// clear below.
		List<LoginInfo> opionlist = product.options;
		
		// recycled holders still carry the previous product's option rows
		holder.optionListLayout.removeAllViews();
		for(int j = 0; j < opionlist.size(); j++) {
			// With a null parent, the root layout attributes of the option layout are not applied;
			// addView then gives each option row the LinearLayout's default layout parameters.
			View optionView = LayoutInflater.from(activity).inflate(R.layout.custom_list_order_product_option, null);
			TextView titleView = (TextView) optionView.findViewById(R.id.tv_OptionTitle);
			TextView valueView = (TextView) optionView.findViewById(R.id.tv_OptionValue);
			titleView.setText(opionlist.get(j).name);
			valueView.setText(opionlist.get(j).value);
			// Rows are appended in list order, so with two options the first option's row sits
			// above the second's.
			holder.optionListLayout.addView(optionView);
		}
	}

}
