/*
 * Immutable value object: eight strings fixed by the constructor, two constant fields and getters;
 * being Serializable lets it go in an Intent extra to the purchase screen.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * One purchase as the game asked for it.
 */
public class PurchaseInfo implements Serializable {

    /**
     * Declared explicitly so the serialized form does not depend on a UID the runtime would
     * otherwise compute from the class's shape.
     */
    private static final long serialVersionUID = 1L;

    private final String productId;
    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String cpOrderId;
    private final String cpProductId;
    private final String remark;
    // "1" marks a pre-registration reward; a purchase from the game is none.
    private final String isReward = "0";
    // 0: an in-app purchase.
    private final int purchaseType = 0;

    /**
     * Eight String parameters in a fixed order, so swapped arguments such as serverId and roleId
     * still compile; null is accepted for any of them.
     */
    public PurchaseInfo(String productId, String serverId, String roleId, String roleName, String roleLevel,
                        String cpOrderId, String cpProductId, String remark) {
        this.productId = productId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
    }

    public String getProductId() {
        return productId;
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

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns a String, not a boolean, and is always "0" for instances of this class.
     */
    public String isReward() {
        return isReward;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    @Override
    public String toString() {
        // Leaves out isReward and purchaseType, which never vary here; PurchasePresenter logs this
        // text when a purchase starts.
        return "PurchaseInfo{productId='" + productId + "', serverId='" + serverId + "', roleId='" + roleId
                + "', roleName='" + roleName + "', roleLevel='" + roleLevel + "', cpOrderId='" + cpOrderId
                + "', cpProductId='" + cpProductId + "', remark='" + remark + "'}";
    }
}
