/*
 * Lists the session lifecycle states, each tied to one of three categories that isOpened and
 * isClosed test.
 */
package com.cybezo.rtsp.api;

public enum LMTSessionState {
    /**
     * CREATED and OPENING share a category, so both return false from isOpened and from isClosed.
     */
    CREATED(Category.CREATED_CATEGORY),
    OPENING(Category.CREATED_CATEGORY),
    OPENED(Category.OPENED_CATEGORY),
    CLOSED_LOGIN_FAILED(Category.CLOSED_CATEGORY),
    CLOSED(Category.CLOSED_CATEGORY),
    EXPIRED(Category.CLOSED_CATEGORY);

    private final Category category;

    private enum Category {
        CREATED_CATEGORY,
        OPENED_CATEGORY,
        CLOSED_CATEGORY
    }

    private LMTSessionState(Category category) {
        this.category = category;
    }

    public boolean isOpened() {
        return (this.category == Category.OPENED_CATEGORY);
    }

    public boolean isClosed() {
        return (this.category == Category.CLOSED_CATEGORY);
    }

}
