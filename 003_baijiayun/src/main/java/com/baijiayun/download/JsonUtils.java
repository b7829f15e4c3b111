/*
 * Keeps one shared Gson instance that writes FileType, VideoDefinition and TaskStatus as their
 * integer getType codes and reads them back. initGson must run before toJson or fromJson, because
 * gson stays null until then. toJson turns a null source into an empty string instead of "null".
 * Each adapter matches an incoming integer against the enum's values in order.
 */
package com.baijiayun.download;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.FileType;
import com.baijiayun.download.constant.TaskStatus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * 统一使用一个 Gson 解析
 */
public class JsonUtils {
    /**
     * Null until initGson runs; calling it again replaces the instance.
     */
    public static Gson gson;
    public static final JsonParser parser = new JsonParser();

    public static void initGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(FileType.class, new FileTypeAdapter());
        gsonBuilder.registerTypeAdapter(VideoDefinition.class, new VideoDefinitionAdapter());
        gsonBuilder.registerTypeAdapter(TaskStatus.class, new TaskStatusAdapter());
        gson = gsonBuilder.create();
    }

    public static String toJson(Object src) {
        // A null source gives "" rather than the JSON literal null.
        return src == null ? "" : gson.toJson(src);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }



    public static class FileTypeAdapter implements JsonSerializer<FileType>, JsonDeserializer<FileType> {
        /**
         * The private constructor means only JsonUtils creates these adapters, in initGson.
         */
        private FileTypeAdapter() {}

        @Override
        public FileType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            FileType[] values = FileType.values();
            for (FileType type : values) {
                // getAsInt throws when the element is not numeric; an integer that matches no type
                // makes deserialize return null.
                if (json.getAsInt() == type.getType()) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(FileType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    public static class VideoDefinitionAdapter implements JsonSerializer<VideoDefinition>, JsonDeserializer<VideoDefinition> {
        private VideoDefinitionAdapter() {}

        @Override
        public VideoDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            VideoDefinition[] values = VideoDefinition.values();
            for (VideoDefinition definition : values) {
                // Same lookup as FileTypeAdapter, so an unknown definition code becomes a null
                // field.
                if (json.getAsInt() == definition.getType()) {
                    return definition;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(VideoDefinition src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }


    public static class TaskStatusAdapter implements JsonSerializer<TaskStatus>, JsonDeserializer<TaskStatus> {
        private TaskStatusAdapter() {}

        @Override
        public TaskStatus deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            TaskStatus[] values = TaskStatus.values();
            for (TaskStatus status : values) {
                // An unmatched status code gives null, not the New default set in DownloadModel.
                if (json.getAsInt() == status.getType()) {
                    return status;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(TaskStatus src, Type typeOfSrc, JsonSerializationContext context) {
            // Written as its integer code, so the saved JSON depends on the getType numbers
            // staying fixed.
            return new JsonPrimitive(src.getType());
        }
    }
}
