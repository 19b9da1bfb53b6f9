package com.taltanix.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One HTTP exchange with the backend. The stored access token goes out in the X-Access-Token
 * header; a 401 answer gets one token refresh (Url.tokenUrl) and one retry. Each call leaves the
 * status in responseCode and the body text in responseBody.
 */
public class RestClient {

    public static final int GET = 0;

    public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");

    public static OkHttpClient httpClient = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /** Shared Retrofit instance; SplashScreen clears it on launch so it is rebuilt on Url's hosts. */
    public static Retrofit retrofitInstance;

    public String url;
    public int responseCode;
    public String responseBody;
    public Map<String, String> headers = new HashMap<>();
    public Retrofit retrofit;

    public RestClient() {
        this("");
    }

    public RestClient(String url) {
        this.url = url;
        String token = Utility.getAccessToken();
        if (token.length() > 0) {
            headers.put("X-Access-Token", token);
        }
        headers.put("Accept", "application/json");
        this.retrofit = getRetrofit();
    }

    public static Retrofit getRetrofit() {
        if (retrofitInstance == null) {
            Gson gson = new GsonBuilder()
                    .serializeNulls()
                    .create();
            retrofitInstance = new Retrofit.Builder()
                    .baseUrl(Url.carApiUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient)
                    .build();
        }
        return retrofitInstance;
    }

    public String getResponse() {
        return responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** GETs this client's url. */
    public void execute() {
        execute(GET);
    }

    /** Only GET is used by callers. */
    public void execute(int method) {
        send("GET", url, null, true);
    }

    public void fetchJsonObject() {
        send("GET", url, null, true);
    }

    public void fetchGeneral(String requestUrl) {
        send("GET", requestUrl, null, true);
    }

    /** A counter hit: only the status matters. */
    public void fetchCommonCounter(String requestUrl) {
        send("GET", requestUrl, null, true);
    }

    public String fetchJsonArrayString(String requestUrl) {
        send("GET", requestUrl, null, true);
        return responseBody;
    }

    public String get(String requestUrl) {
        send("GET", requestUrl, null, true);
        return responseBody;
    }

    public JSONObject delete(String requestUrl) {
        send("DELETE", requestUrl, null, true);
        return toJsonObject(responseBody);
    }

    public JSONObject putJson(String requestUrl, JSONObject body) {
        send("PUT", requestUrl, RequestBody.create("" + body, JSON_TYPE), true);
        return toJsonObject(responseBody);
    }

    public JSONObject postJson(String requestUrl, JSONObject body) {
        send("POST", requestUrl, RequestBody.create("" + body, JSON_TYPE), true);
        return toJsonObject(responseBody);
    }

    public JSONObject postJsonObject(String requestUrl, JSONObject body) {
        return postJson(requestUrl, body);
    }

    public JSONObject post(String requestUrl, JSONObject body) {
        return postJson(requestUrl, body);
    }

    public JSONObject postJDataToServer(String requestUrl, JSONObject body) {
        return postJson(requestUrl, body);
    }

    /** Posts without the user's access token, for calls made on behalf of the device. */
    public JSONObject postJsonAsGuest(String requestUrl, JSONObject body) {
        headers.remove("X-Access-Token");
        send("POST", requestUrl, RequestBody.create("" + body, JSON_TYPE), false);
        return toJsonObject(responseBody);
    }

    /** A form-encoded PUT of the map's entries. */
    public JSONObject putMap(String requestUrl, Map<String, String> fields) {
        send("PUT", requestUrl, formBody(fields), true);
        return toJsonObject(responseBody);
    }

    /** A form-encoded POST to this client's url, as the token endpoint takes it. */
    public JSONObject oldPost(Context context, HashMap<String, String> fields) {
        send("POST", url, formBody(fields), false);
        return toJsonObject(responseBody);
    }

    /** Puts the current access token into headers for a request the caller sends itself. */
    public void signRequest(String requestUrl, String method, Map<String, String> extraHeaders, JSONObject body) {
        String token = Utility.getAccessToken();
        if (token.length() > 0) {
            headers.put("X-Access-Token", token);
        }
        if (extraHeaders != null) {
            headers.putAll(extraHeaders);
        }
    }

    /**
     * Refreshes the access token: with a stored refresh token through Utility.refreshAccessToken,
     * otherwise a client token for the logged-out user (grant client_credentials).
     */
    public boolean refreshAccessToken() {
        if (Utility.getRefreshToken().length() > 0) {
            return Utility.refreshAccessToken();
        }
        HashMap<String, String> fields = new HashMap<>();
        fields.put("grant_type", "client_credentials");
        fields.put("client_id", Url.clientId);
        fields.put("client_secret", Url.clientSecret);
        fields.put("scope", "read");
        Request request = new Request.Builder()
                .url(Url.tokenUrl)
                .post(formBody(fields))
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            String text = response.body() != null ? response.body().string() : "";
            if (response.code() != 200) {
                return false;
            }
            JSONObject json = new JSONObject(text);
            Utility.saveAccessToken(json.getString("access_token"));
            return true;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void send(String method, String requestUrl, RequestBody body, boolean refreshOn401) {
        responseCode = 0;
        responseBody = null;
        try {
            exchange(method, requestUrl, body);
            if (responseCode == 401 && refreshOn401 && refreshAccessToken()) {
                headers.put("X-Access-Token", Utility.getAccessToken());
                exchange(method, requestUrl, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exchange(String method, String requestUrl, RequestBody body) throws IOException {
        Request.Builder builder = new Request.Builder().url(requestUrl.replaceAll(" ", "%20"));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (body == null && ("POST".equals(method) || "PUT".equals(method))) {
            body = RequestBody.create("", JSON_TYPE);
        }
        builder.method(method, body);
        try (Response response = httpClient.newCall(builder.build()).execute()) {
            responseCode = response.code();
            responseBody = response.body() != null ? response.body().string() : "";
        }
    }

    private static FormBody formBody(Map<String, String> fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getKey() != null && field.getValue() != null) {
                form.add(field.getKey(), field.getValue());
            }
        }
        return form.build();
    }

    /** The body as a JSON object; an empty or non-object body gives an empty object. */
    private static JSONObject toJsonObject(String text) {
        if (text != null && text.trim().startsWith("{")) {
            try {
                return new JSONObject(text.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }
}
