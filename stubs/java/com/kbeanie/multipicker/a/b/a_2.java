// Stand-in for the multipicker library's ChosenFile, under the obfuscated name its callers use
// (CategoryDetailsActivity): a picked file as a file on the device.
package com.kbeanie.multipicker.a.b;

public class a_2 {
    /** The file's path. */
    public String b;
    /** The file's mime type, such as image/png. */
    public String c;
}
