/*
 * Holds the purchase details that a store platform returns, as a serializable bean of string and
 * int fields that callers fill through setters after construction. The platform is fixed in the
 * constructor, since it has no setter. Equality and hashing are both keyed on orderId, so two
 * records of the same order match each other while records without an order id compare by
 * identity.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.os.Build;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * 此类用于储存平台侧返回的相关支付信息，实现 Serializable 接口。
 */
public class StorePurchaseData implements Serializable {
    /**
     * Fixed stream version: changing it makes instances serialized with the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1389112381290388976L;

    private String packageName;
    private String productId;

    private int purchaseState; // 支付状态

    private String orderId;
    private String purchaseToken; // 支付Token

    private String purchaseTime; // 支付时间
    private String timestamp;

    private String purchaseId;
    private String developerPayload;

    private String signature;

    private int recurringState;

    private String originPurchaseData;

    private String itemType;

    private int consumeStatus;

    private PlatformInfo.Platform platform;


    /**
     * Besides the platform, only itemType (the string "1") and consumeStatus (0) get starting
     * values; the other strings stay null and the other ints 0 until set.
     */
    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.itemType = String.valueOf(1);
        this.consumeStatus = 0;
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Every field is printed, and a null string shows as the text null, for example
        // orderId='null'; consumeStatus is quoted even though it is an int.
        StringBuilder builder = new StringBuilder();
        builder.append("StorePurchaseData{");
        builder.append("platform=").append(platform);
        builder.append(", orderId='").append(orderId).append('\'');
        builder.append(", packageName='").append(packageName).append('\'');
        builder.append(", productId='").append(productId).append('\'');
        builder.append(", purchaseTime='").append(purchaseTime).append('\'');
        builder.append(", developerPayload='").append(developerPayload).append('\'');
        builder.append(", purchaseId='").append(purchaseId).append('\'');
        builder.append(", purchaseState=").append(purchaseState);
        builder.append(", signature='").append(signature).append('\'');
        builder.append(", recurringState=").append(recurringState);
        builder.append(", originPurchaseData='").append(originPurchaseData).append('\'');
        builder.append(", itemType='").append(itemType).append('\'');
        builder.append(", purchaseToken='").append(purchaseToken).append('\'');
        builder.append(", timestamp='").append(timestamp).append('\'');
        builder.append(", consumeStatus='").append(consumeStatus).append('\'');
        builder.append('}');
        return builder.toString();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getRecurringState() {
        return recurringState;
    }

    public void setRecurringState(int recurringState) {
        this.recurringState = recurringState;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    /**
     * Two records are equal when both order ids pass StringUtils.isNotEmpty and match exactly,
     * case-sensitive; otherwise the result is Object identity. Example: two separate records with
     * orderId "A" are equal, two with empty ids are equal only if they are the same object, and a
     * non-StorePurchaseData argument (or null) gives false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        // Object.equals here compares references, so an object of another type is never equal.
        if (!(obj instanceof StorePurchaseData)) {
            isEqual = super.equals(obj);
        } else {
            StorePurchaseData that = (StorePurchaseData) obj;

            if (StringUtils.isNotEmpty(orderId) && StringUtils.isNotEmpty(that.orderId)
                    && orderId.equals(that.orderId)) {
                isEqual = true;
            } else {
                isEqual = super.equals(obj);
            }
        }
        return isEqual;
    }

    /**
     * Only orderId feeds the hash, so records that equals accepts (same non-empty id) always hash
     * alike, matching the equals contract.
     */
    @Override
    public int hashCode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Objects.hash wraps the id in a one-element array, giving 31 + orderId.hashCode(), or
            // 31 for null; this differs from the value of the other branch for the same id.
            return Objects.hash(orderId);
        } else {
            // Below API 19 the raw String hash is used, so orderId must be non-null on those
            // devices.
            return orderId.hashCode();
        }
    }
}
