// Stand-in for the multipicker library's ChosenImage, under the obfuscated name its callers use
// (BannerAddActivity, CategoryEditFragment, AppController): a picked image.
package com.kbeanie.multipicker.a.b;

public class b_2 extends a_2 {
}
