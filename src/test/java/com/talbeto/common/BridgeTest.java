/*
 * Robolectric tests that call bridge methods on the screens FromLauncher opens and check what each
 * call does: login values stored, messages sent to the page, system UI flags, loaded URLs,
 * dialogs, finished activities and the exit status.
 */
package com.talbeto.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.dialog.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The page's remaining bridge calls, each reaching what the main or child screen does for it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends FromLauncher {
    @Test
    public void pageLoginTakesWeixinCodes() throws Exception {
        Activity a = main.get();
        Drive.call(a, "mobileLogin", "{\"uid\":\"u9\",\"token\":\"t9\"}");
        // mobileLogin stores uid and token in AppConfig at once, with no settle needed.
        assertEquals("u9", AppConfig.getUid());
        assertEquals("t9", AppConfig.getToken());
        Drive.call(a, "registerWeixinReceiver", "{}");
        // Sent from the app's own context after registerWeixinReceiver, the code reaches the page
        // as weixinAuthCode.
        a.sendBroadcast(new Intent(CommonConsts.WX_CODE).putExtra(CommonConsts.WX_CODE, "wx1"));
        Drive.settle(2);
        assertTrue(Drive.sent(a).contains("{\"method\":\"weixinAuthCode\",\"data\":[\"wx1\"]}"));
        // another installed app's broadcast of the action is not taken for a code
        PackageInfo otherApp = new PackageInfo();
        otherApp.packageName = "com.example.other";
        shadowOf(a.getPackageManager()).installPackage(otherApp);
        a.createPackageContext(otherApp.packageName, 0)
                .sendBroadcast(new Intent(CommonConsts.WX_CODE).putExtra(CommonConsts.WX_CODE, "wx2"));
        Drive.settle(2);
        assertFalse(Drive.sent(a).toString(), Drive.sent(a).toString().contains("wx2"));
    }

    @Test
    public void pageReadsScreenAndSetsStatusBar() throws Exception {
        Activity a = main.get();
        JSONObject screen = JSON.parseObject(Drive.call(a, "getScreenParam", "{}")).getJSONObject("data");
        assertTrue(screen.getIntValue("screenHeight") > 0);
        // Only the presence of infoAdHeight is checked, not its value; isUsingX5 answers false in
        // this setup.
        assertTrue(screen.containsKey("infoAdHeight"));
        assertEquals("{\"code\":0,\"data\":false}", Drive.call(a, "isUsingX5", "{}"));
        View decor = a.getWindow().getDecorView();
        Drive.call(a, "setLightStatusBar", "{\"dark\":true}");
        Drive.settle(1);
        // The light status bar flag is set by dark true and cleared by dark false, with a settle
        // before each check.
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Drive.call(a, "setLightStatusBar", "{\"dark\":false}");
        Drive.settle(1);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void failedLoadRefreshesAndPageReloadsOrAsksLoginAgain() throws Exception {
        Activity a = main.get();
        Drive.login();
        WebView engine = Drive.find(a.getWindow().getDecorView(), WebView.class);
        // The URL loaded before the error, to compare with what realAuthFinish loads later.
        String mainUrl = shadowOf(engine).getLastLoadedUrl();
        shadowOf(engine).getWebViewClient().onReceivedError(engine, -2, "down", "http://localhost:1/game");
        // A receive error swaps in the go404.html asset at once; refresh then loads the failing
        // URL again, and realAuthFinish goes back to the main URL.
        assertEquals("file:///android_asset/go404.html", shadowOf(engine).getLastLoadedUrl());
        Drive.call(a, "refresh", "{}");
        Drive.settle(1);
        assertEquals("http://localhost:1/game", shadowOf(engine).getLastLoadedUrl());
        Drive.call(a, "realAuthFinish", "{}");
        Drive.settle(1);
        assertEquals(mainUrl, shadowOf(engine).getLastLoadedUrl());

        Dialog before = ShadowDialog.getLatestDialog();
        Drive.call(a, "showLogin", "{}");
        Drive.settle(1);
        Dialog login = ShadowDialog.getLatestDialog();
        // showLogin must open a new LoginDialog, not leave the earlier latest dialog on top.
        assertNotSame(before, login);
        assertTrue(login instanceof LoginDialog && login.isShowing());
    }

    @Test
    public void childPageClosesAndMainPageExitsApp() throws Exception {
        Activity a = main.get();
        Drive.call(a, "newUrl", "{\"url\":\"http://localhost:1/help.html\"}");
        Activity child = Drive.open(shadowOf(a).getNextStartedActivity()).get();
        Drive.call(child, "close", "{}");
        Drive.settle(1);
        assertTrue(child.isFinishing());
        Drive.call(a, "close", "{}");
        Drive.settle(1);
        // close finishes a child screen but not the main one.
        assertFalse(a.isFinishing());

        Drive.call(a, "exitApp", "{}");
        // exitApp must lead to exit status 0 while the looper runs for 10 ms, and the screen must
        // finish too.
        assertEquals(Integer.valueOf(0), Drive.exitStatus(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))));
        assertTrue(a.isFinishing());
    }
}
