/*
 * Carries the VIP flag, expiry and discount percent of the user's offer; it has no logic of its
 * own.
 */
package com.jm.joyme.network.model;

/**
 * The VIP offer for this user. Its presence makes a subscription purchase count as discounted;
 * the payment helper passes it on with the subscription.
 */
public class VipInfo {
    public boolean vip;
    public long expireTime;
    /** The discount in percent the subscription offer carries. */
    public int discountPercent;
}
