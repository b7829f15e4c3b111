/*
 * Builds one shared Gson in a static initializer and routes the parse and serialize helpers
 * through it, so its adapters apply to every model they handle. The adapters make boolean and int
 * reading lenient, map several LPConstants enums to and from codes, carry Date as whole seconds,
 * and rewrite CDNInfo objects that hold an enc_url. toJsonObject(Object) and
 * convertRequestJsonToMap serialize first and then reparse the text into a tree. The remaining
 * helpers read a JSON file into one string and test keys for an explicit null.
 */
package com.baijiayun.playback.util;

import android.util.Log;

import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.network.model.LPShortResult;
import com.baijiayun.network.request.LPRequestModel;
import com.baijiayun.videoplayer.bean.CDNInfo;
import com.baijiayun.videoplayer.util.VideoPlayerUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public class PBJsonUtils {
    private final static String TAG = "PBJsonUtils";
    /**
     * Set once by the static block below, before any static method can run; parseString, toString,
     * parseJsonObject and convertRequestJsonToMap all go through it, so an adapter added there
     * changes all of them.
     */
    public static Gson gson;
    /**
     * Used only by the two toJsonObject overloads to turn JSON text into a tree.
     */
    public final static JsonParser jsonParser = new JsonParser();

    static {
        //全局遇到bool解析出错时不抛异常，外面不需要处理
        GsonBuilder builder = new GsonBuilder();
        // Gson matches registered adapters by exact type, so the primitive and boxed forms each
        // need their own registration; dropping one would leave that form with strict default
        // parsing.
        builder.registerTypeAdapter(boolean.class, new LPBooleanDeserializer());
        builder.registerTypeAdapter(Boolean.class, new LPBooleanDeserializer());
        builder.registerTypeAdapter(int.class, new LPIntegerDeserializer());
        builder.registerTypeAdapter(Integer.class, new LPIntegerDeserializer());
        // Each LPConstants enum below is read from a code instead of its constant name: an int for
        // most of them, a string for VideoDefinition.
        builder.registerTypeAdapter(LPConstants.LPEndType.class, new LPEndTypeDeserializer());
        builder.registerTypeAdapter(LPConstants.LPSpeakState.class, new LPSpeakStateDeserializer());
        builder.registerTypeAdapter(LPConstants.LPUserState.class, new LPUserStateDeserializer());
        builder.registerTypeAdapter(LPConstants.LPUserType.class, new LPUserTypeDeserializer());
        builder.registerTypeAdapter(LPConstants.LPRoomType.class, new LPClassTypeDeserializer());
        builder.registerTypeAdapter(LPConstants.LPMediaType.class, new LPMediaTypeDeserializer());
        builder.registerTypeAdapter(LPConstants.LPLinkType.class, new LPLinkTypeDeserializer());
        // Dates are carried as whole seconds since the epoch rather than Gson's default date text.
        builder.registerTypeAdapter(Date.class, new LPDateDeserializer());
        builder.registerTypeAdapter(LPConstants.VideoDefinition.class, new LPVideoDefinitionTypeAdapter());
        builder.registerTypeAdapter(CDNInfo.class, new CDNEncUrlDeserializer());
        builder.registerTypeAdapter(LPConstants.LPPosition.class, new LPPositionDeserializer());
        gson = builder.create();
    }

    /**
     * Overload for generic targets such as a TypeToken type. It returns null when either argument
     * is null; on malformed JSON it logs the whole input and then rethrows, so callers still get
     * the JsonSyntaxException.
     */
    public static <T> T parseString(String str, Type typeOfT) {
        try {
            if (str != null && typeOfT != null) {
                return (T) gson.fromJson(str, typeOfT);
            }
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "catch exception when format json str:" + str);
            throw e;
        }
        return null;
    }

    /**
     * Null becomes an empty string rather than the text null, so toJsonObject(null) gets no JSON
     * object to read and throws instead of returning null.
     */
    public static String toString(Object src) {
        return src == null ? "" : gson.toJson(src);
    }

    /**
     * Binds straight from an existing tree, skipping the text step that the String overloads need.
     */
    public static <T> T parseJsonObject(JsonObject json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * Unlike the Type overload, this one has no null guard and no logging, so any parse exception
     * reaches the caller unlogged.
     */
    public static <T> T parseString(String str, Class<T> classOfT) {
        return gson.fromJson(str, classOfT);
    }

    /**
     * Goes through text so the shared adapters' serializers apply, turning a Date into seconds and
     * enums into codes. If the result is not a JSON object, for example when src is a String or a
     * number, getAsJsonObject throws.
     */
    public static JsonObject toJsonObject(Object src) {
        return jsonParser.parse(toString(src)).getAsJsonObject();
    }

    public static JsonObject toJsonObject(String str) {
        return jsonParser.parse(str).getAsJsonObject();
    }

    /**
     * Lines are joined with no separator, so a file holding {, "a":1 and } on three lines yields
     * {"a":1}. A null file gives an empty string; a missing file prints the stack trace and also
     * gives an empty string.
     */
    public static String getJsonFileAsString(File file) {
        if (file == null) return "";
        StringBuilder fileContentsBuilder = new StringBuilder();
        try (Scanner scanner = new Scanner(file, "utf-8")) {
            while (scanner.hasNextLine()) {
                fileContentsBuilder.append(scanner.nextLine());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileContentsBuilder.toString();
    }

    /**
     * Flattens a request model into string parameters, one for each top-level field of its JSON
     * form.
     */
    public static <T extends LPRequestModel> Map<String, String> convertRequestJsonToMap(T model) {
        JsonObject jsonObject = toJsonObject(gson.toJson(model, new TypeToken<T>() {
        }.getType()));
        Map<String, String> paramsMap = new HashMap<>(jsonObject.size());
        Set<Map.Entry<String, JsonElement>> entrys = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entrys) {
            JsonElement value = entry.getValue();
            // String primitives are unquoted through getAsString. Numbers and booleans keep their
            // JSON text, so 3 gives "3" and true gives "true". Objects and arrays stay as JSON
            // text, so a list field becomes ["x","y"]. Fields that Gson leaves out, such as null
            // ones under its default settings, produce no key.
            if (value instanceof JsonPrimitive) {
                if (((JsonPrimitive) value).isString()) {
                    paramsMap.put(entry.getKey(), String.valueOf(value.getAsString()));
                } else {
                    paramsMap.put(entry.getKey(), String.valueOf(value.toString()));
                }
            } else {
                paramsMap.put(entry.getKey(), String.valueOf(value.toString()));
            }
        }
        return paramsMap;
    }

    /**
     * True only when the key is present with an explicit JSON null; an absent key gives false. obj
     * itself must not be null.
     */
    public static boolean isJsonNull(JsonObject obj, String key) {
        if (obj.get(key) != null)
            return obj.get(key).isJsonNull();
        else
            return false;
    }

    /**
     * Lenient boolean reader that never throws. A JSON boolean is taken as is, any other primitive
     * is read as an int where nonzero means true, and every failure gives false. Traces: 2 and "1"
     * give true, 0 gives false, the string "true" fails getAsInt and gives false, and an object
     * fails getAsJsonPrimitive and gives false.
     */
    public static class LPBooleanDeserializer implements JsonDeserializer<Boolean> {

        private LPBooleanDeserializer() {
        }

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) throws JsonParseException {
            try {
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    return primitive.getAsBoolean();
                } else {
                    int i = primitive.getAsInt();
                    return i != 0;
                }
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }
    }

    /**
     * Lenient int reader. A number or numeric string is read with getAsInt, and the number 3.7
     * truncates to 3. If that fails, a boolean reading is tried, so true gives 1. The string "12"
     * gives 12, while "abc" reads as boolean false and gives 0. An object fails both reads, prints
     * the second stack trace and gives 0.
     */
    public static class LPIntegerDeserializer implements JsonDeserializer<Integer> {

        private LPIntegerDeserializer() {
        }

        @Override
        public Integer deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) throws JsonParseException {
            int i = 0;
            try {
                i = json.getAsInt();
            } catch (Exception e1) {
                try {
                    i = json.getAsBoolean() ? 1 : 0;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return i;
        }
    }

    /**
     * Delegates the code lookup to LPEndType.from and writes getType back, so the field
     * round-trips as the same int; a non-numeric value throws from getAsInt and is not caught
     * here.
     */
    public static class LPEndTypeDeserializer implements JsonDeserializer<LPConstants.LPEndType>, JsonSerializer<LPConstants.LPEndType> {

        private LPEndTypeDeserializer() {
        }

        @Override
        public LPConstants.LPEndType deserialize(JsonElement json, Type typeOfT,
                                                 JsonDeserializationContext context) throws JsonParseException {
            return LPConstants.LPEndType.from(json.getAsInt());
        }

        @Override
        public JsonElement serialize(LPConstants.LPEndType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    /**
     * Scans every constant for the one whose getType equals the int value. No match gives null
     * rather than an error, while a non-numeric value throws from getAsInt and is not caught here.
     */
    public static class LPSpeakStateDeserializer implements JsonDeserializer<LPConstants.LPSpeakState>, JsonSerializer<LPConstants.LPSpeakState> {

        private LPSpeakStateDeserializer() {
        }

        @Override
        public LPConstants.LPSpeakState deserialize(JsonElement json, Type typeOfT,
                                                    JsonDeserializationContext context) throws JsonParseException {
            LPConstants.LPSpeakState[] values = LPConstants.LPSpeakState.values();
            for (LPConstants.LPSpeakState state : values) {
                if (json.getAsInt() == state.getType()) {
                    return state;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPSpeakState src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    /**
     * Same int-code scan as the speak-state adapter, applied to LPUserState; unknown codes give
     * null.
     */
    public static class LPUserStateDeserializer implements JsonDeserializer<LPConstants.LPUserState>, JsonSerializer<LPConstants.LPUserState> {

        private LPUserStateDeserializer() {
        }

        @Override
        public LPConstants.LPUserState deserialize(JsonElement json, Type typeOfT,
                                                   JsonDeserializationContext context) throws JsonParseException {
            LPConstants.LPUserState[] values = LPConstants.LPUserState.values();
            for (LPConstants.LPUserState state : values) {
                if (json.getAsInt() == state.getType()) {
                    return state;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPUserState src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    /**
     * Same int-code scan, applied to LPUserType; unknown codes give null.
     */
    public static class LPUserTypeDeserializer implements JsonDeserializer<LPConstants.LPUserType>, JsonSerializer<LPConstants.LPUserType> {

        private LPUserTypeDeserializer() {
        }

        @Override
        public LPConstants.LPUserType deserialize(JsonElement json, Type typeOfT,
                                                  JsonDeserializationContext context) throws JsonParseException {
            LPConstants.LPUserType[] values = LPConstants.LPUserType.values();
            for (LPConstants.LPUserType type : values) {
                if (json.getAsInt() == type.getType()) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPUserType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    /**
     * Registered for LPRoomType; it scans that enum's int codes, and unknown codes give null.
     */
    public static class LPClassTypeDeserializer implements JsonDeserializer<LPConstants.LPRoomType>, JsonSerializer<LPConstants.LPRoomType> {

        private LPClassTypeDeserializer() {
        }

        @Override
        public LPConstants.LPRoomType deserialize(JsonElement json, Type typeOfT,
                                                  JsonDeserializationContext context) throws JsonParseException {
            LPConstants.LPRoomType[] values = LPConstants.LPRoomType.values();
            for (LPConstants.LPRoomType type : values) {
                if (json.getAsInt() == type.getType()) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPRoomType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    /**
     * Same int-code scan, applied to LPMediaType; unknown codes give null.
     */
    public static class LPMediaTypeDeserializer implements JsonDeserializer<LPConstants.LPMediaType>, JsonSerializer<LPConstants.LPMediaType> {

        private LPMediaTypeDeserializer() {
        }

        @Override
        public LPConstants.LPMediaType deserialize(JsonElement json, Type typeOfT,
                                                   JsonDeserializationContext context) throws JsonParseException {
            LPConstants.LPMediaType[] values = LPConstants.LPMediaType.values();
            for (LPConstants.LPMediaType type : values) {
                if (json.getAsInt() == type.getType()) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPMediaType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    /**
     * Same int-code scan, applied to LPLinkType; unknown codes give null.
     */
    public static class LPLinkTypeDeserializer implements JsonDeserializer<LPConstants.LPLinkType>, JsonSerializer<LPConstants.LPLinkType> {

        private LPLinkTypeDeserializer() {
        }

        @Override
        public LPConstants.LPLinkType deserialize(JsonElement json, Type typeOfT,
                                                  JsonDeserializationContext context) throws JsonParseException {
            LPConstants.LPLinkType[] lpLinkTypes = LPConstants.LPLinkType.values();
            for (LPConstants.LPLinkType lpLinkType : lpLinkTypes) {
                if (json.getAsInt() == lpLinkType.getType()) {
                    return lpLinkType;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.LPLinkType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    /**
     * Reading multiplies epoch seconds by 1000, so 1500 becomes 1,500,000 ms. Writing divides and
     * truncates, so 1,999 ms is written as 1 and sub-second precision is lost on a round trip.
     */
    public static class LPDateDeserializer implements JsonDeserializer<Date>, JsonSerializer<Date> {

        private LPDateDeserializer() {
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) throws JsonParseException {
            return new Date(json.getAsLong() * 1000);
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime() / 1000);
        }
    }


    /**
     * Matches the JSON string against each constant's getType with case-sensitive equals; an
     * unknown or differently cased string gives null.
     */
    public static class LPVideoDefinitionTypeAdapter implements JsonDeserializer<LPConstants.VideoDefinition>, JsonSerializer<LPConstants.VideoDefinition> {

        @Override
        public LPConstants.VideoDefinition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            LPConstants.VideoDefinition[] videoDefinitions = LPConstants.VideoDefinition.values();
            for (LPConstants.VideoDefinition videoDefinition : videoDefinitions) {
                if (videoDefinition.getType().equals(json.getAsString())) {
                    return videoDefinition;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(LPConstants.VideoDefinition src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }

    }

    /**
     * Runs before CDNInfo is bound. If enc_url exists, url is replaced by
     * VideoPlayerUtils.decodeUrl of it; otherwise the object passes through unchanged. The
     * incoming JsonObject is edited in place.
     */
    public static class CDNEncUrlDeserializer implements JsonDeserializer<CDNInfo> {

        /**
         * A plain Gson with none of the adapters above. Using it instead of the context avoids
         * re-entering this adapter for CDNInfo, but it also means CDNInfo's own fields get
         * default, non-lenient parsing.
         */
        public final Gson gson;

        private CDNEncUrlDeserializer() {
            gson = new Gson();
        }


        @Override
        public CDNInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has("enc_url")) {
                if (jsonObject.has("url")) {
                    jsonObject.remove("url");
                }
                jsonObject.addProperty("url", VideoPlayerUtils.decodeUrl(jsonObject.get("enc_url").getAsString()));
            }
            return gson.fromJson(jsonObject, typeOfT);
        }
    }

    /**
     * Reads the position through LPPosition.from and writes getPosition, so the value round-trips
     * as the same int.
     */
    public static class LPPositionDeserializer implements JsonDeserializer<LPConstants.LPPosition>, JsonSerializer<LPConstants.LPPosition> {

        private LPPositionDeserializer() {
        }

        @Override
        public LPConstants.LPPosition deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return LPConstants.LPPosition.from(json.getAsInt());
        }

        @Override
        public JsonElement serialize(LPConstants.LPPosition src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getPosition());
        }


    }

    /**
     * Builds an LPShortResult by hand from code, msg and data, keeping data as a raw JsonElement
     * for later parsing. If code or msg is absent, get returns null and the getAs call throws.
     */
    public static class LPShortResultDeserializer implements JsonDeserializer<LPShortResult> {

        private LPShortResultDeserializer() {
        }

        @Override
        public LPShortResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            LPShortResult result = new LPShortResult();
            result.errNo = jsonObject.get("code").getAsInt();
            result.message = jsonObject.get("msg").getAsString();
            result.data = jsonObject.get("data");
            return result;
        }
    }


}
