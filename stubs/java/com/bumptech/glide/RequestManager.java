package com.bumptech.glide;

/**
 * Stand-in for Glide 4's RequestManager: starts a load of an image by its address.
 */
public class RequestManager {

    RequestManager() {
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(url);
    }
}
