/*
 * Plain holder of one image's normal and large image Strings.
 */
package com.brivaria.ocm_app.model;

public final class ReviewInfo {
    public String image;
    public String imageLarge;
}
