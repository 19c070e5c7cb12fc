/*
 * Backs a RecyclerView list of banners stored as ContactInfo rows, where street carries the banner
 * id, city the HTML-formatted name and postcode the status flag. Callers append pages through
 * addItems, and addLoadMoreFooter appends an empty placeholder that getItemViewType renders with
 * the progress layout while showLoadMore is set. Each bound row shows an enable or disable label,
 * opens a details screen, and offers edit and delete buttons revealed by swiping. Edit and delete
 * send the row's id with the stored user id, token and cookie through ApiClient. On success they
 * patch or remove the entry in items and notify the adapter.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.BannerDetailsActivity;
import com.brivaria.ocm_app.BannerDetailsLatestActivity;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.model.ContactInfo;
import com.brivaria.ocm_app.model.MessageResponse;
import com.brivaria.ocm_app.api.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BannerAdapter2 extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. Only the
     * load-more placeholder row gets VIEW_PROG.
     */
    private static final int VIEW_ITEM = 0;
    private static final int VIEW_PROG = 1;

    /**
     * Public backing list. The add methods below send insert notifications, but a caller that
     * changes the list directly must notify the adapter itself.
     */
    public List<ContactInfo> items;
    /**
     * While true, the last entry in items is drawn as the load-more footer instead of a banner
     * row.
     */
    public boolean showLoadMore = false;
    Activity activity;
    PrefsHelper sessionManager;
    ConstraintLayout rootLayout;
    /**
     * A single delete dialog and a single edit dialog are shared by all rows. The click handlers
     * create a new one only when the stored dialog is null or not showing, so repeated taps do not
     * stack dialogs.
     */
    AlertDialog deleteDialog;
    Dialog editDialog;
    ProgressBar progressBar;
    /**
     * Keeps the open or closed state of each row's SwipeRevealLayout keyed by banner id, so the
     * state follows the data rather than the recycled view.
     */
    final ViewBinderHelper swipeHelper = new ViewBinderHelper();
    String tag;

    /**
     * The list starts empty and a PrefsHelper is built on the activity. The root layout and tag
     * are only stored.
     */
    public BannerAdapter2(ConstraintLayout rootLayout, Activity activity, ProgressBar progressBar, String tag) {
        this.rootLayout = rootLayout;
        this.activity = activity;
        this.progressBar = progressBar;
        this.tag = tag;
        items = new ArrayList<>();
        sessionManager = new PrefsHelper(activity);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates the banner row layout or the shared progress layout, depending on the type
        // chosen by getItemViewType.
        switch (viewType) {
            case VIEW_ITEM:
                View v1 = LayoutInflater.from(activity).inflate(R.layout.custom_list_of_banner, parent, false);
                return new BannerViewHolder(v1);
            case VIEW_PROG:
                View v = LayoutInflater.from(activity).inflate(R.layout.custom_loadmore_progress, parent, false);
                return new BannerLoadMoreViewHolder(v);
        }
        // getItemViewType yields only the two handled codes, so this return is not reached through
        // this adapter.
        return null;

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The entry is read for every position, including the footer placeholder, but only
        // VIEW_ITEM rows are bound.
        final ContactInfo banner = items.get(position);
        if (getItemViewType(position) == VIEW_ITEM) {
            final BannerViewHolder contactViewHolder = (BannerViewHolder) holder;
            final String id = banner.street;
            contactViewHolder.nameText.setText(Html.fromHtml(banner.city));
            // A postcode of "0" means disabled and shows red. Any other value, for example "1",
            // shows the enable text in green.
            if (banner.postcode.equals("0")) {
                contactViewHolder.statusText.setText(activity.getResources().getString((R.string.disable)));
                contactViewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.colorRedStatus));
            } else {
                contactViewHolder.statusText.setText(activity.getResources().getString((R.string.enable)));
                contactViewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.colorGreenStatus));
            }
            contactViewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches pass the same extras, with the banner id sent twice, as ID and
                    // under categoryIdKey. AppController's version being 2302 or higher selects
                    // BannerDetailsLatestActivity; otherwise BannerDetailsActivity opens.
                    if (AppController.getInstance().version >= 2302) {
                        Intent i = new Intent(activity, BannerDetailsLatestActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("ID", banner.street);
                        i.putExtra("NAME", banner.city);
                        i.putExtra(AppUtils.categoryIdKey,id);
                        activity.startActivity(i);
                    } else {
                        Intent i = new Intent(activity, BannerDetailsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("ID", banner.street);
                        i.putExtra("NAME", banner.city);
                        i.putExtra(AppUtils.categoryIdKey,id);
                        activity.startActivity(i);
                    }
                }

            });
            // Binding with the banner id lets the helper restore this row's open state when the
            // holder is reused for another position.
            swipeHelper.bind(contactViewHolder.swipeLayout, banner.street);
            // Opening one row's actions closes any other open row.
            swipeHelper.setOpenOnlyOne(true);
            // When the "banner_edit" preference holds "false", both actions are hidden for this
            // row.
            if (sessionManager.getString2("banner_edit").equals("false")) {
                contactViewHolder.editButton.setVisibility(View.GONE);
                contactViewHolder.deleteButton.setVisibility(View.GONE);
            }
            // Tapping the card reveals the swipe actions in code, as an alternative to swiping.
            contactViewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    swipeHelper.openLayout(banner.street);
                }
            });
            contactViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editDialog == null || !editDialog.isShowing()) {

                        editDialog = new Dialog(activity, R.style.mydialog);
                        editDialog.setContentView(R.layout.dialog_add_new_banner);
                        final EditText nameEdit = editDialog.findViewById(R.id.edt_title);
                        final Spinner statusSpinner = editDialog.findViewById(R.id.sp_status);
                        final Button addUpdateBtn = editDialog.findViewById(R.id.btn_add_update);
                        // The name is pre-filled from items using the position captured when this
                        // row was bound.
                        nameEdit.setText(items.get(position).city);
                        RelativeLayout parent = editDialog.findViewById(R.id.card_view);
                        // The card fills the dialog width and wraps its content height.
                        parent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        ((TextView) editDialog.findViewById(R.id.txt_title)).setText("Edit Banner");
                        addUpdateBtn.setText("Update");
                        // Spinner index 0 means enabled and index 1 means disabled, so a stored
                        // postcode of "0" preselects index 1.
                        if (items.get(position).postcode.equals("0")) {
                            statusSpinner.setSelection(1);
                        } else {
                            statusSpinner.setSelection(0);
                        }
                        addUpdateBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A blank or whitespace-only name is rejected before any request
                                // is made. A valid name is sent untrimmed.
                                if (nameEdit.getText().toString().trim().length() == 0) {
                                    nameEdit.setError("Required");
                                    nameEdit.requestFocus();
                                    return;
                                }
                                final HashMap<String, String> params = new HashMap<>();
                                // Maps the spinner back to a status: position 0 sends "1" and any
                                // other position sends "0". This matches the "0" test used when
                                // binding.
                                if (statusSpinner.getSelectedItemPosition() == 0) {
                                    params.put("status", "1");
                                } else {
                                    params.put("status", "0");
                                }
                                params.put("name", nameEdit.getText().toString());
                                params.put("user_id", sessionManager.getString2(AppUtils.userIdKey));
                                params.put("token", sessionManager.getString2(AppUtils.tokenKey));
                                params.put("banner_id", items.get(position).street);
                                // The progress bar is shown before the network check, and every
                                // outcome below hides it again.
                                progressBar.setVisibility(View.VISIBLE);
                                if (AppUtils.isNetworkAvailable(activity)) {
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("cookie", sessionManager.getString2(AppUtils.userCookieKey));
                                    // The base URL and session cookie both come from preferences,
                                    // so the request goes to whichever server the session stored.
                                    ApiClient.getClient(sessionManager.getString2(AppUtils.baseUrlKey)).updateBanner(params, headers).enqueue(new retrofit2.Callback<MessageResponse>() {

                                        @Override
                                        public void onResponse(retrofit2.Call<MessageResponse> call, final retrofit2.Response<MessageResponse> response) {
                                            progressBar.setVisibility(View.GONE);
                                            // Only a successful HTTP status with a parsed body is
                                            // inspected. Any other response just hides the
                                            // progress bar.
                                            if (response.raw().isSuccessful() && response.body() != null) {
                                                if (response.body().success) {
                                                    editDialog.dismiss();
                                                    Toast.makeText(activity, response.body().message, Toast.LENGTH_LONG).show();
                                                    // The sent name and status are written into the
                                                    // local entry so the row shows them without a
                                                    // reload. Its swipe layout is then closed and only
                                                    // that row is rebound.
                                                    items.get(position).city = params.get("name");
                                                    items.get(position).postcode = params.get("status");
                                                    swipeHelper.closeLayout(items.get(position).street);
                                                    notifyItemChanged(position);
                                                } else {
                                                    // The server's error text takes priority over its
                                                    // message, and a generic toast covers the case where
                                                    // both are null.
                                                    String error = response.body().error;
                                                    String message = response.body().message;
                                                    if (error != null) {
                                                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                                                    } else if (message != null) {
                                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(retrofit2.Call<MessageResponse> call, Throwable throwable) {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                    });
                                } else {
                                    // Without a network connection no request is sent and the
                                    // dialog stays open.
                                    progressBar.setVisibility(View.GONE);
                                }

                            }
                        });
                        editDialog.show();
                    }
                }
            });
            contactViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same show-once guard as the edit dialog, applied to the confirmation
                    // dialog.
                    if (deleteDialog == null || !deleteDialog.isShowing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Are you sure to delete?");
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Delete uses PrefsHelper's loader rather than the adapter's
                                // progress bar, and every path below hides it.
                                sessionManager.showLoader();
                                if (AppUtils.isNetworkAvailable(activity)) {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("user_id", sessionManager.getString2(AppUtils.userIdKey));
                                    params.put("token", sessionManager.getString2(AppUtils.tokenKey));
                                    // The banner id is read from items at the position captured
                                    // when this row was bound.
                                    params.put("banner_id", items.get(position).street);
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("cookie", sessionManager.getString2(AppUtils.userCookieKey));
                                    ApiClient.getClient(sessionManager.getString2(AppUtils.baseUrlKey)).deleteBanner(params, headers).enqueue(new retrofit2.Callback<MessageResponse>() {

                                        @Override
                                        public void onResponse(retrofit2.Call<MessageResponse> call, final retrofit2.Response<MessageResponse> response) {
                                            sessionManager.hideLoader();
                                            if(response.raw().isSuccessful() && response.body() != null) {
                                                if (response.body().success) {
                                                    deleteDialog.dismiss();
                                                    // notifyDataSetChanged rebinds every row, so each
                                                    // row's click handlers are rebuilt with its new
                                                    // position after the removal shifts later entries
                                                    // down.
                                                    items.remove(position);
                                                    notifyDataSetChanged();
                                                } else {
                                                    String error = response.body().error;
                                                    String message = response.body().message;
                                                    if (error != null) {
                                                        Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                                                    } else if (message != null) {
                                                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(activity, "Something went wrong", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(retrofit2.Call<MessageResponse> call, Throwable throwable) {
                                            sessionManager.hideLoader();
                                        }

                                    });
                                } else {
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
    }

    @Override
    public final int getItemCount() {
        // A null list reports zero rows.
        return items == null ? 0 : items.size();
    }

    /**
     * Only the final position becomes the footer, and only while showLoadMore is true. For
     * example, with 11 entries and the flag set, position 10 is VIEW_PROG and positions 0 to 9 are
     * VIEW_ITEM.
     */
    @Override
    public final int getItemViewType(int position) {
        // Load More
        return (position == items.size() - 1 && showLoadMore) ? VIEW_PROG : VIEW_ITEM;
    }

    /**
     * Appends the entry and announces one insertion at the new last index.
     */
    private void addItem(ContactInfo banner) {
        items.add(banner);
        notifyItemInserted(items.size() - 1);

    }

    /**
     * Sends one insert notification per element. An empty list changes nothing.
     */
    public final void addItems(List<ContactInfo> banners) {
        for (ContactInfo banner : banners) {
            addItem(banner);
        }
    }

    /**
     * The empty ContactInfo becomes the last row and is drawn as the footer. This relies on it
     * being appended after the page's items so that it sits at the last position.
     */
    public final void addLoadMoreFooter() {
        showLoadMore = true;
        addItem(new ContactInfo());

    }

    public final ContactInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * Looks up the views of one banner row once, so binding does not repeat findViewById. The edit
     * and delete buttons live inside the swipe layout.
     */
    public final class BannerViewHolder extends RecyclerView.ViewHolder {
        CardView cardLayout;
        TextView nameText, statusText;
        ImageView viewButton, editButton, deleteButton;
        SwipeRevealLayout swipeLayout;

        public BannerViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.ll_categoryInfo);
            nameText = view.findViewById(R.id.tv_cateName);
            statusText = view.findViewById(R.id.tv_cateOrder);
            viewButton = view.findViewById(R.id.iv_cateView);
            editButton = view.findViewById(R.id.btn_edit);
            deleteButton = view.findViewById(R.id.btn_delete);
            swipeLayout = view.findViewById(R.id.swipe_layout);
        }
    }

    /**
     * The footer holder carries no data; it only wraps the inflated progress layout.
     */
    public final class BannerLoadMoreViewHolder extends RecyclerView.ViewHolder {

        public BannerLoadMoreViewHolder(View itemView) {
            super(itemView);

        }
    }
}
