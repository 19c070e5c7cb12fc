/*
 * Launch screen that shows the version, then after one second picks the next screen from the
 * stores saved in the database and the saved token. No stores leads to AddStoreActivity, stores
 * with a non-empty token lead to DashboardActivity, and stores without a token lead to
 * StoreListActivity. It extends AppCompatActivity rather than BaseActivity, so it has no themed
 * setup and no "FOREGROUND" receiver. The two paths with stores therefore check the lock
 * preference themselves and start ShowLock after the next screen.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.database.DatabaseHelper;
import com.brivaria.ocm_app.dialog.ShowLock;
import com.brivaria.ocm_app.upload.UploadPart;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private DatabaseHelper storeDatabase;
    List<UploadPart> storeList;
    PrefsHelper prefHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorWhite));
        }
        TextView tvAppVersion = (TextView)findViewById(R.id.tvAppVersion);
        // The version text shown comes from the literal passed here.
        tvAppVersion.setText(getString(R.string.version_aaa, "1.1"));
        storeDatabase = new DatabaseHelper(this);
        storeList = storeDatabase.getAllStores();
        prefHelper = new PrefsHelper(this);
        if (storeList.size() > 0) {
            //navigate to store main
            String accessToken = prefHelper.getString2(AppUtils.tokenKey);
            // Both checks reject only an empty string, so any other token, even whitespace, opens
            // the dashboard.
            if (!(accessToken.isEmpty()) && !(accessToken.equals(""))) {
                // The no-argument Handler posts to this thread's looper, the main thread here, so
                // navigation runs on the UI thread one second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent dash=new Intent(SplashActivity.this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dash);
                        // finish() keeps the splash out of the back stack. ShowLock is started
                        // after the dashboard so it sits on top of it.
                        finish();
                        // if lock enabled, show lock
                        String isLockSet = prefHelper.getString2(AppUtils.isLockSetKey);
                        if (isLockSet.equals("true")) {
                            Intent lockScreen = new Intent(SplashActivity.this, ShowLock.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(lockScreen);
                        }
                    }
                }, 1000);
            }
            else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent storeListIntent=new Intent(SplashActivity.this, StoreListActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(storeListIntent);
                        finish();
                        // if lock enabled, show lock
                        String isLockSet = prefHelper.getString2(AppUtils.isLockSetKey);
                        if (isLockSet.equals("true")) {
                            Intent lockScreen = new Intent(SplashActivity.this, ShowLock.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(lockScreen);
                        }
                    }
                }, 1000);
            }
        }
        else {
            //navigate to add store
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This path has no lock check, so with no stores saved the lock screen is not
                    // shown.
                    Intent addStore=new Intent(SplashActivity.this, AddStoreActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(addStore);
                    finish();
                }
            }, 1000);
        }
    }
}
