/*
 * Stateless facade that reads login status and play time from the UserInformation singleton on
 * every call, so it always reflects the current session.
 */
package com.lanrato.riversdk.core.model;

/**
 * The user session under another name: answers from UserInformation.
 */
public class SessionManager {

    private static volatile SessionManager instance;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 1 after a completed login, and 0 before it and after a reset.
     */
    public int getLoginStatus() {
        return UserInformation.getInstance().getLoginStatus();
    }

    public String getPlayTime() {
        return UserInformation.getInstance().getPlayTime();
    }
}
