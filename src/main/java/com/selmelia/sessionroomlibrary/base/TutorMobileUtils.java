package com.selmelia.sessionroomlibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class TutorMobileUtils {
	final static String TAG = "TutorMobileUtils";
	/**
	 * 判斷裝置是否為平板
	 *
	 * @param activity
	 * @return true if the screen is large or xlarge with a supported density
	 */
	public static boolean isTabletDevice(Activity activity)
	{
		// Small and normal screens are never treated as tablets.
		boolean isXlarge = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean isLarge = (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

		boolean tabletSize = isXlarge || isLarge;


		if (tabletSize)
		{
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			LogUtil.d(TAG, "densityDpi=" + metrics.densityDpi);
			// Only densities 160, 213, 240 and 320 count. Any other density, such as 480, returns
			// false even on a large or xlarge screen.
			switch(metrics.densityDpi){
				case DisplayMetrics.DENSITY_DEFAULT://160
					return true;
				case DisplayMetrics.DENSITY_HIGH://240
					return true;
				case DisplayMetrics.DENSITY_TV://213

					return true;
				case DisplayMetrics.DENSITY_XHIGH://320
					return true;
			}
		}

		return false;
	}

	/**
	 * 判斷是否連上Internet
	 *
	 * @param context
	 * @return true if the active network is connected or connecting
	 */
	public static boolean isInternetConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		// getActiveNetworkInfo returns null when there is no active network, so null means
		// offline.
		return info != null && info.isConnectedOrConnecting();
	}
}
