/*
 * Shows the return report rows held in AppController.returnReportArray as a paged list, with
 * pull-to-refresh and load-more at the list's end. Its requests use the same REFRESH_OREDER_REPORT
 * and LOAD_MORE_OREDER_REPORT actions that the order report list sends. Its replies come back as
 * SUCCESS_OREDER_RETURN_REPORT or REFRESH_SUCCESS_OREDER_RETURN_REPORT. onCreateView shows the
 * array already in the controller as page one. The receiver, registered only between onResume and
 * onPause, reads that array again on each reply and appends it or, after a refresh, replaces the
 * rows.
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
import com.brivaria.ocm_app.adapters.ReturnListAdapter;
import com.brivaria.ocm_app.model.OrderReportItem;
import com.brivaria.ocm_app.scroll.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class OrderReturnFragment extends androidx.fragment.app.Fragment {
    AppController controller;
    Context context;
    ReturnListAdapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * isLoading stays true from a sent request until the receiver sees a reply or a failure. The
     * scroll listener reports both flags through isLoading() and isLastPage().
     */
    boolean isLoading = false,lastPageReached = false;
    /**
     * Number of pages in the list, starting at 1 because onCreateView shows the controller's
     * current array as the first page; it is compared with controller.returnReportTotalPages.
     */
    int page=1;
    LinearLayout layout;
    TextView noDataView;
    private SwipeRefreshLayout swipeLayout;

    /**
     * FAILURE_OREDER_REPORT is also registered by the order report and shipping lists, so one
     * failure broadcast resets every one of them that is currently resumed.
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
            // Only the refresh reply touches swipeLayout. Both replies carry the rows in the
            // controller array.
            if (intent.getAction().equalsIgnoreCase("REFRESH_SUCCESS_OREDER_RETURN_REPORT")){
                swipeLayout.setRefreshing(false);
                // A refresh answer is page 1 again: the rows start over with the reply below.
                page = 0;
                lastPageReached = false;
                adapter.items.clear();
                adapter.notifyDataSetChanged();
            }
            isLoading=false;
            // A refresh left page at 0, so it becomes 1; a load-more reply moves it on, for
            // example from 2 to 3.
            page=page+1;
            List<OrderReportItem> orderReportItemList = new ArrayList<>();

            // Rows are read from the shared controller array rather than from the intent, so the
            // array has to hold the new page when the reply action arrives.
            JSONArray responArray = controller.returnReportArray;
            try {
                for (int i = 0; i < responArray.length(); i++) {
                    OrderReportItem order= new OrderReportItem();
                    order.dateStart = responArray.getJSONObject(i).getString("date_start");
                    order.dateEnd = responArray.getJSONObject(i).getString("date_end");
                    order.returns = responArray.getJSONObject(i).getString("returns");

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

            // Appended after the existing rows; after a refresh the list was emptied above, so
            // these are the only rows.
            adapter.addItems(orderReportItemList);

            // Example with returnReportTotalPages 2: the first load-more reply makes page 2, which
            // is not below 2, so lastPageReached is set and no load-more entry is added.
            if (page < controller.returnReportTotalPages) {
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
        View inflate = layoutInflater.inflate(R.layout.frag_order_return, viewGroup, false);
        context = getActivity();
        controller = AppController.getInstance();

        swipeLayout = (SwipeRefreshLayout)inflate.findViewById(R.id.swipe_layout);
        layout = (LinearLayout)inflate.findViewById(R.id.ll_orOrdersr);
        noDataView = (TextView)inflate.findViewById(R.id.txt_no_data);
        recyclerView = (RecyclerView) inflate.findViewById(R.id.rv_orOrderReturn);
        List<OrderReportItem> orderReportItemList = new ArrayList<>();

        // Same parsing as the receiver, so the same missing-key rule applies to the first page.
        JSONArray responArray = controller.returnReportArray;
        try {
            for (int i = 0; i < responArray.length(); i++) {
                OrderReportItem order= new OrderReportItem();
                order.dateStart = responArray.getJSONObject(i).getString("date_start");
                order.dateEnd = responArray.getJSONObject(i).getString("date_end");
                order.returns = responArray.getJSONObject(i).getString("returns");

                orderReportItemList.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built once; later replies change adapter.items in place.
        adapter = new ReturnListAdapter(getActivity(), orderReportItemList);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // With page at 1, more pages exist only when returnReportTotalPages is 2 or more; 0 or 1
        // marks the list complete right away.
        if (page < controller.returnReportTotalPages) {
            adapter.addLoadMore();
        } else
            lastPageReached = true;

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before sending; only the receiver clears it again, on a reply or a failure.
                isLoading = true;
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
                // No request is sent once page has reached the total, even if the listener still
                // calls onLoadMore.
                if (page < controller.returnReportTotalPages) {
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
        // Removes the receiver for all its actions at once. This throws if the receiver was never
        // registered.
        this.context.unregisterReceiver(this.receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three actions go to one receiver, which checks the action itself.
        this.context.registerReceiver(this.receiver, new IntentFilter("SUCCESS_OREDER_RETURN_REPORT"));
        this.context.registerReceiver(this.receiver, new IntentFilter("REFRESH_SUCCESS_OREDER_RETURN_REPORT"));
        this.context.registerReceiver(this.receiver, new IntentFilter("FAILURE_OREDER_REPORT"));
    }
}
