/*
 * Settings screen for the app lock with two text items: one turns the lock on or off, the other
 * modifies it, and their labels and enabled state follow a stored lock flag. Turning the lock on
 * opens AddNewLock, turning it off opens ShowLock with isOFF, and modifying opens ShowLock with
 * isModify. onResume re-reads the flag, so the screen shows what is stored rather than what was
 * last clicked.
 */
package com.brivaria.ocm_app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.dialog.AddNewLock;
import com.brivaria.ocm_app.dialog.ShowLock;

public class LockSettings extends BaseActivity {

    TextView titleView, toggleLockView, modifyLockView;
    Toolbar toolbar;
    PrefsHelper preferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting);
        preferences = new PrefsHelper(this);

        toolbar = (Toolbar) findViewById(R.id.tb_toolbar_one);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleView = (TextView) findViewById(R.id.tv_title);
        toggleLockView = (TextView) findViewById(R.id.toggle_lock);
        modifyLockView = (TextView) findViewById(R.id.txt_modify_lock);

        titleView.setText("Lock Application");

        // Read with Boolean.valueOf, so only "true" in any letter case selects the white title and
        // back arrow; any other value, null included, gives the dark ones, replacing the indicator
        // set above.
        if(Boolean.valueOf(preferences.getString2(AppUtils.themeKey)) == true)
        {
            titleView.setTextColor(Color.WHITE);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back_white));
        }
        else
        {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.back));
            titleView.setTextColor(Color.BLACK);
        }

        // The lock flag must be the exact string "true"; equals is called on the stored value
        // itself.
        if (preferences.getString2(AppUtils.isLockSetKey).equals("true")) {
            /* If lock information found*/
            lockEnabled = true;
            toggleLockView.setText("Turn Off Lock");
            modifyLockView.setTextColor(getResources().getColor(R.color.colorAccent));
            modifyLockView.setEnabled(true);
        } else {
           /* If lock information deleted*/
            toggleLockView.setText("Turn On Lock");
            modifyLockView.setTextColor(getResources().getColor(R.color.colorGray));
            modifyLockView.setEnabled(false);
        }

        toggleLockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label and lockEnabled change before the next screen opens; on return
                // onResume resets them from the preference, so if that screen left the flag
                // unchanged the toggle goes back.
                if (!lockEnabled) {
                    /*Turning ON lock information*/
                    toggleLockView.setText("Turn Off Lock");
                    lockEnabled = true;
                    modifyLockView.setTextColor(getResources().getColor(R.color.colorAccent));
                    modifyLockView.setEnabled(true);

                    Intent intent = new Intent(LockSettings.this,AddNewLock.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    /*Turning OFF lock information*/
                    toggleLockView.setText("Turn On Lock");
                    lockEnabled = false;
                    modifyLockView.setTextColor(getResources().getColor(R.color.colorGray));
                    modifyLockView.setEnabled(false);

                    Intent intent = new Intent(LockSettings.this,ShowLock.class)
                            .putExtra("isOFF",true)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        modifyLockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(LockSettings.this,ShowLock.class)
                        .putExtra("isModify",true)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Declared after onCreate but, as a field, initialized before it runs; it stays false until
     * the stored flag or a click sets it.
     */
    Boolean lockEnabled = false;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls super.onBackPressed directly, so the home arrow acts like the back key.
                super.onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Runs after onCreate as well, so on first show it repeats onCreate's branch, and it
        // updates the screen each time one of the lock screens returns.
        if (!preferences.getString2(AppUtils.isLockSetKey).equals("true")) {
            toggleLockView.setText("Turn On Lock");
            lockEnabled = false;
            modifyLockView.setTextColor(getResources().getColor(R.color.colorGray));
            modifyLockView.setEnabled(false);
        } else {
            toggleLockView.setText("Turn Off Lock");
            lockEnabled = true;
            modifyLockView.setTextColor(getResources().getColor(R.color.colorAccent));
            modifyLockView.setEnabled(true);
        }
        super.onResume();
    }
}
