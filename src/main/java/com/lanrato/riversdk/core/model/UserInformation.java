/*
 * In-memory singleton for the current user's session: the login code sets the ids, token, account
 * type and role details, resetUserInformation returns them to their starting values on logout, and
 * SessionManager reads through it. Nothing is persisted, so the session starts empty again in a
 * new process.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * The logged-in user's session, kept in memory as the login code sets it. SessionManager answers from here.
 */
public class UserInformation {

    private static volatile UserInformation instance;

    /**
     * String fields start empty rather than null, so getters return non-null text until a setter
     * stores null.
     */
    private String userId = "";
    private String loginAccount = "";
    private String loginToken = "";
    private String thirdPlatform = "";
    /**
     * NULL_TYPE, not null, marks "no account type", so comparisons such as isThirdPlatLogin need
     * no null check.
     */
    private UserType curUserType = UserType.NULL_TYPE;
    /**
     * 0 means not logged in, and reset puts it back to 0.
     */
    private int loginStatus = 0;
    private String playTime = "";
    private String appLanguage = "";
    private String serverId = "";
    private String roleId = "";
    private String roleName = "";
    private String roleLevel = "";

    private UserInformation() {
    }

    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (UserInformation.class) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the session on logout; the app language stays.
     */
    public synchronized void resetUserInformation() {
        // Each value matches its field initializer; a new session field needs a matching line
        // here, or it would outlive a logout.
        userId = "";
        loginAccount = "";
        loginToken = "";
        thirdPlatform = "";
        curUserType = UserType.NULL_TYPE;
        loginStatus = 0;
        playTime = "";
        serverId = "";
        roleId = "";
        roleName = "";
        roleLevel = "";
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Setters store values as given, including null, which then replaces the empty default.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    /**
     * The platform of the login in progress: "mac", "fb", "google", "tw" or "migrate_code".
     */
    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }

    public UserType getCurUserType() {
        return curUserType;
    }

    /**
     * Pass NULL_TYPE rather than null to mark no account type, matching the default and the reset.
     */
    public void setCurUserType(UserType curUserType) {
        this.curUserType = curUserType;
    }

    /**
     * 1 once a login has completed.
     */
    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getPlayTime() {
        return playTime;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
