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
    void onSlotSelected(int sessionType, long time);

    /**
     * Called when the time status changes.
     */
    void onTimeStatusChanged(int timeStatus);
}
