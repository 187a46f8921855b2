/*
 * Listener for refreshing, and for reacting to a changed selection index.
 */
package com.selmelia.tutormobile_android.base;

public interface OnSelectionListener {

	public void refresh();

	public void onSelectionChanged(int selected, boolean flexible);
}
