// Stand-in for the maker's network layer (outside library): lets a successful response without a
// body (204/205) through as an empty ResponseBody, where RxJava would refuse a null item.
// Every other return type is left to the next call adapter.
package com.baijiayun.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class EmptyResponseCallAdapterFactory extends CallAdapter.Factory {

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (!(returnType instanceof ParameterizedType)
                || getParameterUpperBound(0, (ParameterizedType) returnType) != ResponseBody.class) {
            return null;
        }
        @SuppressWarnings("unchecked")
        final CallAdapter<ResponseBody, Object> next =
                (CallAdapter<ResponseBody, Object>) retrofit.nextCallAdapter(this, returnType, annotations);
        return new CallAdapter<ResponseBody, Object>() {
            @Override
            public Type responseType() {
                return next.responseType();
            }

            @Override
            public Object adapt(Call<ResponseBody> call) {
                return next.adapt(new EmptyBodyCall(call));
            }
        };
    }

    private static final class EmptyBodyCall implements Call<ResponseBody> {
        private final Call<ResponseBody> call;

        EmptyBodyCall(Call<ResponseBody> call) {
            this.call = call;
        }

        static Response<ResponseBody> fill(Response<ResponseBody> response) {
            return response.isSuccessful() && response.body() == null
                    ? Response.success(ResponseBody.create(null, new byte[0]), response.raw()) : response;
        }

        @Override
        public Response<ResponseBody> execute() throws IOException {
            return fill(call.execute());
        }

        @Override
        public void enqueue(final Callback<ResponseBody> callback) {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                    callback.onResponse(EmptyBodyCall.this, fill(response));
                }

                @Override
                public void onFailure(Call<ResponseBody> c, Throwable t) {
                    callback.onFailure(EmptyBodyCall.this, t);
                }
            });
        }

        @Override public boolean isExecuted() { return call.isExecuted(); }
        @Override public void cancel() { call.cancel(); }
        @Override public boolean isCanceled() { return call.isCanceled(); }
        @Override public Call<ResponseBody> clone() { return new EmptyBodyCall(call.clone()); }
        @Override public Request request() { return call.request(); }
        @Override public Timeout timeout() { return call.timeout(); }
    }
}
