// Stand-in for the SDK's API server (see ApiServer): reads the catalog folder and computes each
// answer's JSON in the shapes that the SDK's beans read.
//
// Catalog layout (ids are folder or file names; "{{server}}" in any catalog JSON file becomes the
// server's base URL, e.g. https://www.apistub.test:43210):
//   users.json                  {"<Authorization token>": {"user_number", "name", "avatar"}}
//   videos/<vid>/video.json     token, title, partner_id, definitions {"<low|high|superHD|720p|1080p>": file},
//                               default_definition, duration (when no file holds an mvhd box), audio (file),
//                               width, height, subtitles [{name, file, is_default}], key_frames [KeyFrameInfo],
//                               enable_jump, quizzes [VideoQuizModel]; other keys go into the answer as they are
//                               (partner_config, init_pic, ...)
//   rooms/<roomId>/room.json    as a video, plus video_id, session_id, version,
//                               signal {all, user, command: file, chat: [file]}, expressions [{key, name, file}],
//                               outline {"<fid>": [{page, text}]}, cloud_videos {"<fid>": {file, cover}}
//   mixed/<id>.json             {token, title, rooms: [roomId]}
//   albums/<album_no>.json      {videos: [vid], playbacks: [roomId]}
// Media and signal files lie next to their video.json/room.json and are served under /files/.
package com.baijiayun.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

final class Catalog {
    /** Keys of video.json/room.json that the server turns into computed fields. */
    private static final List<String> CONTROL = Arrays.asList("token", "title", "partner_id", "definitions",
            "default_definition", "audio", "width", "height", "subtitles", "key_frames", "enable_jump", "quizzes",
            "signal", "expressions", "outline", "cloud_videos");

    private final File root;

    Catalog(File root) {
        this.root = root;
    }

    File root() {
        return root;
    }

    // ---------------------------------------------------------------- videos

    /** vod/video/getPlayUrl: a VideoItem. */
    JsonObject videoItem(String vid, String token, String base) {
        JsonObject c = checked(read(videoDir(vid) + "/video.json", base), token);
        return item(videoDir(vid), c, Long.parseLong(vid), base);
    }

    /** appapi/video/listVideoKeyFrame: a KeyFrameModel. */
    JsonObject keyFrames(String vid, String base) {
        JsonObject c = read(videoDir(vid) + "/video.json", base);
        JsonArray list = array(c, "key_frames");
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        o.addProperty("enable_jump", c.has("enable_jump") && c.get("enable_jump").getAsBoolean());
        o.add("list", list);
        return o;
    }

    /** appapi/video/getVideoQuizList: a VideoQuizListModel. */
    JsonObject quizzes(String vid, String token, String base) {
        JsonArray list = array(checked(read(videoDir(vid) + "/video.json", base), token), "quizzes");
        for (JsonElement q : list) {
            q.getAsJsonObject().addProperty("video_unique", vid);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        o.add("question_list", list);
        return o;
    }

    /** Fails unless the video has a quiz with this id and the token is the video's. */
    void checkQuiz(String vid, String token, String questionId) {
        for (JsonElement q : array(checked(read(videoDir(vid) + "/video.json", ""), token), "quizzes")) {
            if (q.getAsJsonObject().get("id").getAsString().equals(questionId)) {
                return;
            }
        }
        throw ApiServer.notFound("quiz " + questionId);
    }

    /** Fails unless the video exists. */
    void checkVideo(String vid) {
        read(videoDir(vid) + "/video.json", "");
    }

    // ---------------------------------------------------------------- rooms

    /** appapi/playback/getPlayInfo: a PBRoomData; a download request also gets package_signal. */
    JsonObject roomData(String roomId, String token, boolean download, String base) {
        String dir = roomDir(roomId);
        JsonObject c = checked(read(dir + "/room.json", base), token);
        JsonObject o = item(dir, c, c.has("video_id") ? c.get("video_id").getAsLong() : 0, base);
        String files = base + "/files/" + dir + "/";
        JsonObject s = object(c, "signal");
        JsonObject signal = new JsonObject();
        for (String key : new String[]{"all", "user", "command"}) {
            if (s.has(key)) {
                signal.add(key, fileUrl(files, s.get(key).getAsString()));
            }
        }
        if (s.has("chat")) {
            JsonArray chat = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("chat")) {
                chat.add(fileUrl(files, e.getAsString()));
            }
            signal.add("chat", chat);
        }
        o.add("signal", signal);
        if (download) {
            byte[] pack = roomPackage(roomId, base);
            JsonObject p = new JsonObject();
            p.addProperty("package_url", base + "/package/" + roomId + ".tar.gz");
            p.addProperty("package_md5", ApiServer.md5(pack));
            p.addProperty("package_size", pack.length);
            o.add("package_signal", p);
        }
        return o;
    }

    /** appapi/playback/getExpressionInfo: an ExpressionData. */
    JsonObject expressions(String roomId, String base) {
        String dir = roomDir(roomId);
        JsonArray list = new JsonArray();
        for (JsonElement e : array(read(dir + "/room.json", base), "expressions")) {
            JsonObject x = e.getAsJsonObject(), m = new JsonObject();
            m.add("key", x.get("key"));
            m.add("name", x.get("name"));
            m.addProperty("url", base + "/files/" + dir + "/" + x.get("file").getAsString());
            list.add(m);
        }
        JsonObject o = new JsonObject();
        o.add("expression", list);
        return o;
    }

    /** appapi/playback/getRoomOutline: a RoomOutlineListBean with the outlines of the asked fids. */
    JsonObject outline(String roomId, String token, String fids, String base) {
        JsonObject all = object(checked(read(roomDir(roomId) + "/room.json", base), token), "outline");
        JsonArray list = new JsonArray();
        for (String fid : (fids == null ? "" : fids).split(",")) {
            if (all.has(fid)) {
                JsonObject d = new JsonObject();
                d.addProperty("fid", fid);
                d.add("json", all.get(fid));
                list.add(d);
            }
        }
        JsonObject o = new JsonObject();
        o.add("outline", list);
        return o;
    }

    /** appapi/playback/getVideoPlayInfo: a CloudVideoItem for a cloud video the room's signals name. */
    JsonObject cloudVideo(String roomId, String fid, String token, String base) {
        String dir = roomDir(roomId);
        JsonObject videos = object(checked(read(dir + "/room.json", base), token), "cloud_videos");
        if (fid == null || !videos.has(fid)) {
            throw ApiServer.notFound("cloud video " + fid);
        }
        JsonObject v = videos.getAsJsonObject(fid), info = new JsonObject();
        String name = v.get("file").getAsString();
        File file = file(dir, name);
        info.addProperty("fid", fid);
        info.add("cover", v.get("cover"));
        JsonArray urls = new JsonArray();
        urls.add(cdn("high", base + "/files/" + dir + "/" + name, file, mp4Seconds(file), v));
        info.add("urls", urls);
        JsonObject o = new JsonObject();
        o.add("video_info", info);
        return o;
    }

    /** appapi/mixed_playback/getInfo: a PBMixedInfoModel listing the rooms with their tokens. */
    JsonObject mixed(String id, String token, String base) {
        JsonObject m = checked(read("mixed/" + ApiServer.id(id) + ".json", base), token);
        JsonArray sub = new JsonArray();
        for (JsonElement r : array(m, "rooms")) {
            String roomId = r.getAsString();
            JsonObject c = read(roomDir(roomId) + "/room.json", base), s = new JsonObject();
            s.addProperty("room_id", roomId);
            s.addProperty("session_id", c.has("session_id") ? c.get("session_id").getAsString() : "0");
            s.add("token", c.get("token"));
            s.add("title", c.get("title"));
            s.addProperty("play_url", base + "/playback/" + roomId
                    + (c.has("version") ? "?version=" + c.get("version").getAsString() : ""));
            sub.add(s);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("title", m.get("title"));
        o.add("sub_info", sub);
        return o;
    }

    /**
     * The room's offline package (tar.gz), as OfflineSignalLoader unpacks it: under "<roomId>/" the
     * signal files as all.json, user.json, command.json and chat_N.json, expression.json (a result
     * envelope around the ExpressionData) with the images in expression/, and the room's .png/.jpg
     * files. Entry times are fixed, so the same catalog gives the same bytes and md5.
     */
    byte[] roomPackage(String roomId, String base) {
        String dir = roomDir(roomId);
        JsonObject c = read(dir + "/room.json", base);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(out))) {
            String top = roomId + "/";
            JsonObject s = object(c, "signal");
            for (String key : new String[]{"all", "user", "command"}) {
                if (s.has(key)) {
                    put(tar, top + key + ".json", fileBytes(file(dir, s.get(key).getAsString()), base));
                }
            }
            JsonArray chat = array(s, "chat");
            for (int i = 0; i < chat.size(); i++) {
                put(tar, top + "chat_" + i + ".json", fileBytes(file(dir, chat.get(i).getAsString()), base));
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", 0);
            envelope.addProperty("msg", "");
            envelope.add("data", expressions(roomId, base));
            put(tar, top + "expression.json", envelope.toString().getBytes(StandardCharsets.UTF_8));
            put(tar, top + "expression/", null);
            Set<String> used = new HashSet<>();
            for (JsonElement e : array(c, "expressions")) {
                JsonObject x = e.getAsJsonObject();
                String name = x.get("file").getAsString();
                used.add(file(dir, name).getName());
                put(tar, top + "expression/" + x.get("key").getAsString() + name.substring(name.lastIndexOf('.')),
                        Files.readAllBytes(file(dir, name).toPath()));
            }
            File[] images = new File(root, dir).listFiles((d, n) -> (n.endsWith(".png") || n.endsWith(".jpg")) && !used.contains(n));
            Arrays.sort(images);
            for (File image : images) {
                put(tar, top + image.getName(), Files.readAllBytes(image.toPath()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- albums

    /** appapi/video/albumInfo and appapi/playback/albumInfo: an AlbumInfoListModel. */
    JsonObject album(String albumNo, boolean playbacks, String base) {
        JsonArray ids = array(read("albums/" + ApiServer.id(albumNo) + ".json", base), playbacks ? "playbacks" : "videos");
        JsonArray list = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            list.add(albumEntry(i + 1, ids.get(i).getAsString(), playbacks, base));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", list.size());
        o.add("list", list);
        return o;
    }

    /** appapi/video/playInfoByAlbum: the album's entry (an AlbumInfoModel) of one video. */
    JsonObject albumVideo(String albumNo, String vid, String base) {
        JsonArray ids = array(read("albums/" + ApiServer.id(albumNo) + ".json", base), "videos");
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).getAsString().equals(vid)) {
                return albumEntry(i + 1, vid, false, base);
            }
        }
        throw ApiServer.notFound("video " + vid + " in album " + albumNo);
    }

    private JsonObject albumEntry(int index, String id, boolean room, String base) {
        String dir = room ? roomDir(id) : videoDir(id);
        JsonObject c = read(dir + (room ? "/room.json" : "/video.json"), base), o = new JsonObject();
        o.addProperty("id", index);
        o.add("name", c.get("title"));
        o.add("player_token", c.get("token"));
        o.addProperty("length", String.valueOf(duration(dir, c)));
        o.add("preface_url", c.get("init_pic"));
        o.addProperty("publish_status", 1);
        if (room) {
            o.addProperty("room_id", Long.parseLong(id));
            o.addProperty("session_id", c.has("session_id") ? c.get("session_id").getAsLong() : 0);
            o.addProperty("video_id", c.has("video_id") ? c.get("video_id").getAsLong() : 0);
        } else {
            o.addProperty("video_id", Long.parseLong(id));
            o.addProperty("video_unique", Long.parseLong(id));
        }
        return o;
    }

    // ---------------------------------------------------------------- users

    /** The user of an Authorization value (a token of users.json, optionally after "Bearer "). */
    JsonObject user(String authorization) {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        JsonObject users = read("users.json", "");
        if (!users.has(token)) {
            throw ApiServer.tokenInvalid();
        }
        return users.getAsJsonObject(token);
    }

    // ---------------------------------------------------------------- helpers

    /** The VideoItem fields computed from a video.json or room.json: files, durations, definitions. */
    private JsonObject item(String dir, JsonObject c, long videoId, String base) {
        JsonObject o = c.deepCopy();
        for (String key : CONTROL) {
            o.remove(key);
        }
        String files = base + "/files/" + dir + "/";
        JsonObject playInfo = new JsonObject();
        JsonArray definitions = new JsonArray();
        for (Map.Entry<String, JsonElement> d : object(c, "definitions").entrySet()) {
            String type = d.getKey(), name = d.getValue().getAsString();
            File file = file(dir, name);
            JsonObject playItem = new JsonObject();
            JsonArray cdnList = new JsonArray();
            cdnList.add(cdn(type, files + name, file, mp4Seconds(file), c));
            playItem.addProperty("definition", type);
            playItem.addProperty("size", file.length());
            playItem.add("cdn_list", cdnList);
            playInfo.add(type, playItem);
            JsonObject definition = new JsonObject();
            definition.addProperty("type", type);
            definition.addProperty("name", type);
            definitions.add(definition);
        }
        String defaultDefinition = c.has("default_definition") ? c.get("default_definition").getAsString()
                : definitions.size() > 0 ? definitions.get(0).getAsJsonObject().get("type").getAsString() : "high";
        o.addProperty("video_id", videoId);
        o.addProperty("duration", duration(dir, c));
        o.add("play_info", playInfo);
        o.add("definition", definitions);
        o.addProperty("vod_default_definition", defaultDefinition);
        o.addProperty("playback_default_definition", defaultDefinition);
        if (!o.has("report_interval")) {
            o.addProperty("report_interval", 120);
        }
        JsonObject videoInfo = new JsonObject();
        videoInfo.add("partner_id", c.get("partner_id"));
        videoInfo.addProperty("video_id", videoId);
        videoInfo.add("title", c.get("title"));
        o.add("video_info", videoInfo);
        if (c.has("audio")) {
            o.addProperty("audio_url", files + c.get("audio").getAsString());
            o.addProperty("audio_size", file(dir, c.get("audio").getAsString()).length());
        }
        JsonArray subtitles = new JsonArray();
        JsonArray subtitleList = array(c, "subtitles");
        for (int i = 0; i < subtitleList.size(); i++) {
            JsonObject s = subtitleList.get(i).getAsJsonObject(), t = new JsonObject();
            t.addProperty("id", i + 1);
            t.addProperty("video_id", videoId);
            t.add("partner_id", c.get("partner_id"));
            t.add("name", s.get("name"));
            t.addProperty("url", files + s.get("file").getAsString());
            t.addProperty("is_default", s.has("is_default") && s.get("is_default").getAsBoolean());
            subtitles.add(t);
        }
        o.add("subtitles", subtitles);
        JsonArray keyFrames = new JsonArray();
        for (JsonElement e : array(c, "key_frames")) {
            JsonObject k = new JsonObject();
            k.add("time_offset", e.getAsJsonObject().get("time_offset"));
            k.add("desc", e.getAsJsonObject().get("description"));
            keyFrames.add(k);
        }
        o.add("key_frame_desc_list", keyFrames);
        // The SDK sends its usage report to partner_config.sdk_log_url + "/sdkreport".
        JsonObject partnerConfig = object(c, "partner_config").deepCopy();
        partnerConfig.addProperty("sdk_log_url", base);
        o.add("partner_config", partnerConfig);
        return o;
    }

    /** One CDN entry (CDNInfo) of a file; enc_url holds the plain URL, which the SDK's decoder passes through. */
    private static JsonObject cdn(String definition, String url, File file, long seconds, JsonObject c) {
        JsonObject cdn = new JsonObject();
        cdn.addProperty("definition", definition);
        cdn.addProperty("url", url);
        cdn.addProperty("enc_url", url);
        cdn.addProperty("cdn", "apistub");
        cdn.addProperty("size", file.length());
        cdn.addProperty("duration", seconds);
        cdn.addProperty("width", c.has("width") ? c.get("width").getAsInt() : 0);
        cdn.addProperty("height", c.has("height") ? c.get("height").getAsInt() : 0);
        cdn.addProperty("weight", 1);
        return cdn;
    }

    private static JsonObject fileUrl(String files, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("url", files + name);
        o.addProperty("name", name);
        return o;
    }

    /** Seconds from the catalog's "duration", else from the first definition file that has an mvhd box. */
    private long duration(String dir, JsonObject c) {
        if (c.has("duration")) {
            return c.get("duration").getAsLong();
        }
        for (Map.Entry<String, JsonElement> d : object(c, "definitions").entrySet()) {
            long seconds = mp4Seconds(file(dir, d.getValue().getAsString()));
            if (seconds > 0) {
                return seconds;
            }
        }
        return 0;
    }

    /** The duration in whole seconds that an MP4 file's moov/mvhd box gives, or 0. */
    static long mp4Seconds(File file) {
        try {
            return boxSeconds(ByteBuffer.wrap(Files.readAllBytes(file.toPath())), 0, (int) file.length());
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static long boxSeconds(ByteBuffer b, int from, int to) {
        for (int p = from; p + 8 <= to; ) {
            long size = b.getInt(p) & 0xffffffffL;
            String type = new String(b.array(), p + 4, 4, StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1) {
                size = b.getLong(p + 8);
                header = 16;
            } else if (size == 0) {
                size = to - p;
            }
            if (size < header) {
                return 0;
            }
            if ("moov".equals(type)) {
                return boxSeconds(b, p + header, (int) Math.min(to, p + size));
            }
            if ("mvhd".equals(type)) {
                boolean v1 = b.get(p + header) == 1;
                int q = p + header + 4 + (v1 ? 16 : 8);
                long scale = b.getInt(q) & 0xffffffffL;
                long units = v1 ? b.getLong(q + 4) : b.getInt(q + 4) & 0xffffffffL;
                return scale == 0 ? 0 : units / scale;
            }
            p += size;
        }
        return 0;
    }

    /** A catalog JSON file with {{server}} replaced by base; a missing file is an unknown id. */
    private JsonObject read(String path, String base) {
        File file = new File(root, path);
        if (!file.isFile()) {
            throw ApiServer.notFound(path);
        }
        return JsonParser.parseString(new String(fileBytes(file, base), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A file's bytes; in a .json file "{{server}}" is replaced by base. */
    static byte[] fileBytes(File file, String base) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            if (!file.getName().endsWith(".json")) {
                return bytes;
            }
            return new String(bytes, StandardCharsets.UTF_8).replace("{{server}}", base).getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File file(String dir, String name) {
        File file = new File(root, dir + "/" + name);
        if (!file.isFile()) {
            throw ApiServer.notFound(dir + "/" + name);
        }
        return file;
    }

    private static JsonObject checked(JsonObject c, String token) {
        if (c.has("token") && !c.get("token").getAsString().equals(token)) {
            throw ApiServer.tokenInvalid();
        }
        return c;
    }

    /** Video and room ids are numbers (the SDK sends them as longs); anything else is unknown. */
    private static String videoDir(String vid) {
        return "videos/" + number(vid);
    }

    private static String roomDir(String roomId) {
        return "rooms/" + number(roomId);
    }

    private static String number(String id) {
        if (id == null || !id.matches("\\d+")) {
            throw ApiServer.notFound("id " + id);
        }
        return id;
    }

    private static JsonObject object(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key).deepCopy() : new JsonArray();
    }

    private static void put(TarArchiveOutputStream tar, String name, byte[] data) throws IOException {
        TarArchiveEntry entry = new TarArchiveEntry(name);
        entry.setModTime(0);
        entry.setSize(data == null ? 0 : data.length);
        tar.putArchiveEntry(entry);
        if (data != null) {
            tar.write(data);
        }
        tar.closeArchiveEntry();
    }
}
