package com.selmelia.sessionroomlibrary.view;

import android.widget.Button;
import android.widget.TextView;

/**
 * Holds a notice row's text view and its three answer buttons for reuse.
 */
class  NoticeAdapter$ViewHolder {
	TextView textView;
	Button yesButton;
	Button passablyButton;
	Button noButton;
}
