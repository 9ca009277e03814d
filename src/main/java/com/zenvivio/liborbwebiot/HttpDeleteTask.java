package com.zenvivio.liborbwebiot;

import android.os.AsyncTask;

import com.squareup.okhttp.Headers;

/**
 * Deletes something on the cloud back end on a worker thread. Parameters: URL, CTK, session
 * token, then an optional JSON body. The callback runs on the main thread.
 */
public class HttpDeleteTask extends AsyncTask<String, Void, CloudHttp> {
    public interface HttpDeleteTaskCallback {
        void onComplete(boolean result, String messages, Headers headers, int code);
    }

    private final HttpDeleteTaskCallback callback;

    public HttpDeleteTask(HttpDeleteTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected CloudHttp doInBackground(String... params) {
        return CloudHttp.send("DELETE", params[0], params.length > 3 ? params[3] : null, params[1], params[2]);
    }

    @Override
    protected void onPostExecute(CloudHttp reply) {
        if (callback != null)
            callback.onComplete(reply.ok, reply.body, reply.headers, reply.code);
    }
}
