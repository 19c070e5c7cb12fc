/*
 * Feeds a RecyclerView with banner rows, each inflated from custom_list_banner inside a
 * swipe-reveal layout that hides edit and delete buttons behind the front view. Callers fill or
 * empty the list through addBanners and clearBanners, which notify the view one row at a time.
 * Edit hands the row's OptionsData and the adapter-wide bannerId to BannerAddActivity with request
 * code 4, so the result returns to the hosting activity. Delete asks for confirmation, posts a
 * deleteBannerImage request built from the user id, token, cookie and base URL stored in
 * PrefsHelper, and drops the row only when the server reports success.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.BannerAddActivity;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.callbacks.BaseCallback;
import com.brivaria.ocm_app.model.MessageResponse;
import com.brivaria.ocm_app.model.OptionsData;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BaseCallback {
    /**
     * Keeps the open or closed state of each row's swipe layout, keyed by the row's description
     * string, so a recycled view comes back in its row's state; one instance serves every row.
     */
    final ViewBinderHelper binderHelper;
    List<OptionsData> banners;
    Activity activity;
    PrefsHelper sessionManager;
    /**
     * Id of the banner group that every row belongs to; it is sent unchanged with each edit and
     * delete request.
     */
    String bannerId;
    /**
     * Holds the last confirmation dialog created, so a tap on delete while it is still showing
     * builds no second dialog.
     */
    AlertDialog deleteDialog;

    public BannerAdapter(Activity activity, String bannerId) {
        this.banners = new ArrayList<>();
        this.binderHelper = new ViewBinderHelper();
        this.activity = activity;
        this.bannerId = bannerId;
        sessionManager = new PrefsHelper(activity);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    /**
     * Appends in the given order and signals one insertion per item; adding 3 items to 2 existing
     * rows notifies positions 2, 3 and 4 in turn.
     */
    public void addBanners(List<OptionsData> bannersList) {

        for (OptionsData bannerData : bannersList) {
            banners.add(bannerData);
            notifyItemInserted(banners.size() - 1);
        }
    }

    /**
     * Takes the head row off repeatedly until the list is empty, notifying each removal at
     * position 0, because indexOf on the element just read from index 0 resolves to 0.
     */
    public void clearBanners() {
        while (getItemCount() > 0) {
            OptionsData first = banners.get(0);
            int position = banners.indexOf(first);
            if (position >= 0) {
                banners.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BannerViewHolder bannerViewHolder;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.custom_list_banner, viewGroup, false);
        bannerViewHolder = new BannerViewHolder(view);

        return bannerViewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        BannerViewHolder holder = (BannerViewHolder) viewHolder;
        // The click listeners below capture this bound position, so the delete handler later acts
        // on the index the row had when it was last bound.
        final OptionsData banner = banners.get(position);
        String titleValue = "";
        Glide.with(activity).load(banner.url).into(holder.bannerImage);

        // Title keys come from the attributes map's key set, so rows list them in whatever order
        // that map iterates.
        Set<String> setTitle = banner.attributes.keySet();
        List<String> listTitle = new ArrayList<String>();
        listTitle.addAll(setTitle);

        for (int i = 0; i < listTitle.size(); i++) {
            // At version 2302 or above each entry gets a plain "Title :" label and entries are
            // joined with no separator; below it each entry is labelled from the labels map and
            // every entry but the last ends in a line break, e.g. keys k1 and k2 give "Title in L1
            // : A<br></br>Title in L2 : B".
            if (AppController.getInstance().version >= 2302) {
                titleValue = titleValue + "<b><font color='black'>Title : </font></b>" + banner.attributes.get(listTitle.get(i));
            } else {
                if (listTitle.size() - 1 == i) {
                    titleValue = titleValue + "<b><font color='black'>Title in " + banner.labels.get(listTitle.get(i)) + " : </font></b>" + banner.attributes.get(listTitle.get(i));
                } else {
                    titleValue = titleValue + "<b><font color='black'>Title in " + banner.labels.get(listTitle.get(i)) + " : </font></b>" + banner.attributes.get(listTitle.get(i)) + "<br></br>";
                }
            }
        }

        holder.titleText.setText(Html.fromHtml(titleValue));
        // The Link row shows the title field and the Sort Order row below shows the imageUrl
        // field.
        String link = "<b><font color='black'>Link : </font></b>" + banner.title;
        holder.linkText.setText(Html.fromHtml(link));

        // The sort-order line is filled only when version is above 1564; otherwise its view is
        // hidden.
        if (AppController.getInstance().version > 1564) {
            String sort_order = "<b><font color='black'>Sort Order : </font></b>" + banner.imageUrl;
            holder.sortOrderText.setText(Html.fromHtml(sort_order));
        } else {
            holder.sortOrderText.setVisibility(View.GONE);
        }

        // Binding under the description key lets binderHelper restore this row's swipe state;
        // setOpenOnlyOne closes any other open row when this one opens.
        binderHelper.bind(holder.swipeLayout, banner.description);
        binderHelper.setOpenOnlyOne(true);

        // When the stored banner_edit preference is the string "false", both action buttons are
        // hidden for this row.
        if (sessionManager.getString2("banner_edit").equals("false")) {
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }

        // A tap on the front layout opens the swipe panel in code, revealing the buttons without a
        // swipe.
        holder.firstLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                binderHelper.openLayout(banner.description);
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 4 marks this edit for the activity's onActivityResult; CLEAR_TOP
                // drops any activities above an existing BannerAddActivity instance.
                activity.startActivityForResult(new Intent(activity, BannerAddActivity.class)
                        .putExtra("isEdit", true)
                        .putExtra("banner_id", bannerId)
                        .putExtra("data", banner)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 4);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteDialog == null || !deleteDialog.isShowing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Are you sure to delete?");
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The loader goes up before the connectivity check, so every branch
                            // below, the offline one included, has to hide it again.
                            sessionManager.showLoader();
                            if (AppUtils.isNetworkAvailable(activity)) {

                                HashMap<String, String> paramMap = new HashMap<>();
                                paramMap.put("user_id", sessionManager.getString2(AppUtils.userIdKey));
                                paramMap.put("token", sessionManager.getString2(AppUtils.tokenKey));
                                paramMap.put("banner_id", bannerId);
                                // The image id sent is the description field of the row at the
                                // captured position.
                                paramMap.put("banner_image_id", banners.get(position).description);
                                Map<String, String> header = new HashMap<>();
                                header.put("cookie", sessionManager.getString2(AppUtils.userCookieKey));
                                ApiClient.getClient(sessionManager.getString2(AppUtils.baseUrlKey)).
                                        deleteBannerImage(paramMap, header).
                                        enqueue(new Callback<MessageResponse>() {
                                            @Override
                                            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                                                sessionManager.hideLoader();
                                                // The list changes only when the HTTP status is 2xx,
                                                // a body was parsed and its success flag is true; a
                                                // non-2xx status or an empty body just hides the
                                                // loader with no message.
                                                if (response.raw().isSuccessful()) {
                                                    if (response.body() != null) {
                                                        if (response.body().success) {
                                                            // After the dialog is dismissed and the row removed,
                                                            // the whole list is rebound rather than one removal
                                                            // being notified, so visible rows bind again and
                                                            // their listeners capture the new positions.
                                                            deleteDialog.dismiss();
                                                            banners.remove(position);
                                                            notifyDataSetChanged();
                                                        } else {
                                                            // The server's error text is preferred over its
                                                            // message, with a fixed fallback when both are null.
                                                            String error = response.body().error;
                                                            String msg = response.body().message;
                                                            if (error != null) {
                                                                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                                                            } else {
                                                                if (msg != null) {
                                                                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        }
                                                    }

                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<MessageResponse> call, Throwable error) {
                                                sessionManager.hideLoader();
                                            }
                                        });

                            } else {
                                // Offline, the loader is hidden and no request is sent.
                                sessionManager.hideLoader();
                            }
                        }
                    });
                    deleteDialog = builder.create();
                    deleteDialog.show();
                }
            }
        });
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets content and
     * listeners.
     */
    public final class BannerViewHolder extends RecyclerView.ViewHolder {

        ImageView bannerImage, editButton, deleteButton;
        TextView titleText, linkText, sortOrderText;
        View rootView;
        SwipeRevealLayout swipeLayout;
        FrameLayout firstLayout;

        public BannerViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
            bannerImage = (ImageView) itemView.findViewById(R.id.iv_banner_image);
            editButton = (ImageView) itemView.findViewById(R.id.btn_edit);
            deleteButton = (ImageView) itemView.findViewById(R.id.btn_delete);
            titleText = (TextView) itemView.findViewById(R.id.tv_bannerTitle1);
            linkText = (TextView) itemView.findViewById(R.id.tv_link);
            sortOrderText = (TextView) itemView.findViewById(R.id.tv_sortOrder);
            firstLayout = (FrameLayout) itemView.findViewById(R.id.ly_first);
        }
    }
}
