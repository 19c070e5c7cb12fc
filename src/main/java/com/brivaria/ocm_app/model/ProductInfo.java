/*
 * Every value, prices included, is a String left null until assigned, so display code must allow
 * for missing ones.
 */
package com.brivaria.ocm_app.model;

/**
 * One row of the product list.
 */
public final class ProductInfo {
    public String productId;
    public String name;
    public String model;
    public String price;
    public String specialPrice;
    public String quantity;
    public String status;
    public String imageUrl;
}
