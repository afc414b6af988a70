/*
 * Converts density-independent sizes to pixels and measures parts of the screen: the real display
 * height, the content view height, the status bar, the area below the content, and whether the
 * screen has a notch. Several methods use reflection on platform or vendor classes and fall back
 * to 0, -1 or false when it fails. getStatusHeight depends on the runtime full-screen setting and
 * on hasNotchInScreen. getBottomStatusHeight subtracts getRootViewHeight from getRealScreenHeight.
 */
package com.talbeto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.talbeto.common.AppApplication;

import java.lang.reflect.Method;

public class ScreenUtil {
    /**
     * Multiplies by density and adds 0.5 before truncating, which rounds half up for positive
     * values; for example, 10.3 dp at density 2.75 gives 28.325 + 0.5 = 28.825, so 28. Negative
     * inputs truncate toward zero instead.
     */
    public static int dp2px(Context context, double dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5);
    }

    /**
     * Same rounding as dp2px, but takes a float.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Comes from the resources' display metrics, which can be smaller than the real size reported
     * by getRealScreenHeight.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取屏幕设备的原生高度
     */
    public static int getRealScreenHeight(Context context) {
        // Calls Display.getRealMetrics through reflection and returns its heightPixels; it returns
        // 0 when the call fails.
        int realHeight = 0;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            realHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    // 计算底部虚拟按键高度
    public static int getBottomStatusHeight(Context context, Activity activity) {
        // Everything outside the content view counts toward the result: for example, 2340 total
        // minus 2160 content gives 180. Before layout the root view height is 0, so the result is
        // the full height.
        int totalHeight = getRealScreenHeight(context);

        int contentHeight = getRootViewHeight(activity);

        return totalHeight - contentHeight;
    }

    //获取标题栏高度
    public static int getTitleHeight(Activity activity) {
        // Top offset of the content view inside the window; it is 0 until layout has run.
        return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
    }

    // 状态栏高度
    public static int getStatusHeight(Context context) {
        // 全屏没有刘海屏幕的机子，不需要加状态栏高度
        if (AppApplication.runtimeConfig.getFullScreen() && !ScreenUtil.hasNotchInScreen(context)) {
            return 0;
        }

        int statusHeight = -1;

        try {
            // Reads the internal dimension id reflectively first. On failure it falls back to the
            // public status_bar_height resource, and -1 is returned only if that lookup also finds
            // nothing.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int resId = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            int resourceId = context.getResources().getIdentifier("status_bar_height","dimen", "android");
            if (resourceId > 0) {
                return context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return statusHeight;
    }

    // 根布局高度（应用显示区域）
    public static int getRootViewHeight(Activity activity) {
        ViewGroup contentFrameLayout = (ViewGroup) activity.findViewById(android.R.id.content);
        // Assumes the content frame already has a child, set by setContentView; with no child,
        // getChildAt gives null and the next line throws.
        View parentView = contentFrameLayout.getChildAt(0);

        return parentView.getHeight();
    }

    /**
     * Compares Build.MANUFACTURER case-insensitively against four maker names and runs that
     * maker's probe; any other maker gives false whatever the screen shape.
     */
    public static boolean hasNotchInScreen(Context context) {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        } else {
            if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                return hasNotchHw(context);
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                return hasNotchXiaoMi();
            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                return hasNotchOPPO(context);
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                return hasNotchVIVO();
            }

            return false;
        }
    }

    /**
     * Queries a vendor feature class reflectively; any failure, including the class being absent,
     * gives false.
     */
    private static boolean hasNotchVIVO() {
        try {
            Class FtFeature = Class.forName("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);

            return (boolean) get.invoke(FtFeature, 0x20);
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    private static boolean hasNotchOPPO(Context context) {
        // Reads a maker-specific system feature flag through the package manager, with no
        // reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchXiaoMi() {
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            // Reads a system property through the hidden SystemProperties.getInt, defaulting to 0;
            // only the value 1 counts as a notch.
            int ret = (int) get.invoke(SystemProperties, "ro.miui.notch", 0);
            return ret == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasNotchHw(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            // Loads the vendor class through the app's class loader; if the class or method is
            // missing, the catch returns false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            return false;
        }
    }
}
