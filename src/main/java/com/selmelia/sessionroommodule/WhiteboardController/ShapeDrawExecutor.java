/*
 * Front end for whiteboard edits sent to the server. Each public method wraps its arguments in a
 * small Runnable and hands it to the pages listener's executor, so the caller returns at once and
 * the remote call runs later on that executor's thread. The tasks read the package-private
 * connection, prefix and listener fields straight from this object. Each remote method name is the
 * prefix plus a short suffix, so with a prefix of "wb1." a delete call goes to "wb1.d".
 */
package com.selmelia.sessionroommodule.WhiteboardController;

import com.stream.client.core.net.RtmpConnection;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesSharedObjectListener;
import com.selmelia.shape.view.ElementBase;
import com.selmelia.shape.view.ShapeView;

import java.util.ArrayList;
import java.util.Map;

public class ShapeDrawExecutor {
    String prefix;
    RtmpConnection connection;
    private WhiteboardHandler whiteboardHandler;
    PagesSharedObjectListener pagesSharedObjectListener;

    /**
     * pagesSharedObjectListener must be non-null, since every public method dereferences its
     * executor immediately; a null connection is tolerated, because each task checks it before
     * calling.
     */
    public ShapeDrawExecutor(RtmpConnection connection, WhiteboardHandler whiteboardHandler, String prefix, PagesSharedObjectListener pagesSharedObjectListener) {
        this.connection = connection;
        this.prefix = prefix;
        this.whiteboardHandler = whiteboardHandler;
        this.pagesSharedObjectListener = pagesSharedObjectListener;
    }

    // Every remote call is queued on the pages listener's executor.
    public void globalUndo(){
        pagesSharedObjectListener.executor.execute(new ShapeDrawExecutor$globalUndoThread(this));
    }

    public void createShape(ElementBase item, ShapeView wbImageView){
        pagesSharedObjectListener.executor.execute(new ShapeDrawExecutor$createShpaeThread(this, item, wbImageView));
    }

    public void updateShape(String shapeId, ArrayList<Map> params){
        pagesSharedObjectListener.executor.execute(new ShapeDrawExecutor$updateShapeThread(this, shapeId, params));
    }

    public void clearPages(){
        pagesSharedObjectListener.executor.execute(new ShapeDrawExecutor$clearPagesThread(this));
    }

    public void setSelectedPage(int pageNum){
        pagesSharedObjectListener.executor.execute(new ShapeDrawExecutor$setSelectedPageThread(this, pageNum));
    }

    public void deleteShape(String id){
        pagesSharedObjectListener.executor.execute(new ShapeDrawExecutor$deleteShpaeThread(this, id));
    }

    public void clearPageAt(int pageNum){
        pagesSharedObjectListener.executor.execute(new ShapeDrawExecutor$clearPageAtThread(this, pageNum));
    }

    public void gobackToCurrentGlobalPage(){
        pagesSharedObjectListener.executor.execute(new ShapeDrawExecutor$gobackToCurrentGlobalPageThread(this));
    }

}
