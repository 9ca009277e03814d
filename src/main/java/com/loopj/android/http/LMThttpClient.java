package com.loopj.android.http;

/**
 * The app's shared HTTP client (LMTSession.mAsyncHttpClient): the library's client as it is.
 */
public class LMThttpClient extends AsyncHttpClient {
}
