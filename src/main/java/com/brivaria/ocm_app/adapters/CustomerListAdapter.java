/*
 * Shows customer rows in a RecyclerView and lets the user switch a customer between enabled and
 * disabled, or approved and unapproved, through a confirm dialog that calls the store API. The
 * owning screen fills the list through addAll and may append a blank trailing entry with
 * addLoadMoreItem, which getItemViewType turns into a spinner row while showLoadMore is true.
 * onCreateViewHolder and onBindViewHolder both branch on that view type, so the flag and the list
 * have to agree. A confirmed toggle runs updateStatus, which posts the change, writes the server's
 * reply into the model at that position and rebinds the row.
 */
package com.brivaria.ocm_app.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.brivaria.ocm_app.AppControllers.AppController;
import com.brivaria.ocm_app.CustomerViewActivity;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.CustomerModel;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CustomerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only addLoadMoreItem sets this, and nothing in this adapter resets it; while it is true, the
     * last list entry is drawn as a spinner whatever model it holds.
     */
    public boolean showLoadMore = false;
    /**
     * Public backing list; code that changes it directly must also send the matching notify call,
     * as addItem does.
     */
    public List<CustomerModel> customers;
    Activity activity;
    String requestTag = "string_req";
    /**
     * Screen-level progress bar, shown while a status update is in flight and hidden on response
     * or failure.
     */
    ProgressBar progressBar;
    /**
     * Parent view for the offline Snackbar in updateStatus.
     */
    ConstraintLayout rootLayout;
    /**
     * Source of the edit permission flag and of the session values (cookie, token, user id, base
     * URL) sent with each status update.
     */
    PrefsHelper prefs;

    public CustomerListAdapter(ConstraintLayout rootLayout, Activity activity, ProgressBar progressBar) {
        this.rootLayout = rootLayout;
        this.activity = activity;
        this.progressBar = progressBar;
        customers = new ArrayList<>();
        prefs = new PrefsHelper(activity);
    }

    /**
     * Type 0 inflates a customer card and type 1 the shared spinner layout; any other type would
     * return null, but getItemViewType only yields 0 or 1.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(activity);
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:
                v = inflater.inflate(R.layout.custom_list_of_customer, parent, false);
                viewHolder = new CustomerViewHolder(v);
                break;
            case 1:
                v = inflater.inflate(R.layout.custom_loadmore_progress, parent, false);
                viewHolder = new LoadMoreViewHolder(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The model is read before the type check, so the placeholder entry is fetched too but its
        // holder is left unbound.
        final CustomerModel customer = customers.get(position);
        if (getItemViewType(position) == 0) {
            final CustomerViewHolder holder = (CustomerViewHolder) viewHolder;
            // Html.fromHtml keeps the "ID:" label black while the id itself keeps the view's own
            // colour.
            holder.idText.setText(Html.fromHtml("<font color=black>ID: </font>#" + customer.customerId));
            holder.nameText.setText(customer.name);
            holder.emailText.setText(customer.email);
            holder.statusText.setText(customer.status);

            // Exact, case-sensitive match: only "Enabled" is green, so "enabled" or any other
            // value is red.
            if (customer.status.equals("Enabled"))
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorGreen));
            else
                holder.statusText.setTextColor(activity.getResources().getColor(R.color.colorRed));

            holder.groupText.setText(customer.customerGroup);
            holder.ipText.setText(Html.fromHtml("<font color=black>IP Address: </font>" + customer.ip));
            holder.dateText.setText(customer.dateAdded);

            // From store version 3032 on, the status field replaces the approval flag
            if (AppController.getInstance().version >= 3032) {
                if (customer.status.equals("Enabled"))
                    holder.approvedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.status_active));
                else
                    holder.approvedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.status_disable));
            } else {
                // Older stores keep approval in approved, where only "1" shows the active icon.
                if (customer.approved.equals("1"))
                    holder.approvedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.status_active));
                else
                    holder.approvedImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.status_disable));
            }

            // The permission check runs on each tap rather than at bind time, so a changed
            // preference applies without rebinding the row.
            holder.approvedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact string "true" under customer_edit allows editing; any other
                    // stored value shows the refusal toast.
                    if (prefs.getString2("customer_edit").equals("true")) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                        if (AppController.getInstance().version >= 3032)
                            builder.setMessage(activity.getResources().getString(R.string.customer_status));
                        else
                            builder.setMessage(activity.getResources().getString(R.string.customer_approval));

                        builder.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (AppController.getInstance().version >= 3032) {
                                    // The request asks for the opposite state: status "Enabled"
                                    // sends 0, and any other status sends 1.
                                    if (!customer.status.equals("Enabled"))
                                        updateStatus(customer.customerId, position, 1);
                                    else
                                        updateStatus(customer.customerId, position, 0);
                                } else {
                                    // For older stores "0" or an empty approved value counts as
                                    // unapproved and sends 1; any other value, such as "1", sends
                                    // 0.
                                    if (customer.approved.equals("0") || customer.approved.equals(""))
                                        updateStatus(customer.customerId, position, 1);
                                    else
                                        updateStatus(customer.customerId, position, 0);
                                }
                            }
                        });
                        builder.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    } else {
                        Toast.makeText(activity, "You have not permission to change status", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Opens the customer detail screen with this row's id and name;
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of that
            // screen in the task instead of stacking a new one.
            holder.customerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, holder.cardView, "transition:NAME");

                    Intent in = new Intent(activity, CustomerViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.putExtra("CUSTOMER_ID", customer.customerId);
                    in.putExtra("CUSTOMER_NAME", customer.name);
                    in.putExtra("isback", true);
                    activity.startActivity(in);
                }
            });
        }
    }

    @Override
    public final int getItemCount() {
        // Guards a null list, since the field is public and can be replaced from outside.
        if (customers == null)
            return 0;
        return customers.size();
    }

    /**
     * With showLoadMore true and three entries, position 2 returns 1 and positions 0 and 1 return
     * 0; an empty list never matches because size() - 1 is -1.
     */
    @Override
    public final int getItemViewType(int position) {
        // The last item is a progress placeholder while more items load
        if (position == customers.size() - 1 && showLoadMore)
            return 1;
        else
            return 0;
    }

    /**
     * Only the new last slot is notified, so existing rows are not rebound.
     */
    private void addItem(CustomerModel item) {
        customers.add(item);
        notifyItemInserted(customers.size() - 1);
    }

    /**
     * Each item is inserted and notified one at a time at the end of the list, so a spinner entry
     * added earlier must be removed first or it ends up mid-list while the new last item becomes
     * the spinner.
     */
    public final void addAll(List<CustomerModel> items) {
        for (CustomerModel item : items)
            addItem(item);
    }

    /**
     * An empty CustomerModel fills the spinner slot, so getItem at that position returns a blank
     * model.
     */
    public final void addLoadMoreItem() {
        showLoadMore = true;
        addItem(new CustomerModel());
    }

    public final CustomerModel getItem(int position) {
        return customers.get(position);
    }

    /**
     * Looks up the card's child views once per inflated row so that binding only writes to fields.
     */
    public final class CustomerViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        LinearLayout customerLayout;
        TextView idText;
        TextView nameText;
        TextView emailText;
        TextView statusText;
        TextView groupText;
        TextView ipText;
        TextView dateText;
        ImageView approvedImage;
        ImageView viewImage;

        public CustomerViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card);
            customerLayout = (LinearLayout) view.findViewById(R.id.ll_customer_view);
            idText = (TextView) view.findViewById(R.id.tv_cust_id);
            nameText = (TextView) view.findViewById(R.id.tv_customer_name);
            emailText = (TextView) view.findViewById(R.id.tv_customer_email);
            statusText = (TextView) view.findViewById(R.id.tv_customer_status);
            groupText = (TextView) view.findViewById(R.id.tv_customer_group);
            ipText = (TextView) view.findViewById(R.id.tv_customer_ip);
            dateText = (TextView) view.findViewById(R.id.tv_customer_date);
            approvedImage = (ImageView) view.findViewById(R.id.iv_customerApproved);
            viewImage = (ImageView) view.findViewById(R.id.iv_customerView);
        }
    }

    /**
     * Spinner row; it has no data to bind.
     */
    public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Sends the requested state, 1 or 0, for one customer. Offline, it shows a Snackbar whose
     * RETRY action calls this method again with the same arguments, so the network check runs
     * again. Online, it shows the progress bar and enqueues the request asynchronously; the result
     * comes back through the callback below.
     */
    final void updateStatus(final String customerId, final int position, final int status) {
        if (!AppUtils.isNetworkAvailable(activity)) {
            Snackbar snackbar = Snackbar.make(rootLayout, activity.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateStatus(customerId, position, status);
                }
            });
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(activity.getResources().getColor(R.color.colorGray));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            // snackbar_text is the Material Snackbar's message view, recoloured white to show on
            // the gray background.
            View textView = snackbarView.findViewById(R.id.snackbar_text);
            ((TextView) textView).setTextColor(Color.WHITE);
        } else {
            progressBar.setVisibility(View.VISIBLE);

            Map<String, String> requestHeaders = new HashMap<>();
            // The session cookie goes in a header, while the token, user id, customer id and
            // status go in the request body map.
            requestHeaders.put("cookie", prefs.getString2(AppUtils.userCookieKey));

            HashMap<String, String> fields = new HashMap<>();
            fields.put("token", prefs.getString2(AppUtils.tokenKey));
            fields.put("user_id", prefs.getString2(AppUtils.userIdKey));
            fields.put("customer_id", customerId);
            fields.put("status", String.valueOf(status));

            // The base URL is read from prefs on each call, so the request goes to whichever store
            // is saved at that moment.
            ApiClient.getClient(prefs.getString2(AppUtils.baseUrlKey)).updateCustomerStatus(fields, requestHeaders).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // Hidden before parsing, so the bar clears on every response, including ones
                    // that fail in the try block.
                    progressBar.setVisibility(View.GONE);
                    try {
                        String responseString = response.body().string();
                        JSONObject obj = new JSONObject(responseString);
                        // A reply without "success", or with any value other than "true", shows
                        // its "error" string as a toast; if "error" is missing as well, getString
                        // throws and the catch only prints the stack trace.
                        if (obj.has("success")) {
                            if (obj.getString("success").equals("true")) {

                                // The status reported by the server, not the one requested, is
                                // written back: "1" becomes "Enabled" or approved "1", anything
                                // else "Disabled" or "0", using the same 3032 threshold as
                                // binding.
                                String s = obj.getString("status");

                                if (AppController.getInstance().version >= 3032) {
                                    if (s.equals("1"))
                                        customers.get(position).status = "Enabled";
                                    else
                                        customers.get(position).status = "Disabled";
                                } else {
                                    if (s.equals("1"))
                                        customers.get(position).approved = "1";
                                    else
                                        customers.get(position).approved = "0";
                                }

                                // Rebinding the row redraws its text colour and icon from the
                                // updated model.
                                notifyItemChanged(position);

                            } else {
                                String msg = obj.getString("error");
                                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String msg = obj.getString("error");
                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable error) {
                    // A network failure only hides the progress bar; the row keeps its old state
                    // and no message is shown.
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
