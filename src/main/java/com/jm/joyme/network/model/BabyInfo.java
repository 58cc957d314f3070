/*
 * Holds one baby entry that may arrive in either of two field sets. Each getter returns the first
 * set's field when it is non-empty and otherwise falls back to the second. Equality and hashing
 * both use that chosen id, so an entry with only id "7" equals one with only userId "7". An entry
 * with no id at all equals only itself.
 */
package com.jm.joyme.network.model;

import android.text.TextUtils;

import com.joyme.chat.R;

import java.io.Serializable;

/**
 * A baby (host) as the server lists it. The baby lists fill id, name, age, country, tag, status,
 * avatar and images; pages that open a profile from another list fill userId, nickName, ageText
 * and userStatus instead. Two entries are equal when they name the same baby.
 */
public class BabyInfo implements Serializable {
    /** The peer's extra info (a JSON text) as the conversation list got it from the server. */
    public String userInfo;
    public String id;
    public String name;
    public String avatar;
    /** Comma-separated image URLs; the first is the avatar. */
    public String images;
    public String age;
    public String country;
    /** "Hot", "new" or empty. */
    public String tag;
    /** "online", "busy" or "offline". */
    public String status;

    public String userId;
    public String nickName;
    public String userStatus;
    public String ageText;

    /** id, or userId when the list gave only that. */
    public String getBabyId() {
        // TextUtils.isEmpty treats null and "" alike, so an empty id also falls back to userId.
        return !TextUtils.isEmpty(id) ? id : userId;
    }

    public String getDisplayName() {
        return !TextUtils.isEmpty(name) ? name : nickName;
    }

    public String getDisplayAge() {
        return !TextUtils.isEmpty(age) ? age : ageText;
    }

    public String getDisplayStatus() {
        return !TextUtils.isEmpty(status) ? status : userStatus;
    }

    /** avatar, else the first entry of images (trimmed), else null. */
    public String getAvatarUrl() {
        if (!TextUtils.isEmpty(avatar)) {
            return avatar;
        }
        if (!TextUtils.isEmpty(images)) {
            // Only the first comma piece is tried: " a.png , b.png" gives "a.png", but ",b.png"
            // gives an empty first piece and so returns null.
            String first = images.split(",")[0].trim();
            if (!first.isEmpty()) {
                return first;
            }
        }
        return null;
    }

    /** The status dot: online, busy or offline; 0 (no image) for any other status. */
    public int getStatusIcon() {
        String s = getDisplayStatus();
        // The comparison is exact and case-sensitive, so "Online" or a null status falls through
        // to 0.
        if ("online".equals(s)) {
            return R.drawable.meet_baby_online;
        } else if ("busy".equals(s)) {
            return R.drawable.meet_baby_busy;
        } else if ("offline".equals(s)) {
            return R.drawable.meet_baby_offline;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BabyInfo)) {
            return false;
        }
        // Two instances with null ids are unequal here even though both hash to 0, which the
        // equals and hashCode contract allows.
        String mine = getBabyId();
        return mine != null && mine.equals(((BabyInfo) o).getBabyId());
    }

    @Override
    public int hashCode() {
        String mine = getBabyId();
        return mine != null ? mine.hashCode() : 0;
    }
}
