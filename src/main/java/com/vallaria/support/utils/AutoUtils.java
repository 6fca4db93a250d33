package com.vallaria.support.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * Rescales display metrics so layouts drawn for a template size fill the screen. init computes the
 * targets once per application, and setAutoDestentry copies them into each activity.
 */
public class AutoUtils {

    public static float targetScaleDensity;
    private static float targetDensity;
    private static int targetDensityDpi;
    private static float targetScaledDensity;


    /**
     * @param application                {@link Application}用于注册监听字体大小变化
     * @param templateWidth              your template WidthPixels, dp unit
     * @param templateHeight             your template HeightPixels, dp unit
     * @param templateDensity            when your Application is portrait,use templateWidth
     *                                   and multiply by templateDensity. otherwise, use
     *                                   templateHeight and multiply by templateDensity.
     */
    public static void init(Application application,
                            @NonNull int templateWidth,
                            @NonNull int templateHeight,
                            @NonNull float templateDensity){


        Log.w("yoyo", "--> templateWidth = " + templateWidth
                + " ,templateHeight = " + templateHeight
                + " ,templateDensity =" + templateDensity);

        DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        float applicationDensity = appDisplayMetrics.density;
        // 当字体大小设置为x%，targetSacleDensity=targetDensity*x%
        targetScaleDensity = appDisplayMetrics.scaledDensity;

        // 监听字体大小的设置来动态改变targetScaleDensity
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // targetScaledDensity follows, so activities set up afterwards get the new font
                // size. The metrics already applied keep the values computed in init.
                if (newConfig != null && newConfig.fontScale > 0) {
                    targetScaleDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    targetScaledDensity = targetDensity * targetScaleDensity / applicationDensity;
                }
            }

            @Override
            public void onLowMemory() {

            }
        });

        // isLandscape always returns true, so width and height are swapped to make width the
        // longer side. As a result, isPortrait below is always false and the height branch is
        // taken.
        if (isLandscape(application)) {
            if (appDisplayMetrics.widthPixels < appDisplayMetrics.heightPixels) {
                int temp = appDisplayMetrics.widthPixels;
                appDisplayMetrics.widthPixels = appDisplayMetrics.heightPixels;
                appDisplayMetrics.heightPixels = temp;
            }
        }
        boolean isPortrait = appDisplayMetrics.widthPixels < appDisplayMetrics.heightPixels;

        Log.w("yoyo", "--> appDisplayMetrics.widthPixels = " + appDisplayMetrics.widthPixels
                + " ,appDisplayMetrics.heightPixels = " + appDisplayMetrics.heightPixels);


        // 根据宽或高缩放对应的比例
        // 如果是纵向， 则根据手机宽与设计图的宽进行缩放
        // 如果是横向，则根据手机高与设计图的高进行缩放
        if (isPortrait) {
            targetDensity = templateDensity * appDisplayMetrics.widthPixels / templateWidth;
        } else {
            // Example: templateDensity 2, screen height 1080 and templateHeight 540 give
            // targetDensity 4.
            targetDensity = templateDensity * appDisplayMetrics.heightPixels / templateHeight;
        }

        // 根据缩放比计算出目标DensityDpi： 系统内定义density与densityDpi的关系， 即 densityDpi =
        // density*160
        targetDensityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
        // 根据之前计算出来的缩放比重新计算当前字体大小相对于原始字体大小变化的scaledDensity
        targetScaledDensity = targetDensity * targetScaleDensity / applicationDensity;

        Log.w("yoyo", "--> appDisplayMetrics.density = " + appDisplayMetrics.density
                + " ,appDisplayMetrics.densityDpi = " + appDisplayMetrics.densityDpi
                + " ,appDisplayMetrics.scaledDensity =" + appDisplayMetrics.scaledDensity);

        // 修改application的缩放比，供系统计算尺寸时使用
        appDisplayMetrics.density = targetDensity;
        // targetDensity * 160 is truncated by the cast. For example, 2.71 gives 433.6, stored as
        // 433.
        appDisplayMetrics.densityDpi = targetDensityDpi;
        // Keeps the user's font-size ratio. For example, targetDensity 4, scaledDensity 3.3 and
        // density 3 give 4.4.
        appDisplayMetrics.scaledDensity = targetScaledDensity;

        Log.w("yoyo", "--> targetDensity = " + targetDensity
                + " ,targetDensityDip = " + targetDensityDpi
                + " targetScaledDensity =" + targetScaledDensity);
    }

    public static void setAutoDestentry(@NonNull Activity activity) throws Exception{
        // targetDensity stays 0 until init runs, so this check rejects activities created before
        // init. A templateDensity of 0 or less also ends up here.
        if (targetDensity <= 0) {
            throw new Exception("please invoke McSdk.initApplication() in your Application onCreate()");
        }
        // Activity resources may hold their own DisplayMetrics, so the change made in init is
        // applied again for every activity.
        DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();

        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;

        Log.w("yoyo", "--> activityDisplayMetrics.density = " + activityDisplayMetrics.density
                + " ,activityDisplayMetrics.densityDpi = " + activityDisplayMetrics.densityDpi
                + " activityDisplayMetrics.scaledDensity =" + activityDisplayMetrics.scaledDensity);
    }

    // 始终按横屏处理
    private static boolean isLandscape(Application application) {
        return true;
    }


}
