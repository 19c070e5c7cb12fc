/*
 * Shows one list of banners in a vertical RecyclerView. The list comes from
 * BannerDetailsLatestActivity.bannersByLanguage, looked up by the fragment's "title" argument.
 * newInstance keeps its callback, pages and position in static fields, so the latest call replaces
 * them for every instance. When the lookup finds nothing, the adapter gets an empty list, and the
 * "no data" text takes the list's place whenever the adapter reports zero items.
 */
package com.brivaria.ocm_app.product;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaria.ocm_app.BannerDetailsLatestActivity;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.adapters.BannerAdapter;
import com.brivaria.ocm_app.callbacks.BaseCallback;
import com.brivaria.ocm_app.model.OptionsData;

import java.util.ArrayList;
import java.util.List;

public final class BannerDetailsFragment extends androidx.fragment.app.Fragment {

    static BaseCallback listener;
    private static List<OptionsData> banners;
    private static int position;
    Context context;
    private RecyclerView recyclerView;
    TextView emptyView;
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * args must not be null, because onCreateView calls getString("title") on the bundle it
     * returns. The three static assignments are shared by all instances, so creating a second
     * fragment also changes them for the first.
     */
    public static BannerDetailsFragment newInstance(int position, Bundle args, List<OptionsData> pages, BaseCallback callback) {
        BannerDetailsFragment fragment = new BannerDetailsFragment();
        fragment.setArguments(args);
        banners = pages;
        BannerDetailsFragment.position = position;
        listener = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_banner_details, container, false);

        context = getActivity();

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_bannerList);
        emptyView = (TextView) view.findViewById(R.id.txt_no_data);

        // The adapter gets the hosting activity and that activity's launch-intent extra "ID".
        // getActivity() is read again here, so this needs the fragment to be attached.
        BannerAdapter adapter = new BannerAdapter((Activity) context, getActivity().getIntent().getStringExtra("ID"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        Bundle arguments = this.getArguments();

        // A title with no entry in the map gives null, and the else branch below turns that into
        // an empty list so the adapter always receives a list.
        List<OptionsData> buffer = BannerDetailsLatestActivity.bannersByLanguage.get(arguments.getString("title"));

        if (buffer != null) {
            adapter.addBanners(buffer);
        } else {
            adapter.addBanners(new ArrayList<OptionsData>());
        }

        // This is checked after addBanners, so the count reflects the loaded list. For example, a
        // missing title gives 0 items, which hides the RecyclerView and shows txt_no_data.
        if (adapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
