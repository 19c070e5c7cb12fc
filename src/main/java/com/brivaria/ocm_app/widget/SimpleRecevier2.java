/*
 * Handles broadcasts for the second order widget with the same request and reply handling as the
 * first, but with its own enable, list, user, store and response keys. Unlike the first receiver,
 * it neither checks nor sets a loading flag before the call, so every broadcast while enabled with
 * saved types starts a new request. Only the failure callback writes the second widget's loading
 * flag. A not-logged-in reply makes the store current and opens the login screen, other error
 * replies show a long toast, and with no saved types the loading view and settings screen are
 * shown.
 */
package com.brivaria.ocm_app.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

public class SimpleRecevier2 extends BroadcastReceiver {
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
            // Only the exact string "true" enables this widget; the check uses the second widget's
            // key, independent of the first widget's setting.
            if (prefsHelper.getString2(AppUtils.enableWidget2Key).equals("true")) {
                // An empty comma-separated type list skips the request and goes to the settings
                // branch.
                if (prefsHelper.getString2(AppUtils.widgetList2Key).length() != 0) {

                    DatabaseHelper d = new DatabaseHelper(c);
                    UserInfo userInfo =
                            d.getUser(prefsHelper.getString2(AppUtils.widgetStoreUid2Key));
                    UploadPart store =
                            d.getStore(prefsHelper.getString2(AppUtils.widgetStoreId2Key));

                    // Without a stored user for the saved id, nothing is sent.
                    if (userInfo != null) {

                        String[] aTypeOfOrders =
                                prefsHelper.getString2(AppUtils.widgetList2Key).split(",");

                        // For example "new,pending" becomes the JSON text ["new","pending"], sent
                        // as one "type" parameter.
                        JsonArray jsonArray = new JsonArray();
                        for (String s : aTypeOfOrders) {
                            jsonArray.add(s);
                        }

                        final String type = jsonArray.toString();

                        Map<String, String> headers = new HashMap<>();
                        // The session cookie goes as a header, and the token and main user id go
                        // as form parameters.
                        headers.put("cookie", userInfo.userCookie);

                        HashMap<String, String> params = new HashMap<>();
                        params.put("token", userInfo.userToken);
                        params.put("user_id", userInfo.userMainUserId);

                        params.put("type", type);

                        // The store record supplies the base URL; the call runs asynchronously and
                        // one of the callbacks handles the outcome.
                        ApiClient.getClient(store.url).
                                fetchWidgetData(params, headers).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                                try {
                                    // For a non-2xx reply the body is null and this throws; the
                                    // catch only logs it, so the widget keeps its previous data.
                                    String data = response.body().string();
                                    JSONObject obj = new JSONObject(data);
                                    if (obj.has("success"))
                                    {
                                        // A reply with "success" false changes nothing; only
                                        // replies without a "success" key reach the login or error
                                        // handling.
                                        if (obj.getBoolean("success")) {
                                            // Saved under the second widget's response key, then
                                            // the list with the id from "w_id" (0 if absent) is
                                            // told to reload.
                                            prefsHelper.setString(AppUtils.widgetCurrentResponse2Key, data);
                                            appWidgetManager.notifyAppWidgetViewDataChanged(i.getIntExtra("w_id", 0), R.id.ly_list);
                                        }
                                    }
                                    else {

                                        // A false "loaged" makes this store current, with its icon
                                        // re-encoded from stored bytes, so the login screen opens
                                        // for it.
                                        if (obj.has("loaged") && !obj.getBoolean("loaged")) {
                                            prefsHelper.setString(AppUtils.storeIdKey, store.id);
                                            prefsHelper.setString(AppUtils.baseUrlKey, store.url);
                                            prefsHelper.setString(AppUtils.storeNameKey, store.name);
                                            prefsHelper.setString(AppUtils.storeIconKey, AppUtils.encodeBitmapToBase64(AppUtils.decodeBitmap(store.bytes)));
                                            // NEW_TASK is needed because a receiver's context has
                                            // no task; CLEAR_TASK with it replaces the open one.
                                            Intent intent = new Intent(c, AdminLoginActivity.class).putExtra("tokenvalid", false).putExtra("hasback", false).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            c.startActivity(intent);

                                        } else {
                                            // A missing "error" key throws here and ends in the
                                            // logging catch with no toast.
                                            String error = obj.getString("error");
                                            Toast.makeText(c, error, Toast.LENGTH_LONG).show();
                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable error) {
                                // Runs on network or conversion failure only; successful replies
                                // leave this flag as it was.
                                prefsHelper.setBoolean(AppUtils.widgetIsLoadingApi2Key,
                                        true);
                            }
                        });


                    }

                } else {

                    // No types saved: the widget shows its loading view and settings opens with
                    // "changes" set.
                    OrderWidget2.showLoadView(c, appWidgetManager, i.getIntExtra("w_id", 0));

                    c.startActivity(new Intent(c, AppSettings.class).putExtra("changes", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

                }
            }
        } catch (Exception e) {
            // Setup failures, such as a missing store record, are logged and the broadcast is
            // otherwise dropped.
            e.printStackTrace();
        }

    }
}
