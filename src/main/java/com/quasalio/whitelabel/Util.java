/*
 * Static helpers used across the app: view lookup that throws instead of returning null, logging
 * that also feeds the map's debug pane, dialogs, toasts, time formatting, a spinner animation and
 * opening the store listing. Logging depends on shared static state: setMapView registers the view
 * that log forwards to, and clearMapView removes it.
 */
package com.quasalio.whitelabel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

class Util {
    public static final long MS_PER_SEC = 1000;
    public static final long SEC_PER_MINUTE = 60;
    public static final long MS_PER_MINUTE = (SEC_PER_MINUTE * MS_PER_SEC);
    public static final long MIN_PER_HOUR = 60;
    public static final long MS_PER_HOUR = (MIN_PER_HOUR * MS_PER_MINUTE);
    public static final long HOUR_PER_DAY = 24;
    /**
     * Example: 24 × 60 × 60 × 1000 = 86,400,000 ms per day.
     */
    public static final long MS_PER_DAY = (HOUR_PER_DAY * MS_PER_HOUR);

    /**
     * Throws instead of returning null, so callers can use the result directly.
     */
    public static <T extends View> T getView(Activity activity, int idView) {
        View view;

        view = activity.findViewById(idView);
        if (view == null)
            throw fail("View not found: " + idView);

        // The cast is unchecked: a wrong T is not caught here but throws ClassCastException where
        // the caller assigns the result.
        return((T) view);
    }

    /**
     * Same contract as the Activity version, searching the parent view and its descendants.
     */
    public static <T extends View> T getView(View viewParent, int idChild) {
        View view;

        view = viewParent.findViewById(idChild);
        if (view == null)
            throw fail("View not found: " + idChild);

        return((T) view);
    }

    /**
     * Logs and returns rather than throws, so callers write throw fail(...) and the compiler sees
     * the branch end.
     */
    public static RuntimeException fail(String strMsg) {
        log(strMsg);
        return(new RuntimeException(strMsg));
    }

    public static IndexOutOfBoundsException failIndexOutOfBounds(String strMsg) {
        log(strMsg);
        return(new IndexOutOfBoundsException(strMsg));
    }

    /**
     * Throws without logging when the extra is absent, unlike fail.
     */
    public static String getStringExtra(Intent intent, String strKey) {
        String strValue;

        strValue = intent.getStringExtra(strKey);
        if (strValue == null)
            throw new RuntimeException("Required intent parameter missing: " + strKey);

        return(strValue);
    }

    static void Init(Context context)
    {
    }

    /**
     * The listener runs only for the OK button; passing null just closes the dialog.
     */
    static void showAlert(Context context, int idTitle, int idMsg, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(idTitle);
        builder.setMessage(idMsg);
        builder.setPositiveButton(R.string.button_ok, listener);
        builder.create().show();
    }

    public static void toast(Context context, int idMsg, int iDuration) {
        Toast.makeText(context, context.getString(idMsg), iDuration).show();
    }

    public static void toast(Context context, int idMsg) {
        toast(context, idMsg, Toast.LENGTH_SHORT);
    }

    /**
     * Formats in the device's default time zone with US locale; for example, 0 in a UTC zone gives
     * 1970/01/01 00:00:00.000.
     */
    public static String msToString(long tm) {
        return(msToString(tm, "yyyy/MM/dd HH:mm:ss.SSS"));
    }

    public static String msToString(long tm, String strFormat) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(tm);
        SimpleDateFormat formatter = new SimpleDateFormat(strFormat, Locale.US);

        return(formatter.format(cal.getTime()));
    }

    /**
     * Turns the view once per second around its centre, at constant speed, repeating indefinitely.
     */
    public static void startRotation(View view)
    {
        RotateAnimation rotate;
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(MS_PER_SEC);
        view.startAnimation(rotate);
    }

    /**
     * Opens the store page for this package; if no app handles the market: link, the exception is
     * caught and a toast is shown instead.
     */
    public static void launchMarket(Context context)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(intent);
        }
        catch (Exception x)
        {
            Util.toast(context, R.string.msg_app_store_error);
        }
    }

    /**
     * Non-null only while a map view is registered, and read by log from any caller.
     */
    private static MapView mviewMap;

    public static void setMapView(MapView view)
    {
        mviewMap = view;
    }

    public static void clearMapView()
    {
        mviewMap = null;
    }

    /**
     * Writes to logcat first, then checks mviewMap before the setting, so preferences are read
     * only when a view is registered.
     */
    public static void log(String strMsg)
    {
        Log.i("TrafficMap", strMsg);
        if ((mviewMap != null) && Settings.getWriteAppLogsToDebugPane())
            mviewMap.logToDebugPane(strMsg);
    }
}
