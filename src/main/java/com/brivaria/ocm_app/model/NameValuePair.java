/*
 * Name and value text pair, set through the constructor; the fields stay public and writable.
 */
package com.brivaria.ocm_app.model;

public final class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
