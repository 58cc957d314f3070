/*
 * Carries a coupon's amount, percent and expiry. The getters return the fields unchanged, so an
 * amount of 0 reaches callers as is.
 */
package com.jm.joyme.network.model;

/** A recharge coupon: amount 0 means no coupon; expireTime in epoch milliseconds. */
public class CouponInfo {
    public int amount;
    public int percent;
    public long expireTime;

    public int getAmount() {
        return amount;
    }

    public int getPercent() {
        return percent;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
