/*
 * Plain holder of one customer row's text fields, all public Strings.
 */
package com.brivaria.ocm_app.model;

public final class CustomerInfo {
    public String name;
    public String model;
    public String total;
    public String quantity;
    public String company;
}
