// Stand-in for the app's servers and its sign-in service: catalogue, progress, notifications, profile and ratings.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.StandInServer.HttpError;
import standin.StandInServer.Req;
import standin.StandInServer.Res;

import java.util.*;

import static standin.StandInServer.JSON;
import static standin.Store.obj;

/** Catalogue, syllabus, media and progress, and the per-user services, computed from Store. */
final class Api {
    private static final String UNREAD = "0072ae7d-9761-4446-9706-f1a5735919b3", READ = "5298279a-65c3-472e-9f82-0e2b831ca074";
    private static final Map<String, List<String>> PARTS = Map.of("about", List.of("title", "bio", "public"),
            "location", List.of("address_1", "address_2", "city", "state", "zip", "country", "phone"));
    private final Store store;

    Api(Store store) { this.store = store; }

    void register(StandInServer s) {
        s.route("GET", null, "/categories", r -> Res.json(store.list("categories")));
        s.route("POST", null, "/1/indexes/([^/]+)/query", this::search);
        s.user("GET", "/v2/course/in_progress", this::coursesInProgress);
        s.user("POST", "/v2/course/syllabus", this::syllabus);
        s.user("POST", "/mobile/video_(?:stream|download)/id/([^/]+)", this::videoUrl);
        s.user("POST", "/mobile/mark_completion_status", this::markComplete);
        s.user("POST", "/mobile/study_guides/id/([^/]+)", this::studyGuides);
        s.route("GET", null, "/_media/([^/]+)", r -> new Res(200, mediaType(r.param(0)), store.file("media/" + r.param(0))));
        s.route("GET", null, "/features", r -> Res.json(store.list("plan_features")));
        s.user("GET", "/notifications", this::notifications);
        s.user("PATCH", "/notifications/bulk_update", (r, u) -> Res.json(data(setStatus(r, u, r.json().path("ids")))));
        s.user("GET", "/notifications/([^/]+)", (r, u) -> Res.json(notification(u, r.param(0))));
        s.user("PATCH", "/notifications/([^/]+)", (r, u) -> Res.json(setStatus(r, u, JSON.createArrayNode().add(r.param(0))).get(0)));
        s.user("GET", "/user_settings", (r, u) -> Res.json(data(preferences(u))));
        s.user("PATCH", "/user_settings/bulk_update", this::updatePreferences);
        s.user("GET", "/user", (r, u) -> Res.json(basicInfo(u)));
        s.user("PUT", "/user", this::updateBasicInfo);
        s.user("GET", "/(about|location)", (r, u) -> Res.json(profilePart(u, r.param(0))));
        s.user("PUT", "/(about|location)", this::updateProfilePart);
        s.user("GET", "/user_links", (r, u) -> Res.json(data(links(u))));
        s.user("PUT", "/user_links/bulk_update", this::updateLinks);
        s.user("GET", "/(skills|skill_levels|certificates|trainings)", (r, u) -> Res.json(data(store.list(r.param(0)))));
        collection(s, "user_skills", Map.of("skill_id", "skill:skills", "skill_level_id", "skill_level:skill_levels"));
        collection(s, "user_certificates", Map.of("certificate_id", "certificate:certificates"));
        collection(s, "user_trainings", Map.of("training_id", "training:trainings"));
        s.user("POST", "/entities/([^/]+)/ratings/([^/]+)", this::postRating);
        s.user("GET", "/ratings/([^/]+)", this::userRatings);
        s.user("GET", "/entities/search", this::searchRatings);
    }

    static ObjectNode data(JsonNode value) { return obj("data", value); }

    static boolean hasValue(JsonNode n, String value) {
        for (JsonNode e : n.isArray() ? n : JSON.createArrayNode().add(n)) if (e.asText().equalsIgnoreCase(value)) return true;
        return false;
    }

    static String courseNumber(String id) { return id.toLowerCase(Locale.ROOT).replace("-", "_").replace("la_course_", ""); }

    private static int intParam(Req r, String name, int dflt) { return Integer.parseInt(r.query.getOrDefault(name, String.valueOf(dflt))); }

    // ---- catalogue ----

    /** params: query, hitsPerPage, page, facetFilters ([[a:b,..],..]: OR inside, AND across; "-a:b" negates), tagFilters. */
    private Res search(Req r) throws Exception {
        Map<String, String> p = StandInServer.parseForm(r.jsonObject().path("params").asText(""));
        String query = p.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim();
        int perPage = Math.max(1, Integer.parseInt(p.getOrDefault("hitsPerPage", "20"))), page = Math.max(0, Integer.parseInt(p.getOrDefault("page", "0")));
        JsonNode facetFilters = JSON.readTree(p.getOrDefault("facetFilters", "[]")), tags = JSON.readTree(p.getOrDefault("tagFilters", "").isEmpty() ? "[]" : p.get("tagFilters"));
        List<JsonNode> matches = new ArrayList<>();
        ObjectNode types = obj();
        // The search reads the one catalogue list whatever index name the path carries, since the
        // captured name is never read, whereas the hosted search API it imitates answers from the
        // index named in the path.
        for (JsonNode c : store.list("catalog")) {
            String text = (c.path("title").asText() + " " + c.path("description").asText() + " " + c.path("tags")).toLowerCase(Locale.ROOT);
            // A hit needs every whitespace-separated query word as a plain substring of the
            // lower-cased title, description and tag text, and hits keep catalogue order; the
            // hosted search API instead tolerates typos and ranks hits by relevance.
            boolean ok = Arrays.stream(query.split("\\s+")).allMatch(text::contains);
            for (JsonNode group : facetFilters) {
                boolean any = false;
                for (JsonNode f : group.isArray() ? group : JSON.createArrayNode().add(group)) {
                    String[] kv = f.asText().replaceFirst("^-", "").split(":", 2);
                    any |= kv.length < 2 || hasValue(c.path(kv[0]), kv[1]) != f.asText().startsWith("-");
                }
                ok &= any;
            }
            // Each tagFilters element must match on its own; an inner array, which the hosted
            // search API treats as an OR group of tags, is read here as empty text rather than as
            // alternatives.
            for (JsonNode t : tags) ok &= hasValue(c.path("tags"), t.asText());
            if (!ok) continue;
            matches.add(c);
            // Facet counts cover only the type attribute and come back whatever the facets
            // parameter asks for, while the hosted search API counts the facets the request names.
            types.put(c.path("type").asText(), types.path(c.path("type").asText()).asInt() + 1);
        }
        ArrayNode hits = JSON.createArrayNode();
        matches.stream().skip((long) page * perPage).limit(perPage).forEach(hits::add);
        return Res.json(obj("hits", hits, "nbHits", matches.size(), "page", page, "nbPages", (matches.size() + perPage - 1) / perPage,
                "hitsPerPage", perPage, "facets", obj("type", types), "query", query, "params", r.json().path("params").asText("")));
    }

    private ObjectNode course(String number) {
        for (JsonNode c : store.list("catalog")) if (courseNumber(c.path("identifier").asText()).equals(number)) return (ObjectNode) c;
        return null;
    }

    // ---- syllabus and progress (state "completed": item id -> true) ----

    ObjectNode completed(ObjectNode user) { return store.state(user).with("completed"); }

    /** Every video of a course. */
    List<JsonNode> videosOf(String courseNumber) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode section : store.content.path("syllabus").path(courseNumber)) section.path("videos").forEach(out::add);
        return out;
    }

    /** The course's syllabus with the user's completion merged in. */
    private Res syllabus(Req r, ObjectNode u) {
        ObjectNode done = completed(u);
        String id = r.jsonObject().path("id").asText();
        JsonNode items = store.content.path("syllabus").get(id);
        if (items == null) throw new HttpError(404, "no syllabus for course " + id);
        ArrayNode out = items.deepCopy();
        for (JsonNode section : out) {
            boolean all = section.path("videos").size() > 0;
            for (JsonNode v : section.path("videos")) {
                boolean finished = done.path(v.path("id").asText()).asBoolean();
                ((ObjectNode) v).put("completed", finished);
                all &= finished;
            }
            ((ObjectNode) section).put("complete", all || done.path(section.path("id").asText()).asBoolean());
        }
        return Res.json(obj("course_id", id, "items", out));
    }

    private Res coursesInProgress(Req r, ObjectNode u) {
        ObjectNode done = completed(u);
        ArrayNode list = JSON.createArrayNode();
        for (Iterator<String> it = store.content.path("syllabus").fieldNames(); it.hasNext(); ) {
            String number = it.next();
            List<JsonNode> videos = videosOf(number);
            long finished = videos.stream().filter(v -> done.path(v.path("id").asText()).asBoolean()).count();
            ObjectNode c = course(number);
            if (finished > 0 && c != null) list.add(obj("id", number, "title", c.path("title").asText(), "topic", c.path("categories").path(0).asText(""),
                    "progress", (int) (100 * finished / videos.size())));
        }
        return Res.json(obj("courses_in_progress", list));
    }

    /** data = base64 {"type","id","section_id","course_id","completed"} */
    private Res markComplete(Req r, ObjectNode user) throws Exception {
        JsonNode data = JSON.readTree(Base64.getMimeDecoder().decode(String.valueOf(r.field("data"))));
        String id = data.path("id").asText(""), course = courseNumber(data.path("course_id").asText(""));
        if (videosOf(course).stream().noneMatch(v -> v.path("id").asText().equals(id)))
            return Res.json(404, obj("success", false, "error", "unknown video " + id + " for course " + course));
        completed(user).put(id, data.path("completed").asBoolean(true));
        return Res.json(obj("success", true, "error", null));
    }

    private Res videoUrl(Req r, ObjectNode u) {
        JsonNode v = store.content.path("videos").get(r.param(0));
        if (v == null) throw new HttpError(404, "no video " + r.param(0));
        return Res.json(obj("url", mediaUrl(r, v.path("file").asText()), "transcript_caption_url", v.has("transcript") ? mediaUrl(r, v.path("transcript").asText()) : null));
    }

    private static String mediaUrl(Req r, String file) { return r.scheme + "://" + r.host + "/_media/" + file; }

    private static String mediaType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        return Map.of("pdf", "application/pdf", "mp4", "video/mp4", "vtt", "text/vtt", "png", "image/png").getOrDefault(ext, "application/octet-stream");
    }

    private Res studyGuides(Req r, ObjectNode u) {
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode g : store.list("study_guides")) {
            if (courseNumber(g.path("course_id").asText()).equals(r.param(0))) out.add(Store.pick(g, "id", "title", "body").put("download_link", mediaUrl(r, g.path("file").asText())));
        }
        return Res.json(obj("StudyGuides", out));
    }

    // ---- notifications (state "notification_status": id -> status id) ----

    /** The user's notifications (those without a "for" list go to everyone), newest first, with the user's status. */
    private List<ObjectNode> notificationsOf(ObjectNode user) {
        ObjectNode status = store.state(user).with("notification_status");
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode n : store.list("notifications")) {
            if (n.has("for") && !hasValue(n.get("for"), user.path("id").asText())) continue;
            ObjectNode c = n.deepCopy();
            c.remove("for");
            String st = status.path(c.path("id").asText()).asText(UNREAD), at = c.path("created_at").asText();
            c.putArray("receivers").add(obj("id", c.path("id").asText() + "-" + user.path("member_id").asText(), "user_id", user.path("uuid").asText(),
                    "status", obj("id", st, "name", st.equals(READ) ? "Read" : "Unread", "description", st.equals(READ) ? "Notification has been read" : "Notification has not been read"),
                    "created_at", at, "updated_at", at));
            out.add(c);
        }
        out.sort(Comparator.comparing((ObjectNode n) -> n.path("created_at").asText()).reversed());
        return out;
    }

    private ObjectNode notification(ObjectNode user, String id) {
        for (ObjectNode n : notificationsOf(user)) if (n.path("id").asText().equals(id)) return n;
        throw new HttpError(404, "notification " + id + " not found");
    }

    private Res notifications(Req r, ObjectNode u) {
        String type = r.query.get("type_id"), status = r.query.get("status_id");
        int limit = intParam(r, "per_p", 100000);
        ArrayNode out = JSON.createArrayNode();
        for (ObjectNode n : notificationsOf(u)) {
            if ((type == null || type.equals(n.path("type_id").asText())) && out.size() < limit
                    && (status == null || status.equals(n.path("receivers").path(0).path("status").path("id").asText()))) out.add(n);
        }
        return Res.json(data(out).put("total", out.size()));
    }

    /** Body {"status_id"}: sets it on the given notifications and returns them. */
    private ArrayNode setStatus(Req r, ObjectNode user, JsonNode ids) {
        String st = r.jsonObject().path("status_id").asText("");
        if (!st.equals(READ) && !st.equals(UNREAD)) throw new HttpError(400, "unknown status_id " + st);
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode id : ids) notification(user, id.asText());
        for (JsonNode id : ids) {
            store.state(user).with("notification_status").put(id.asText(), st);
            out.add(notification(user, id.asText()));
        }
        return out;
    }

    private ArrayNode preferences(ObjectNode u) { return store.userList(u, "preferences", "notification_preferences"); }

    /** Body: [{type:{id}, delivery_methods:[{id, selected}]}]: sets the listed methods of each type. */
    private Res updatePreferences(Req r, ObjectNode u) {
        ArrayNode prefs = preferences(u);
        if (!r.json().isArray()) throw new HttpError(400, "body must be a list");
        for (JsonNode upd : r.json()) {
            ObjectNode pref = null;
            for (JsonNode p : prefs) if (p.path("type").path("id").asText().equals(upd.path("type").path("id").asText())) pref = (ObjectNode) p;
            if (pref == null) throw new HttpError(404, "unknown notification type " + upd.path("type").path("id").asText());
            for (JsonNode m : pref.withArray("delivery_methods")) for (JsonNode um : upd.path("delivery_methods")) {
                if (um.path("id").asText().equals(m.path("id").asText())) ((ObjectNode) m).put("selected", um.path("selected").asBoolean());
            }
            pref.put("updated_at", Store.now());
        }
        return Res.json(data(prefs));
    }

    // ---- profile ----

    private ObjectNode basicInfo(ObjectNode u) {
        return obj("id", u.path("uuid").asText(), "uuid", u.path("uuid").asText(), "username", u.path("nickname").asText(),
                "first_name", u.path("given_name").asText(""), "last_name", u.path("family_name").asText(""), "email", u.path("email").asText(),
                "onboarded", true, "is_admin", hasValue(u.path("roles"), "LAAdmin"), "recovery_email", u.get("recovery_email"))
                .<ObjectNode>setAll(profilePart(u, "about")).setAll(profilePart(u, "location"));
    }

    /** Changes the account itself, so the sign-in profile shows the new names too. */
    private Res updateBasicInfo(Req r, ObjectNode u) {
        JsonNode b = r.jsonObject();
        String email = b.path("auth_engine_email").asText(u.path("email").asText());
        if (store.user(email) != null && store.user(email) != u) throw new HttpError(409, "e-mail already in use");
        for (String[] f : new String[][]{{"first_name", "given_name"}, {"last_name", "family_name"}, {"username", "nickname"}}) {
            if (b.hasNonNull("auth_engine_" + f[0])) u.put(f[1], b.get("auth_engine_" + f[0]).asText());
        }
        u.put("email", email).put("name", (u.path("given_name").asText() + " " + u.path("family_name").asText()).trim());
        return Res.json(basicInfo(u));
    }

    private ObjectNode profilePart(ObjectNode u, String part) {
        ObjectNode saved = store.state(u).with(part), o = obj();
        for (String f : PARTS.get(part)) o.set(f, saved.has(f) ? saved.get(f) : JSON.valueToTree(f.equals("public") ? true : null));
        return o;
    }

    private Res updateProfilePart(Req r, ObjectNode u) {
        ObjectNode saved = store.state(u).with(r.param(0));
        for (String f : PARTS.get(r.param(0))) if (r.jsonObject().has(f)) saved.set(f, r.json().get(f));
        return Res.json(profilePart(u, r.param(0)));
    }

    /** Body: [{link_url, link:{id}}]: sets the user's link of each type (an empty url removes it). */
    private Res updateLinks(Req r, ObjectNode u) {
        ArrayNode links = store.userList(u, "links", null);
        if (!r.json().isArray()) throw new HttpError(400, "body must be a list");
        for (JsonNode l : r.json()) {
            ObjectNode type = Store.get(store.list("link_types"), "id", l.path("link").path("id").asText(), "link type");
            int at = linkOfType(links, type);
            String url = l.path("link_url").asText("");
            if (url.isBlank() && at >= 0) links.remove(at);
            if (url.isBlank()) continue;
            ObjectNode item = at >= 0 ? (ObjectNode) links.get(at) : links.addObject().put("id", store.nextId()).put("created_at", Store.now());
            item.put("link_url", url).put("updated_at", Store.now()).set("link", type);
        }
        return Res.json(data(links(u)));
    }

    /** One entry per link type: the user's link of that type, or one with an empty url to fill in. */
    private ArrayNode links(ObjectNode u) {
        ArrayNode all = JSON.createArrayNode(), mine = store.userList(u, "links", null);
        for (JsonNode type : store.list("link_types")) {
            int at = linkOfType(mine, type);
            all.add(at >= 0 ? mine.get(at) : obj("link_url", "", "link", type));
        }
        return all;
    }

    /** The index of the user's link of the type, -1 when there is none. */
    private static int linkOfType(ArrayNode links, JsonNode type) {
        int at = -1;
        for (int i = 0; i < links.size(); i++) if (links.get(i).path("link").path("id").asText().equals(type.path("id").asText())) at = i;
        return at;
    }

    /** A per-user list at /name (GET, POST) and /name/{id} (PUT, DELETE); refs maps a body id field to "outField:catalogList". */
    private void collection(StandInServer s, String name, Map<String, String> refs) {
        s.user("GET", "/" + name, (r, u) -> Res.json(data(store.userList(u, name, null))));
        s.user("POST", "/" + name, (r, u) -> {
            ObjectNode item = fill(obj("id", String.valueOf(store.nextId()), "user_id", u.path("uuid").asText(), "created_at", Store.now()), r, refs);
            store.userList(u, name, null).add(item);
            return Res.json(201, data(item));
        });
        s.user("PUT", "/" + name + "/([^/]+)", (r, u) -> Res.json(data(fill(Store.get(store.userList(u, name, null), "id", r.param(0), name), r, refs))));
        s.user("DELETE", "/" + name + "/([^/]+)", (r, u) -> {
            ArrayNode list = store.userList(u, name, null);
            int i = Store.indexOf(list, "id", r.param(0));
            if (i < 0) throw new HttpError(404, name + " " + r.param(0) + " not found");
            return Res.json(data(list.remove(i)));
        });
    }

    private ObjectNode fill(ObjectNode item, Req r, Map<String, String> refs) {
        for (Iterator<Map.Entry<String, JsonNode>> it = r.jsonObject().fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> e = it.next();
            String[] ref = refs.getOrDefault(e.getKey(), "").split(":");
            if (ref.length < 2) item.set(e.getKey(), e.getValue());
            else item.set(ref[0], Store.get(store.list(ref[1]), "id", e.getValue().asText(), ref[0]));
        }
        for (String ref : refs.values()) if (!item.has(ref.split(":")[0])) throw new HttpError(400, ref.split(":")[0] + " is required");
        return item.put("updated_at", Store.now());
    }

    // ---- ratings (shared: one per user and entity; userToken is the user's uuid) ----

    private String self(ObjectNode u, String token) {
        if (store.user(token) != u) throw new HttpError(403, "ratings of another user");
        return u.path("uuid").asText();
    }

    private Res postRating(Req r, ObjectNode u) {
        String me = self(u, r.param(1));
        JsonNode b = r.jsonObject();
        int score = b.path("score").asInt(0);
        if (score < -1 || score > 1 || b.path("category").asText("").isBlank()) throw new HttpError(400, "score must be -1, 0 or 1 and category set");
        ObjectNode rating = null;
        for (JsonNode x : store.shared("ratings")) if (x.path("entityId").asText().equals(r.param(0)) && x.path("createdBy").asText().equals(me)) rating = (ObjectNode) x;
        if (rating == null) store.shared("ratings").add(rating = obj("entityId", r.param(0), "createdBy", me, "createdAt", Store.now(), "entityVersions", 0));
        rating.setAll(obj("category", b.path("category").asText(), "score", score, "comment", b.get("comment"), "updatedAt", Store.now(),
                "entityVersions", rating.path("entityVersions").asInt() + 1));
        return Res.json(rating);
    }

    private Res userRatings(Req r, ObjectNode u) {
        String me = self(u, r.param(0));
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode x : store.shared("ratings")) {
            if (x.path("createdBy").asText().equals(me) && rows.size() < intParam(r, "limit", 100))
                rows.add(Store.pick(x, "createdBy", "comment", "entityId", "score", "createdAt", "updatedAt").put("entityVersion", x.path("entityVersions").asInt()));
        }
        return Res.json(Learning.rows(rows));
    }

    /** Score tallies of every rated entity whose id starts with prefix. */
    private Res searchRatings(Req r, ObjectNode u) {
        Map<String, ObjectNode> byEntity = new LinkedHashMap<>();
        for (JsonNode x : store.shared("ratings")) {
            String id = x.path("entityId").asText();
            if (!id.startsWith(r.query.getOrDefault("prefix", ""))) continue;
            ObjectNode sc = byEntity.computeIfAbsent(id, k -> obj("archived", false, "category", x.path("category").asText(), "org", "standin", "version", 1,
                    "entityId", k, "scores", obj("0", 0, "1", 0, "-1", 0))).with("scores");
            sc.put(x.path("score").asText(), sc.path(x.path("score").asText()).asInt() + 1);
        }
        return Res.json(Learning.rows(byEntity.values().stream().limit(intParam(r, "limit", 100)).toList()));
    }
}
