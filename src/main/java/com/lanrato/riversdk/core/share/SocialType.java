/*
 * Maps each social platform to the lowercase name sent for it; Facebook, sent as "facebook", is
 * the only constant.
 */
package com.lanrato.riversdk.core.share;

/**
 * The platform a share or invite went through, as the data monitor reports it.
 */
public enum SocialType {
    FACEBOOK("facebook");

    private final String simpleName;

    SocialType(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getSimpleName() {
        return simpleName;
    }
}
