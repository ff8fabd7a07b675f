// Stand-in for the app's servers: the video statistics it posted, read back.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import static standin.StandInServer.JSON;
import static standin.StandInServer.Res;

/** Video playback: the watch statistics that reached POST record, read back by a test or a person. */
final class Video {
    private final Store store;

    Video(Store store) { this.store = store; }

    void register(StandInServer s) {
        // Control path, like /_standin/approve: the stats received so far, optionally of one video.
        s.route("GET", null, "/_standin/video_stats", r -> {
            String id = r.query.get("videoID");
            ArrayNode out = JSON.createArrayNode();
            for (JsonNode stat : store.shared("video_stats")) if (id == null || id.equals(stat.path("videoID").asText())) out.add(stat);
            return Res.json(out);
        });
    }
}
