/*
 * Single callback that receives a chosen time as a long value.
 */
package com.selmelia.tutormobile_android.reservation;

public interface OnTimeSelectedListener {

    void onTimeSelected(long time);
}
