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
    public void onSlotSelected(int position, long time) {
        fragment.setSessionType(position);
        fragment.setSelectedTime(time);
        fragment.loadSelectedClasses();
    }

    /**
     * Scrolls the info list to the removed position.
     */
    @Override
    public void onSlotRemoved(int position) {
        fragment.setTimeStatus(position);
        fragment.infoListFragment.scrollToPosition(position);
    }
}
