// Stand-in for the maker's livebase library: LPJsonModel, a signal kept as its raw JSON object.
package com.baijiayun.livebase.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/** Any Gson reads the whole object into {@link #data} (not a "data" key), and writes it back as is. */
@JsonAdapter(LPJsonModel.Adapter.class)
public class LPJsonModel extends LPDataModel {
    public JsonObject data;

    public static class Adapter implements JsonDeserializer<LPJsonModel>, JsonSerializer<LPJsonModel> {
        @Override
        public LPJsonModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            LPJsonModel model = new LPJsonModel();
            model.data = json.isJsonObject() ? json.getAsJsonObject() : null;
            return model;
        }

        @Override
        public JsonElement serialize(LPJsonModel src, Type typeOfSrc, JsonSerializationContext context) {
            return src.data == null ? new JsonObject() : src.data;
        }
    }
}
