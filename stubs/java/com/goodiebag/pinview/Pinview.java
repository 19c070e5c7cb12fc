// Stand-in for the Pinview library's PIN input (not served by any registry): a number field that
// takes PIN_LENGTH digits and, when all are in, reports to the listener the callers set.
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
    /**
     * Fixed at four here; the library's Pinview takes its length from its pinLength attribute or
     * setPinLength.
     */
    private static final int PIN_LENGTH = 4;

    /** Told when all the digits are in. */
    private PinViewEventListener listener;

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
                if (s.length() == PIN_LENGTH && listener != null) {
                    listener.onDataEntered(Pinview.this, true);
                }
            }
        });
    }

    /** The digits entered. */
    public String getValue() {
        return getText().toString();
    }

    /** Clears the digits. */
    public void clearValue() {
        setText("");
    }

    /** Sets the listener told when all the digits are in. */
    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }

    /** The listener told when all the digits are in; here they are always typed by the user. */
    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }
}
