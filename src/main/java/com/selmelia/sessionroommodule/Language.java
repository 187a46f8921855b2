/*
 * The static fields keep their initial values until load(context) runs, and each later load
 * overwrites both with the strings for the current locale.
 */
package com.selmelia.sessionroommodule;

import android.content.Context;

import com.selmelia.sessionroomlibrary.R;

/**
 * Texts the session logic sends or shows itself, read in the device language by load().
 */
public class Language {
	public static String clap_hands = "";
	public static String lblWaitConsultant = "";

	public static void load(Context context) {
		clap_hands = context.getString(R.string.clap_hands);
		lblWaitConsultant = context.getString(R.string.lblWaitConsultant);
	}
}
