package com.loopj.android.http;

/**
 * Base of the app's JSON reply handlers (LMTCustomJsonHttpResponseHandler2): the library's JSON
 * handler with its two constructors.
 */
public class JsonHttpResponseHandler2 extends JsonHttpResponseHandler {

    public JsonHttpResponseHandler2() {
        super();
    }

    public JsonHttpResponseHandler2(String encoding) {
        super(encoding);
    }
}
