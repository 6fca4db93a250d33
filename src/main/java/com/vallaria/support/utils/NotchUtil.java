/*
 * Decides whether the screen has a notch and reports its size through NotchInfoCallBack. On
 * Android P and later it reads the DisplayCutout from the window insets once the decor view is
 * ready. On Android O it probes vendor APIs by reflection, or a system feature. Each vendor probe
 * that completes without throwing records its vendor in the static brand field, which getNotchInfo
 * reads on pre-P devices, so isNotch must run first there or the lookup ends in onFail. Failures
 * inside the probes are logged and turned into false or zero values instead of exceptions.
 */
package com.vallaria.support.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;

import java.lang.reflect.Method;
import java.util.List;

/**
 * des:刘海屏工具类，调用isNotch判断刘海屏，调用getNotchInfo方法获取刘海屏参数
 */
public class NotchUtil {

    /**
     * Written only by the vendor probes that isNotch runs on Android O up to before P; until one
     * of them completes it stays "unknown".
     */
    private static String brand = "unknown";

    /**
     * 获取刘海屏相关参数回调
     */
    public interface NotchInfoCallBack{

        /**
         * 如果是刘海屏，会返回刘海屏参数.
         */
        void onGetRectAboveP(Rect rect);


        /**
         * 如果是刘海屏，会返回刘海屏参数.
         */
        void onGetWidthAndHeightAboutP(int width, int height, String tag);

        /**
         * 获取失败.
         */
        void onFail(String error);
    }

    /**
     * Feature flag passed to the vendor's isFeatureSupport in hasNotchAtVivo.
     */
    private static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    private static final int VIVO_FILLET = 0x00000008;//是否有圆角


    /**
     * 判断是否是刘海屏
     * @param context Context
     * @return true 刘海屏 false非刘海屏
     */
    public static boolean isNotch(Context context){
        LogUtil.i("Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        LogUtil.i("os: " + getBrand() +","+ getModel());
        // P and above answer true without looking at a cutout; getNotchInfo later calls onFail
        // with "null rects" when no bounding rect is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return true;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return aboutO(context);
        }
        return false;
    }

    private static boolean isAboveP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static void getNotchInfo(Activity activity, NotchInfoCallBack cb) {
        if(isAboveP()){
            try {
                getNotchParams(activity,cb);
            } catch (Throwable t) {
                t.printStackTrace();
                cb.onFail(t.getMessage());
            }
            return;
        }

        // Depends on brand having been set by an earlier isNotch call on this process.
        if (brand.equals("huawei")) {
            int[] size = getNotchSizeAtHuawei(activity);
            // When reflection failed, the size arrives as 0 and 0 rather than as onFail.
            cb.onGetWidthAndHeightAboutP(size[0], size[1], "huawei");
        }else if(brand.equals("vivo")){
           // Height falls back to the status bar height, which is 0 when that dimen resource
           // cannot be found.
           cb.onGetWidthAndHeightAboutP(-1,getStatusBarHeight(activity),"vivo");
        }else if(brand.equals("oppo")){
            cb.onGetWidthAndHeightAboutP(324,80,"oppo");
        }else if(brand.equals("xiaomi")){
            cb.onGetWidthAndHeightAboutP(-1,getStatusBarHeight(activity),"xiaomi");
        }else{
            cb.onFail("unkown for" + getBrand() +","+ getModel());
        }
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static void getNotchParams(Activity activity, final NotchInfoCallBack callBack) {

        View decorView = activity.getWindow().getDecorView();

        // Posting defers the read until the decor view has been attached, when getRootWindowInsets
        // can be non-null; if insets or cutout are still null, the Runnable returns without
        // calling the callback at all.
        decorView.post(new Runnable() {
            @Override
            public void run() {

                if (decorView.getRootWindowInsets() == null) {
                    LogUtil.e("getRootWindowInsets null");
                    return;
                }

                DisplayCutout displayCutout = decorView.getRootWindowInsets().getDisplayCutout();
                if (displayCutout == null) {
                    LogUtil.e("getDisplayCutout null");
                    return;
                }

                LogUtil.i("安全区域距离屏幕左边的距离 SafeInsetLeft:" + displayCutout.getSafeInsetLeft());
                LogUtil.i("安全区域距离屏幕右部的距离 SafeInsetRight:" + displayCutout.getSafeInsetRight());
                LogUtil.i("安全区域距离屏幕顶部的距离 SafeInsetTop:" + displayCutout.getSafeInsetTop());
                LogUtil.i("安全区域距离屏幕底部的距离 SafeInsetBottom:" + displayCutout.getSafeInsetBottom());

                List<Rect> rects = displayCutout.getBoundingRects();
                if (rects == null || rects.size() == 0) {
                    LogUtil.i("不是刘海屏");
                    callBack.onFail("null rects");
                } else {

                    LogUtil.i("刘海屏数量:" + rects.size());
                    for (Rect rect : rects) {
                        LogUtil.i("刘海屏区域：" + rect);
                    }
                    // Only the first bounding rect reaches the callback; any further cutouts are
                    // only logged.
                    callBack.onGetRectAboveP(rects.get(0));
                }
            }
        });
    }


    //华为检查并获取
    private static int[] getNotchSizeAtHuawei(Context context) {
        int[] ret = {0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // Invoked as a static method; the returned array replaces the {0, 0} default.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        } finally {
            // Returning from finally discards any exception, so callers always get an array, {0,
            // 0} on failure.
            return ret;
        }
    }

    private static boolean aboutO(Context context) {

        // Matching uses contains on the lowercased brand, so Build.BRAND "HUAWEI" becomes "huawei"
        // and matches. A vendor probe runs only when its name is contained in the brand, and a
        // false probe lets the next clause be tried.
        final String brand = getBrand().toLowerCase();
        return (isMatch(brand, "huawei") && hasNotchAtHuawei(context)) ||
                (isMatch(brand, "vivo") && hasNotchAtVivo(context)) ||
                (isMatch(brand, "oppo") && hasNotchInScreenAtOPPO(context)) ||
                (isMatch(brand, "xiaomi") && hasNotchAtXiaomi(context));
    }

    private static boolean isMatch(final String source, final String brand) {
        return source.contains(brand);
    }

    //华为
    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
            // Set only after invoke returns, so the vendor is recorded even when the device
            // reports no notch.
            NotchUtil.brand = "huawei";
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        } finally {
            return ret;
        }
    }

    //vivo
    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) method.invoke(FtFeature, VIVO_NOTCH);
            NotchUtil.brand = "vivo";
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        } finally {
            return ret;
        }
    }

    //oppo
    private static boolean hasNotchInScreenAtOPPO(Context context) {
        boolean ret = false;
        try {
            // Presence of this system feature alone decides the answer; no reflection is needed.
            ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            NotchUtil.brand = "oppo";
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        } finally {
            return ret;
        }
    }

    //xiaomi
    private static boolean hasNotchAtXiaomi(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = "ro.miui.notch";
            params[1] = 0;
            // The property is read with default 0, and only a value of exactly 1 counts as a
            // notch, so an unset property gives 0 and false.
            ret = (int) get.invoke(SystemProperties, params) == 1;
            NotchUtil.brand = "xiaomi";
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        } finally {
            return ret;
        }
    }

    private static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the dimen is absent, which leaves the height at 0.
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return statusBarHeight;
    }

    private static String getBrand() {
        try {
            // The "" fallback contains no vendor name, so aboutO then returns false.
            return Build.BRAND;
        } catch (Throwable t) {
            return "";
        }
    }

    private static String getModel() {
        try {
            return Build.MODEL;
        } catch (Throwable t) {
            return "";
        }
    }

}
