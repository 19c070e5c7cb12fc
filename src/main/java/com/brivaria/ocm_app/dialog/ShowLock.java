/*
 * Guards the app with the saved lock and, through intent extras, also guards turning the lock off
 * or changing it. It reads the lock style and code that ReEnterLock stored in PrefsHelper, shows
 * the matching input area, and compares each entry with the stored code. On a match, the "isOFF"
 * extra clears the lock flag and "isModify" restarts setup in AddNewLock. With neither extra, the
 * screen just closes to reveal what is beneath it. Pressing back without a match leaves the whole
 * app unless one of those extras is set.
 */
package com.brivaria.ocm_app.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.goodiebag.pinview.Pinview;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.itsxtt.patternlock.PatternLockView;

public class ShowLock extends AppCompatActivity
{

    Pinview pinView;
    LinearLayout patternLayout ,digitLayout,chooserLayout;
    PatternLockView patternLock;
    TextView hintText,titleText;
    PrefsHelper prefs;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_new_lock);
        prefs = new PrefsHelper(this);

        pinView = findViewById(R.id.pin_view);
        hintText = findViewById(R.id.txt_hint);
        patternLayout = findViewById(R.id.ly_pattern);
        digitLayout = findViewById(R.id.ly_digit_code);
        patternLock = findViewById(R.id.patternLockView);
        chooserLayout = findViewById(R.id.ly_chooser);
        titleText = findViewById(R.id.tv_title);

        // The chooser is hidden because the input kind comes from the saved style, not from the
        // user.
        chooserLayout.setVisibility(View.GONE);
        titleText.setText("Enter Pin to Unlock App");
        hintText.setText("Enter Code");

        // Any stored style other than the digit key selects pattern mode.
        if (prefs.getString2(AppUtils.lockStyleKey).equals(AppUtils.lockDigitKey))
        {
            digitLayout.setVisibility(View.VISIBLE);
            patternLayout.setVisibility(View.GONE);
        }
        else
            {
            // Hides the keyboard of the focused view before showing the pattern grid. If no view
            // has focus, the call throws and the error is only logged, so the layout swap still
            // happens.
            try
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            digitLayout.setVisibility(View.GONE);
            patternLayout.setVisibility(View.VISIBLE);
        }


        pinView.setPinViewEventListener(new Pinview.PinViewEventListener()
        {
            @Override
            public void onDataEntered(Pinview pv, boolean fromUser)
            {
                // An exact string match with the stored code unlocks. Anything else clears the
                // boxes for another try.
                if(prefs.getString2(AppUtils.lockCodeKey).equals(pv.getValue()))
                {
                    pinView.clearValue();
                    // "isOFF" is checked before "isModify", so an intent carrying both extras
                    // turns the lock off.
                    if(getIntent().getBooleanExtra("isOFF",false))
                    {
                        prefs.setString(AppUtils.isLockSetKey, "false");
                        // Calls the superclass back handler directly, bypassing this class's
                        // override, which would close the whole app. Only this screen closes.
                        ShowLock.super.onBackPressed();
                    } else if(getIntent().getBooleanExtra("isModify",false))
                    {
                        // CLEAR_TOP reuses an AddNewLock already in the task, and finishing here
                        // keeps the lock screen off the back stack.
                        startActivity(new Intent(ShowLock.this , AddNewLock.class)
                                              .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else
                    {
                        ShowLock.super.onBackPressed();
                    }
                }
                else
                {
                    pinView.clearValue();
                }
            }
        });


        patternLock.setOnPatternListener((ids) ->
        {
            // The stored code is compared with the drawn ids joined the same way they were saved.
            // A wrong pattern leaves the screen as it is.
            String code = prefs.getString2(AppUtils.lockCodeKey);

            if (code.equals(AppUtils.joinIntegers(ids)))
            {
                if (getIntent().getBooleanExtra("isOFF" , false))
                {
                    prefs.setString(AppUtils.isLockSetKey , "false");
                    ShowLock.super.onBackPressed();
                } else if (getIntent().getBooleanExtra("isModify" , false))
                {
                    startActivity(new Intent(ShowLock.this , AddNewLock.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else
                {
                    ShowLock.super.onBackPressed();
                }

            }
            return false;
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Backing out without unlocking in the off or modify flows closes only this screen, so
        // that action is simply abandoned.
        if (getIntent().getBooleanExtra("isOFF",false))
        {
            finish();
        }
        else if(getIntent().getBooleanExtra("isModify",false))
        {
            finish();
        } else
        {
            // In the plain unlock case, finishAffinity closes this activity and those beneath it
            // in the task, so backing out cannot reach the locked app.
            finishAffinity();
        }
    }
}
