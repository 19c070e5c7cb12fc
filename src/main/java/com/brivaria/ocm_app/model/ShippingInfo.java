package com.brivaria.ocm_app.model;

/**
 * Cost and taxRate are Strings, so parse them before any arithmetic or comparison.
 */
public final class ShippingInfo {
    public String title;
    public String method;
    public String code;
    public String cost;
    public String currency;
    public String taxRate;
}
