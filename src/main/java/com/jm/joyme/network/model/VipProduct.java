/*
 * Carries one server-listed VIP product plus store price fields that are filled later, and picks
 * which price text to show.
 */
package com.jm.joyme.network.model;

import android.text.TextUtils;

/**
 * One VIP product as the server lists it for the VIP page's cards. The sku fields are filled from
 * the store's SkuDetails once they arrive.
 */
public class VipProduct {
    public String productId;
    /** "VIP_SUB" for a subscription; the VIP page sets it before paying. */
    public String productType;
    /** The card (1 to 3) that shows this product. */
    public int cardIndex;
    /** 1 shows the hot badge. */
    public int hot;
    public String dayText;
    public int savePercent;
    /** The server's price text, shown until the store price is known. */
    public String price;
    /** The server's money text (e.g. the price per month). */
    public String money;

    public String skuPrice;
    public String skuPriceCurrency;
    public long skuPriceMicros;

    public boolean isSubscription() {
        // The match is exact, so a null or differently cased type is not a subscription.
        return "VIP_SUB".equals(productType);
    }

    /** The store's formatted price when known, else the server's. */
    public String getPriceText() {
        // Example: price "9.99" with skuPrice null gives "9.99"; once skuPrice is "$9.99", that
        // value wins even if the server price differs.
        return TextUtils.isEmpty(skuPrice) ? price : skuPrice;
    }

    public String getMoneyText() {
        return money;
    }
}
