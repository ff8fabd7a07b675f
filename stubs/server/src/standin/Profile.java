// Stand-in for the app's servers: the help desk's list of requests (the feedback form's tickets).
package standin;

import standin.StandInServer.Res;

/** Routes of the profile area (profile, ratings, feedback) that Api and Learning don't answer. */
class Profile {
    private final Store store;

    Profile(Store store) {
        this.store = store;
    }

    void register(StandInServer s) {
        // The help desk lists the requests it keeps, newest last, as it answers GET requests.json.
        s.route("GET", null, "/requests\\.json", r -> Res.json(StandInServer.JSON.createObjectNode().set("requests", store.shared("feedback"))));
    }
}
