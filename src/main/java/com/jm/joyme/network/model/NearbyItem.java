/*
 * Holds one nearby user's id, name, age text, avatar list, status and distance exactly as the
 * server sends them.
 */
package com.jm.joyme.network.model;

/** One user of the nearby list. */
public class NearbyItem {
    public String userId;
    public String nickName;
    public String ageText;
    /** Comma-separated avatar URLs; the first is shown. */
    public String avatar;
    /** "online", "busy" or "offline". */
    public String userStatus;
    /** In units of 10 m: 250 is 2.5 km. */
    public int distance;
}
