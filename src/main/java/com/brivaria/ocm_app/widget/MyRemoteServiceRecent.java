/*
 * Feeds a widget list of recent store activities parsed from the JSON response cached under the
 * first widget's preference keys. RecentViewsFactory loads the "activities" array into AddressInfo
 * objects when built and on each onDataSetChanged. Comment, date and IP go into the name, phone
 * and note fields. getViewAt turns each object into a row with anchor tags removed from the
 * comment text. An error response is shown as a toast or, when "loaged" is false, leads to the
 * admin login screen for the widget's store.
 */
package com.brivaria.ocm_app.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import com.brivaria.ocm_app.AdminLoginActivity;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.model.AddressInfo;
import com.brivaria.ocm_app.model.UserInfo;
import com.brivaria.ocm_app.upload.UploadPart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRemoteServiceRecent extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent i) {
        return (new RecentViewsFactory(this.getApplicationContext()));
    }

    public final class RecentViewsFactory
            implements RemoteViewsFactory {
        /**
         * Activity rows in response order; AddressInfo is reused as a holder, with name for the
         * comment, phone for date_added and note for ip.
         */
        List<AddressInfo> items;

        public RecentViewsFactory(Context ctxt) {
            items = new ArrayList<>();
            this.context = ctxt;
            // Loads at once so getCount has data before the first onDataSetChanged.
            this.loadActivities();
        }

        /**
         * Reads the cached response and rebuilds items; any exception is caught, leaving the list
         * unchanged or partly filled.
         */
        private void loadActivities() {
            try {
                PrefsHelper prefs = new PrefsHelper(this.context);
                DatabaseHelper db = new DatabaseHelper(this.context);
                UserInfo info = db.getUser(prefs.getString2(AppUtils.widgetStoreUidKey));
                UploadPart store = db.getStore(prefs.getString2(AppUtils.widgetStoreIdKey));
                // Needs a stored user for the widget's store uid and a non-empty cached response;
                // otherwise the old rows stay.
                if (info != null && prefs.getString2(AppUtils.widgetCurrentResponseKey).length() != 0) {
                    try {
                        JSONObject json = new JSONObject(prefs.getString2(AppUtils.widgetCurrentResponseKey));
                        if (json.has("success")) {
                            if (json.getBoolean("success")) {
                                JSONArray array = json.getJSONArray("activities");
                                // Cleared only when the response succeeded and "activities" was
                                // found, so failures keep the last list.
                                this.items.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    AddressInfo activityInfo = new AddressInfo();
                                    activityInfo.name = array.getJSONObject(i).getString("comment");
                                    activityInfo.phone = array.getJSONObject(i).getString("date_added");
                                    activityInfo.note = array.getJSONObject(i).getString("ip");
                                    this.items.add(activityInfo);
                                }
                            }
                        } else {
                            // "loaged" true means the session is valid and only the error text is
                            // shown as a toast.
                            boolean validToken = json.getBoolean("loaged");
                            if (validToken) {
                                String msg = json.getString("error");
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            } else {
                                // Makes the widget's store the app's current store before opening
                                // login; a null store throws and is swallowed by the outer catch.
                                prefs.setString(AppUtils.storeIdKey, store.id);
                                prefs.setString(AppUtils.baseUrlKey, store.url);
                                prefs.setString(AppUtils.storeNameKey, store.name);
                                prefs.setString(AppUtils.storeIconKey, AppUtils.encodeBitmapToBase64(AppUtils.decodeBitmap(store.bytes)));
                                Intent i = new Intent(context, AdminLoginActivity.class)
                                        .putExtra("tokenvalid", false)
                                        .putExtra("hasback", false)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // NEW_TASK is needed to start an activity from the service
                                // context.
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
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final RemoteViews getViewAt(int pos) {
            // The comment may carry HTML links; at most two opening anchor tags and every closing
            // tag are removed. For example, "<a href=u>Ann</a> edited <a href=p>Order</a>" becomes
            // "Ann edited Order".
            AddressInfo row = this.items.get(pos);
            String comment = row.name;
            String preTag = "";
            String postTag = "";

            if (comment.contains("<a")) {
                // Cuts from the first "<a" to the first ">" in the string, which is the end of
                // that tag only when no ">" appears earlier.
                preTag = comment.substring(comment.indexOf("<a"), comment.indexOf(">") + 1);
                comment = comment.replace(preTag, "");
            }

            comment = comment.replaceAll("</a>", "");

            if (comment.contains("<a")) {
                postTag = comment.substring(comment.indexOf("<a"), comment.indexOf(">") + 1);
                comment = comment.replace(postTag, "");
            }

            final RemoteViews item = new RemoteViews(this.context.getPackageName(), R.layout.widget_list_recent);
            item.setTextViewText(R.id.tv_comment, comment);
            // The date text is stored in the phone field and formatted by AppUtils.
            item.setTextViewText(R.id.tv_date, AppUtils.formatDateTime(row.phone));
            // Only the "IP : " label is forced to black; the address keeps the view's default
            // colour.
            Spanned s = Html.fromHtml("<font color=black>IP : </font>" + row.note);
            item.setTextViewText(R.id.tv_ip, s);
            return (item);
        }

        @Override
        public final RemoteViews getLoadingView() {
            // Blank activity layout shown while a row is being built.
            return (new RemoteViews(this.context.getPackageName(), R.layout.widget_list_recent));
        }

        @Override
        public final int getViewTypeCount() {
            // All rows share one layout.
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
            // Called after the provider notifies a data change; rereads the cached response.
            this.loadActivities();
        }

        @Override
        public final void onCreate() {
            // do nothing
        }

        @Override
        public final void onDestroy() { // do nothing
        }

        private Context context;
    }
}
