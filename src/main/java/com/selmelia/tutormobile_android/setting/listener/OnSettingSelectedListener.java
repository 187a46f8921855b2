/*
 * Callback that receives the text of the setting the user selected.
 */
package com.selmelia.tutormobile_android.setting.listener;

public interface OnSettingSelectedListener {
	public void onSelected(String text);
}
