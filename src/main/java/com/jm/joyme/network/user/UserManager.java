/*
 * Keeps the signed-in user in one static volatile field, set by setUser and cleared by logout, and
 * answers every flag query from it. Each query copies the field into a local once. A logout on
 * another thread between the null check and the field read therefore cannot cause a null
 * dereference.
 */
package com.jm.joyme.network.user;

import java.util.Calendar;

/**
 * The signed-in user as the server sent it; logged out until sign-in. All flags read false (and
 * the id empty) while logged out.
 */
public class UserManager {

    /** The user and its flags, as the login endpoint answers them. */
    public static class User {
        public String userId;
        /** Token for the IM service. */
        public String imToken;
        public String nickName;
        public String avatar;
        public boolean vip;
        /** Milliseconds since the epoch. */
        public long vipExpireTime;
        public boolean host;
        public boolean auditMode;
        public boolean boosted;
        /** The user's status as the server names it, used in event parameters. */
        public String userStatus;
        /** Quiet hours [quietStart, quietEnd) of the day when calls are not taken; -1: none. */
        public int quietStart = -1;
        public int quietEnd = -1;
    }

    private static volatile User user;

    private UserManager() {
    }

    public static void setUser(User u) {
        user = u;
    }

    public static User getUser() {
        return user;
    }

    public static void logout() {
        user = null;
    }

    public static boolean isLoggedIn() {
        return user != null;
    }

    /** Empty while logged out. */
    public static String getUserId() {
        User u = user;
        return u != null && u.userId != null ? u.userId : "";
    }

    public static String getUserStatus() {
        User u = user;
        // Logged out, or a user with no status, reads as "guest" rather than empty.
        return u != null && u.userStatus != null ? u.userStatus : "guest";
    }

    public static boolean isVip() {
        User u = user;
        return u != null && u.vip;
    }

    public static long getVipExpireTime() {
        User u = user;
        // Returns 0 when logged out, the same as a user whose expiry was never set.
        return u != null ? u.vipExpireTime : 0;
    }

    public static boolean isHost() {
        User u = user;
        return u != null && u.host;
    }

    public static boolean isAuditMode() {
        User u = user;
        return u != null && u.auditMode;
    }

    public static boolean isBoosted() {
        User u = user;
        return u != null && u.boosted;
    }

    /** True unless the current hour lies in the user's quiet hours (which may wrap midnight). */
    public static boolean isOutsideQuietTime() {
        User u = user;
        // Missing hours, or equal start and end, mean no quiet period: start 8 with end 8 is never
        // quiet.
        if (u == null || u.quietStart < 0 || u.quietEnd < 0 || u.quietStart == u.quietEnd) {
            return true;
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Example: start 9, end 17 is quiet for hours 9 to 16. Start 22, end 6 wraps, so hours 23
        // and 5 are quiet but hour 6 is not.
        boolean inQuiet = u.quietStart < u.quietEnd
                ? hour >= u.quietStart && hour < u.quietEnd
                : hour >= u.quietStart || hour < u.quietEnd;
        return !inQuiet;
    }
}
