/*
 * Static helpers shared by the app's screens: screen-size and density checks, network and version
 * lookups, dp conversion, localized labels, and builders for the confirm and countdown dialogs and
 * the cancel-reservation wording. Language handling is a pair: setAppLanguage applies a locale to
 * the resources and stores the raw code in LanguageSettings, and applyStoredLanguage reads that
 * setting back, so once a value is stored every later call reapplies it. Several text-size and
 * page helpers branch on whether LanguageSettings reports Chinese, and the restart helpers
 * relaunch the launcher activity in a fresh task before killing the process.
 */
package com.selmelia.tutormobile_android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.j.b.a.LanguageSettings;
import com.selmelia.pushserverlibrary.PushServerTool;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.reservation.PointsManager;
import com.selmelia.tutormobile_android.reservation.item.CodeLabel;
import com.obleno.common.AppConfig;
import com.obleno.common.data.SessionSummary;
import com.viewstyle.shadow.ShadowStyler;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TutorMobileUtils2 {
    /**
     * True only when the screen size bucket is large or xlarge and the density is one of the
     * listed values; a large screen at any other density, such as xxhigh, returns false.
     */
    public static boolean isTablet(Activity context) {
        // Masking keeps only the size bits of screenLayout, which also carries other layout flags.
        boolean xlarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean large = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (xlarge || large) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Log.d("TutorMobileUtils", "densityDpi=" + metrics.densityDpi);
            // DENSITY_DEFAULT and DENSITY_MEDIUM are both 160 dpi, so the list covers four
            // distinct densities.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same density test as isTablet, but only the xlarge size bucket can pass; large screens
     * return false.
     */
    public static boolean isXLargeTablet(Activity context) {
        boolean xlarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean large = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (xlarge) {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Log.d("TutorMobileUtils", "densityDpi=" + metrics.densityDpi);
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                return true;
            }
        }
        return false;
    }


    /**
     * A null active network means offline; a network still connecting already counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Returns "0" when the package lookup fails; otherwise whatever versionName the manifest
     * declares.
     */
    public static String getAppVersionName(Context context) {
        String version = "0";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Scales by the display density, e.g. 42 dp at density 2.0 gives 84 px; callers cast to int
     * where needed.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * getDensity(context);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Uses the default locale, so 3.456 becomes "3.46" here but "3,46" in locales with a decimal
     * comma.
     */
    public static String formatTwoDecimals(double usePoints) {
        return String.format("%.2f", usePoints);
    }

    public static void applyShadow(View view) {
        ShadowStyler.with(view).setEnabled(true).setAlpha(0.2f).setColor(0xFF585858).setRound(true).apply();
    }

    /**
     * Sets bounds on the given drawable and returns the same instance, keeping its aspect ratio
     * and fitting the axis whose intrinsic size differs most from the target. Example: intrinsic
     * 200x100 into 100x100 gives differences 100 and 0, so the scale 0.5 comes from the width and
     * the bounds become 100x50. Needs positive intrinsic dimensions.
     */
    public static Drawable scaleDrawableToFit(Drawable drawable, int w, int h) {
        int iw = drawable.getIntrinsicWidth();
        int ow = Math.abs(iw - w);
        int ih = drawable.getIntrinsicHeight();
        int oh = Math.abs(ih - h);
        float scale;
        // On a tie the height decides the scale.
        if (ow - oh > 0) {
            scale = (float) w / iw;
        } else {
            scale = (float) h / ih;
        }
        // Truncation to int can leave the result a pixel short of the target.
        int sw = (int) (iw * scale);
        int sh = (int) (ih * scale);
        Rect bounds = new Rect(0, 0, sw, sh);
        drawable.setBounds(bounds);
        return drawable;
    }

    /**
     * Looks up the text for a numeric key, such as a session type, in the current app language.
     */
    public static String getLocalizedText(Context context, int key) {
        return AppSettings.getInstance(context).getLocalizedText(key);
    }

    /**
     * Same key lookup, but always the English text.
     */
    public static String getLocalizedTextAlt(Context context, int key) {
        return AppSettings.getInstance(context).getEnglishText(key);
    }

    /**
     * Only types 10, 20 and 99 are supported; every other value returns false.
     */
    public static boolean isSupportedSessionType(int type) {
        boolean isSupported = false;
        switch (type) {
            case 10:
                isSupported = true;
                break;
            case 20:
                isSupported = true;
                break;
            case 99:
                isSupported = true;
                break;
        }
        return isSupported;
    }

    /**
     * Wraps one session in a list so single and batch cancellations share one wording.
     */
    public static String getCancelWording(Context context, SessionSummary mSession) {
        List<SessionSummary> sessions = new ArrayList<SessionSummary>();
        sessions.add(mSession);
        return buildCancelWording(context, sessions);
    }

    /**
     * Produces wording_1, a newline, one line per session (start time, localized type, and a
     * points part only where PointsManager allows the type), then wording_3 appended right after
     * the last line without a newline. A null or empty list leaves just wording_1, a newline and
     * wording_3.
     */
    public static String buildCancelWording(Context context, List<SessionSummary> sessions) {
        StringBuilder sb = new StringBuilder();
        String message = context.getString(R.string.subscribe_class_before_cancel_wording_1);

        StringBuilder classes = new StringBuilder();
        if (sessions != null) {
            for (SessionSummary session : sessions) {
                // The separator goes before every session but the first, so no trailing newline is
                // left.
                if (classes.length() > 0) {
                    classes.append("\n");
                }
                classes.append(DateUtils.formatShortDateTime(session.getStartTime()));
                classes.append(" ");
                classes.append(TutorMobileUtils2.getLocalizedText(context, session.getSessionType()));
                boolean isPoint = PointsManager.getInstance().isAllowed(session.getSessionType());
                String classPoint = isPoint ? context.getString(R.string.subscribe_class_before_cancel_wording_2,
                        TutorMobileUtils2.formatTwoDecimals(Double.valueOf(session.getUsePoints()))) : "";
                classes.append(classPoint);
            }
        }

        sb.append(message)
                .append("\n").append(classes.append(context.getString(R.string.subscribe_class_before_cancel_wording_3)));
        return sb.toString();
    }

    /**
     * Builds the dialog but does not show it; the caller calls show(). A null message or button
     * text leaves that view as the layout defines it with no listener attached here, and a null
     * listener with non-null button text falls back to a handler that only dismisses.
     */
    public static AlertDialog showConfirmDialog(Activity activity, int resId, String title, String message, String btnOkText, View.OnClickListener okListener,
                                         String btnCancelText, View.OnClickListener cancelListener) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dialog_confirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog is created first so the fallback listeners below can hold a reference to it.
        final AlertDialog dlg = builder.create();
        dlg.setView(view);
        Window window = dlg.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        // Color 0 is fully transparent, so only the inflated layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Resource id 0 keeps whatever icon the layout defines.
        if (resId != 0) {
            ImageView dialogIcon = (ImageView) view.findViewById(R.id.dialog_icon);
            dialogIcon.setImageResource(resId);
        }

        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        if (title != null) {
            titleTextView.setText(title);
            // An empty title hides the title view; a non-empty title with an empty, non-null
            // message gets 42 dp of top padding instead.
            if (title.length() == 0) {
                titleTextView.setVisibility(View.GONE);
            } else if (message != null && message.length() == 0) {
                titleTextView.setPadding(0, (int) dpToPx(42, activity), 0, 0);
            }
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        if (message != null) {
            TextView msgTextView = (TextView) view.findViewById(R.id.msgTextView);
            msgTextView.setText(message);
        }

        if (btnOkText != null) {
            Button okButton = (Button) view.findViewById(R.id.positiveButton);
            applyShadow(okButton);
            if (okListener != null) {
                okButton.setOnClickListener(okListener);
            } else {
                okButton.setOnClickListener(new ConfirmDismissListener(dlg));
            }
            okButton.setText(btnOkText);
        }

        if (btnCancelText != null) {
            Button cancelButton = (Button) view.findViewById(R.id.negativeButton);
            applyShadow(cancelButton);
            if (cancelListener != null) {
                cancelButton.setOnClickListener(cancelListener);
            } else {
                cancelButton.setOnClickListener(new CancelDismissListener(dlg));
            }
            cancelButton.setText(btnCancelText);
        }

        return dlg;
    }

    /**
     * Builds, without showing, a variant of the confirm dialog with a second message line and a
     * countdown label; the title has no padding rule here. The label is written once and its tag
     * holds the original millis; nothing in this method updates it afterward.
     */
    public static AlertDialog showCountDownDialog(Activity activity, int resId, String title, String message, String msg2, long countDownMillis, String btnOkText,
                                           View.OnClickListener okListener, String btnCancelText, View.OnClickListener cancelListener) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dialog_confirm_count_down, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dlg = builder.create();
        dlg.setView(view);
        Window window = dlg.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        if (resId != 0) {
            ImageView dialogIcon = (ImageView) view.findViewById(R.id.dialog_icon);
            dialogIcon.setImageResource(resId);
        }

        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        if (title != null) {
            titleTextView.setText(title);
            if (title.length() == 0) {
                titleTextView.setVisibility(View.GONE);
            }
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        if (message != null) {
            TextView msgTextView = (TextView) view.findViewById(R.id.msgTextView);
            msgTextView.setText(message);
        }

        if (msg2 != null) {
            TextView msgTextView = (TextView) view.findViewById(R.id.secondMsgTextView);
            msgTextView.setText(msg2);
        }

        TextView countDownTextView = (TextView) view.findViewById(R.id.countDownText);
        // Splits the millis into minutes and seconds, e.g. 125000 gives 2 and 5, shown as "(02:05"
        // followed by the timeAfterStartSession text; leftover milliseconds are dropped.
        int minutes = (int) (countDownMillis / 60000);
        int seconds = (int) ((countDownMillis - minutes * 60000L) / 1000);
        String timeString = String.format("(%02d:%02d" + activity.getString(R.string.timeAfterStartSession), minutes, seconds);
        countDownTextView.setText(timeString);
        // Stored as a boxed Long so code holding the dialog can read the starting value back from
        // the view.
        countDownTextView.setTag(countDownMillis);

        if (btnOkText != null) {
            Button okButton = (Button) view.findViewById(R.id.positiveButton);
            applyShadow(okButton);
            if (okListener != null) {
                okButton.setOnClickListener(okListener);
            } else {
                okButton.setOnClickListener(new CountDownConfirmListener(dlg));
            }
            okButton.setText(btnOkText);
        }

        if (btnCancelText != null) {
            Button cancelButton = (Button) view.findViewById(R.id.negativeButton);
            applyShadow(cancelButton);
            if (cancelListener != null) {
                cancelButton.setOnClickListener(cancelListener);
            } else {
                cancelButton.setOnClickListener(new CountDownCancelListener(dlg));
            }
            cancelButton.setText(btnCancelText);
        }

        return dlg;
    }

    /**
     * Turns every configured type except 91 into a code and localized label, in configuration
     * order; getIntValues must return a non-null array here, unlike in getDefaultSessionType.
     */
    public static List<CodeLabel> getClassTypeList(Context context) {
        List<CodeLabel> typeList = new ArrayList<CodeLabel>();
        AppConfig instance = AppConfig.getInstance(context);
        int[] intValues = instance.getIntValues();
        for (int i = 0; i < intValues.length; i++) {
            int type = intValues[i];
            if (91 == type) {
                continue;
            } else {
                typeList.add(new CodeLabel(type, TutorMobileUtils2.getLocalizedText(context, type)));
            }
        }
        return typeList;
    }

    /**
     * Maps a language code to a supported locale, applies it to the context's resources and stores
     * the code. An empty or unrecognized code applies the device default, yet the code itself is
     * still stored, e.g. "fr" applies the default locale and saves "fr".
     */
    public static void setAppLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (TextUtils.isEmpty(language)) {
            config.locale = Locale.getDefault();
        } else {
            if (language.equals(Locale.CHINA.getLanguage())) {
                config.locale = Locale.CHINA;
            } else if (language.equals(Locale.TAIWAN.getLanguage())) {
                config.locale = Locale.TAIWAN;
            } else if (language.equals(Locale.ENGLISH.getLanguage())) {
                config.locale = Locale.ENGLISH;
            } else if (language.equals(Locale.JAPAN.getLanguage())) {
                config.locale = Locale.JAPAN;
            } else if (language.equals(Locale.KOREA.getLanguage())) {
                config.locale = Locale.KOREA;
            } else {
                config.locale = Locale.getDefault();
            }
        }
        // Only lookups made after this call see the new locale; text already placed in views stays
        // as it was.
        resources.updateConfiguration(config, dm);

        // Persisted even when empty, which keeps applyStoredLanguage on its no-setting branch at
        // the next call.
        LanguageSettings.putSetting(context, "SETTING_LANGUAGE", language);
    }

    /**
     * With nothing stored, picks the system language when it equals "zh-cn" or "ja" and otherwise
     * China's language code; with a stored value, reapplies it. Either way setAppLanguage stores
     * the choice, so later calls take the stored branch.
     */
    public static void applyStoredLanguage(Context context) {
        Locale locale = Locale.getDefault();

        String language = locale.getLanguage();
        if (TextUtils.isEmpty((String) LanguageSettings.getSetting(context, "SETTING_LANGUAGE", ""))) {
            if ("zh-cn".equals(language) || "ja".equals(language)) {
                setAppLanguage(context, language);
            } else {
                setAppLanguage(context, Locale.CHINA.getLanguage());
            }
        } else {
            setAppLanguage(context, (String) LanguageSettings.getSetting(context, "SETTING_LANGUAGE", ""));
        }
    }

    /**
     * Starts the launcher activity in a new, cleared task through the application context, then
     * kills the process; getLaunchIntentForPackage must not return null, so the package needs a
     * launcher activity.
     */
    public static void restartApplication(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is what allows starting an activity from the non-activity application context.
        activity.getApplication().startActivity(intent);
        exitApp();
    }

    public static void restartApplicationFromContext(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        exitApp();
    }

    /**
     * Ends the current process, so nothing after a call to this method runs.
     */
    public static void exitApp() {
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * Opens one of two about pages in an external viewer: approved users get the page chosen by
     * isBrandTwo, others the page chosen by whether the app language is Chinese. With no app able
     * to view the link the failure is logged and nothing opens.
     */
    public static void openAboutPage(Context context) {
        // 開啟 URL
        try {
            Uri uri;
            if (AppConfig.getInstance(context).isUserApproved()) {
                if(AppConfig.getInstance(context).isBrandTwo()){
                    uri = Uri.parse("http://www.company.example/About/AboutCompany");
                }else{
                    uri =  Uri.parse("http://www.company-jp.example/about/AboutCompany");
                }
            } else {
                if (LanguageSettings.isChineseLanguage(context)) {
                    uri = Uri.parse("http://www.company.example/About/AboutCompany");
                } else {
                    uri = Uri.parse("http://www.company-jp.example/about/AboutCompany");
                }
            }
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } catch (ActivityNotFoundException exception) {
            Log.e("TutorMobileUtils", " No Activity found to handle Intent");
            exception.printStackTrace();
        }
    }

    /**
     * Opens one of two passport pages, chosen only by whether the app language is Chinese; a
     * missing viewer app is logged and ignored.
     */
    public static void openPassportPage(Context context) {
        // 開啟 URL
        try {
            Uri uri;
            if (LanguageSettings.isChineseLanguage(context)) {
                uri = Uri.parse("http://m.company.example");
            } else {
                uri = Uri.parse("http://www.company-jp.example/home/passport");
            }
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } catch (ActivityNotFoundException exception) {
            Log.e("TutorMobileUtils", " No Activity found to handle Intent");
            exception.printStackTrace();
        }
    }

    /**
     * Reports "google" when PushServerTool finds Play Services available and "default" otherwise.
     */
    public static String getPushChannel(Context context) {
        PushServerTool pushServerTool = PushServerTool.getInstance(context);
        String channel;
        if (pushServerTool.isPlayServicesAvailable()) {
            channel = "google";
        } else {
            channel = "default";
        }
        return channel;
    }

    /**
     * Sets the size in scaled pixels for non-Chinese languages only; in Chinese the layout's size
     * is left untouched.
     */
    public static void setScaledTextSize(Context context, TextView tv, int size) {
        if (!LanguageSettings.isChineseLanguage(context)) {
            tv.setTextSize(size);
        }
    }

    /**
     * Option labels keep their line breaks except in Chinese, whose short labels fit on one line.
     */
    public static boolean isLineBreakEnabled(Context context) {
        return !LanguageSettings.isChineseLanguage(context);
    }

    /**
     * The phone model and Android version, reported with the device test result.
     */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * For non-Chinese languages, sets 9 sp on phones when isScaled and 11 sp otherwise; Chinese
     * leaves all sizes alone. The tablet check casts the context, so it must be an Activity
     * whenever isScaled is true in a non-Chinese language.
     */
    public static void adjustTextSizes(Context context, boolean isScaled, TextView... textViews) {
        if (!LanguageSettings.isChineseLanguage(context)) {
            for (TextView textView : textViews) {
                if (isScaled) {
                    if (!TutorMobileUtils2.isTablet((Activity) context)) {
                        setScaledTextSize(context, textView, 9);
                    } else {
                        setScaledTextSize(context, textView, 11);
                    }
                } else {
                    // Unscaled views get 11 sp on phones and tablets alike.
                    setScaledTextSize(context, textView, 11);
                }
            }

        }
    }

    /**
     * For non-Chinese languages, sets 12 sp on phones and 14 sp on tablets; the context must be an
     * Activity whenever at least one view is passed in a non-Chinese language.
     */
    public static void adjustTextSizesForTablet(Context context, TextView... textViews) {
        if (!LanguageSettings.isChineseLanguage(context)) {
            for (TextView textView : textViews) {
                if (!TutorMobileUtils2.isTablet((Activity) context)) {
                    setScaledTextSize(context, textView, 12);
                } else {
                    setScaledTextSize(context, textView, 14);
                }
            }
        }
    }

    /**
     * Picks 99 when it is configured, otherwise the last configured type, e.g. [10, 99, 20] gives
     * 99 and [10, 20] gives 20.
     */
    public static int getDefaultSessionType(Context context) {
        int defaultSessionType = 99;
        int[] TYPES = AppConfig.getInstance(context).getIntValues();
        // A null or empty configuration keeps the default of 99.
        if (TYPES != null && TYPES.length > 0) {
            defaultSessionType = 0;
            int type;
            for (int i = 0; i < TYPES.length; i++) {
                type = TYPES[i];
                if (99 == type) {
                    defaultSessionType = type;
                    break;
                }
                // Each pass overwrites the result, which is why the last type wins when 99 never
                // appears.
                defaultSessionType = type;
            }
        }
        return defaultSessionType;
    }
}
