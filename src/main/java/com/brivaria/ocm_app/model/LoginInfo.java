/*
 * Plain name and value text pair with public fields and no constructor.
 */
package com.brivaria.ocm_app.model;

public final class LoginInfo {
    public String name;
    public String value;
}
