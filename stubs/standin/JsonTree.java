/*
 * Part of the stand-ins for the Firebase Realtime Database (the SDK's in-memory database and the
 * stand-in server's REST database): the data as one JSON tree, addressed by slash-separated paths.
 * As in the Realtime Database, writing null or an empty object removes the node, a
 * {".sv":"timestamp"} object is replaced by the time of the write, and pushed children get
 * time-ordered keys.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonTree {
    private JsonObject root = new JsonObject();
    private long lastPushKey;

    /**
     * A copy of the node, JsonNull where there is none.
     */
    public synchronized JsonElement get(String path) {
        JsonElement node = root;
        for (String key : keys(path)) {
            node = node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            if (node == null) {
                return JsonNull.INSTANCE;
            }
        }
        return node.deepCopy();
    }

    public synchronized void set(String path, JsonElement value) {
        value = resolve(value.deepCopy(), System.currentTimeMillis());
        boolean empty = value.isJsonNull() || value.isJsonObject() && value.getAsJsonObject().size() == 0;
        List<String> keys = keys(path);
        if (keys.isEmpty()) {
            // A primitive written at the root empties the tree in this stub, whereas the Realtime
            // Database stores it.
            root = value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
            return;
        }
        JsonObject parent = root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            JsonElement child = parent.get(key);
            if (child == null || !child.isJsonObject()) {
                if (empty) {
                    return;
                }
                child = new JsonObject();
                parent.add(key, child);
            }
            parent = child.getAsJsonObject();
        }
        if (empty) {
            parent.remove(keys.get(keys.size() - 1));
        } else {
            parent.add(keys.get(keys.size() - 1), value);
        }
    }

    /**
     * Writes each child (a key may be a path below the node); other children stay.
     */
    public synchronized void update(String path, JsonObject children) {
        for (Map.Entry<String, JsonElement> child : children.entrySet()) {
            set(path + "/" + child.getKey(), child.getValue());
        }
    }

    /**
     * Adds the value under a new key, later than every key pushed before, and returns that key.
     */
    public synchronized String push(String path, JsonElement value) {
        String key = newKey();
        set(path + "/" + key, value);
        return key;
    }

    /**
     * A key later than every key made before.
     */
    public synchronized String newKey() {
        // Unlike the Realtime Database's 20-character push IDs, these keys carry no random part
        // and are ordered only within this tree.
        lastPushKey = Math.max(System.currentTimeMillis() * 1000, lastPushKey + 1);
        return "-" + Long.toString(lastPushKey, 36);
    }

    public synchronized void remove(String path) {
        set(path, JsonNull.INSTANCE);
    }

    private static JsonElement resolve(JsonElement value, long now) {
        if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            if (object.size() == 1 && new JsonPrimitive("timestamp").equals(object.get(".sv"))) {
                return new JsonPrimitive(now);
            }
            for (Map.Entry<String, JsonElement> child : object.entrySet()) {
                child.setValue(resolve(child.getValue(), now));
            }
        }
        return value;
    }

    private static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }
}
