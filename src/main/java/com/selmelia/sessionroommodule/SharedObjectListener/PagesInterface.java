/*
 * Held by ListenerObject as pagesInterface, and both callbacks take plain integers.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

/**
 * Receives the whiteboard page count and the current page.
 */
public interface PagesInterface {
    void pageNumberChange(int pageNo);
    void updateTotalPageNumber(int number);
}
