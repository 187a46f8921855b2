/*
 * Callback for a tap on a grid cell, given the tapped view and its adapter position, with the
 * header counted.
 */
package com.selmelia.tutormobile_android.freesession;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View view, int position);
}
