/*
 * Collects a new app-lock secret, either a digit PIN or a drawn pattern, and passes it to
 * ReEnterLock for confirmation without saving anything itself. The radio group swaps which input
 * area is visible. When either input is completed, its listener starts ReEnterLock with the
 * entered value in the "code" extra and the kind in the "isDigit" extra. It then finishes, so
 * going back does not return here.
 */
package com.brivaria.ocm_app.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.goodiebag.pinview.Pinview;
import com.brivaria.ocm_app.Helper.AppUtils;
import com.brivaria.ocm_app.R;
import com.itsxtt.patternlock.PatternLockView;

public class AddNewLock extends AppCompatActivity
{

    Pinview pinView;
    RadioButton digitRadio;
    RadioButton patternRadio;
    RadioGroup radioGroup;
    LinearLayout patternLayout ,digitLayout;
    PatternLockView patternLock;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_new_lock);
        pinView = findViewById(R.id.pin_view);
        digitRadio = findViewById(R.id.rdo_digit);
        patternRadio = findViewById(R.id.rdo_pattern);
        radioGroup = findViewById(R.id.rdo_group);
        patternLayout  = findViewById(R.id.ly_pattern);
        digitLayout = findViewById(R.id.ly_digit_code);
        patternLock = findViewById(R.id.patternLockView);

        // Digit entry is shown first, and only a radio change switches to the pattern area.
        digitLayout.setVisibility(View.VISIBLE);
        patternLayout.setVisibility(View.GONE);

        // Fires once the PIN is filled in. The value is passed on without a check because the
        // confirm screen does the comparison.
        pinView.setPinViewEventListener(new Pinview.PinViewEventListener()
        {
            @Override
            public void onDataEntered(Pinview pv, boolean fromUser)
            {
                startActivity(new Intent(AddNewLock.this , ReEnterLock.class)
                                      .putExtra("code", pv.getValue())
                                      .putExtra("isDigit", true)
                                      .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                             );
                finish();
            }
        });

        radioGroup.setOnCheckedChangeListener((group , checkedId) ->
        {
            // Any checked id other than the digit button is treated as pattern mode.
            if (checkedId == R.id.rdo_digit)
            {
                digitLayout.setVisibility(View.VISIBLE);
                patternLayout.setVisibility(View.GONE);
                pinView.setFocusable(true);
            } else
            {
                // Removing focus and hiding the keyboard keeps it from covering the pattern grid.
                // A failure there is only logged, so the layout swap below still runs.
                pinView.setFocusable(false);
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
        });

        patternLock.setOnPatternListener((ids) -> {

            // A pattern must use at least four dots. Three ids fail this test and show the toast,
            // while four pass.
            if (ids.size() > 3)
            {
                startActivity(new Intent(AddNewLock.this, ReEnterLock.class)
                        .putExtra("code" , AppUtils.joinIntegers(ids))
                        .putExtra("isDigit" , false));
                finish();
            }
            else
                {
                Toast.makeText(AddNewLock.this, "Connect at least 4 dots. Please Retry!", Toast.LENGTH_SHORT).show();
            }
            return false;
        });


    }
}
