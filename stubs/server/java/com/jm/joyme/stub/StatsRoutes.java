/*
 * STAND-IN: the backend's collect, follow and footprint endpoints (collect page, my-page counts,
 * visit pages), served from stub/stats.json. The counts are the sizes of the same lists.
 */
package com.jm.joyme.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class StatsRoutes {
    private StatsRoutes() {
    }

    static void register(StubServer s) {
        s.route("/special/me/list", req -> copy(s, "myCollects"));
        s.route("/special/who/list", req -> copy(s, "whoCollects"));
        s.route("/special/count", req -> {
            synchronized (s.data("stats.json")) {
                JsonObject count = new JsonObject();
                count.addProperty("meSpecialCount", list(s, "myCollects").size());
                count.addProperty("specialMeCount", list(s, "whoCollects").size());
                return count;
            }
        });
        s.route("/special/follow", req -> {
            String userId = req.param("userId");
            if (userId == null || userId.isEmpty()) {
                throw new StubServer.Failure(1, "userId missing");
            }
            synchronized (s.data("stats.json")) {
                JsonObject follower = find(list(s, "whoCollects"), userId);
                if (follower == null) {
                    // Following someone who does not follow me (e.g. from a chat page): a one-way
                    // row made from the peer's info (ImRoutes).
                    JsonObject peer = ImRoutes.peer(s, userId);
                    if (peer == null) {
                        throw new StubServer.Failure(404, "no such user");
                    }
                    JsonArray mine = list(s, "myCollects");
                    if (find(mine, userId) == null) {
                        JsonObject row = new JsonObject();
                        row.addProperty("babyId", userId);
                        row.addProperty("userId", userId);
                        row.addProperty("nickName", peer.get("nickName").getAsString());
                        row.addProperty("avatar", peer.has("avatar") ? peer.get("avatar").getAsString() : "");
                        row.addProperty("address", "");
                        row.addProperty("followStatus", 0);
                        mine.add(row);
                    }
                    return null;
                }
                // Following back makes it mutual: the user joins my list and both rows say so.
                follower.addProperty("followStatus", 1);
                JsonArray mine = list(s, "myCollects");
                JsonObject row = find(mine, userId);
                if (row == null) {
                    row = follower.deepCopy();
                    mine.add(row);
                }
                row.addProperty("followStatus", 1);
            }
            return null;
        });
        s.route("/special/delete", req -> {
            String ids = req.param("babyIds");
            if (ids == null || ids.isEmpty()) {
                throw new StubServer.Failure(1, "babyIds missing");
            }
            Set<String> removed = new HashSet<>(Arrays.asList(ids.split(",")));
            synchronized (s.data("stats.json")) {
                Set<String> users = new HashSet<>();
                for (Iterator<JsonElement> it = list(s, "myCollects").iterator(); it.hasNext(); ) {
                    JsonObject row = it.next().getAsJsonObject();
                    if (removed.contains(row.get("babyId").getAsString())) {
                        users.add(row.get("userId").getAsString());
                        it.remove();
                    }
                }
                // Whoever I stopped following is no longer mutual on the who list.
                for (JsonElement e : list(s, "whoCollects")) {
                    JsonObject row = e.getAsJsonObject();
                    if (users.contains(row.get("userId").getAsString())) {
                        row.addProperty("followStatus", 0);
                    }
                }
            }
            return null;
        });
        s.route("/fc/count", req -> {
            synchronized (s.data("stats.json")) {
                JsonObject count = new JsonObject();
                count.addProperty("visitorCount", list(s, "visitors").size());
                count.addProperty("visitedCount", list(s, "visited").size());
                return count;
            }
        });
        s.route("/fc/visitors", req -> copy(s, "visitors"));
        s.route("/fc/visited", req -> copy(s, "visited"));
    }

    private static JsonArray list(StubServer s, String name) {
        return s.data("stats.json").getAsJsonArray(name);
    }

    /** A snapshot of a list, taken under the data lock. */
    private static JsonArray copy(StubServer s, String name) {
        synchronized (s.data("stats.json")) {
            return list(s, name).deepCopy();
        }
    }

    private static JsonObject find(JsonArray rows, String userId) {
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (userId.equals(row.get("userId").getAsString())) {
                return row;
            }
        }
        return null;
    }
}
