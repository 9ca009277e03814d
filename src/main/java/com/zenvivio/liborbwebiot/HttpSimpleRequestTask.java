package com.zenvivio.liborbwebiot;

import android.os.AsyncTask;

import com.squareup.okhttp.Headers;

/**
 * Changes (JSON body: PUT) or ends (no body: DELETE) something on the cloud back end on a worker
 * thread. Parameters: URL, JSON body or null, CTK, session token. The callback runs on the main
 * thread.
 */
public class HttpSimpleRequestTask extends AsyncTask<String, Void, CloudHttp> {
    public interface HttpSimpleRequestTaskCallback {
        void onPostComplete(boolean result, String messages, Headers headers, int code);
    }

    private final HttpSimpleRequestTaskCallback callback;

    public HttpSimpleRequestTask(HttpSimpleRequestTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected CloudHttp doInBackground(String... params) {
        String body = params[1];
        return CloudHttp.send(body == null ? "DELETE" : "PUT", params[0], body, params[2], params.length > 3 ? params[3] : null);
    }

    @Override
    protected void onPostExecute(CloudHttp reply) {
        if (callback != null)
            callback.onPostComplete(reply.ok, reply.body, reply.headers, reply.code);
    }
}
