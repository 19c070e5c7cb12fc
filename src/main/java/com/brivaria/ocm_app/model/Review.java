/*
 * Every field is a Serializable String, so the whole review can be put in an Intent extra with
 * nothing converted.
 */
package com.brivaria.ocm_app.model;

import java.io.Serializable;

/**
 * A product review; Serializable so the details screen can receive it in an Intent.
 */
public final class Review implements Serializable {
    public String reviewId;
    public String author;
    public String productName;
    public String rating;
    public String status;
    public String text;
    public String dateAdded;
}
