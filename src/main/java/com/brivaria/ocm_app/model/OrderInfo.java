package com.brivaria.ocm_app.model;

/**
 * viewed and percent stay Strings; format or parse them where they are shown.
 */
public final class OrderInfo {
    public String name;
    public String customer;
    public String model;
    public String viewed;
    public String percent;
}
