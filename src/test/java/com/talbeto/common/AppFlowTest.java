/*
 * Each test calls the bridge on the screen FromLauncher opens, then checks what the page is sent,
 * what getH5Data answers and whether the activity finishes.
 */
package com.talbeto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main page's bridge: pay, stored page data and the back key. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest extends FromLauncher {
    @Test
    public void payEndsUnpaidOnPage() throws Exception {
        Drive.login();
        Drive.call(main.get(), "pay", "{\"orderId\":\"o1\",\"amount\":600,\"userInfo\":\"u\"}");
        Drive.settle(20);
        Drive.deliverOwn(main);
        // After the pay flow settles, the page must get onPayResult with "0".
        assertTrue(Drive.sent(main.get()).contains("{\"method\":\"onPayResult\",\"data\":[\"0\"]}"));
    }

    @Test
    public void pageStoresReadsRemovesDataAndTakesBackKey() throws Exception {
        Activity a = main.get();
        Drive.call(a, "storeH5Data", "{\"key\":\"level\",\"value\":\"7\"}");
        assertEquals("{\"code\":0,\"data\":\"7\"}", Drive.call(a, "getH5Data", "{\"key\":\"level\"}"));
        Drive.call(a, "removeH5Data", "{\"key\":\"level\"}");
        // After removal the answer keeps code 0 but has no data key at all.
        assertEquals("{\"code\":0}", Drive.call(a, "getH5Data", "{\"key\":\"level\"}"));

        Drive.call(a, "setCanBack", "{\"canBack\":true}");
        // With canBack true the back key goes to the page as onBack and the screen stays; with
        // false it finishes.
        a.onBackPressed();
        assertTrue(Drive.sent(a).contains("{\"method\":\"onBack\",\"data\":[]}"));
        assertFalse(a.isFinishing());
        Drive.call(a, "setCanBack", "{\"canBack\":false}");
        a.onBackPressed();
        Drive.settle(1);
        assertTrue(a.isFinishing());
    }
}
