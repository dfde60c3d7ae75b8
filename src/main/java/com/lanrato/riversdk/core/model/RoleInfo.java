/*
 * Immutable set of role details for monitor events, all kept as the strings passed in, with no
 * checks.
 */
package com.lanrato.riversdk.core.model;

/**
 * The game role a monitor event is about.
 */
public class RoleInfo {

    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String vipLevel;
    /**
     * The diamond count is text, like the levels, so readers parse it themselves.
     */
    private final String diamonds;

    /**
     * Takes six String arguments in a fixed order; swapping two, such as roleLevel and vipLevel,
     * still compiles, so callers must follow this order.
     */
    public RoleInfo(String serverId, String roleId, String roleName, String roleLevel, String vipLevel, String diamonds) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }
}
