// Stand-in for the app's servers and its sign-in service: decks, labs, exams, community, activity and feedback.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import standin.StandInServer.HttpError;
import standin.StandInServer.Req;
import standin.StandInServer.Res;

import java.time.Instant;
import java.util.*;

import static standin.Api.courseNumber;
import static standin.Api.hasValue;
import static standin.StandInServer.JSON;
import static standin.Store.obj;

/** Services whose state is shared between users (decks, community) or built up per attempt (exams). */
final class Learning {
    private final Store store;
    private final Api api;

    Learning(Store store, Api api) {
        this.store = store;
        this.api = api;
    }

    void register(StandInServer s) {
        s.user("GET", "/decks/([^/]+)/flashcards", this::cards);
        s.user("GET", "/decks/([^/]+)/popular", (r, u) -> deckList(u, decksOf(r.param(0)), 1000));
        s.user("GET", "/", this::filteredDecks);
        s.user("POST", "/mobile/getCourseDecks/course_id/([^/]+)", this::legacyCourseDecks);
        s.user("POST", "/mobile/getDeck", this::legacyDeck);
        s.user("GET", "/labs/([^/]+)", (r, u) -> Res.json(byAnyId("labs", r.param(0))));
        s.user("GET", "/badges/([^/]+)", (r, u) -> Res.json(byAnyId("badges", r.param(0))));
        s.user("POST", "/assessments/([^/]+)/exams", this::startExam);
        s.user("GET", "/exams/current", this::examStatus);
        s.user("GET", "/attempts/([^/]+)/question", this::nextQuestion);
        s.user("POST", "/attempts/questions", this::attemptQuestions);
        s.user("POST", "/attempts/([^/]+)/questions/([^/]+)/answer", this::answer);
        s.user("POST", "/exams/current/grade", (r, u) -> Res.json(grade(u, currentExam(u))));
        s.user("POST", "/exams/([^/]+)/cancel", this::cancelExam);
        s.user("POST", "/statements", this::statement);
        s.user("GET", "/videoProgress/courses", this::courseProgress);
        s.route("POST", null, "/record", this::videoStat);
        s.route("POST", null, "/requests\\.json", this::feedback);
        s.user("GET", "/community/groups", this::listGroups);
        s.user("POST", "/community/groups", this::createGroup);
        s.user("GET", "/community/groups/(\\d+)", (r, u) -> Res.json(groupView(visibleGroup(u, r.param(0)))));
        s.user("PATCH", "/community/groups/(\\d+)", this::updateGroup);
        s.user("POST", "/community/groups/(\\d+)/invitations", this::invite);
        s.user("GET", "/community/threads", this::listThreads);
        s.user("POST", "/community/groups/(\\d+)/threads", this::createThread);
        s.user("PATCH", "/community/groups/(\\d+)/threads/(\\d+)", this::updateThread);
        s.user("GET", "/community/threads/(\\d+)/messages", this::threadMessages);
        s.user("POST", "/community/threads/(\\d+)/messages", this::createMessage);
        s.user("PATCH", "/community/messages/(\\d+)", this::updateMessage);
        s.user("DELETE", "/community/messages/(\\d+)", (r, u) -> Res.json(messageView(ownMessage(r, u).put("deletedAt", Store.now()))));
        s.user("GET", "/community/messages/([^/]+)", this::searchMessages);
        s.user("GET", "/community/members/(\\d+)/subscriptions", (r, u) -> { Store.require(store.user(r.param(0)), "member");
            return Res.json(JSON.createArrayNode().addAll(subscriptions("memberId", r.param(0)))); });
        s.user("GET", "/community/groups/(\\d+)/subscriptions", (r, u) -> { visibleGroup(u, r.param(0)); return Res.json(rows(subscriptions("communityGroupId", r.param(0)))); });
        s.user("POST", "/community/groups/(\\d+)/subscriptions", this::join);
        s.user("DELETE", "/community/groups/(\\d+)/subscriptions", this::leave);
        s.user("DELETE", "/community/subscriptions/(\\d+)", this::deleteSubscription);
        s.user("GET", "/community/members/([^/]+)", (r, u) -> Res.json(member(Store.require(store.user(r.param(0)), "member"))));
        s.user("GET", "/community/members", this::searchMembers);
    }

    private ObjectNode byAnyId(String list, String id) {
        for (JsonNode n : store.list(list)) for (String f : new String[]{"id", "uid", "remote_id"}) if (n.path(f).asText().equals(id)) return (ObjectNode) n;
        throw new HttpError(404, list + " " + id + " not found");
    }

    static ObjectNode rows(List<? extends JsonNode> items) {
        ObjectNode o = obj("count", items.size());
        o.putArray("rows").addAll(items);
        return o;
    }

    // ---- flashcards (shared: users make decks) ----

    private ArrayNode decks() { return store.shared("decks"); }

    private List<JsonNode> decksOf(String course) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode d : decks()) if (courseNumber(d.path("associatedId").asText()).equals(courseNumber(course))) out.add(d);
        out.sort(Comparator.comparingInt((JsonNode d) -> d.path("totalForks").asInt()).reversed());
        return out;
    }

    /** Decks as the app stores them: without cards, with a card count; others' private decks are left out. */
    private Res deckList(ObjectNode u, List<JsonNode> decks, int limit) {
        String me = u.path("member_id").asText();
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode d : decks) {
            if (out.size() >= limit || (!d.path("public").asBoolean(true) && !d.path("laUserId").asText().equals(me))) continue;
            ObjectNode o = d.deepCopy();
            o.remove("cards");
            out.add(o.put("cardCount", d.path("cards").size()));
        }
        return Res.json(out);
    }

    private Res cards(Req r, ObjectNode u) {
        ObjectNode d = Store.get(decks(), "id", r.param(0), "deck");
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode c : d.path("cards")) out.add(((ObjectNode) c.deepCopy()).<ObjectNode>setAll(Store.pick(d, "associatedId", "associatedType", "laUserId", "createdAt", "updatedAt"))
                .put("deckId", d.path("id").asText()).put("isDeleted", false));
        return Res.json(out);
    }

    /** ?filter={"where":{"associatedId","associatedType","memberId"},"limit"} */
    private Res filteredDecks(Req r, ObjectNode u) throws Exception {
        if (!r.query.containsKey("filter")) throw new HttpError(404, "no such path: GET /");
        JsonNode f = JSON.readTree(r.query.get("filter")), w = f.path("where");
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode d : decks()) {
            if (w.hasNonNull("associatedId") && !courseNumber(d.path("associatedId").asText()).equals(courseNumber(w.get("associatedId").asText()))) continue;
            if (w.hasNonNull("associatedType") && !w.get("associatedType").asText().equals(d.path("associatedType").asText())) continue;
            if (!w.hasNonNull("memberId") || w.get("memberId").asText().equals(d.path("memberId").asText())) out.add(d);
        }
        return deckList(u, out, f.path("limit").asInt(1000));
    }

    private Res legacyCourseDecks(Req r, ObjectNode u) {
        String me = u.path("member_id").asText();
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode d : decksOf(r.param(0))) {
            boolean mine = d.path("laUserId").asText().equals(me);
            if (!mine && !d.path("public").asBoolean(true)) continue;
            out.add(obj("id", d.path("id").asText(), "name", d.path("name").asText(), "user_readable_name", d.path("name").asText(),
                    "module_id", courseNumber(d.path("associatedId").asText()), "access", mine ? "self" : d.path("promo").asBoolean() ? "instructor" : "other",
                    "user_id", d.path("laUserId").asText(), "updatedAt", d.path("updatedAt").asText(), "createdAt", d.path("createdAt").asText(),
                    "user_disp_value", d.path("displayName").asText(),
                    "meta", obj("length", d.path("cards").size(), "forks", d.path("totalForks").asInt(), "likes_balance", 0)));
        }
        return Res.json(out);
    }

    /** data = base64 {"deck_name","user_id"}: that deck's cards; the caller's own deck is made when missing. */
    private Res legacyDeck(Req r, ObjectNode u) throws Exception {
        JsonNode req = JSON.readTree(Base64.getMimeDecoder().decode(String.valueOf(r.field("data"))));
        String name = req.path("deck_name").asText(""), me = u.path("member_id").asText(), owner = req.path("user_id").asText(me);
        if (name.isBlank()) throw new HttpError(400, "deck_name is required");
        ObjectNode deck = null;
        for (JsonNode d : decks()) if (d.path("name").asText().equals(name) && d.path("laUserId").asText().equals(owner)) deck = (ObjectNode) d;
        if (deck == null && !owner.equals(me)) throw new HttpError(404, "deck not found");
        if (deck == null) {
            deck = obj("id", "deck-" + store.nextId(), "memberId", me, "laUserId", me, "name", name, "associatedType", "user", "public", false,
                    "promo", false, "displayName", u.path("nickname").asText(), "totalForks", 0, "createdAt", Store.now(), "updatedAt", Store.now());
            decks().add(deck.set("cards", JSON.createArrayNode()));
        }
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode c : deck.path("cards")) out.add(obj("forks_count", c.path("forks").asInt(), "user_id", owner, "deck_name", name,
                "uid", c.path("id").asText(), "front", c.path("front").asText(), "back", c.path("back").asText()));
        return Res.json(out);
    }

    // ---- exams: content.json "assessments" hold domains with questions and the answer key ----

    private ObjectNode currentExam(ObjectNode u) {
        JsonNode e = store.state(u).get("exam");
        if (e == null || !e.path("status").asText().equals("in_progress")) throw new HttpError(404, "no exam in progress");
        if (Instant.parse(e.path("expires_at").asText()).isAfter(Instant.now())) return (ObjectNode) e;
        grade(u, (ObjectNode) e);
        throw new HttpError(404, "the exam has expired and was graded");
    }

    /** The current exam; with none, a success whose "error" says so (the app then starts one). */
    private Res examStatus(Req r, ObjectNode u) {
        try {
            return Res.json(examInfo(currentExam(u)));
        } catch (HttpError none) {
            return Res.json(obj("error", "The user has no active attempt: " + none.getMessage()));
        }
    }

    private ObjectNode assessment(String id) { return Store.get(store.list("assessments"), "id", id, "assessment"); }

    private Res startExam(Req r, ObjectNode u) {
        ObjectNode a = assessment(r.param(0));
        try {
            ObjectNode old = currentExam(u);
            if (old.path("assessment_id").asText().equals(a.path("id").asText())) return Res.json(examInfo(old));
            return Res.json(409, obj("error", "another exam is in progress"));
        } catch (HttpError none) {
            // no exam running: start one
        }
        ObjectNode e = obj("id", store.nextId(), "assessment_id", a.path("id").asText(), "status", "in_progress",
                "expires_at", Instant.now().plusSeconds(60L * a.path("time_limit").asInt(60)).toString(), "answers", obj());
        ArrayNode attempts = e.putArray("attempts");
        for (JsonNode d : a.path("domains")) attempts.add(obj("attempt_id", "att-" + store.nextId(), "domain_id", d.path("id").asInt(),
                "assessment_domain_id", d.path("id").asInt(), "question_count", d.path("questions").size()));
        store.state(u).set("exam", e);
        return Res.json(201, examInfo(e));
    }

    private ObjectNode examInfo(ObjectNode e) {
        ObjectNode a = assessment(e.path("assessment_id").asText());
        int count = 0;
        for (JsonNode d : a.path("domains")) count += d.path("questions").size();
        return Store.pick(e, "id", "expires_at", "status", "attempts").setAll(obj("instructions", a.path("instructions").asText(""),
                "hinting", a.path("hinting").asBoolean(false), "test_taker_id", 0, "question_count", count,
                "assessment", Store.pick(a, "id", "name", "description", "passing_score", "time_limit", "instructions", "uid").put("question_count", count)));
    }

    /** The domain of an attempt of the current exam. */
    private JsonNode domainOf(ObjectNode e, String attemptId) {
        for (JsonNode at : e.path("attempts")) {
            if (!at.path("attempt_id").asText().equals(attemptId)) continue;
            for (JsonNode d : assessment(e.path("assessment_id").asText()).path("domains")) if (d.path("id").asInt() == at.path("domain_id").asInt()) return d;
        }
        throw new HttpError(404, "attempt " + attemptId + " is not part of the current exam");
    }

    /** A question without its answer key. */
    private static ObjectNode question(JsonNode q, String attemptId) {
        ObjectNode o = Store.pick(q, "id", "questionText", "type", "tags").put("attemptId", attemptId).put("archived", false);
        int correct = 0, order = 0;
        ArrayNode choices = o.putArray("choices");
        for (JsonNode c : q.path("choices")) {
            if (c.path("correctAnswer").asBoolean()) correct++;
            choices.add(obj("id", c.path("id").asText(), "questionId", q.path("id").asText(), "text", c.path("text").asText(), "choiceOrder", order++));
        }
        if (!o.has("type")) o.put("type", correct > 1 ? "multi-answer" : "single-answer");
        return o.put("possibleCorrect", correct);
    }

    private Res nextQuestion(Req r, ObjectNode u) {
        ObjectNode e = currentExam(u);
        for (JsonNode q : domainOf(e, r.param(0)).path("questions")) if (!e.path("answers").has(q.path("id").asText())) return Res.json(question(q, r.param(0)));
        return Res.json(404, obj("message", "all questions of this attempt are answered"));
    }

    private Res attemptQuestions(Req r, ObjectNode u) {
        ObjectNode e = currentExam(u);
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode at : r.json()) {
            int max = at.path("question_count").asInt(Integer.MAX_VALUE), n = 0;
            for (JsonNode q : domainOf(e, at.path("attempt_id").asText()).path("questions")) if (n++ < max) out.add(question(q, at.path("attempt_id").asText()));
        }
        return Res.json(out);
    }

    private Res answer(Req r, ObjectNode u) {
        ObjectNode e = currentExam(u);
        JsonNode q = Store.get((ArrayNode) domainOf(e, r.param(0)).path("questions"), "id", r.param(1), "question");
        ArrayNode ids = JSON.createArrayNode();
        for (JsonNode c : r.json().path("choice_ids")) {
            Store.get((ArrayNode) q.path("choices"), "id", c.asText(), "choice");
            ids.add(c.asText());
        }
        e.with("answers").set(r.param(1), ids);
        return Res.json(obj("questionId", r.param(1), "attemptId", r.param(0), "choice_ids", ids));
    }

    /** Scores every domain (a question counts when exactly its correct choices were chosen) and closes the exam. */
    private ObjectNode grade(ObjectNode u, ObjectNode e) {
        ObjectNode a = assessment(e.path("assessment_id").asText());
        ArrayNode results = JSON.createArrayNode();
        double total = 0, weights = 0, pass = a.path("passing_score").asDouble(70);
        for (JsonNode d : a.path("domains")) {
            int right = 0;
            ArrayNode graded = JSON.createArrayNode();
            for (JsonNode q : d.path("questions")) {
                Set<String> want = new TreeSet<>(), got = new TreeSet<>();
                ArrayNode all = JSON.createArrayNode(), correct = JSON.createArrayNode(), chosen = JSON.createArrayNode();
                e.path("answers").path(q.path("id").asText()).forEach(c -> got.add(c.asText()));
                for (JsonNode c : q.path("choices")) {
                    ObjectNode choice = Store.pick(c, "id", "text", "explanation", "correctAnswer").put("questionId", q.path("id").asText());
                    all.add(choice);
                    if (c.path("correctAnswer").asBoolean()) { want.add(c.path("id").asText()); correct.add(choice); }
                    if (got.contains(c.path("id").asText())) chosen.add(choice);
                }
                boolean ok = want.equals(got);
                if (ok) right++;
                graded.add(obj("stats", obj("possibleCorrect", want.size(), "correct", ok ? 1 : 0, "incorrect", ok ? 0 : 1), "question", question(q, ""),
                        "correctChoices", correct, "submittedChoices", chosen, "allChoices", all));
            }
            double score = d.path("questions").size() == 0 ? 0 : 100.0 * right / d.path("questions").size();
            int weight = d.path("weight").asInt(100 / Math.max(1, a.path("domains").size()));
            total += score * weight;
            weights += weight;
            results.add(obj("score", score, "passed", score >= pass, "id", d.path("id").asInt(), "name", d.path("name").asText(), "weight", weight,
                    "domain", Store.pick(d, "id", "name", "description"),
                    "quiz_service", obj("id", "quiz-" + e.path("id").asText() + "-" + d.path("id").asText(), "examId", e.path("id").asText(),
                            "correctAnswers", right, "userId", u.path("uuid").asText(), "completedAt", Store.now(), "gradedQuestions", graded)));
        }
        double score = weights == 0 ? 0 : total / weights;
        ObjectNode out = obj("results", results, "score", score, "passed", score >= pass);
        e.put("status", "graded").set("results", out);
        store.userList(u, "exam_results", null).add(obj("exam_id", e.path("id").asInt(), "assessment_id", a.path("id").asText(), "score", score, "passed", score >= pass));
        return out;
    }

    private Res cancelExam(Req r, ObjectNode u) {
        ObjectNode e = currentExam(u);
        if (!e.path("id").asText().equals(r.param(0))) throw new HttpError(404, "exam " + r.param(0) + " is not in progress");
        if (Boolean.parseBoolean(r.query.getOrDefault("grade", "false"))) grade(u, e);
        else e.put("status", "cancelled");
        return Res.json(obj("status", e.path("status").asText()));
    }

    // ---- activity, stats, feedback ----

    /** {"verb","noun","remote_noun"}: verb "completed" on a syllabus item marks it done. */
    private Res statement(Req r, ObjectNode u) {
        String verb = r.jsonObject().path("verb").asText(""), noun = r.json().path("noun").asText("");
        if (verb.isBlank() || noun.isBlank()) throw new HttpError(400, "verb and noun are required");
        ObjectNode a = obj("id", store.nextId(), "uuid", u.path("uuid").asText(), "verb_id", verb, "noun_id", noun,
                "remoteNoun", r.json().path("remote_noun").asText(""), "created_at", Store.now(), "updated_at", Store.now());
        store.userList(u, "activity", null).add(a);
        if (verb.equalsIgnoreCase("completed")) api.completed(u).put(noun, true);
        return Res.json(201, a);
    }

    private Res courseProgress(Req r, ObjectNode u) {
        ObjectNode done = api.completed(u);
        ObjectNode out = obj("complete", JSON.createArrayNode(), "incomplete", JSON.createArrayNode());
        for (Iterator<String> it = store.content.path("syllabus").fieldNames(); it.hasNext(); ) {
            String course = it.next();
            ArrayNode ids = JSON.createArrayNode(), finished = JSON.createArrayNode();
            for (JsonNode v : api.videosOf(course)) {
                ids.add(v.path("id").asText());
                if (done.path(v.path("id").asText()).asBoolean()) finished.add(v.path("id").asText());
            }
            if (finished.size() > 0 && finished.size() == ids.size()) out.withArray("complete").add(obj("id", course, "uuid", u.path("uuid").asText(),
                    "verb_id", "completed", "noun_id", "LA_COURSE_" + course, "remoteNoun", course));
            else if (finished.size() > 0) out.withArray("incomplete").add(obj("course_id", "LA_COURSE_" + course, "items_ids", ids, "completed_items", finished,
                    "percent_complete", 100 * finished.size() / ids.size()));
        }
        return Res.json(out);
    }

    private Res videoStat(Req r) {
        if (!r.jsonObject().hasNonNull("videoID") || !r.json().hasNonNull("source")) throw new HttpError(400, "videoID and source are required");
        store.shared("video_stats").add(r.jsonObject().deepCopy().put("received_at", Store.now()));
        return Res.json(201, obj("recorded", store.shared("video_stats").size()));
    }

    /** {"request":{"requester":{"name","email"},"subject","comment":{"body"}}} */
    private Res feedback(Req r) {
        JsonNode req = r.jsonObject().path("request");
        if (req.path("subject").asText("").isBlank() && req.path("comment").path("body").asText("").isBlank()) throw new HttpError(422, "subject or body is required");
        ObjectNode ticket = ((ObjectNode) req.deepCopy()).put("id", store.nextId()).put("status", "new").put("created_at", Store.now());
        store.shared("feedback").add(ticket);
        return Res.json(201, obj("request", ticket));
    }

    // ---- community (members are the users of users.json) ----

    private ObjectNode member(ObjectNode u) {
        return obj("id", u.path("member_id").asInt(), "uuid", u.path("uuid").asText(), "displayName", u.path("nickname").asText(),
                "firstName", u.path("given_name").asText(""), "lastName", u.path("family_name").asText(""), "isAdmin", hasValue(u.path("roles"), "LAAdmin"),
                "reputation", 0.0, "profileImg", u.path("picture").asText(""));
    }

    private ObjectNode memberById(JsonNode id) {
        ObjectNode u = store.user(id.asText());
        return u == null ? null : member(u);
    }

    private static boolean mine(ObjectNode u, JsonNode item, String field) {
        return item.path(field).asInt() == u.path("member_id").asInt() || hasValue(u.path("roles"), "LAAdmin");
    }

    private List<ObjectNode> subscriptions(String field, String value) {
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode s : store.shared("subscriptions")) {
            if (s.path(field).asText().equals(value)) out.add(((ObjectNode) s.deepCopy()).setAll(obj("member", memberById(s.path("memberId")),
                    "communityGroup", groupView(Store.find(store.shared("groups"), "id", s.path("communityGroupId").asText())))));
        }
        return out;
    }

    private boolean subscribed(ObjectNode u, String groupId) {
        for (JsonNode s : store.shared("subscriptions")) if (s.path("communityGroupId").asText().equals(groupId) && s.path("memberId").asInt() == u.path("member_id").asInt()) return true;
        return false;
    }

    private boolean canSee(ObjectNode u, String groupId) {
        ObjectNode g = Store.find(store.shared("groups"), "id", groupId);
        return g != null && (g.path("options").path("public").asBoolean(true) || subscribed(u, groupId) || hasValue(u.path("roles"), "LAAdmin"));
    }

    private ObjectNode visibleGroup(ObjectNode u, String id) {
        ObjectNode g = Store.get(store.shared("groups"), "id", id, "group");
        if (!canSee(u, id)) throw new HttpError(403, "private group");
        return g;
    }

    /** The group with its creator, subscription count and latest thread activity. */
    private ObjectNode groupView(ObjectNode g) {
        if (g == null) return null;
        String id = g.path("id").asText(), recent = g.path("createdAt").asText();
        int subs = 0;
        for (JsonNode s : store.shared("subscriptions")) if (s.path("communityGroupId").asText().equals(id)) subs++;
        for (JsonNode t : store.shared("threads")) {
            if (t.path("communityGroupId").asText().equals(id) && t.path("updatedAt").asText().compareTo(recent) > 0) recent = t.path("updatedAt").asText();
        }
        return g.deepCopy().setAll(obj("stats", obj("subscriptionCount", subs), "member", memberById(g.path("createdByMemberId")), "recentActivity", recent));
    }

    /** ?skip&limit (the app's filter only asks for included relations, which are always there). */
    private Res listGroups(Req r, ObjectNode u) {
        int skip = Integer.parseInt(r.query.getOrDefault("skip", "0")), limit = Integer.parseInt(r.query.getOrDefault("limit", "100"));
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode g : store.shared("groups")) if (canSee(u, g.path("id").asText())) out.add(groupView((ObjectNode) g));
        return Res.json(rows(out.subList(Math.min(skip, out.size()), Math.min(out.size(), skip + limit))));
    }

    private Res createGroup(Req r, ObjectNode u) {
        JsonNode b = r.jsonObject(), opt = b.path("options");
        if (b.path("name").asText("").isBlank()) throw new HttpError(400, "name is required");
        int id = store.nextId();
        ObjectNode g = obj("id", id, "createdByMemberId", u.path("member_id").asInt(), "name", b.path("name").asText(), "description", b.path("description").asText(""),
                "createdAt", Store.now(), "updatedAt", Store.now(), "options", obj("id", id, "communityGroupid", id, "public", opt.path("public").asBoolean(true),
                        "memberCanInvite", opt.path("memberCanInvite").asBoolean(true), "laCourseId", opt.hasNonNull("laCourseId") ? opt.get("laCourseId").asInt() : null));
        store.shared("groups").add(g);
        subscribe(u, id);
        return Res.json(201, groupView(g).set("schema", groupView(g)));
    }

    private Res updateGroup(Req r, ObjectNode u) {
        ObjectNode g = Store.get(store.shared("groups"), "id", r.param(0), "group");
        if (!mine(u, g, "createdByMemberId")) throw new HttpError(403, "only the group's creator may change it");
        JsonNode b = r.jsonObject();
        for (String f : new String[]{"name", "description"}) if (b.hasNonNull(f)) g.put(f, b.get(f).asText());
        for (String f : new String[]{"public", "memberCanInvite"}) if (b.path("options").has(f)) g.with("options").put(f, b.path("options").path(f).asBoolean());
        return Res.json(groupView(g.put("updatedAt", Store.now())));
    }

    private Res invite(Req r, ObjectNode u) {
        ObjectNode g = visibleGroup(u, r.param(0));
        if (!subscribed(u, r.param(0)) || (!g.path("options").path("memberCanInvite").asBoolean(true) && !mine(u, g, "createdByMemberId")))
            throw new HttpError(403, "you may not invite to this group");
        ObjectNode invitee = Store.require(store.user(r.jsonObject().path("inviteeUuid").asText()), "invitee");
        ObjectNode inv = obj("id", store.nextId(), "communityGroupId", g.path("id").asInt(), "inviteeUuid", invitee.path("uuid").asText(),
                "invitedBy", u.path("member_id").asInt(), "createdAt", Store.now());
        store.shared("invitations").add(inv);
        return Res.json(201, inv);
    }

    private ObjectNode threadView(JsonNode t) {
        int count = 0;
        String last = null;
        for (JsonNode m : store.shared("messages")) {
            if (m.path("threadId").asInt() == t.path("id").asInt() && !m.has("deletedAt")) { count++; last = m.path("createdAt").asText(); }
        }
        ObjectNode o = ((ObjectNode) t.deepCopy()).put("messageCount", count);
        o.with("options").put("threadId", t.path("id").asInt()).put("replyCount", Math.max(0, count - 1)).put("lastMessagedAt", last);
        return o.set("member", memberById(t.path("createdBy")));
    }

    private Res listThreads(Req r, ObjectNode u) {
        String gid = r.query.get("communityGroupId");
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "100"));
        if (gid != null) visibleGroup(u, gid);
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode t : store.shared("threads")) {
            String g = t.path("communityGroupId").asText();
            if ((gid == null || g.equals(gid)) && out.size() < limit && canSee(u, g)) out.add(threadView(t));
        }
        return Res.json(rows(out));
    }

    private Res createThread(Req r, ObjectNode u) {
        visibleGroup(u, r.param(0));
        if (!subscribed(u, r.param(0))) throw new HttpError(403, "join the group first");
        JsonNode b = r.jsonObject();
        if (b.path("header").asText("").isBlank()) throw new HttpError(400, "header is required");
        ObjectNode t = obj("id", store.nextId(), "communityGroupId", Integer.parseInt(r.param(0)), "createdBy", u.path("member_id").asInt(),
                "threadTypeId", b.path("threadTypeId").asInt(1), "header", b.path("header").asText(), "description", b.path("description").asText(""),
                "createdAt", Store.now(), "updatedAt", Store.now(),
                "options", obj("visible", true, "announcement", false, "achievement", false, "gagged", false, "sticky", false));
        store.shared("threads").add(t);
        return Res.json(201, threadView(t));
    }

    private Res updateThread(Req r, ObjectNode u) {
        ObjectNode t = Store.get(store.shared("threads"), "id", r.param(1), "thread");
        if (!t.path("communityGroupId").asText().equals(r.param(0))) throw new HttpError(404, "thread not in this group");
        if (!mine(u, t, "createdBy")) throw new HttpError(403, "only the author may change a thread");
        for (String f : new String[]{"header", "description"}) if (r.jsonObject().hasNonNull(f)) t.put(f, r.json().get(f).asText());
        return Res.json(threadView(t.put("lastEditedBy", u.path("member_id").asInt()).put("updatedAt", Store.now())));
    }

    private ObjectNode messageView(JsonNode m) { return ((ObjectNode) m.deepCopy()).set("member", memberById(m.path("createdBy"))); }

    private ObjectNode threadOf(ObjectNode u, String threadId) {
        ObjectNode t = Store.get(store.shared("threads"), "id", threadId, "thread");
        visibleGroup(u, t.path("communityGroupId").asText());
        return t;
    }

    private Res threadMessages(Req r, ObjectNode u) {
        threadOf(u, r.param(0));
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode m : store.shared("messages")) if (m.path("threadId").asText().equals(r.param(0)) && !m.has("deletedAt")) out.add(messageView(m));
        return Res.json(out);
    }

    private Res createMessage(Req r, ObjectNode u) {
        ObjectNode t = threadOf(u, r.param(0));
        if (!subscribed(u, t.path("communityGroupId").asText())) throw new HttpError(403, "join the group first");
        if (t.path("options").path("gagged").asBoolean()) throw new HttpError(403, "the thread is closed");
        String text = r.jsonObject().path("text").asText("");
        if (text.isBlank()) throw new HttpError(400, "text is required");
        ObjectNode m = obj("id", store.nextId(), "threadId", t.path("id").asInt(), "createdBy", u.path("member_id").asInt(), "text", text,
                "createdAt", Store.now(), "updatedAt", Store.now());
        store.shared("messages").add(m);
        t.put("updatedAt", Store.now());
        return Res.json(201, messageView(m));
    }

    private ObjectNode ownMessage(Req r, ObjectNode u) {
        ObjectNode m = Store.get(store.shared("messages"), "id", r.param(0), "message");
        if (m.has("deletedAt")) throw new HttpError(404, "message " + r.param(0) + " was deleted");
        if (!mine(u, m, "createdBy")) throw new HttpError(403, "not your message");
        return m;
    }

    private Res updateMessage(Req r, ObjectNode u) {
        ObjectNode m = ownMessage(r, u);
        String text = r.jsonObject().path("text").asText("");
        if (text.isBlank()) throw new HttpError(400, "text is required");
        return Res.json(messageView(m.put("text", text).put("lastEditedBy", u.path("member_id").asInt()).put("updatedAt", Store.now())));
    }

    private Res searchMessages(Req r, ObjectNode u) {
        String q = r.param(0).toLowerCase(Locale.ROOT);
        List<ObjectNode> out = new ArrayList<>();
        for (JsonNode m : store.shared("messages")) {
            if (m.has("deletedAt") || !m.path("text").asText().toLowerCase(Locale.ROOT).contains(q)) continue;
            try {
                threadOf(u, m.path("threadId").asText());
                out.add(messageView(m));
            } catch (HttpError hidden) {
                // in a private group the caller is not in
            }
        }
        return Res.json(rows(out));
    }

    private ObjectNode subscribe(ObjectNode u, int groupId) {
        ObjectNode s = obj("id", store.nextId(), "communityGroupId", groupId, "memberId", u.path("member_id").asInt(), "createdAt", Store.now());
        store.shared("subscriptions").add(s);
        return s;
    }

    private Res join(Req r, ObjectNode u) {
        ObjectNode g = Store.get(store.shared("groups"), "id", r.param(0), "group");
        if (subscribed(u, r.param(0))) throw new HttpError(409, "already a member");
        boolean invited = false;
        for (JsonNode i : store.shared("invitations")) invited |= i.path("communityGroupId").asText().equals(r.param(0)) && i.path("inviteeUuid").asText().equals(u.path("uuid").asText());
        if (!g.path("options").path("public").asBoolean(true) && !invited) throw new HttpError(403, "private group: an invitation is needed");
        return Res.json(201, subscribe(u, g.path("id").asInt()).deepCopy().setAll(obj("member", member(u), "communityGroup", groupView(g))));
    }

    private Res leave(Req r, ObjectNode u) {
        ArrayNode subs = store.shared("subscriptions");
        for (int i = 0; i < subs.size(); i++) {
            JsonNode s = subs.get(i);
            if (s.path("communityGroupId").asText().equals(r.param(0)) && s.path("memberId").asInt() == u.path("member_id").asInt()) return Res.json(subs.remove(i));
        }
        throw new HttpError(404, "not a member of group " + r.param(0));
    }

    private Res deleteSubscription(Req r, ObjectNode u) {
        ArrayNode subs = store.shared("subscriptions");
        int i = Store.indexOf(subs, "id", r.param(0));
        if (i < 0) throw new HttpError(404, "subscription " + r.param(0) + " not found");
        if (!mine(u, subs.get(i), "memberId")) throw new HttpError(403, "not your subscription");
        return Res.json(subs.remove(i));
    }

    private Res searchMembers(Req r, ObjectNode u) {
        String q = r.query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "20"));
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode m : store.users()) {
            if ((m.path("nickname").asText() + " " + m.path("name").asText()).toLowerCase(Locale.ROOT).contains(q) && out.size() < limit) out.add(member(m));
        }
        return Res.json(rows(out));
    }
}
