/*
 * Holds the list of per-platform bind entries that JPJSPresenter serializes for the web page, and
 * the short platform codes the page sends in its type field, which the presenter maps to user
 * types.
 */
package com.lanrato.riversdk.jp37.model;

import java.util.List;

/**
 *  绑定信息
 */
public class BindInfo {

    /**
     * Gson uses this field name as the JSON key, so renaming it changes what the page receives.
     */
    public List<PlatBindInfo> bind_info;

    // 匿名账号
    public static final String ANYNOMOUS = "am";

    // 迁移码
    public static final String MIGRATE_CODE = "mg";

    // Facebook
    public static final String FACEBOOK = "fb";

    // Google Play
    public static final String GOOGLEPLAY = "gp";

    // Twitter
    public static final String TWITTER = "tw";

    // GameCenter
    public static final String GAMECENTER = "gc";

    public BindInfo() {
    }

    public BindInfo(List<PlatBindInfo> bind_info) {
        this.bind_info = bind_info;
    }

    public List<PlatBindInfo> getBind_info() {
        return bind_info;
    }

    public void setBind_info(List<PlatBindInfo> bind_info) {
        this.bind_info = bind_info;
    }
}
