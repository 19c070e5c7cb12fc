// Stand-in for the multipicker library's ChosenImage (BannerAddActivity, CategoryEditFragment,
// AppController): a picked image.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage extends ChosenFile {
}
