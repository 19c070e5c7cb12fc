/*
 * Confirms a lock secret by asking for it a second time and, on a match, saves it as the app lock.
 * It reads the first entry and its kind from the "code" and "isDigit" extras sent by AddNewLock.
 * It shows only the matching input area of the shared add-lock layout and compares each new entry
 * with that extra. A match writes the lock flag, style and code through PrefsHelper, where
 * ShowLock later reads them, and then finishes.
 */
package com.brivaria.ocm_app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.goodiebag.pinview.Pinview;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.Helper.PrefsHelper;
import com.brivaria.ocm_app.R;
import com.itsxtt.patternlock.PatternLockView;

public class ReEnterLock extends AppCompatActivity
{
    Pinview pinView;
    PrefsHelper prefs;
    TextView titleText,hintText;
    LinearLayout chooserLayout,patternLayout,digitLayout;
    PatternLockView patternLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_new_lock);
        prefs=new PrefsHelper(this);
        hintText = findViewById(R.id.txt_hint);
        titleText = findViewById(R.id.tv_title);
        pinView = findViewById(R.id.pin_view);
        patternLayout = findViewById(R.id.ly_pattern);
        digitLayout = findViewById(R.id.ly_digit_code);
        chooserLayout = findViewById(R.id.ly_chooser);
        patternLock = findViewById(R.id.patternLockView);

        // The digit/pattern chooser is hidden because the kind was already fixed on the previous
        // screen.
        chooserLayout.setVisibility(View.GONE);
        titleText.setText("Confirm Pin");
        hintText.setText("Re-enter Code");

        // A missing "isDigit" extra falls back to digit mode.
        if (getIntent().getBooleanExtra("isDigit", true))
        {
            digitLayout.setVisibility(View.VISIBLE);
            patternLayout.setVisibility(View.GONE);
        }
        else
            {
            // Hiding the keyboard keeps it off the pattern grid. A failure is only logged, so the
            // layout still switches.
            try
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(pinView.getWindowToken(),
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
                // The comparison is on exact strings, so "1234" matches only "1234". A mismatch
                // clears the boxes for another try.
                if(getIntent().getStringExtra("code").equals(pv.getValue()))
                {
                    // All three keys are written together. The flag turns the lock on, the style
                    // tells ShowLock which input to show, and the code is what ShowLock compares
                    // against.
                    prefs.setString(AppUtils.isLockSetKey,"true");
                    prefs.setString(AppUtils.lockStyleKey,AppUtils.lockDigitKey);
                    prefs.setString(AppUtils.lockCodeKey,getIntent().getStringExtra("code"));
                    Toast.makeText(ReEnterLock.this,"App Lock Set",Toast.LENGTH_SHORT).show();
                    finish();
                }
                else
                {
                    pinView.clearValue();
                }
            }
        });

        patternLock.setOnPatternListener((ids) ->
        {
            // The redrawn pattern is joined into the same string form AddNewLock sent, so
            // identical paths give identical strings.
            String code = getIntent().getStringExtra("code");

            if (code.equals(AppUtils.joinIntegers(ids)))
            {
                prefs.setString(AppUtils.isLockSetKey , "true");
                // Storing the pattern style makes ShowLock open the pattern grid instead of the
                // PIN boxes.
                prefs.setString(AppUtils.lockStyleKey , AppUtils.lockPatternKey);
                prefs.setString(AppUtils.lockCodeKey , getIntent().getStringExtra("code"));
                Toast.makeText(ReEnterLock.this , "App Lock Set", Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back simply closes this screen, and the stored lock settings stay as they were.
        super.onBackPressed();
    }
}
