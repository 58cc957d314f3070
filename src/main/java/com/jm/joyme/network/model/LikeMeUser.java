/*
 * Holds one liker's id, name, age and country, plus the two ways of showing them: real avatars or
 * a numbered placeholder.
 */
package com.jm.joyme.network.model;

/** A user who liked me. */
public class LikeMeUser {
    public long id;
    public String name;
    public int age;
    /** Country code. */
    public String country;
    /** Comma-separated avatar URLs, shown to VIP users only. */
    public String avatars;
    /** Picks the placeholder ic_like_me_<iconType> shown to others. */
    public int iconType;
}
