/*
 * Handles the change list of the shared object that lists a session's pages, and switches the
 * whiteboard to the page it names. It first sleeps in 10 ms steps until
 * WhiteboardHandler.isUpdateFinish is true, so it does not start while a page update is still
 * pending. When the handler has no page number map, a change whose key starts with 'l' gives the
 * page count. A change whose key starts with 'c' gives the current page number: the old page
 * object is closed, the canvas is cleared, and a new object is connected and wired to the page
 * listener.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

import android.util.Log;

import com.stream.client.core.net.RtmpSharedObject;
import com.stream.client.core.net.SharedObjectChange;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;

import java.util.List;

public class PagesSharedObjectListener$PageSync implements Runnable {

    final PagesSharedObjectListener listener;
    private List<SharedObjectChange> changeList;

    public PagesSharedObjectListener$PageSync(PagesSharedObjectListener listener, List changeList) {
        this.listener = listener;
        this.changeList = changeList;
    }

    @Override
    public void run() {
        while (true) {
            if (WhiteboardHandler.isUpdateFinish) {
                break;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The page count is taken only while pageNumArray is null.
        if (listener.whiteboardHandler.pageNumArray == null) {
            for (SharedObjectChange changeItem : changeList) {
                switch (changeItem.kind) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        if (changeItem.id.charAt(0) == 'l') {
                            // The value is cast straight to int, so it must arrive as an Integer.
                            listener.pageCount = (int) changeItem.value;
                            listener.whiteboardHandler.setNumOfPage(listener.pageCount);

                            if (Connection.listenerObject.pagesInterface != null) {
                                Connection.listenerObject.pagesInterface.updateTotalPageNumber(listener.pageCount);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        for (SharedObjectChange changeItem : changeList) {
            switch (changeItem.kind) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    if (changeItem.id.charAt(0) == 'c') {
                        listener.pageNumber = (int) changeItem.value;

                        if (listener.whiteboardHandler.pageNumArray != null) {
                            // The map is keyed by index strings "0", "1" and so on. The first
                            // index whose value equals the page number becomes pageIndex, so
                            // {"0":4,"1":9} with page 9 gives index 1. With no match, pageIndex
                            // keeps its old value.
                            for (int i = 0; i < listener.whiteboardHandler.pageNumArray.size(); i++) {
                                if (listener.whiteboardHandler.pageNumArray.get("" + i) == listener.pageNumber) {
                                    listener.whiteboardHandler.pageIndex = i;
                                    break;
                                }
                            }
                        }

                        if (listener._currentPage != null) {
                            try {
                                listener._currentPage.close();
                            } catch (Exception e) {
                                if (Connection.DEBUG) {
                                    Log.d("sessionroommodule", "_currentPage close fail!!!");
                                }
                            }
                        }
                        // The canvas is cleared before the new page object is created and
                        // connected.
                        listener.whiteboardHandler.clearWhiteboard();
                        listener.whiteboardHandler.setPageNum(listener.pageNumber);
                        // The object name is the prefix plus "p" plus the page number, so prefix
                        // "r1_" and page 3 give "r1_p3".
                        listener._currentPage = new RtmpSharedObject(listener.prefix + "p" + listener.pageNumber, true);
                        listener._currentPage.addListener(listener.pageSharedObjectListener);
                        listener._currentPage.connect(listener.connection, listener.prefix + "p" + listener.pageNumber);
                        if (Connection.listenerObject.pagesInterface != null) {
                            // The interface gets the page index when a map exists, and the raw
                            // page number otherwise.
                            if (listener.whiteboardHandler.pageNumArray != null) {
                                Connection.listenerObject.pagesInterface.pageNumberChange(listener.whiteboardHandler.pageIndex);
                            } else {
                                Connection.listenerObject.pagesInterface.pageNumberChange(listener.pageNumber);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
