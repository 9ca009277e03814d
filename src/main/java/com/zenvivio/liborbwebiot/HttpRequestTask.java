package com.zenvivio.liborbwebiot;

import android.os.AsyncTask;

import com.squareup.okhttp.Headers;

/**
 * Reads from (no body: GET) or sends to (JSON body: POST) the cloud back end on a worker thread.
 * Parameters: URL, JSON body or null, CTK, then the session token if the call needs one. The
 * callback runs on the main thread.
 */
public class HttpRequestTask extends AsyncTask<String, Void, CloudHttp> {
    public interface HttpRequestTaskCallback {
        void onPostComplete(boolean result, String messages, Headers headers, int code);
    }

    private final HttpRequestTaskCallback callback;

    public HttpRequestTask(HttpRequestTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected CloudHttp doInBackground(String... params) {
        String body = params[1];
        return CloudHttp.send(body == null ? "GET" : "POST", params[0], body, params[2], params.length > 3 ? params[3] : null);
    }

    @Override
    protected void onPostExecute(CloudHttp reply) {
        if (callback != null)
            callback.onPostComplete(reply.ok, reply.body, reply.headers, reply.code);
    }
}
