/*
 * Section header row with a title and a count. The count doubles as the view type.
 */
package com.selmelia.tutormobile_android.reservation.item;

public class ItemHeader extends BaseListItem {

    private String title;
    private int count;

    public ItemHeader(String title) {
        this(title, 0);
    }

    public ItemHeader(String title, int count) {
        status = 0;

        setTitle(title);
        setCount(count);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The count is returned as the view type, so a header made with the one-argument constructor
     * reports 0.
     */
    @Override
    public int getViewType() {
        return getCount();
    }
}
