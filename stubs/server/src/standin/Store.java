// Stand-in for the app's servers and its sign-in service: content from the data folder, user state in memory.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.util.*;

import static standin.StandInServer.JSON;

/**
 * users.json (clients, users) and content.json (the catalogue) are read once; what users change is
 * kept per user (state) or in shared lists (community, decks, ratings) for as long as the server runs.
 */
final class Store {
    final File dir;
    final ObjectNode auth, content; // users.json, content.json
    private final Map<String, ObjectNode> states = new HashMap<>();
    private int ids = 10000;

    Store(File dataDir) throws IOException {
        dir = dataDir;
        auth = (ObjectNode) JSON.readTree(new File(dir, "users.json"));
        content = (ObjectNode) JSON.readTree(new File(dir, "content.json"));
    }

    byte[] file(String name) throws IOException {
        File f = new File(dir, name).getCanonicalFile();
        if (!f.getPath().startsWith(dir.getCanonicalPath()) || !f.isFile()) throw new StandInServer.HttpError(404, "no file " + name);
        return Files.readAllBytes(f.toPath());
    }

    int nextId() { return ++ids; }

    static String now() { return Instant.now().toString(); }

    List<ObjectNode> users() {
        List<ObjectNode> out = new ArrayList<>();
        auth.withArray("users").forEach(u -> out.add((ObjectNode) u));
        return out;
    }

    /** The user with this sub (id), uuid, member id or e-mail. */
    ObjectNode user(String key) {
        for (ObjectNode u : users()) {
            for (String f : new String[]{"id", "uuid", "member_id", "email"}) if (u.path(f).asText().equalsIgnoreCase(String.valueOf(key))) return u;
        }
        return null;
    }

    /** The user's changeable state, started from the user's "state" object in users.json. */
    ObjectNode state(ObjectNode user) {
        return states.computeIfAbsent(user.path("id").asText(), k -> user.has("state") ? user.get("state").deepCopy() : JSON.createObjectNode());
    }

    /** A list in the user's state, copied from content.json's list seedFrom (if any) the first time. */
    ArrayNode userList(ObjectNode user, String name, String seedFrom) {
        if (!state(user).has(name)) state(user).set(name, seedFrom != null ? list(seedFrom).deepCopy() : JSON.createArrayNode());
        return (ArrayNode) state(user).get(name);
    }

    /** A list all users share, copied from content.json's list of that name the first time. */
    ArrayNode shared(String name) {
        ObjectNode st = states.computeIfAbsent("", k -> JSON.createObjectNode());
        if (!st.has(name)) st.set(name, list(name).deepCopy());
        return (ArrayNode) st.get(name);
    }

    /** A list of content.json (empty when missing). */
    ArrayNode list(String name) { return content.path(name).isArray() ? (ArrayNode) content.get(name) : JSON.createArrayNode(); }

    static ObjectNode find(ArrayNode list, String field, String value) {
        for (JsonNode n : list) if (n.path(field).asText().equals(value)) return (ObjectNode) n;
        return null;
    }

    static int indexOf(ArrayNode list, String field, String value) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).path(field).asText().equals(value)) return i;
        return -1;
    }

    static ObjectNode require(ObjectNode n, String what) {
        if (n == null) throw new StandInServer.HttpError(404, what + " not found");
        return n;
    }

    /** The item of list whose field equals value, or a 404 naming what. */
    static ObjectNode get(ArrayNode list, String field, String value, String what) { return require(find(list, field, value), what + " " + value); }

    /** An object from key/value pairs; values may be text, numbers, booleans, JSON nodes or null. */
    static ObjectNode obj(Object... kv) {
        ObjectNode o = JSON.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) o.set((String) kv[i], JSON.valueToTree(kv[i + 1]));
        return o;
    }

    /** Only the listed fields of src that are present. */
    static ObjectNode pick(JsonNode src, String... fields) {
        ObjectNode o = JSON.createObjectNode();
        for (String f : fields) if (src.has(f)) o.set(f, src.get(f));
        return o;
    }
}
