// Stand-in for the Pinview library's PIN input (not served by any registry): a number field that
// takes PIN_LENGTH digits and, when all are in, reports to the listener the callers set in a.
package com.goodiebag.pinview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

public class Pinview extends EditText {
    private static final int PIN_LENGTH = 4;

    /** Told when all the digits are in. */
    public c_2 a;

    public Pinview(Context context) {
        this(context, null);
    }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        setGravity(Gravity.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PIN_LENGTH && a != null) {
                    a.a(Pinview.this);
                }
            }
        });
    }

    /** The digits entered. */
    public String a() {
        return getText().toString();
    }

    /** Clears the digits. */
    public void b() {
        setText("");
    }

    /** The listener told when all the digits are in. */
    public interface c_2 {
        void a(Pinview pinview);
    }
}
