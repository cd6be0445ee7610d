/*
 * Gathers device and environment facts for the rest of the app: telephony identifiers, Android ID,
 * Wi-Fi MAC, screen size and density, build fields and the network operator, plus small display,
 * storage and keyboard helpers. Every method is static and independent of the others, and the
 * string getters use "-1" as their marker for a value they could not read. Some methods use the
 * Context passed in, while getIMEI, getAndroidId, getMacAddress and hideSoftKeyboard reach system
 * services through AppApplication.getInstance(), so the application instance must exist before
 * they are called.
 */
package com.soldador.lovepoetry.tool;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soldador.lovepoetry.AppApplication;

public class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();

    /**
     * Return the Subscriber Identification Number(IMSI) which is read fromTelephoneManager.getSubscriberId()
     *
     * @return
     */
    public static String getIMSI(Context context) {
        // Starts at "-1" so that both a null subscriber id and any exception from the telephony
        // lookup leave the marker in place.
        String imsi = "-1";
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telManager.getSubscriberId();
            if (imsi == null) {
                imsi = "-1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    /**
     * Return the unique device id which is read fromTelephoneManager.getDeviceId()
     * @return
     */
    public static String getIMEI() {
        // Unlike getIMSI this starts at null, so if the telephony lookup throws before the
        // fallback runs, null is returned rather than "-1".
        String imei = null;
        try {
            TelephonyManager telMgr = (TelephonyManager) AppApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            imei = telMgr.getDeviceId();
            // A null or empty device id falls back to the Android ID, which itself becomes "-1"
            // when missing.
            if (imei == null || imei.length() <= 0) {
                imei = getAndroidId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Android ID
     */
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(AppApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() <= 0) {
            androidId = "-1";
        }
        return androidId;
    }


    /**
     * WiFi MAC
     */
    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) AppApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Only a missing WifiInfo yields "-1"; otherwise whatever the connection info reports is
        // logged and returned unchanged.
        if (info == null)
            return "-1";
        else {
            DebugLog.logd(TAG, "info.getMacAddress=" + info.getMacAddress());
            return info.getMacAddress();
        }
    }

    /**
     * Return DisplayMetrics
     */
    public static String getWindowSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Joins the two pixel sizes as "width,height" with no spaces, for example "1080,1920".
        return new StringBuilder().append(screenWidth).append(",")
                .append(screenHeight).toString();
    }

    /**
     * 打印手机基本信息
     *
     * @param context
     */
    public static void printDeviceInfo(Activity context) {
        // Reads metrics from the Activity's default display rather than from resources, and only
        // logs them; nothing is returned.
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = metric.densityDpi; // 屏幕密度（120 / 160 / 240）

        DebugLog.logd(TAG, "DeviceInfo: ---width=" + width + " ---height="
                + height + " ---density=" + density + " ---densityDpi"
                + "=" + densityDpi);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Return the device model which is read from android.os.Build.MODEL
     *
     * @return
     */
    public static String getMOBILE_MODEL() {
        // Here and in getSYSTEM and getManufacturer the Build field is swapped for "-1" only when
        // null; an empty string is returned as is.
        return android.os.Build.MODEL == null ? "-1"
                : android.os.Build.MODEL;
    }

    /**
     * Returns the build version string which is read from
     * android.os.Build.VERSION.RELEASE
     *
     * @return
     */
    public static String getSYSTEM() {
        return android.os.Build.VERSION.RELEASE == null ? "-1"
                : android.os.Build.VERSION.RELEASE;
    }

    /**
     * Returns the manufacturer which is read from android.os.Build.
     * MANUFACTURER
     *
     * @return
     */
    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER == null ? "-1"
                : android.os.Build.MANUFACTURER;
    }

    /**
     * Return the network operater. getNetworkOperatorName() usually return the
     * operator name.
     *
     * @param context
     * @return
     */
    public static String getOperator(Context context) {
        // The "-1" marker survives only if the lookup throws; whatever the service returns
        // replaces it.
        String operator = "-1";
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operator = telMgr.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operator;
    }


    public static int dipToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 1dp at
        // density 0.75 gives 0.75 + 0.5 = 1.25, so 1 rather than 0.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean sdCardIsAvailable() {
        // Only the fully mounted state counts; a read-only mount or any other state returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static void hideSoftKeyboard(View view) {
        // A null view is ignored; otherwise the view's window token tells the input method which
        // window's keyboard to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) AppApplication
                    .getInstance().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
