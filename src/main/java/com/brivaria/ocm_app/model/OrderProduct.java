/*
 * Every field is null until assigned; quantity, unitPrice and total stay strings, so any
 * arithmetic needs parsing first, and options holds LoginInfo objects.
 */
package com.brivaria.ocm_app.model;

import java.util.List;

/**
 * A product line of an order; options holds its option name/value pairs.
 */
public final class OrderProduct {
    public String orderProductId;
    public String productId;
    public String productName;
    public String model;
    public List<LoginInfo> options;
    public String quantity;
    public String unitPrice;
    public String total;
}
