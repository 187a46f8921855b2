package com.selmelia.tutormobile_android.reservation;

/**
 *
 * Callbacks for subscribe slot changes.
 *
 */
public interface ClassSlotListener {
    /**
     * Called when a slot is selected.
     */
    void onSlotSelected(int position, long time);

    /**
     * Called when a selected slot is removed.
     */
    void onSlotRemoved(int position);
}
