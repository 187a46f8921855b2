package com.selmelia.sessionroomlibrary.view;

import android.widget.TextView;

/**
 * Holds a row's TextView so getView can reuse it without looking it up again.
 */
class  ListpopupAdapter$ViewHolder {
	TextView textView;
}
