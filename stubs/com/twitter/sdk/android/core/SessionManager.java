// Stand-in for Twitter Kit's session manager: keeps the active session until it is cleared.
package com.twitter.sdk.android.core;

public interface SessionManager<T> {
    T getActiveSession();

    void setActiveSession(T session);

    void clearActiveSession();
}
