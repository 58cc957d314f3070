/*
 * Logs an analytics event under the event id, with a map that holds the value under "count" and,
 * only when the badge is not null, the badge under "badge". The public method passes its arguments
 * unchanged to the package-private one.
 */
package com.jm.joyme.mypage.stats;

import com.jm.joyme.analytics.Analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StatsReporter {

    public static final void reportEvent(String eventId, String value, String badge) {
        reportEventInternal(eventId, value, badge);
    }

    static final void reportEventInternal(String eventId, String value, String badge) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("count", value);
        if (badge != null) {
            map.put("badge", badge);
        }
        Analytics.logEvent(eventId, map);
    }

}
