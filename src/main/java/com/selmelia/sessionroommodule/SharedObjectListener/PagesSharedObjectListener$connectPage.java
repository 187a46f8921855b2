package com.selmelia.sessionroommodule.SharedObjectListener;

import com.i.c.c.c.t;

public class PagesSharedObjectListener$connectPage implements Runnable {
    final PagesSharedObjectListener listener;
    private int pageNum;

    public PagesSharedObjectListener$connectPage(PagesSharedObjectListener listener, Object p) {
        this.listener = listener;
        pageNum = (int) p;
    }

    /**
     * Any current page is always closed. It is reopened only when the requested page equals
     * pageNumber, so asking for any other page leaves no page connected.
     */
    @Override
    public void run() {
        if (listener._currentPage != null) {
            listener._currentPage.d();
            listener._currentPage = null;
        }
        if (pageNum == listener.pageNumber) {
            listener.whiteboardHandler.clearWhiteboard();
            listener.whiteboardHandler.setPageNum(listener.pageNumber);
            listener._currentPage = new t(listener.prefix + "p" + pageNum, true);
            listener._currentPage.a(listener.pageSharedObjectListener);
            listener._currentPage.a(listener.connection, listener.prefix + "p" + pageNum);
            listener.pageNumber = pageNum;
        }
    }
}
