/*
 * Handles broadcasts for the first order widget by fetching its order data from the selected
 * store's server. When the widget is enabled, no fetch is already running and order types are
 * saved, it loads the saved user and store from the local database and sends the types as a JSON
 * array. A successful reply is saved in preferences and the widget's list is told to refresh. A
 * not-logged-in reply makes the store current and opens the login screen, and any other reply
 * shows the server's error. The loading flag is written false before the call and true in either
 * callback; with no saved types, the widget shows its loading view and settings opens.
 */
package com.brivaria.ocm_app.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.brivaria.ocm_app.AdminLoginActivity;
import com.brivaria.ocm_app.AppSettings;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.api.ApiClient;
import com.brivaria.ocm_app.model.UserInfo;
import com.brivaria.ocm_app.upload.UploadPart;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SimpleRecevier extends BroadcastReceiver {
    /**
     * Takes the "data" extra of the latest broadcast, false when absent.
     */
    boolean dataExtra = false;

    @Override
    public void onReceive(Context c, Intent i) {

        try {
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(c);
            dataExtra = i.getBooleanExtra(
                    "data", false);
            PrefsHelper prefsHelper = new
                    PrefsHelper(c);
            // Only the exact string "true" counts; any other stored value leaves the receiver
            // doing nothing.
            if (prefsHelper.getString2(AppUtils.enableWidgetKey).equals("true")) {

                // Reads the flag with a default of true, so before any request has written the
                // key, a fetch is allowed.
                if (PreferenceManager.getDefaultSharedPreferences(prefsHelper.context).getBoolean(AppUtils.widgetIsLoadingApiKey, true)) {
                    // The order-type list is stored as one comma-separated string; an empty one
                    // goes to the settings branch instead.
                    if (prefsHelper.getString2(AppUtils.widgetListKey).length() != 0) {
                        DatabaseHelper d = new DatabaseHelper(c);
                        // User and store are looked up by separate saved ids; if no user is found,
                        // nothing is sent and the loading flag is left unchanged.
                        UserInfo userInfo =
                                d.getUser(prefsHelper.getString2(AppUtils.widgetStoreUidKey));
                        UploadPart store =
                                d.getStore(prefsHelper.getString2(AppUtils.widgetStoreIdKey));

                        if (userInfo != null) {

                            // For example "new,pending" splits into two items and becomes the JSON
                            // text ["new","pending"], sent as the single "type" parameter.
                            String[] aTypeOfOrders =
                                    prefsHelper.getString2(AppUtils.widgetListKey).split(",");

                            JsonArray jsonArray = new JsonArray();
                            for (String s : aTypeOfOrders) {
                                jsonArray.add(s);
                            }

                            final String type = jsonArray.toString();

                            // Block further requests until this one completes
                            prefsHelper.setBoolean(AppUtils.widgetIsLoadingApiKey, false);


                            Map<String, String> headers = new HashMap<>();
                            // The stored session travels in two parts: the cookie as a header, the
                            // token and main user id as form parameters.
                            headers.put("cookie", userInfo.userCookie);

                            HashMap<String, String> params = new HashMap<>();
                            params.put("token", userInfo.userToken);
                            params.put("user_id", userInfo.userMainUserId);
                            params.put("type", type);

                            // The base URL comes from the store record, so the request goes to
                            // that store's server; enqueue returns at once and one of the
                            // callbacks runs later.
                            ApiClient.getClient(store.url).
                                    fetchWidgetData(params, headers).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                    // Reset before parsing, so a body that throws below still
                                    // leaves later broadcasts able to fetch.
                                    prefsHelper.setBoolean(AppUtils.widgetIsLoadingApiKey,
                                            true);

                                    try {
                                        String data = response.body().string();
                                        JSONObject obj = new JSONObject(data);
                                        // A reply with "success" false changes nothing; only
                                        // replies without a "success" key reach the login and
                                        // error handling.
                                        if (obj.has("success"))
                                        {
                                            if (obj.getBoolean("success")) {
                                                prefsHelper.setString(AppUtils.widgetCurrentResponseKey, data);
                                                // The widget id comes from the "w_id" extra, 0 if
                                                // absent; the saved response is what the list is
                                                // refreshed from.
                                                appWidgetManager.notifyAppWidgetViewDataChanged(i.getIntExtra("w_id", 0), R.id.ly_list);
                                            }
                                        }
                                        else {

                                                // A false "loaged" means the session is gone: the
                                                // store's id, URL, name and icon (re-encoded from
                                                // its stored bytes) become current before the login
                                                // screen opens.
                                                if (obj.has("loaged") && !obj.getBoolean("loaged")) {
                                                    prefsHelper.setString(AppUtils.storeIdKey, store.id);
                                                    prefsHelper.setString(AppUtils.baseUrlKey, store.url);
                                                    prefsHelper.setString(AppUtils.storeNameKey, store.name);
                                                    prefsHelper.setString(AppUtils.storeIconKey, AppUtils.encodeBitmapToBase64(AppUtils.decodeBitmap(store.bytes)));
                                                    // NEW_TASK is needed to start an activity from a
                                                    // receiver's context; CLEAR_TASK with it replaces
                                                    // whatever task was open.
                                                    Intent intent = new Intent(c, AdminLoginActivity.class).putExtra("tokenvalid", false).putExtra("hasback", false).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    c.startActivity(intent);

                                                } else {
                                                    // If the reply has no "error" key this throws, and
                                                    // the catch logs it without any toast.
                                                    String error = obj.getString("error");
                                                    Toast.makeText(c, error, Toast.LENGTH_SHORT).show();
                                                }

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable error) {
                                    // A network or conversion failure only re-enables fetching;
                                    // the widget keeps showing its previous data.
                                    prefsHelper.setBoolean(AppUtils.widgetIsLoadingApiKey,
                                            true);
                                }
                            });
                        }
                    } else {

                        OrderWidget.showLoadView(c, appWidgetManager, i.getIntExtra("w_id", 0));

                        c.startActivity(new Intent(c, AppSettings.class).putExtra("changes", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    }
                }
            }
        } catch (Exception e) {
            // Anything thrown before the call is built is only logged, leaving the loading flag as
            // it was.
            e.printStackTrace();
        }
    }
}
