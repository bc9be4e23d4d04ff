// Stand-in for the app's backend: the play-url api of videos (the clarities a video can be played in, with base64
// urls pointing at this server) and the video files themselves.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class VideoRoutes {
    static final String PLAY_URL_PATH = "/video/play/v1/";
    static final String FILE_PATH = "/video/file/";

    private final StandInServer mServer;

    private VideoRoutes(StandInServer server) {
        mServer = server;
    }

    static void register(StandInServer server) {
        VideoRoutes routes = new VideoRoutes(server);
        server.route(PLAY_URL_PATH, routes::playUrl);
        server.routePrefix(FILE_PATH, routes::file);
    }

    // {message, data: {video_id, video_list: {video_1: {definition, main_url (base64), vwidth, vheight, size}}}};
    // a request without video_id fails
    private String playUrl(Request request) {
        String videoId = request.param("video_id", "");
        JsonObject reply = new JsonObject();
        if (videoId.isEmpty()) {
            reply.addProperty("message", "error");
            return reply.toString();
        }
        JsonObject clarity = new JsonObject();
        clarity.addProperty("definition", "360p");
        clarity.addProperty("main_url", base64(fileUrl(videoId)));
        clarity.addProperty("vwidth", 640);
        clarity.addProperty("vheight", 360);
        clarity.addProperty("size", file(videoId).length());
        JsonObject list = new JsonObject();
        list.add("video_1", clarity);
        JsonObject data = new JsonObject();
        data.addProperty("video_id", videoId);
        data.add("video_list", list);
        reply.addProperty("message", "success");
        reply.add("data", data);
        return reply.toString();
    }

    String fileUrl(String videoId) {
        return mServer.url() + FILE_PATH + videoId + ".mp4";
    }

    private String file(Request request) {
        String name = request.path.substring(FILE_PATH.length());
        request.replyType = "video/mp4";
        return file(name.endsWith(".mp4") ? name.substring(0, name.length() - 4) : name);
    }

    // the bytes of a video file name the video
    private String file(String videoId) {
        return "video file of " + videoId;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
