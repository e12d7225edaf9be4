// Stand-in for the app's REST back end (in memory, on loopback): its tables of JSON resources.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Resources of each kind keyed by unique id, in creation order. Not thread-safe: BackEndStandIn
 * guards it with its own lock.
 */
final class JsonStore {
    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();

    /** Stores a copy of the fields with a new integer "id" and UUID "unique_id". */
    JsonObject create(String kind, JsonObject fields) {
        JsonObject o = fields.deepCopy();
        o.addProperty("id", lastIds.merge(kind, 1, Integer::sum));
        o.addProperty("unique_id", UUID.randomUUID().toString());
        table(kind).put(uuid(o), o);
        return o;
    }

    /** By unique id or by integer id; null when absent. */
    JsonObject find(String kind, String idOrUuid) {
        JsonObject o = table(kind).get(idOrUuid);
        if (o == null) {
            for (JsonObject x : table(kind).values()) {
                if (String.valueOf(id(x)).equals(idOrUuid)) return x;
            }
        }
        return o;
    }

    void remove(String kind, JsonObject o) {
        table(kind).remove(uuid(o));
    }

    /** Those whose field equals value (all of them for a null field). */
    List<JsonObject> where(String kind, String field, String value) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject o : table(kind).values()) {
            if (field == null || value.equals(str(o, field))) result.add(o);
        }
        return result;
    }

    /** Copies the sent fields over the stored ones, except those in kept; a JSON null removes. */
    static void merge(JsonObject target, JsonObject fields, Set<String> kept) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (kept.contains(e.getKey())) continue;
            if (e.getValue().isJsonNull()) target.remove(e.getKey());
            else target.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String uuid(JsonObject o) {
        return str(o, "unique_id");
    }

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private Map<String, JsonObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }
}
