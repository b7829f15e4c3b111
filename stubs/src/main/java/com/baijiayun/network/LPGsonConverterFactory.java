// Stand-in for the maker's network layer (outside library): Retrofit converter with a given Gson.
// A parsed LPShortResult whose code is not OkHttpClientSingleton.CODE_SUCCESS becomes an
// HttpException with that code and message.
package com.baijiayun.network;

import com.baijiayun.network.model.LPShortResult;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class LPGsonConverterFactory extends Converter.Factory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");
    private final Gson gson;

    private LPGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static LPGsonConverterFactory create(Gson gson) {
        return new LPGsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return (Converter<ResponseBody, Object>) body -> {
            try {
                Object value = adapter.read(gson.newJsonReader(body.charStream()));
                if (value instanceof LPShortResult) {
                    LPShortResult<?> result = (LPShortResult<?>) value;
                    if (result.errNo != OkHttpClientSingleton.CODE_SUCCESS) {
                        throw new HttpException(result.errNo, result.message);
                    }
                }
                return value;
            } finally {
                body.close();
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type == String.class) {
            // A form/multipart field: the text itself, not a JSON string.
            return (Converter<String, RequestBody>) value -> RequestBody.create(TEXT, value);
        }
        @SuppressWarnings("unchecked")
        final TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
        return (Converter<Object, RequestBody>) value -> RequestBody.create(JSON, adapter.toJson(value));
    }
}
