package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** The backend stand-in's state, in memory: the seed data and what the requests have made of it. */
public final class State {
    public final JsonObject seed;
    /** The users, by id. */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();

    State(JsonObject seed) {
        this.seed = seed;
    }
}
