/*
 * Checks the real-name dialog after sign-in with the agreement box ticked. Submitting with an
 * empty name, then with an empty ID, raises a toast each time. An ID with a wrong check digit
 * shows the failure layout and stores nothing, and the corrected ID shows success and is stored.
 */
package com.talbeto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talbeto.common.config.AppConfig;
import com.talbeto.common.dialog.RealNameDialog;
import com.talbeto.snowball.mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends FromLauncher {
    @Test
    public void realNameChecksFieldsThenKeepsVerifiedName() throws Exception {
        Drive.login();
        Dialog real = ShadowDialog.getLatestDialog();
        assertTrue(real instanceof RealNameDialog);
        View submit = real.findViewById(R.id.real_submit);
        ((CheckBox) real.findViewById(R.id.checkBox)).setChecked(true);
        submit.performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) real.findViewById(R.id.username)).setText("张三");
        submit.performClick();
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        ((EditText) real.findViewById(R.id.idcode)).setText("110105194912310021");
        submit.performClick();
        Drive.settle(10);
        assertEquals(View.VISIBLE, real.findViewById(R.id.fail_layout).getVisibility());
        assertTrue(AppConfig.getRealName() == null || AppConfig.getRealName().isEmpty());

        // Closing the failure view returns to the form, so the same dialog can be submitted again.
        real.findViewById(R.id.close_fail_btn).performClick();
        ((EditText) real.findViewById(R.id.idcode)).setText("11010519491231002X");
        submit.performClick();
        Drive.settle(10);
        assertEquals(View.VISIBLE, real.findViewById(R.id.success_layout).getVisibility());
        assertTrue(AppConfig.getRealName().contains("11010519491231002X"));
    }
}
