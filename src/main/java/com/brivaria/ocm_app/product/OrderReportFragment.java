/*
 * Shows the order report rows held in AppController.orderReportArray as a paged list, with
 * pull-to-refresh and a load-more step at the end of the list. onCreateView turns the array that
 * the controller already holds into the first page. The swipe and scroll listeners then send
 * REFRESH_OREDER_REPORT or LOAD_MORE_OREDER_REPORT broadcasts. Each reply arrives at receiver,
 * which reads the controller array again and either appends it or, after a refresh, replaces the
 * rows. The receiver is registered only between onResume and onPause, so replies sent while the
 * fragment is paused are not handled; page, isLoading and lastPageReached are shared by the
 * receiver and both listeners.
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
import com.brivaria.ocm_app.adapters.OrderReportAdapter;
import com.brivaria.ocm_app.model.OrderReportItem;
import com.brivaria.ocm_app.scroll.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class OrderReportFragment extends androidx.fragment.app.Fragment {
    AppController controller;
    Context context;
    OrderReportAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeLayout;
    /**
     * isLoading is true from the moment a refresh or load-more broadcast is sent until the
     * receiver handles a reply or a failure. The scroll listener reports it through isLoading(),
     * and reports lastPageReached through isLastPage().
     */
    boolean isLoading = false,lastPageReached = false;
    /**
     * Number of pages already in the list. It starts at 1 because onCreateView shows the
     * controller's current array as the first page, and it is compared with
     * controller.orderReportTotalPages to decide whether another page exists.
     */
    int page=1;
    TextView noDataView;
    LinearLayout orderMethodLayout;
    /**
     * Registered without a handler, so onReceive runs on the main thread and may change the views
     * and adapter directly.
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
            // Both reply actions reach this point. Only the refresh reply touches
            // swipeLayout; a load-more reply skips it. getAction() is never null here because all
            // filters match on action.
            if (intent.getAction().equalsIgnoreCase("REFRESH_SUCCESS_OREDER_REPORT")){
                swipeLayout.setRefreshing(false);
                // A refresh answer is page 1 again: the rows start over with the reply below.
                page = 0;
                lastPageReached = false;
                adapter.items.clear();
                adapter.notifyDataSetChanged();
            }
            isLoading=false;
            // After a refresh this turns page 0 into 1; after a load-more reply it moves the count
            // on, for example from 1 to 2.
            page=page+1;
            List<OrderReportItem> orderReportItemList = new ArrayList<>();

            // The reply rows come from the shared controller array, not from the intent extras, so
            // the array has to hold the new page by the time the reply action is delivered.
            JSONArray responArray = controller.orderReportArray;
            try {
                for (int i = 0; i < responArray.length(); i++) {
                    OrderReportItem order= new OrderReportItem();
                    order.dateStart = responArray.getJSONObject(i).getString("date_start");
                    order.dateEnd = responArray.getJSONObject(i).getString("date_end");
                    order.orders = responArray.getJSONObject(i).getString("orders");
                    order.products = responArray.getJSONObject(i).getString("products");
                    order.tax = responArray.getJSONObject(i).getString("tax");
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

            // Appends after the rows already shown; after a refresh the list was cleared above, so
            // these rows become the whole list.
            adapter.addItems(orderReportItemList);

            // Example with orderReportTotalPages 3: the first load-more reply makes page 2, so a
            // new load-more entry is added; the next makes page 3, which sets lastPageReached and
            // ends further requests.
            if (page < controller.orderReportTotalPages) {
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
        // Builds the list from whatever page is already in the controller. context is kept in a
        // field because the listeners, onResume() and onPause() use it.
        final View inflate = layoutInflater.inflate(R.layout.frag_order_report, viewGroup, false);
        context = getActivity();
        controller = AppController.getInstance();
        orderMethodLayout = (LinearLayout)inflate.findViewById(R.id.ll_orOrderMethod);
        noDataView = (TextView)inflate.findViewById(R.id.txt_no_data);
        recyclerView = (RecyclerView) inflate.findViewById(R.id.rv_orOrderList);
        swipeLayout = (SwipeRefreshLayout) inflate.findViewById(R.id.swipe_layout);

        List<OrderReportItem> orderReportItemList = new ArrayList<>();

        // Same parsing as in the receiver; a missing key ends the loop and keeps the rows parsed
        // so far.
        JSONArray responArray = controller.orderReportArray;
        try {
            for (int i = 0; i < responArray.length(); i++) {
                OrderReportItem order= new OrderReportItem();
                order.dateStart = responArray.getJSONObject(i).getString("date_start");
                order.dateEnd = responArray.getJSONObject(i).getString("date_end");
                order.orders = responArray.getJSONObject(i).getString("orders");
                order.products = responArray.getJSONObject(i).getString("products");
                order.tax = responArray.getJSONObject(i).getString("tax");
                order.total = responArray.getJSONObject(i).getString("total");

                orderReportItemList.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The receiver later clears and extends adapter.items in place instead of building a new
        // adapter.
        adapter = new OrderReportAdapter(getActivity(), orderReportItemList);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // With page still 1, a second page exists only when orderReportTotalPages is 2 or more; a
        // total of 0 or 1 marks the list complete at once.
        if (page < controller.orderReportTotalPages) {
            adapter.addLoadMore();
        } else
            lastPageReached = true;

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Holds off load-more requests until a reply or a failure reaches the receiver.
                isLoading = true;
                // Whatever page is on screen, the receiver treats the refresh reply as page 1.
                context.sendBroadcast(new Intent("REFRESH_OREDER_REPORT"));
            }

        });

        // This uses the parsed row count and ignores the total page count, so an empty first page
        // shows the no-data text.
        if(orderReportItemList.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }else {
            recyclerView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // This keeps a request from going out once page has reached the total. isLoading
                // is set first and stays true until the receiver clears it.
                if (page < controller.orderReportTotalPages) {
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
        // One call drops all three filters: the same receiver instance was registered for each.
        // Without a matching registration it throws IllegalArgumentException.
        this.context.unregisterReceiver(this.receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered three times; onReceive tells the actions apart.
        this.context.registerReceiver(this.receiver, new IntentFilter("SUCCESS_OREDER_REPORT"));
        this.context.registerReceiver(this.receiver, new IntentFilter("REFRESH_SUCCESS_OREDER_REPORT"));
        this.context.registerReceiver(this.receiver, new IntentFilter("FAILURE_OREDER_REPORT"));
    }
}
