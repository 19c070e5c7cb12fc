/*
 * Works like OrderWidget but uses the second set of preference keys, SimpleRecevier2 and
 * MyRemoteServiceOrder2, so its store, response and list choice stay separate from the first
 * widget's. For each id, onUpdate shows the list layout once a list has been chosen, or a
 * placeholder otherwise. The list layout's sync button and the placeholder's tap target send the
 * widget id to SimpleRecevier2, with "data" false or true. onEnabled and onDisabled keep the
 * second widget's enabled flag.
 */
package com.brivaria.ocm_app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.upload.UploadPart;

import java.util.List;

public class OrderWidget2 extends AppWidgetProvider {
    /**
     * Replaced at the start of every entry point with a helper for the current context.
     */
    static PrefsHelper prefs;

    /**
     * Shows the second store's name and icon, wires the sync button and list adapter, then
     * requests data or refreshes the list.
     */
    public static void updateWidget(final Context context,
                                    AppWidgetManager appWidgetManager,
                                    int widgetId) {
        prefs = new PrefsHelper(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.multi_list_widget);

        rv.setTextViewText(R.id.txt_store_name, "Store : " + prefs.getString2(AppUtils.widgetStoreName2Key));
        rv.setTextViewText(R.id.txt_list_name, "Order Report");
        rv.setImageViewBitmap(R.id.store_icon, AppUtils.decodeBase64Bitmap(prefs.getString2(AppUtils.widgetStoreIcon2Key)));

        // Here we setup the a pending intent for our button click
        Intent intentSync = new Intent(context, SimpleRecevier2.class);
        intentSync.putExtra("w_id", widgetId);
        intentSync.putExtra("data", false);

        // The widget id as request code gives each widget its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntentSync = PendingIntent.getBroadcast(context, widgetId, intentSync, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.btn_call, pendingIntentSync);

        Intent intent = new Intent(context, MyRemoteServiceOrder2.class);
        rv.setRemoteAdapter(R.id.ly_list, intent);

        appWidgetManager.updateAppWidget(widgetId, rv);
        // No cached second response yet, so a sync broadcast is sent after 300 ms on the current
        // looper.
        if (prefs.getString2(AppUtils.widgetCurrentResponse2Key).length() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(intentSync);
                }
            }, 300);
        } else if (prefs.getString2(AppUtils.widgetList2Key).contains("order")) {
            appWidgetManager.notifyAppWidgetViewDataChanged(intentSync.getIntExtra("w_id", 0), R.id.ly_list);
        }
    }

    /**
     * Placeholder layout; the tap target sends the broadcast with "data" true.
     */
    public static void showLoadView(Context context,
                                    AppWidgetManager appWidgetManager,
                                    int appWidgetId) {
        prefs = new PrefsHelper(context);
        // Get the layout for the App Widget and attach an on-click listener
        // to the button
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.load_widget);

        // Setup intent
        Intent intent = new Intent(context, SimpleRecevier2.class);
        intent.putExtra("w_id", appWidgetId);
        intent.putExtra("data", true);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.txt_error, pendingIntent);
        List<UploadPart> stores = new DatabaseHelper(context).getAllStores();
        // Offers setup only when more than one store is saved; with zero or one store the tap
        // target is hidden, the no-store hint is shown and the second enabled flag becomes
        // "false".
        if (stores.size() > 1) {
            rv.setViewVisibility(R.id.txt_error, View.VISIBLE);
            rv.setTextViewText(R.id.txt_hint, context.getString(R.string.to_see_reports_widget));
        } else {
            prefs.setString(AppUtils.enableWidget2Key, "false");
            rv.setViewVisibility(R.id.txt_error, View.GONE);
            rv.setTextViewText(R.id.txt_hint, context.getString(R.string.to_see_reports_widget_no_store));
        }

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        prefs = new PrefsHelper(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            // Chooses between the list and the placeholder from the second list preference, which
            // is the same for all ids in one call.
            if (prefs.getString2(AppUtils.widgetList2Key).length() != 0) {
                updateWidget(context, appWidgetManager, widgetId);
            } else {
                showLoadView(context, appWidgetManager, widgetId);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        prefs = new PrefsHelper(context);
        // Called when the first instance of this provider is placed.
        prefs.setString(AppUtils.enableWidget2Key, "true");
    }

    @Override
    public void onDisabled(Context context) {
        prefs = new PrefsHelper(context);
        // Called when the last instance is removed.
        prefs.setString(AppUtils.enableWidget2Key, "false");
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
