package com.kbeanie.multipicker.a;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public final class a_2 extends com.kbeanie.multipicker.b.a_2 {

    public a_2(Activity activity) {
        super(activity);
    }

    /**
     * Picking From Fragment
     */
    public a_2(Fragment fragment) {
        super(fragment);
    }

    /**
     * Starts picking through the superclass. A c.a_2 failure is caught and printed, and never
     * rethrown to the caller.
     */
    public void a() {
        try {
            super.b();
        } catch (final com.kbeanie.multipicker.a.c.a_2 e) {
            e.printStackTrace();
            if (a != null) {
                e.getMessage();
            }
        }
    }
}
