/*
 * Switches the connected page object to a requested page, running on the listener's executor. The
 * current page object is always closed. A new one, named prefix plus "p" plus the number, is
 * created and connected only when the request still equals listener.pageNumber, so callers must
 * set that number first, as changePageNum does.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

import com.stream.client.core.net.RtmpSharedObject;

public class PagesSharedObjectListener$connectPage implements Runnable {
    final PagesSharedObjectListener listener;
    private int pageNum;

    public PagesSharedObjectListener$connectPage(PagesSharedObjectListener listener, Object p) {
        this.listener = listener;
        pageNum = (int) p;
    }

    @Override
    public void run() {
        if (listener._currentPage != null) {
            listener._currentPage.close();
            listener._currentPage = null;
        }
        if (pageNum == listener.pageNumber) {
            listener.whiteboardHandler.clearWhiteboard();
            listener.whiteboardHandler.setPageNum(listener.pageNumber);
            listener._currentPage = new RtmpSharedObject(listener.prefix + "p" + pageNum, true);
            listener._currentPage.addListener(listener.pageSharedObjectListener);
            listener._currentPage.connect(listener.connection, listener.prefix + "p" + pageNum);
            listener.pageNumber = pageNum;
        }
    }
}
