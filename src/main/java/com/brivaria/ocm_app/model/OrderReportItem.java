/*
 * Fields that a report does not use stay null, so shared display code must check each one before
 * showing it.
 */
package com.brivaria.ocm_app.model;

/**
 * One period of the order, shipping or returns report; each report fills the fields it has.
 */
public final class OrderReportItem {
    public String dateStart;
    public String dateEnd;
    public String orders;
    public String products;
    public String tax;
    public String title;
    public String total;
    public String returns;
}
