/*
 * Checks that signing in stores a uid and token, posts /user/login as the first backend request,
 * and tells the page with a loginOk call. It then checks that a second SplashActivity start shows
 * no privacy dialog and goes straight to the main screen.
 */
package com.talbeto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.talbeto.common.activity.SplashActivity;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends FromLauncher {
    @Test
    public void loginKeepsAccountAndTellsPageAndLaterStartSkipsPrivacy() throws Exception {
        Drive.login();
        assertFalse(AppConfig.getUid().isEmpty());
        assertFalse(AppConfig.getToken().isEmpty());
        assertTrue(server.requests.get(0).startsWith("POST /user/login"));
        assertTrue(Drive.sent(main.get()).contains("{\"method\":\"loginOk\",\"data\":[]}"));

        // The latest dialog is recorded before the second start. If the same dialog is still the
        // latest afterwards, the second start opened none.
        Dialog before = ShadowDialog.getLatestDialog();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Drive.settle(5);
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(WebViewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
