package com.zenvivio.liborbwebiot;

import android.os.AsyncTask;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends one numbered CGI command to a device through the tunnel: an HTTP POST of the command and
 * its parameters to /cgi on the local end of the device's port mapping. The execute parameters
 * are the command's, in order: none for 1000 (device info), wifiaps and pairing_key for 1001
 * (pairing request), username and password for 1004 (RTSP info). The device's JSON reply goes to
 * the callback on the main thread.
 */
public class CgiRequestTask extends AsyncTask<String, Void, String> {
    public interface CgiRequestTaskCallback {
        void onReqComplete(boolean result, String response);
    }

    private static final OkHttpClient client = new OkHttpClient();

    private final CgiRequestParams params;
    private boolean ok;

    public CgiRequestTask(CgiRequestParams params) {
        this.params = params;
    }

    private static String[] paramNames(int command) {
        switch (command) {
            case 1001:
                return new String[] { "wifiaps", "pairing_key" };
            case 1004:
                return new String[] { "username", "password" };
            default:
                return new String[0];
        }
    }

    @Override
    protected String doInBackground(String... values) {
        FormEncodingBuilder form = new FormEncodingBuilder().add("command", String.valueOf(params.command));
        String[] names = paramNames(params.command);
        for (int i = 0; i < names.length && i < values.length; i++) {
            if (values[i] != null)
                form.add(names[i], values[i]);
        }
        Request request = new Request.Builder().url("http://localhost:" + params.deviceId + "/cgi").post(form.build()).build();
        try {
            Response response = client.newCall(request).execute();
            ok = response.isSuccessful();
            return response.body().string();
        } catch (IOException e) {
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (params.callback != null)
            params.callback.onReqComplete(ok, response);
    }
}
