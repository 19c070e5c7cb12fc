/*
 * Drives the first order-report home-screen widget. For each widget id, onUpdate shows either the
 * list layout, whose rows come from MyRemoteServiceOrder, or a placeholder when no list has been
 * chosen in preferences. Both layouts hold a broadcast to SimpleRecevier that carries the widget
 * id; its "data" extra is true from the placeholder and false from the sync button. onEnabled and
 * onDisabled keep a preference flag showing whether any instance of this widget exists.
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

public class OrderWidget extends AppWidgetProvider {
    /**
     * Reassigned at the start of every entry point, so it always wraps the context of the latest
     * call.
     */
    static PrefsHelper prefs;

    /**
     * Builds the list layout with the widget store's name and icon, a sync button and the remote
     * list adapter, then either asks for fresh data or refreshes the list.
     */
    public static void updateWidget(final Context context,
                                    AppWidgetManager appWidgetManager,
                                    int widgetId) {
        prefs = new PrefsHelper(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.multi_list_widget);

        rv.setTextViewText(R.id.txt_store_name, "Store : " + prefs.getString2(AppUtils.widgetStoreNameKey));
        rv.setTextViewText(R.id.txt_list_name, "Order Report");
        rv.setImageViewBitmap(R.id.store_icon, AppUtils.decodeBase64Bitmap(prefs.getString2(AppUtils.widgetStoreIconKey)));

        // Here we setup the a pending intent for our button click
        Intent intentSync = new Intent(context, SimpleRecevier.class);
        intentSync.putExtra("w_id", widgetId);
        intentSync.putExtra("data", false);

        // getBroadcast(context, requestCode, intent, flags)
        PendingIntent pendingIntentSync = PendingIntent.getBroadcast(context, widgetId, intentSync, PendingIntent.FLAG_UPDATE_CURRENT);
        rv.setOnClickPendingIntent(R.id.btn_call, pendingIntentSync);

        // Here we setup the intent which points to MyRemoteServiceOrder which
        // will provide the views for this collection.
        Intent intent = new Intent(context, MyRemoteServiceOrder.class);

        // Bind the remote adapter to the view
        rv.setRemoteAdapter(R.id.ly_list, intent);

        appWidgetManager.updateAppWidget(widgetId, rv);
        // With no cached response yet, a sync broadcast is sent after 300 ms on this thread's
        // looper rather than waiting for a tap.
        if (prefs.getString2(AppUtils.widgetCurrentResponseKey).length() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(intentSync);
                }
            }, 300);
        } else if (prefs.getString2(AppUtils.widgetListKey).contains("order")) {
            appWidgetManager.notifyAppWidgetViewDataChanged(intentSync.getIntExtra("w_id", 0), R.id.ly_list);
        }
    }

    /**
     * Placeholder shown before a list is chosen; tapping its error text sends the broadcast with
     * "data" true.
     */
    public static void showLoadView(Context context,
                                    AppWidgetManager appWidgetManager,
                                    int appWidgetId) {
        prefs = new PrefsHelper(context);
        // Get the layout for the App Widget and attach an on-click listener
        // to the button
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.load_widget);

        // Setup intent
        Intent intent = new Intent(context, SimpleRecevier.class);
        intent.putExtra("w_id", appWidgetId);
        intent.putExtra("data", true);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        List<UploadPart> stores = new DatabaseHelper(context).getAllStores();
        // With at least one saved store the setup prompt is shown; with none the tap target is
        // hidden, a no-store hint is shown and the widget's enabled flag is set to "false".
        if (stores.size() > 0) {
            rv.setViewVisibility(R.id.txt_error, View.VISIBLE);
            rv.setTextViewText(R.id.txt_hint, context.getString(R.string.to_see_reports_widget));
        } else {
            prefs.setString(AppUtils.enableWidgetKey, "false");
            rv.setViewVisibility(R.id.txt_error, View.GONE);
            rv.setTextViewText(R.id.txt_hint, context.getString(R.string.to_see_reports_widget_no_store));
        }
        rv.setOnClickPendingIntent(R.id.txt_error, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        prefs = new PrefsHelper(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            // A non-empty list preference means setup is done; the check is the same for every id
            // in this call.
            if (prefs.getString2(AppUtils.widgetListKey).length() != 0) {
                updateWidget(context, appWidgetManager, widgetId);
            } else {
                showLoadView(context, appWidgetManager, widgetId);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        prefs = new PrefsHelper(context);
        // Called when the first instance of this provider is added.
        prefs.setString(AppUtils.enableWidgetKey, "true");
    }

    @Override
    public void onDisabled(Context context) {
        prefs = new PrefsHelper(context);
        // Called when the last instance is removed.
        prefs.setString(AppUtils.enableWidgetKey, "false");
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
