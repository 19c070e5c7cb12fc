package com.brivaria.ocm_app.model;

/**
 * total and the dates are Strings, so parse them before any arithmetic or comparison.
 */
public final class ShippingInfo {
    public String status;
    public String orderId;
    public String customer;
    public String total;
    public String dateModified;
    public String dateAdded;
}
