/*
 * Holds the server's list of coin packages. WalletDialog.bindPrices builds one row per Price from
 * its productId, coins and price.
 */
package com.jm.joyme.ui.my;

import java.io.Serializable;
import java.util.List;

/** The coin packages on sale. */
public class PriceList {
    public List<Price> prices;

    /** One coin package: its store product, the coins it gives and its shown price. */
    public static class Price implements Serializable {
        public String productId;
        public long coins;
        public String price;
    }
}
