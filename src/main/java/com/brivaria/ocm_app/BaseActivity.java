/*
 * Base for screens that follow the saved dark or light theme and the app lock. onCreate picks the
 * theme from preferences before calling super.onCreate. While the activity is started, it listens
 * for AppController's "FOREGROUND" broadcast and opens ShowLock when the lock preference is
 * "true".
 */
package com.brivaria.ocm_app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.dialog.ShowLock;

public class BaseActivity extends AppCompatActivity {

    private PrefsHelper prefHelper;

    /**
     * Receives the "FOREGROUND" broadcast that AppController sends when the first activity starts.
     */
    BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the exact string "true" turns the lock on; any other stored value leaves the
            // current screen showing.
            String isLockSet = prefHelper.getString2(AppUtils.isLockSetKey);
            if (isLockSet.equals("true")) {
                Intent lockScreen = new Intent(context, ShowLock.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(lockScreen);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        prefHelper = new PrefsHelper(this);
        // Boolean.valueOf is true only for "true" in any letter case, so a missing or different
        // value falls back to the light theme.
        if (Boolean.valueOf(prefHelper.getString2(AppUtils.themeKey))) {
            setTheme(R.style.DarkAppTheme);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorBlack));
            }
        }
        else {
            setTheme(R.style.AppTheme);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
            }
        }
        // Called after setTheme so the chosen theme is in place before AppCompat builds the
        // activity.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // The receiver is live only between onStart and onStop, so a stopped screen never launches
        // the lock. It is registered before super.onStart(), where the platform runs
        // AppController's started callback that sends the broadcast.
        registerReceiver(lockReceiver, new IntentFilter("FOREGROUND"));
        super.onStart();
    }

    @Override
    public void onStop() {
        unregisterReceiver(lockReceiver);
        super.onStop();
    }
}
