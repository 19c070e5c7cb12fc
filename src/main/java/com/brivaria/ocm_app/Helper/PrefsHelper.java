/*
 * Wraps the default SharedPreferences for string and boolean storage, and shows or hides a loader
 * dialog, both through the Context given to the constructor. Writes use apply(), so they take
 * effect in memory at once and reach disk in the background. The loader methods share one Dialog
 * field: showLoader builds and shows a new dialog only when none is on screen, and hideLoader
 * dismisses the last one built.
 */
package com.brivaria.ocm_app.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Window;

import com.brivaria.ocm_app.R;

public final class PrefsHelper {
    public Context context;

    public void setString(String key, String val){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public String getString2(String key){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as the empty string, the same as a value cleared by clearString.
        return preferences.getString(key, "");
    }

    public void setBoolean(String key, boolean val) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public void clearString(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores an empty string rather than removing the key.
        editor.putString(key, "");
        editor.apply();
    }

    //CONSTRUCTOR
    public PrefsHelper(Context context) {
        this.context = context;
    }

    Dialog loaderDialog;

    public void showLoader() {
        // The context is cast to Activity here, so the helper must be built with an Activity to
        // use the loader methods.
        if (context != null && !((Activity) context).isFinishing() && (loaderDialog == null || !loaderDialog.isShowing())) {
            // A call while the loader shows keeps that one, so hideLoader always reaches the
            // dialog on screen.
            loaderDialog = new Dialog(context);
            loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so back presses don't close it; only hideLoader removes it.
            loaderDialog.setCancelable(false);
            loaderDialog.setContentView(R.layout.loader_progress_dialog);
            loaderDialog.show();
        }
    }

    public void hideLoader() {
        if (context != null && !((Activity) context).isFinishing()) {
            if (loaderDialog != null) {
                // The field keeps the dismissed dialog, so the next showLoader sees it is not
                // showing and builds a new one.
                loaderDialog.dismiss();
            }
        }

    }
}
