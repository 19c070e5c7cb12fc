package com.brivaria.ocm_app.model;

public final class LoginInfo {
    public String username;
    public String password;
}
