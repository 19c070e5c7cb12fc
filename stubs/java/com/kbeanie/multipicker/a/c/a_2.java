// Stand-in for the multipicker library's PickerException, under the obfuscated name that the
// first commit's copy com/kbeanie/multipicker/a/a_2.java catches: picking could not start.
package com.kbeanie.multipicker.a.c;

public final class a_2 extends Exception {
    public a_2(Throwable cause) {
        super(cause);
    }
}
