/*
 * Listens to the shared object that names a session's pages, and owns the object of the page being
 * shown. One single-thread executor is created here and also given to the
 * PageSharedObjectListener. It runs page list syncs, page switches and page item syncs one after
 * another, in the order they are queued.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

import com.stream.client.core.net.RtmpConnection;
import com.stream.client.core.net.RtmpSharedObject;
import com.stream.client.core.net.SharedObjectChange;
import com.stream.client.core.net.SharedObjectDescriptor;
import com.stream.client.core.net.SharedObjectListener;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.WhiteboardController.ShapeDrawExecutor;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;
import com.selmelia.focus.ShapeCanvasView;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PagesSharedObjectListener extends SharedObjectListener {

    /**
     * Static, so each new instance replaces the one every other instance sees.
     */
    public static ShapeDrawExecutor shapeDrawExecutor;
    public Executor executor;

    /**
     * Stays -1 until a page number arrives; connectPage compares requests against it.
     */
    public int pageNumber = -1;
    public int pageCount;

    RtmpSharedObject _currentPage;

    RtmpConnection connection;
    String prefix;

    WhiteboardHandler whiteboardHandler;
    PageSharedObjectListener pageSharedObjectListener;

    public PagesSharedObjectListener(ShapeCanvasView SVCanvasView, WhiteboardHandler whiteboardHandler, RtmpConnection connection, String objectPrefix) {
        super();
        this.connection = connection;
        prefix = objectPrefix;
        this.whiteboardHandler = whiteboardHandler;
        executor = Executors.newSingleThreadExecutor();
        pageSharedObjectListener = new PageSharedObjectListener(SVCanvasView, whiteboardHandler, executor);
        shapeDrawExecutor = new ShapeDrawExecutor(this.connection, whiteboardHandler, prefix, this);
    }

    @Override
    public void onSync(SharedObjectDescriptor source, List<SharedObjectChange> changeList) {
        this.executor.execute(new PagesSharedObjectListener$PageSync(this, changeList));
    }

    public void gotoPage(int pageNum) {
        this.executor.execute(new PagesSharedObjectListener$connectPage(this, pageNum));
        // The interface is told right away, before the queued switch has run.
        if (Connection.listenerObject.pagesInterface != null) {
            if (whiteboardHandler.pageNumArray != null) {
                Connection.listenerObject.pagesInterface.pageNumberChange(whiteboardHandler.pageIndex);
            } else {
                Connection.listenerObject.pagesInterface.pageNumberChange(pageNum);
            }
        }
    }

    public void changePageNum(int pgNumber) {
        // Only records the number; a later gotoPage with the same number is what connects that
        // page.
        pageNumber = pgNumber;
    }
}
