package com.brivaria.ocm_app.model;

/**
 * One entry of an order's or a return's status history.
 */
public final class PaymentInfo {
    public String notify;
    public String dateAdded;
    public String status;
    public String comment;
}
