/*
 * Mutable bean carrying a user's id and name as strings, both null until set.
 */
package com.lorlevik.board.citymsg.sdk.response;

/**
 * 用户信息
 */
public class UserAccountInfo {
    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
