/*
 * Drives the app from the launcher without FromLauncher's automatic start, so each test chooses
 * how the privacy dialog, permission prompts and page calls are answered. Each test gets a new
 * BackendServer and a cleared SDK init flag. The runtime config is kept at construction and
 * restored afterwards, because one test replaces it. Page calls go into the bridge through
 * Drive.call, and Drive.sent reads what native code sent back.
 */
package com.talbeto.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.talbeto.common.activity.BootActivity;
import com.talbeto.common.activity.SplashActivity;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.IRuntimeConfig;
import com.talbeto.common.config.RuntimeConfig;
import com.talbeto.common.dialog.LoginDialog;
import com.talbeto.common.dialog.PermissionDialog;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.snowball.mi.R;
import com.talbeto.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** GUIDE jobs 1, 2, 7 and 9 from the launcher: refusal, denial, splash show-only, boot page, loading. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * AppApplication.runtimeConfig is a static shared across the JVM. Keeping the instance here
     * lets stop put it back after bootPageFromConfigGoesOnToMainScreen swaps it.
     */
    private final IRuntimeConfig config = AppApplication.runtimeConfig;
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = new BackendServer().start();
        ReflectionHelpers.setStaticField(ThirdPartySDKHelper.class, "inited", false); // each test is a fresh process start
    }

    @After
    public void stop() {
        AppApplication.runtimeConfig = config;
        server.stop();
    }

    /**
     * Builds the exact JSON recorded for a notification sent to the page, for example
     * notification("DidBecomeActive").
     */
    private static String notification(String what) {
        return "{\"method\":\"notification\",\"data\":[\"" + what + "\"]}";
    }

    /**
     * The last recorded call is the newest, which is the one caused by the lifecycle step just
     * taken.
     */
    private static String last(List<String> l) {
        return l.get(l.size() - 1);
    }

    /** Takes every activity start recorded so far (the record is app-wide, newest first). */
    private static List<Intent> started() {
        // getNextStartedActivity removes each intent it returns, so looping until null empties the
        // record. One call discards old starts, and a later call returns only new ones.
        List<Intent> all = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            all.add(i);
        return all;
    }

    @Test // job 1: refuse -> the app ends; consent not kept, so the next start asks again
    public void refusingPrivacyEndsAppAndNextStartAsksAgain() {
        SplashActivity splash = Drive.splash();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // exitStatus turns System.exit into a return value, so the test JVM survives and the
        // expected 0 shows that cancelling ended the process normally.
        Integer exit = Drive.exitStatus(() -> privacy.getWindow().findViewById(R.id.tv_cancel).performClick());
        assertEquals(Integer.valueOf(0), exit);
        assertTrue(splash.isFinishing());
        assertFalse(privacy.isShowing());
        // There is no next activity and no permission request, so refusing stops the start before
        // any permission is asked.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(splash).getLastRequestedPermission());

        SplashActivity again = Drive.splash();
        Dialog asked = ShadowDialog.getLatestDialog();
        // A new dialog object shows the privacy prompt was raised again rather than the refused
        // one being reused.
        assertNotSame(privacy, asked);
        assertTrue(asked.isShowing());
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test // job 1: every permission denied still reaches the main screen, the next start doesn't ask
          // again (48 h), and a page's camera denial offers system settings, whose grant goes on
    public void deniedPermissionsStillStartAndCameraDenialGoesThroughSettings() throws Exception {
        SplashActivity splash = Drive.splash();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_agree).performClick();
        // answerAll stops when a prompt repeats or none is open, so this list gives the order of
        // asking. Each denial still lets the app go on to the next prompt.
        List<String> asked = Drive.answerAll(splash, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION), asked);
        Drive.settle(5);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

        SplashActivity again = Drive.splash();
        Drive.settle(5);
        // No permission request on the second start shows that the denials are remembered.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(WebViewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        Activity main = Drive.open(next).get();
        Drive.settle(5);
        // takePhoto from the page shows the app's PermissionDialog and asks the system for CAMERA.
        Drive.call(main, "takePhoto", "{}");
        Drive.settle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        assertEquals(Manifest.permission.CAMERA, Drive.lastPermission(main));
        Drive.call(main, "takePhoto", "{}"); // asked again before the answer: the first dialog gives way
        Drive.settle(1);
        assertFalse(dialog.isShowing());
        dialog = ShadowDialog.getLatestDialog();
        // answer replies to the last request, which is the one made by the second takePhoto.
        Drive.answer(main, PackageManager.PERMISSION_DENIED);
        View goSetting = dialog.findViewById(R.id.tv_gosetting);
        // The go-to-settings button is expected to be visible only after a denial.
        assertEquals(View.VISIBLE, goSetting.getVisibility());
        goSetting.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings intent opens this app's details screen, addressed by a package: URI.
        assertEquals("package:" + main.getPackageName(), settings.intent.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is CANCELED, so the grant made above, not the result code, must decide that
        // the dialog closes and the camera capture starts.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(dialog.isShowing());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test // job 1 show-only splash from the page; job 7 page told of going to background and back
    public void pageSplashShowsOnlyAndPageHearsBackgroundAndForeground() throws Exception {
        ActivityController<? extends Activity> main = Drive.open(Drive.launch());
        Drive.settle(5);
        // showSplash asks for a splash that only shows, marked by EXTRA_ONLY_SHOW set to true on
        // the intent.
        Drive.call(main.get(), "showSplash", "{}");
        Drive.settle(1);
        Intent show = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), show.getComponent().getClassName());
        assertTrue(show.getBooleanExtra(SplashActivity.EXTRA_ONLY_SHOW, false));

        // Pausing the main activity should send WillResignActive to the page.
        main.pause();
        assertEquals(notification("WillResignActive"), last(Drive.sent(main.get())));
        // Emptying the start record here lets the check after the splash confirm that it started
        // nothing.
        started();
        Activity splash = Drive.open(show).get();
        Drive.settle(2);
        // The show-only splash finishes itself and starts no activity, so the main screen is not
        // opened a second time.
        assertTrue(splash.isFinishing());
        assertEquals(List.of(), started());
        main.resume();
        assertEquals(notification("DidBecomeActive"), last(Drive.sent(main.get())));
    }

    @Test // job 9: the runtime config asks for a boot page, whose page then goes on to the main screen
    public void bootPageFromConfigGoesOnToMainScreen() throws Exception {
        // A config whose getBootPage returns true makes launch choose BootActivity. stop restores
        // the original config.
        AppApplication.runtimeConfig = new RuntimeConfig() {
            @Override
            public boolean getBootPage() {
                return true;
            }
        };
        Intent next = Drive.launch();
        assertEquals(BootActivity.class.getName(), next.getComponent().getClassName());
        Activity boot = Drive.open(next).get();
        Drive.settle(2);
        WebView engine = Drive.find(boot.getWindow().getDecorView(), WebView.class);
        // The boot URL is the snowball.boot.host system property plus /boot.html. On the boot page
        // the loading indicator stays hidden and no login dialog opens.
        assertEquals(System.getProperty("snowball.boot.host") + "/boot.html", shadowOf(engine).getLastLoadedUrl());
        assertFalse(boot.findViewById(R.id.avi).isShown());
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoginDialog);

        // goMainWeb from the boot page starts WebViewActivity with a MAIN_URL under
        // snowball.web.host and finishes the boot activity. The login dialog appears only once the
        // main screen is open.
        Drive.call(boot, "goMainWeb", "{}");
        Intent main = shadowOf(boot).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getStringExtra("MAIN_URL").startsWith(System.getProperty("snowball.web.host") + "/index.html?"));
        assertTrue(boot.isFinishing());
        Drive.open(main);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test // job 2: main URL loaded, loading indicator shown until the page reports it loaded
    public void mainScreenShowsLoadingUntilPageLoaded() throws Exception {
        Intent next = Drive.launch();
        Activity main = Drive.open(next).get();
        Drive.settle(5);
        WebView engine = Drive.find(main.getWindow().getDecorView(), WebView.class);
        // The engine loads the MAIN_URL extra carried by the launch intent.
        assertEquals(next.getStringExtra("MAIN_URL"), shadowOf(engine).getLastLoadedUrl());
        View loading = main.findViewById(R.id.avi);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // loadOk answers the page at once with code 0, and after settling the loading indicator is
        // GONE.
        assertEquals("{\"code\":0}", Drive.call(main, "loadOk", "{}"));
        Drive.settle(1);
        assertEquals(View.GONE, loading.getVisibility());
    }
}
