/*
 * STAND-IN: the backend's baby-tab and feed endpoints, served from stub/baby.json: the paged baby
 * list, the user's called list, the video feed, the charm rank list and the like endpoint, which
 * records each like (data "likes") and counts it on the baby.
 */
package com.jm.joyme.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class BabyRoutes {
    static final int CODE_BAD_REQUEST = 4001;
    static final int CODE_NO_SUCH_BABY = 4004;

    private BabyRoutes() {
    }

    static void register(StubServer s) {
        // Page n holds babies [n * pageSize, (n + 1) * pageSize); past the end the page is empty.
        s.route("/baby/list", req -> {
            JsonObject data = s.data("baby.json");
            synchronized (data) {
                int page = req.intParam("page", 0);
                if (page < 0) {
                    throw new StubServer.Failure(CODE_BAD_REQUEST, "bad page");
                }
                int size = data.get("pageSize").getAsInt();
                JsonArray babies = data.getAsJsonArray("babies");
                JsonArray answer = new JsonArray();
                for (int i = page * size; i < Math.min(babies.size(), (page + 1) * size); i++) {
                    answer.add(babies.get(i).deepCopy());
                }
                return answer;
            }
        });

        s.route("/baby/called", req -> {
            JsonObject data = s.data("baby.json");
            synchronized (data) {
                JsonArray answer = new JsonArray();
                for (JsonElement id : data.getAsJsonArray("called")) {
                    answer.add(baby(data, id.getAsString()).deepCopy());
                }
                return answer;
            }
        });

        s.route("/feed/list", req -> {
            JsonObject data = s.data("baby.json");
            synchronized (data) {
                JsonArray answer = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("feed")) {
                    JsonObject entry = e.getAsJsonObject();
                    JsonObject baby = baby(data, entry.get("id").getAsString());
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Long.parseLong(baby.get("id").getAsString()));
                    item.add("name", baby.get("name"));
                    item.add("avatar", baby.get("avatar"));
                    item.add("country", baby.get("country"));
                    item.addProperty("age", Integer.parseInt(baby.get("age").getAsString()));
                    item.add("videoUrl", entry.get("videoUrl"));
                    answer.add(item);
                }
                return answer;
            }
        });

        // Sorted by charm, highest first, numbered from 1.
        s.route("/rank/list", req -> {
            JsonObject data = s.data("baby.json");
            synchronized (data) {
                List<JsonObject> entries = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("rank")) {
                    entries.add(e.getAsJsonObject());
                }
                entries.sort((a, b) -> Long.compare(b.get("charm").getAsLong(), a.get("charm").getAsLong()));
                JsonArray answer = new JsonArray();
                int rank = 1;
                for (JsonObject entry : entries) {
                    JsonObject baby = baby(data, entry.get("id").getAsString());
                    JsonObject item = new JsonObject();
                    item.addProperty("rank", rank++);
                    item.add("userId", baby.get("id"));
                    item.add("nickName", baby.get("name"));
                    item.add("avatar", baby.get("avatar"));
                    item.add("country", baby.get("country"));
                    item.add("charm", entry.get("charm"));
                    answer.add(item);
                }
                return answer;
            }
        });

        s.route("/baby/like", req -> {
            JsonObject data = s.data("baby.json");
            synchronized (data) {
                String id = req.param("babyId");
                if (id == null || id.isEmpty()) {
                    throw new StubServer.Failure(CODE_BAD_REQUEST, "babyId missing");
                }
                JsonObject baby = baby(data, id);
                baby.addProperty("likeCount", baby.get("likeCount").getAsInt() + 1);
                data.getAsJsonArray("likes").add(id);
                JsonObject answer = new JsonObject();
                answer.addProperty("babyId", id);
                answer.add("likeCount", baby.get("likeCount"));
                return answer;
            }
        });
    }

    static JsonObject baby(JsonObject data, String id) throws StubServer.Failure {
        for (JsonElement e : data.getAsJsonArray("babies")) {
            JsonObject baby = e.getAsJsonObject();
            if (baby.get("id").getAsString().equals(id)) {
                return baby;
            }
        }
        throw new StubServer.Failure(CODE_NO_SUCH_BABY, "no such baby " + id);
    }
}
