package com.ss.android.account.share.model;

/**
 * One row of the shared-account table: the user signed in to another of the maker's apps. Its
 * user id also serves as id, account id and open id, its session as access token, and its user name
 * as the name to display.
 */
public class ShareAccount {
    public String userName;
    public String displayName;
    public String avatarUrl;
    private String userId;
    private String userSession;
    private int accountType;
    private int accountOnline;
    private String fromInstallId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        this.displayName = userName;
    }

    public void setUserAvatar(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setUserSession(String userSession) {
        this.userSession = userSession;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setAccountOnline(int accountOnline) {
        this.accountOnline = accountOnline;
    }

    public void setFromInstallId(String fromInstallId) {
        this.fromInstallId = fromInstallId;
    }

    public String getId() {
        return userId;
    }

    public String getAccountId() {
        return userId;
    }

    public String getOpenId() {
        return userId;
    }

    public String getAccessToken() {
        return userSession;
    }

    public String getAccountName() {
        return userName;
    }

    public String describe() {
        return "userId=" + userId + ", userName=" + userName + ", accountType=" + accountType
                + ", accountOnline=" + accountOnline + ", fromInstallId=" + fromInstallId;
    }
}
