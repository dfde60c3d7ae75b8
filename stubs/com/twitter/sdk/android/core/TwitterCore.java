// Stand-in for Twitter Kit's core: the app's auth config and the kept session (in memory).
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();

    private TwitterSession activeSession;

    /**
     * Sessions live only in memory here; Twitter Kit persists them, so they survive an app
     * restart.
     */
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>() {
        @Override
        public TwitterSession getActiveSession() {
            synchronized (TwitterCore.this) {
                return activeSession;
            }
        }

        @Override
        public void setActiveSession(TwitterSession session) {
            synchronized (TwitterCore.this) {
                activeSession = session;
            }
        }

        @Override
        public void clearActiveSession() {
            setActiveSession(null);
        }
    };

    /** As the kit does, refuses to work before Twitter.initialize. */
    public static TwitterCore getInstance() {
        if (Twitter.getConfig() == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return INSTANCE;
    }

    public TwitterAuthConfig getAuthConfig() {
        return Twitter.getConfig().twitterAuthConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
