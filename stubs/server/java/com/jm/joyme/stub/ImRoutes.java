/*
 * STAND-IN: the backend's sign-in, nearby, likers and conversation-extras endpoints, for tests
 * and the start runner only. Data: stub/im.json (the user, the nearby list, the likers and the
 * peers' extra info).
 */
package com.jm.joyme.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ImRoutes {
    private ImRoutes() {
    }

    static void register(StubServer s) {
        // Stand-in sign-in: any device id signs in as the data's user; the IM token names it.
        s.route("/user/login", req -> {
            String deviceId = req.param("deviceId");
            if (deviceId == null || deviceId.isEmpty()) {
                throw new StubServer.Failure(1, "deviceId missing");
            }
            return user(s);
        });
        s.route("/user/me", req -> user(s));
        s.route("/nearby/list", req -> copy(s, "nearby"));
        s.route("/like/me/list", req -> copy(s, "likers"));
        // id -> the peer's extra info as a JSON text; unknown ids are left out
        s.route("/im/conversation/extras", req -> {
            String ids = req.param("userIds");
            JsonObject map = new JsonObject();
            if (ids != null) {
                for (String id : ids.split(",")) {
                    JsonObject peer = peer(s, id.trim());
                    if (peer != null) {
                        map.addProperty(id.trim(), peer.toString());
                    }
                }
            }
            return map;
        });
    }

    /** The peer's nickName, avatar (first one) and userStatus, from the peers, nearby and likers. */
    static JsonObject peer(StubServer s, String userId) {
        synchronized (data(s)) {
            JsonObject peers = data(s).getAsJsonObject("peers");
            if (peers.has(userId)) {
                return peers.getAsJsonObject(userId).deepCopy();
            }
            for (JsonElement e : data(s).getAsJsonArray("nearby")) {
                JsonObject row = e.getAsJsonObject();
                if (userId.equals(row.get("userId").getAsString())) {
                    JsonObject p = new JsonObject();
                    p.addProperty("nickName", row.get("nickName").getAsString());
                    p.addProperty("avatar", row.get("avatar").getAsString().split(",")[0]);
                    p.addProperty("userStatus", row.get("userStatus").getAsString());
                    return p;
                }
            }
            for (JsonElement e : data(s).getAsJsonArray("likers")) {
                JsonObject row = e.getAsJsonObject();
                if (userId.equals(row.get("id").getAsString())) {
                    JsonObject p = new JsonObject();
                    p.addProperty("nickName", row.get("name").getAsString());
                    p.addProperty("avatar", row.get("avatars").getAsString().split(",")[0]);
                    return p;
                }
            }
            return null;
        }
    }

    private static JsonObject data(StubServer s) {
        return s.data("im.json");
    }

    private static JsonObject user(StubServer s) {
        synchronized (data(s)) {
            return data(s).getAsJsonObject("user").deepCopy();
        }
    }

    private static JsonArray copy(StubServer s, String name) {
        synchronized (data(s)) {
            return data(s).getAsJsonArray(name).deepCopy();
        }
    }
}
