package com.brivaria.ocm_app.model;

/**
 * total and date stay Strings; format or parse them where they are shown.
 */
public final class OrderInfo {
    public String orderId;
    public String customer;
    public String status;
    public String total;
    public String date;
}
