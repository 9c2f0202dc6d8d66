// Part of the backend stand-in: the routes the players and offline downloads need beyond CRUD.
package co.valmera.stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * GET media/{collection}/{id}: the bytes of the media file that the item's "file" field names,
 * from the media folder beside the seed (the videos the players stream and the app downloads).
 * POST video_updates: stores a player's update; a "view" with a duration limit uses up watch time
 * of the video (videos' videoDurationAvailable, ms) and the reply tells what is left.
 */
final class PlayerRoutes {
    private final StubServer server;
    private final Path mediaDir;

    PlayerRoutes(StubServer server, Path mediaDir) {
        this.server = server;
        this.mediaDir = mediaDir;
    }

    void register() {
        server.route("POST", "video_updates", (request, path) -> {
            JsonObject update = request.body.deepCopy();
            update.addProperty("id", server.nextId());
            if (request.user != null) {
                update.addProperty("createdBy", request.user.get("id").getAsString());
            }
            JsonObject video = update.has("contentId") ? server.find("videos", update.get("contentId").getAsString()) : null;
            if (video != null && "view".equals(text(update, "activityType")) && video.has("videoDurationAvailable")) {
                synchronized (server) {
                    long left = video.get("videoDurationAvailable").getAsLong();
                    if (update.has("unlimited") && !update.get("unlimited").getAsBoolean() && update.has("watchedDuration")) {
                        left = Math.max(0, left - update.get("watchedDuration").getAsLong());
                        video.addProperty("videoDurationAvailable", left);
                    }
                    update.addProperty("durationAvailable", left);
                }
            }
            synchronized (server) {
                server.collection("video_updates").add(update);
            }
            return new StubServer.Reply(201, update);
        });

        server.route("GET", "media/(\\w+)/(\\w+)", (request, path) -> {
            JsonObject item = server.find(path.group(1), path.group(2));
            if (item == null || !item.has("file")) {
                throw new StubServer.ApiError(404, "No media for " + path.group(1) + " " + path.group(2));
            }
            Path file = mediaDir.resolve(item.get("file").getAsString()).normalize();
            if (!file.startsWith(mediaDir) || !Files.isRegularFile(file)) {
                throw new StubServer.ApiError(404, "No media file " + item.get("file").getAsString());
            }
            try {
                String name = file.getFileName().toString();
                return new StubServer.Reply(200, Files.readAllBytes(file),
                        name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4");
            } catch (IOException e) {
                throw new StubServer.ApiError(500, String.valueOf(e));
            }
        });
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
