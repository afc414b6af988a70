/*
 * Constants shared by the activities and ad helpers: the broadcast action for the WeChat auth
 * code, the activity classes of the two web screens, ad position names as the system config keys
 * them, and pay results as WebViewActivity passes them to the page.
 */
package com.talbeto.common;

import com.talbeto.common.activity.NewWebActivity;
import com.talbeto.common.activity.WebViewActivity;

public class CommonConsts {
    public static final String WX_CODE = "com.talbeto.common.WX_CODE";
    public static final Class<?> WebViewClass = WebViewActivity.class;
    public static final Class<?> NewWebClass = NewWebActivity.class;

    public enum AdPosition {
        Pos_Red_Splash, Pos_Red_Info, Pos_Red_Banner, Pos_Red_Hint_Complete;

        public String getKey() {
            return name();
        }
    }

    public enum PayResult {
        Unknown(-1), Failed(0), Succeed(1);

        private final int key;

        PayResult(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }
}
