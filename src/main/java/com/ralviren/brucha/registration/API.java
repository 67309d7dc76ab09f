/*
 * Sends every call as one form-encoded POST to the root of server_url through Retrofit. Each
 * carries site_key, lang, the method name as a key with an empty value, and any putParam pairs.
 * init must run before any Request is built, since the constructor reads the shared instance.
 * Replies come back through send, which reads the body as text and turns an "error" key into
 * loadError. Otherwise send hands the listener either the text or a Gson object of the type its
 * generic argument names.
 */
package com.ralviren.brucha.registration;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralviren.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The apps' web API: every request is one form POST of site_key, lang and a key that names the
 * method (with an empty value), and every reply is one JSON object, {"error": "..."} on failure.
 */
public class API {

    public interface Methods {
        @FormUrlEncoded
        @POST("/")
        void api(@FieldMap Map<String, String> params, Callback<Response> callback);
    }

    public interface ApiListener<T> {
        void loadComplete(T result);

        void loadError(String message);
    }

    /**
     * Null until init, and calling init again replaces it.
     */
    private static API instance;
    private final Methods methods;
    private final String siteKey;
    private final String language;

    private API(Context context) {
        siteKey = context.getString(R.string.site_key);
        language = context.getString(R.string.language_code);
        methods = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.server_url))
                .build()
                .create(Methods.class);
    }

    public static void init(Context context) {
        instance = new API(context);
    }

    public static API getInstance() {
        return instance;
    }

    public Methods getMethods() {
        return methods;
    }

    public static Request prepareRequest(String method) {
        return new Request(method);
    }

    public static class Request {
        private final Map<String, String> params = new HashMap<>();

        /**
         * Reads instance, so calling prepareRequest before init throws a NullPointerException.
         */
        private Request(String method) {
            params.put("site_key", instance.siteKey);
            params.put("lang", instance.language);
            params.put(method, "");
        }

        /**
         * params is a map, so a later putParam with the same key, even site_key or lang,
         * overwrites the earlier value.
         */
        public Request putParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * Sends the request and leaves the reply unread.
         */
        public void execute() {
            send(null, null);
        }

        /**
         * Hands the reply to the listener as the type that the listener names.
         */
        public <T> void execute(ApiListener<T> listener) {
            Type type = Object.class;
            // The type comes from the interfaces the listener's class implements directly: for new
            // ApiListener<User>() {} this yields User. A listener without such a parameterized
            // interface leaves Object.class.
            for (Type face : listener.getClass().getGenericInterfaces()) {
                if (face instanceof ParameterizedType) {
                    type = ((ParameterizedType) face).getActualTypeArguments()[0];
                }
            }
            send(listener, type);
        }

        /**
         * Hands the reply to the listener as raw text.
         */
        public void downloadString(ApiListener<String> listener) {
            send(listener, null);
        }

        @SuppressWarnings("unchecked")
        private void send(final ApiListener listener, final Type type) {
            instance.methods.api(params, new Callback<Response>() {
                @Override
                public void success(Response result, Response response) {
                    // execute() with no listener stops here without reading the body.
                    if (listener == null) {
                        return;
                    }
                    String text = StreamToString.getString(result);
                    Object value;
                    try {
                        // Even downloadString's raw text must parse as a JSON object, and anything
                        // else ends in loadError.
                        JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                        if (json.has("error")) {
                            listener.loadError(json.get("error").getAsString());
                            return;
                        }
                        // A null type marks downloadString and yields the text unchanged.
                        value = type == null ? text : new Gson().fromJson(json, type);
                    } catch (RuntimeException e) {
                        listener.loadError(e.getMessage());
                        return;
                    }
                    // This call sits outside the try, so an exception thrown by the listener
                    // itself is not turned into loadError.
                    listener.loadComplete(value);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (listener != null) {
                        // Network and HTTP failures report Retrofit's message.
                        listener.loadError(error.getMessage());
                    }
                }
            });
        }
    }
}
