package com.brivaria.ocm_app.models;

/**
 * One row of the product returns list.
 */
public final class OrderReturn {
    public String returnId;
    public String orderId;
    public String customer;
    public String product;
    public String model;
    public String status;
    public String dateAdded;
    public String dateModified;
}
