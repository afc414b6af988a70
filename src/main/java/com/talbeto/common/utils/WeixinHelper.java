/*
 * Weixin hooks whose bodies are empty; isWeixinInstalled always returns false.
 */
package com.talbeto.common.utils;

import android.content.Context;

public class WeixinHelper {

    public static void initWeixin(Context context) {
    }

    public static boolean isWeixinInstalled() {
        return false;
    }

    public static void startWeixinAuth() {
    }
}
