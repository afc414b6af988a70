/*
 * Checks that pressing login before agreeing opens a separate agreement prompt, and that
 * cancelling it sends no request, stores no uid and leaves the login dialog open.
 */
package com.talbeto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.talbeto.common.config.AppConfig;
import com.talbeto.snowball.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginRefusalTest extends FromLauncher {
    @Test
    public void loginWithoutAgreementAsksFirstAndRefusalKeepsOut() throws Exception {
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.login_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm != login && confirm.isShowing());
        confirm.getWindow().findViewById(R.id.tv_cancel).performClick();
        Drive.settle(5);
        // The list is empty only if nothing at all, not even the login post, reached the backend
        // after the cancel.
        assertTrue(server.requests.isEmpty());
        assertEquals("", AppConfig.getUid());
        assertTrue(login.isShowing());
    }
}
