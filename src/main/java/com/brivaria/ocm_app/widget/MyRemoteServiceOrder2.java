/*
 * Supplies the rows for the second order-report widget's list from a JSON response cached in
 * preferences. The factory parses that response into a flat list of OrderRow entries in
 * loadOrders, both when it is built and on each onDataSetChanged. getViewAt then styles each row
 * only by its index, so the two methods must agree on where every header, totals row and spacer
 * sits. Both methods read the list preference, and a customer section is present only when it
 * contains "customer". A response without "success" either shows its error as a toast or, when
 * "loaged" is false, points the app's store preferences at the widget's store and opens the admin
 * login screen.
 */
package com.brivaria.ocm_app.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import com.brivaria.ocm_app.AdminLoginActivity;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.model.OrderRow;
import com.brivaria.ocm_app.model.UserInfo;
import com.brivaria.ocm_app.upload.UploadPart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRemoteServiceOrder2 extends RemoteViewsService {
    // The second widget's keys; MyRemoteServiceOrder sets the first widget's.
    String storeUidKey = AppUtils.widgetStoreUid2Key;
    String storeIdKey = AppUtils.widgetStoreId2Key;
    String responseKey = AppUtils.widgetCurrentResponse2Key;
    String listKey = AppUtils.widgetList2Key;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent i) {
        return (new Order2ViewsFactory(this.getApplicationContext()));
    }

    public final class Order2ViewsFactory
            implements RemoteViewsFactory {
        /**
         * Flat row list rebuilt by loadOrders and read by index in getCount and getViewAt; an
         * index has meaning only through the fixed layout loadOrders produces.
         */
        List<OrderRow> items;
        PrefsHelper prefs;
        private Context context;

        {
            // Runs before the constructor body, so the list already exists when the constructor
            // calls loadOrders.
            items = new ArrayList<>();
        }

        public Order2ViewsFactory(Context ctxt) {
            this.context = ctxt;
            this.prefs = new PrefsHelper(this.context);
            // Loads at once so getCount is correct before the host first calls onDataSetChanged.
            this.loadOrders();
        }

        /**
         * Fills items from the cached response; any exception is caught here, which leaves items
         * as they were or partly rebuilt.
         */
        private void loadOrders() {
            try {
                DatabaseHelper db = new DatabaseHelper(this.context);
                UserInfo info = db.getUser(this.prefs.getString2(storeUidKey));
                UploadPart store = db.getStore(this.prefs.getString2(storeIdKey));
                // Needs both a stored user record for the widget's store uid and a non-empty
                // cached response; otherwise the previous rows stay.
                if (info != null && this.prefs.getString2(responseKey).length() != 0) {
                    try {
                        JSONObject json = new JSONObject(this.prefs.getString2(responseKey));
                        // A response carrying "success" holds report data, and one without it is
                        // treated as an error payload.
                        if (json.has("success")) {
                            if (json.getBoolean("success")) {
                                // Cleared only after a successful response, so a failed or error
                                // response keeps showing the last rows.
                                this.items.clear();
                                // Adds two rows, a "Customer" header at index 0 and the customer
                                // counts at index 1, which pushes the order section down by two.
                                if (this.prefs.getString2(listKey).contains("customer")) {
                                    this.items.add(new OrderRow("Customer", "", ""));
                                    this.items.add(new OrderRow(json.getString("total_customer"),
                                            json.getString("online"),
                                            json.getString("today_customer")));
                                }
                                if (json.has("status")) {
                                    JSONArray array = json.getJSONArray("status");
                                    // Order section header, at index 2 with the customer section
                                    // or index 0 without it.
                                    this.items.add(new OrderRow("Order Report", "", ""));

                                    // Overall totals row with an empty name, at index 3 or 1;
                                    // getViewAt reads only its total and sale.
                                    this.items.add(new OrderRow("",
                                            json.getString("order_total"),
                                            json.getString("order_sale")));
                                    // Blank spacer, added only when there are status rows;
                                    // getViewAt turns index 4 (or 2) into the column-title layout.
                                    // With an empty array the list ends at the totals row.
                                    if (array.length() > 0)
                                        this.items.add(new OrderRow("", "", ""));
                                    // One row per status entry, starting at index 5 with the
                                    // customer section or 3 without it, shown as plain name, order
                                    // total and sale.
                                    for (int i = 0; i < array.length(); i++) {
                                        this.items.add(new OrderRow(array.getJSONObject(i).getString("name"),
                                                array.getJSONObject(i).getString("order_total"),
                                                array.getJSONObject(i).getString("order_sale")));
                                    }
                                }
                            }
                        } else {
                            // "loaged" true means the session is still valid, so only the server's
                            // error text is shown.
                            boolean validToken = json.getBoolean("loaged");
                            if (validToken) {
                                String msg = json.getString("error");
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            } else {
                                // Copies the widget's store into the app's current-store keys so
                                // the login screen opens for that store; a missing store record
                                // throws here and the outer catch ends the load.
                                this.prefs.setString(AppUtils.storeIdKey, store.id);
                                this.prefs.setString(AppUtils.baseUrlKey, store.url);
                                this.prefs.setString(AppUtils.storeNameKey, store.name);
                                this.prefs.setString(AppUtils.storeIconKey, AppUtils.encodeBitmapToBase64(AppUtils.decodeBitmap(store.bytes)));
                                // NEW_TASK is required because the activity starts from a service
                                // context, and CLEAR_TASK drops any existing task stack.
                                Intent i = new Intent(context, AdminLoginActivity.class)
                                        .putExtra("tokenvalid", false)
                                        .putExtra("hasback", false)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // Uses startActivity of the enclosing RemoteViewsService.
                                startActivity(i);
                            }
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            } catch (Exception ee) {

            }
        }

        @Override
        public final void onCreate() {
            // do nothing
        }

        @Override
        public final void onDestroy() { // do nothing
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final RemoteViews getViewAt(int pos) {
            // Every row starts as a detail row with three visible 12sp columns, then the branches
            // below adjust it by index.
            OrderRow row = this.items.get(pos);
            final RemoteViews item = new RemoteViews(this.context.getPackageName(), R.layout.widget_list_order);
            item.setViewVisibility(R.id.ly_title, View.GONE);
            item.setViewVisibility(R.id.ly_detail, View.VISIBLE);
            item.setTextViewTextSize(R.id.tv_name, TypedValue.COMPLEX_UNIT_SP, 12);
            item.setTextViewTextSize(R.id.tv_sale, TypedValue.COMPLEX_UNIT_SP, 12);
            item.setTextViewTextSize(R.id.tv_order, TypedValue.COMPLEX_UNIT_SP, 12);
            item.setViewVisibility(R.id.tv_order, View.VISIBLE);
            item.setViewVisibility(R.id.tv_name, View.VISIBLE);
            item.setViewVisibility(R.id.tv_sale, View.VISIBLE);
            if (this.prefs.getString2(listKey).contains("customer")) {
                // Section headers (index 0 "Customer", index 2 "Order Report") show only the
                // middle column in black 14sp; the side columns stay invisible so the text is
                // centred.
                if (pos == 0 || pos == 2) {
                    item.setViewVisibility(R.id.tv_name, View.INVISIBLE);
                    item.setViewVisibility(R.id.tv_sale, View.INVISIBLE);
                    Spanned s = Html.fromHtml("<font color=black>" + row.name + "</font>");
                    item.setTextViewText(R.id.tv_order, s);
                    item.setTextViewTextSize(R.id.tv_order, TypedValue.COMPLEX_UNIT_SP, 14);
                } else if (pos == 1) {
                    Spanned s = Html.fromHtml("<font color=gray>Total : </font><font color=black>" + row.name + "</font>");
                    item.setTextViewText(R.id.tv_name, s);
                    s = Html.fromHtml("<font color=gray>Online : </font><font color=black>" + row.total + "</font>");
                    item.setTextViewText(R.id.tv_order, s);
                    s = Html.fromHtml("<font color=gray>Today's : </font><font color=black>" + row.sale + "</font>");
                    item.setTextViewText(R.id.tv_sale, s);
                } else if (pos == 4) {
                    item.setViewVisibility(R.id.ly_title, View.VISIBLE);
                    item.setViewVisibility(R.id.ly_detail, View.GONE);
                } else if (pos == 3) {
                    Spanned s = Html.fromHtml("<font color=black>Total Order : </font>" + row.total);
                    item.setTextViewText(R.id.tv_name, s);
                    item.setViewVisibility(R.id.tv_order, View.INVISIBLE);
                    s = Html.fromHtml("<font color=black>Total Sale : </font>" + row.sale);
                    item.setTextViewText(R.id.tv_sale, s);
                    item.setTextViewTextSize(R.id.tv_name, TypedValue.COMPLEX_UNIT_SP, 14);
                    item.setTextViewTextSize(R.id.tv_sale, TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    item.setTextViewText(R.id.tv_name, row.name);
                    item.setTextViewText(R.id.tv_order, row.total);
                    item.setTextViewText(R.id.tv_sale, row.sale);
                }
            } else {
                // Same scheme shifted up by two: header at 0, totals at 1, spacer/title at 2,
                // status rows from 3.
                if (pos == 0) {
                    item.setViewVisibility(R.id.tv_name, View.INVISIBLE);
                    item.setViewVisibility(R.id.tv_sale, View.INVISIBLE);
                    Spanned s = Html.fromHtml("<font color=black>" + row.name + "</font>");
                    item.setTextViewText(R.id.tv_order, s);
                    item.setTextViewTextSize(R.id.tv_order, TypedValue.COMPLEX_UNIT_SP, 14);
                } else if (pos == 1) {
                    Spanned s = Html.fromHtml("<font color=black>Total Order : </font>" + row.total);
                    item.setTextViewText(R.id.tv_name, s);
                    item.setViewVisibility(R.id.tv_order, View.INVISIBLE);
                    s = Html.fromHtml("<font color=black>Total Sale : </font>" + row.sale);
                    item.setTextViewText(R.id.tv_sale, s);
                    item.setTextViewTextSize(R.id.tv_name, TypedValue.COMPLEX_UNIT_SP, 14);
                    item.setTextViewTextSize(R.id.tv_sale, TypedValue.COMPLEX_UNIT_SP, 14);
                } else if (pos == 2) {
                    item.setViewVisibility(R.id.ly_title, View.VISIBLE);
                    item.setViewVisibility(R.id.ly_detail, View.GONE);
                } else {
                    item.setTextViewText(R.id.tv_name, row.name);
                    item.setTextViewText(R.id.tv_order, row.total);
                    item.setTextViewText(R.id.tv_sale, row.sale);
                }
            }
            return (item);
        }

        @Override
        public final RemoteViews getLoadingView() {
            // Uses the same layout with no text while getViewAt is pending.
            return (new RemoteViews(this.context.getPackageName(), R.layout.widget_list_order));
        }

        @Override
        public final int getViewTypeCount() {
            // Every row, including headers and the title row, uses one layout, so only one view
            // type is needed.
            return (1);
        }

        @Override
        public final long getItemId(int position) {
            // Ids are list positions.
            return position;
        }

        @Override
        public final boolean hasStableIds() {
            return (true);
        }

        @Override
        public final void onDataSetChanged() {
            // Called by the host after notifyAppWidgetViewDataChanged; rereads the cached response
            // from preferences.
            this.loadOrders();
        }
    }
}
