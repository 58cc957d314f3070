/*
 * Carries another user's id, nickname, avatar and country. The getters return the fields
 * unchanged, and userId has no getter.
 */
package com.jm.joyme.network.user;

/** Another user's public profile, as the user-info endpoint answers it. */
public class UserInfo {
    public String userId;
    public String nickname;
    public String avatar;
    public String country;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCountry() {
        return country;
    }
}
