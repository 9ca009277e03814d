package com.zenvivio.liborbwebiot;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * One blocking call to the cloud back end, shared by the request tasks: the app key (CTK) and,
 * when given, the session token go in headers, a JSON body when given.
 */
final class CloudHttp {
    static final String HEADER_CTK = "CTK";
    static final String HEADER_SESSION = "Session-Token";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    final boolean ok;
    final String body;
    final Headers headers;
    final int code;

    private CloudHttp(boolean ok, String body, Headers headers, int code) {
        this.ok = ok;
        this.body = body;
        this.headers = headers;
        this.code = code;
    }

    /** ok is true for a 2xx reply; when no reply came, body holds the error and code is 0. */
    static CloudHttp send(String method, String url, String json, String ctk, String sessionToken) {
        try {
            Request.Builder request = new Request.Builder().url(url)
                    .method(method, json == null ? null : RequestBody.create(JSON, json));
            if (ctk != null)
                request.header(HEADER_CTK, ctk);
            if (sessionToken != null)
                request.header(HEADER_SESSION, sessionToken);
            Response response = client.newCall(request.build()).execute();
            return new CloudHttp(response.isSuccessful(), response.body().string(), response.headers(), response.code());
        } catch (IOException | IllegalArgumentException e) {
            return new CloudHttp(false, e.toString(), new Headers.Builder().build(), 0);
        }
    }
}
