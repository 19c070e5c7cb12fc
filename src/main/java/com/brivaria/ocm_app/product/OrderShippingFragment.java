/*
 * Shows the shipping report rows held in AppController.shippingReportArray as a paged list, with
 * pull-to-refresh and load-more at the end of the list. onCreateView turns the array already in
 * the controller into page one. The swipe and scroll listeners send the shared
 * REFRESH_OREDER_REPORT and LOAD_MORE_OREDER_REPORT actions. Replies come back as
 * SUCCESS_OREDER_SHIPP_REPORT or REFRESH_SUCCESS_OREDER_SHIPP_REPORT, or as the shared
 * FAILURE_OREDER_REPORT. The receiver handles them only between onResume and onPause: it reads the
 * controller array again and appends it, or replaces the rows after a refresh. page, isLoading and
 * lastPageReached tie the receiver to both listeners.
 */
package com.brivaria.ocm_app.product;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.adapters.ShippingListAdapter;
import com.brivaria.ocm_app.model.OrderReportItem;
import com.brivaria.ocm_app.scroll.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class OrderShippingFragment extends androidx.fragment.app.Fragment {
    AppController controller;
    Context context;
    ShippingListAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * isLoading is true from a sent request until a reply or a failure reaches the receiver.
     * lastPageReached is set once page reaches shippingReportTotalPages and is cleared only by a
     * refresh reply.
     */
    boolean isLoading = false,lastPageReached = false;
    /**
     * Pages currently in the list; it starts at 1 because the controller's current array is shown
     * as the first page.
     */
    int page=1;
    LinearLayout layout;
    TextView noDataView;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Runs on the main thread because it is registered without a handler, so it may change the
     * views and adapter directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A request that failed brings no rows: the spinner stops and the next scroll asks
            // again.
            if (intent.getAction().equalsIgnoreCase("FAILURE_OREDER_REPORT")) {
                swipeLayout.setRefreshing(false);
                isLoading = false;
                return;
            }
            // Both replies land here. Only the refresh reply touches swipeLayout.
            if (intent.getAction().equalsIgnoreCase("REFRESH_SUCCESS_OREDER_SHIPP_REPORT")){
                swipeLayout.setRefreshing(false);
                // A refresh answer is page 1 again: the rows start over with the reply below.
                page = 0;
                lastPageReached = false;
                adapter.items.clear();
                adapter.notifyDataSetChanged();
            }
            isLoading=false;
            // A refresh reply turns page 0 into 1; a load-more reply advances it, for example from
            // 1 to 2.
            page=page+1;
            List<OrderReportItem> orderReportItemList = new ArrayList<>();

            // The rows come from the controller's shared array, not the intent, so the array has
            // to be filled before the reply action is delivered.
            JSONArray responArray = controller.shippingReportArray;
            try {
                for (int i = 0; i < responArray.length(); i++) {
                    OrderReportItem order= new OrderReportItem();
                    order.dateStart = responArray.getJSONObject(i).getString("date_start");
                    order.dateEnd = responArray.getJSONObject(i).getString("date_end");
                    order.orders = responArray.getJSONObject(i).getString("orders");
                    order.title = responArray.getJSONObject(i).getString("title");
                    order.total = responArray.getJSONObject(i).getString("total");

                    orderReportItemList.add(order);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (responArray.length() > 0) {
                // drop the trailing loading placeholder
                adapter.loadingMore = false;
                int lastIndex = adapter.items.size() - 1;
                if (lastIndex >= 0 && adapter.items.get(lastIndex) != null) {
                    adapter.items.remove(lastIndex);
                    adapter.notifyItemRemoved(lastIndex);
                }
            }

            // Appended after the existing rows; after a refresh the rows were cleared above, so
            // these make up the whole list.
            adapter.addItems(orderReportItemList);

            // Example with shippingReportTotalPages 4: replies take page to 2 and then 3, each
            // adding a load-more entry; the reply that makes page 4 sets lastPageReached instead.
            if (page < controller.shippingReportTotalPages) {
                adapter.addLoadMore();
            } else
                lastPageReached = true;

            if(adapter.getItemCount() > 0){
                recyclerView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }else {
                recyclerView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View inflate = layoutInflater.inflate(R.layout.frag_order_shipping, viewGroup, false);
        context = getActivity();
        controller = AppController.getInstance();

        layout = (LinearLayout)inflate.findViewById(R.id.ll_orOrders);
        noDataView = (TextView)inflate.findViewById(R.id.txt_no_data);
        recyclerView = (RecyclerView) inflate.findViewById(R.id.rv_orOrderShipping);
        swipeLayout = (SwipeRefreshLayout)inflate.findViewById(R.id.swipe_layout);
        List<OrderReportItem> orderReportItemList = new ArrayList<>();

        // Same parsing and missing-key rule as in the receiver, applied to the first page.
        JSONArray responArray = controller.shippingReportArray;
        try {
            for (int i = 0; i < responArray.length(); i++) {
                OrderReportItem order= new OrderReportItem();
                order.dateStart = responArray.getJSONObject(i).getString("date_start");
                order.dateEnd = responArray.getJSONObject(i).getString("date_end");
                order.orders = responArray.getJSONObject(i).getString("orders");
                order.title = responArray.getJSONObject(i).getString("title");
                order.total = responArray.getJSONObject(i).getString("total");

                orderReportItemList.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Created once; the receiver later clears and extends adapter.items rather than replacing
        // the adapter.
        adapter = new ShippingListAdapter(getActivity(), orderReportItemList);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Page is 1 here, so a second page exists only when shippingReportTotalPages is 2 or more.
        if (page < controller.shippingReportTotalPages) {
            adapter.addLoadMore();
        } else
            lastPageReached = true;

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Held true until the receiver clears it on a reply or a failure.
                isLoading = true;
                // The same request action is sent by the order report and return lists when they
                // refresh.
                context.sendBroadcast(new Intent("REFRESH_OREDER_REPORT"));
            }

        });

        if(adapter.getItemCount() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Guards against asking for a page past the total. isLoading is set first so that
                // isLoading() reports the pending request until the receiver answers.
                if (page < controller.shippingReportTotalPages) {
                    isLoading = true;
                    context.sendBroadcast(new Intent("LOAD_MORE_OREDER_REPORT"));
                }
            }
            @Override
            public boolean isLoading() {
                return isLoading;
            }
            @Override
            public boolean isLastPage() {
                return lastPageReached;
            }
        });
        return inflate;
    }

    @Override
    public void onPause() {
        super.onPause();
        // One unregister covers all three filters. Calling it without a prior registration throws.
        this.context.unregisterReceiver(this.receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is added under three actions and branches on getAction().
        this.context.registerReceiver(this.receiver, new IntentFilter("SUCCESS_OREDER_SHIPP_REPORT"));
        this.context.registerReceiver(this.receiver, new IntentFilter("REFRESH_SUCCESS_OREDER_SHIPP_REPORT"));
        this.context.registerReceiver(this.receiver, new IntentFilter("FAILURE_OREDER_REPORT"));
    }
}
