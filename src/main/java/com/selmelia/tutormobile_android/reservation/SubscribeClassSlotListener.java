package com.selmelia.tutormobile_android.reservation;

/**
 * Set slot status listener.
 *
 */
class SubscribeClassSlotListener implements ClassSlotListener {
    final SubscribeClassDialogFragment fragment;

    SubscribeClassSlotListener(SubscribeClassDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Records the slot and time before loading the classes, so the load uses them.
     */
    @Override
    public void onSlotSelected(int sessionType, long time) {
        fragment.setSessionType(sessionType);
        fragment.setSelectedTime(time);
        fragment.loadSelectedClasses();
    }

    /**
     * Scrolls the info list to the part of the day that the time status names.
     */
    @Override
    public void onTimeStatusChanged(int timeStatus) {
        fragment.setTimeStatus(timeStatus);
        fragment.infoListFragment.scrollToPosition(timeStatus);
    }
}
