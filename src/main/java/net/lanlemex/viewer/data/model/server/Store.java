package net.lanlemex.viewer.data.model.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One store entry of a journal: the platform it sells on and the subscriptions it offers there.
 */
public class Store {

    /**
     * Compared case-sensitively with the store entry's platform.
     */
    public static final String PLATFORM_ANDROID = "android";

    private final String platform;
    private final List<String> subscriptions = new ArrayList<>();

    /**
     * A missing platform reads as empty and matches no platform. A missing subscriptions array
     * leaves the list empty.
     */
    public Store(JSONObject json) {
        platform = json.optString("platform");
        JSONArray array = json.optJSONArray("subscriptions");
        for (int i = 0; array != null && i < array.length(); i++) {
            subscriptions.add(array.optString(i));
        }
    }

    public String getPlatform() {
        return platform;
    }

    public List<String> getSubscriptions() {
        return subscriptions;
    }
}
