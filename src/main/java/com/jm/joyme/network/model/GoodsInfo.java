/*
 * Pairs the store currency code with the server's list of goods entries.
 */
package com.jm.joyme.network.model;

import java.util.List;

/** The store goods the pay pages offer and the store currency their prices are asked in. */
public class GoodsInfo {
    public String currency;
    public List<String> goods;
}
