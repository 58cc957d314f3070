/*
 * Holds one charm-rank row: its place, the user's identity fields and the score.
 */
package com.jm.joyme.network.model;

/** One row of the charm rank list, best first. */
public class RankItem {
    public int rank;
    public String userId;
    public String nickName;
    public String avatar;
    public String country;
    /** The charm score the list is ranked by. */
    public long charm;
}
