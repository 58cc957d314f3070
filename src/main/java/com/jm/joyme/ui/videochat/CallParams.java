/*
 * Carries one call's peer and billing flags from the launching page to the call page as a
 * Serializable intent extra. Every field is final and set once in the constructor, so the object
 * is only read after creation.
 */
package com.jm.joyme.ui.videochat;

import java.io.Serializable;

/** The peer of a call and how the call is billed; passed to the call page in its intent. */
public class CallParams implements Serializable {
    public final long userId;
    /** The peer's id as the server writes it. */
    public final String targetUserId;
    public final String nickname;
    public final String avatar;
    /** 1 when the call starts as a free call, else 0. */
    public final int free;
    public final String country;
    /** -1 when unknown. */
    public final int age;
    /** A free call runs on limited chat time, counted down from the server's remaining time. */
    public final boolean timeLimited;

    public CallParams(long userId, String nickname, String avatar, int free, String country, int age,
                      boolean timeLimited) {
        this.userId = userId;
        // Always the decimal text of userId, so the two never disagree; for example, userId 42
        // gives "42".
        this.targetUserId = String.valueOf(userId);
        this.nickname = nickname;
        this.avatar = avatar;
        this.free = free;
        this.country = country;
        this.age = age;
        this.timeLimited = timeLimited;
    }
}
