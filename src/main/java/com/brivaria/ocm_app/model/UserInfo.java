/*
 * Holds one saved admin login as Strings: the user name and password, the store it belongs to, the
 * session token, the main user id, the permission text and the cookie.
 */
package com.brivaria.ocm_app.model;

import java.io.Serializable;

/**
 * A shop admin remembered for a store: one row of userinfo_table.
 */
public final class UserInfo implements Serializable {
    public String userId;
    public String userName;
    public String password;
    public String storeId;
    public String userToken;
    public String userMainUserId;
    public String permission;
    public String userCookie;

    /**
     * The full constructor suits rows read back with their id; every value is stored as given,
     * with no check for null or empty.
     */
    public UserInfo(String userId, String userName, String password, String storeId, String userToken, String userMainUserId, String permission, String userCookie) {
        this.userId = userId;
        this.userName = userName;
        this.password = password;
        this.storeId = storeId;
        this.userToken = userToken;
        this.userMainUserId = userMainUserId;
        this.permission = permission;
        this.userCookie = userCookie;
    }

    /**
     * A user not yet saved: the row id comes from the database.
     */
    public UserInfo(String userName, String password, String storeId, String userToken, String userMainUserId, String permission, String userCookie) {
        // Delegates with userId null, so userId stays null until the row is saved and read back.
        this(null, userName, password, storeId, userToken, userMainUserId, permission, userCookie);
    }
}
