package com.talbeto.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talbeto.common.activity.SplashActivity;
import com.talbeto.common.view.HddWebView;
import com.talbeto.snowball.mi.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.JsBridge;

/** Drives the app as its user and its page do: launch, privacy, permissions, login, bridge calls. */
public class Drive {
    public static void log(String s) {
        System.out.println(s);
    }

    /** Lets background threads (network, SDKs) finish and runs what they posted to the main looper. */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    /** Launcher -> privacy agree -> each permission granted; returns the intent the splash started. */
    public static Intent launch() throws Exception {
        SplashActivity splash = splash();
        Dialog privacy = ShadowDialog.getLatestDialog();
        log("PRIVACY DIALOG " + (privacy != null && privacy.isShowing()));
        if (privacy != null && privacy.isShowing())
            privacy.getWindow().findViewById(R.id.tv_agree).performClick();
        answerAll(splash, PackageManager.PERMISSION_GRANTED);
        settle(5);
        Intent next = shadowOf(splash).getNextStartedActivity();
        log("NEXT " + (next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("MAIN_URL")));
        return next;
    }

    /** Opens the launcher activity of the installed (signed) app, as the user's tap does. */
    public static SplashActivity splash() {
        var app = RuntimeEnvironment.getApplication();
        // An installed app is signed; Robolectric's package has no signatures until given one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820100")};
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        log("LAUNCH " + launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /**
     * The user's answer to the open permission prompt, delivered as the system does (through the
     * framework, which also ends the pending request; calling onRequestPermissionsResult directly
     * leaves it pending, so the next request is answered at once with an empty result).
     */
    public static void answer(Activity a, int result) throws Exception {
        var request = shadowOf(a).getLastRequestedPermission();
        String perm = request.requestedPermissions[0];
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perm);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(a, request.requestCode, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{perm})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /** Gives the same answer to each permission prompt in turn; returns the permissions asked. */
    public static List<String> answerAll(Activity a, int result) throws Exception {
        List<String> asked = new ArrayList<>();
        String perm;
        while ((perm = lastPermission(a)) != null && !asked.contains(perm)) {
            asked.add(perm);
            log("PERMISSION " + perm);
            answer(a, result);
        }
        return asked;
    }

    static String lastPermission(Activity a) {
        var r = shadowOf(a).getLastRequestedPermission();
        return r == null ? null : r.requestedPermissions[0];
    }

    /** Opens the activity the intent names, as the system would. */
    public static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup();
    }

    /** Hands an intent the activity started for itself (singleTop) back to it, as the system does. */
    public static void deliverOwn(ActivityController<? extends Activity> c) {
        Intent own = shadowOf(c.get()).getNextStartedActivity();
        log("STARTED " + (own == null ? null : own.getComponent().getShortClassName() + " " + own.getExtras()));
        if (own != null && own.getComponent().getClassName().equals(c.get().getClass().getName()))
            c.newIntent(own);
    }

    /** The login dialog's button, then the agreement confirm (box unticked), then the backend round. */
    public static void login() throws InterruptedException {
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.login_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.getWindow().findViewById(R.id.tv_agree).performClick();
        settle(40);
    }

    /** The first shown view of the given type: the bridge web view, or the engine view inside it. */
    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE)
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T w = find(((ViewGroup) v).getChildAt(i), type);
                if (w != null)
                    return w;
            }
        return null;
    }

    /** A page call of a bridge method, e.g. call(a, "getH5Data", "\"key\""). */
    public static String call(Activity a, String method, String dataJson) {
        WebView engine = find(a.getWindow().getDecorView(), WebView.class);
        JsBridge bridge = (JsBridge) shadowOf(engine).getJavascriptInterface("_dsbridge");
        return bridge.call(method, "{\"data\":" + dataJson + ",\"_dscbstub\":\"cb\"}");
    }

    /** What native code sent to the page through callHandler. */
    public static List<String> sent(Activity a) {
        HddWebView v = find(a.getWindow().getDecorView(), HddWebView.class);
        return v instanceof DWebView ? ((DWebView) v).getSentCalls() : ((wendu.x5dsbridge.DWebView) v).getSentCalls();
    }

    /** System.exit, caught by a security manager so the test JVM lives on. */
    private static class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    /** Runs the action; returns the status it gave System.exit, or null when it did not exit. */
    public static Integer exitStatus(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkPermission(Permission p, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(before);
        }
    }
}
