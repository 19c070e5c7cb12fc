/*
 * The constructor sets all three strings; total and sale are kept as text and never parsed here.
 */
package com.brivaria.ocm_app.model;

/**
 * A row of the order widget: a name with its order count (total) and sale.
 */
public final class OrderRow {
    public String name;
    public String total;
    public String sale;

    public OrderRow(String name, String total, String sale) {
        this.name = name;
        this.total = total;
        this.sale = sale;
    }
}
