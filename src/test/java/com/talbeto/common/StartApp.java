package com.talbeto.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.talbeto.common.activity.SplashActivity;
import com.talbeto.snowball.mi.R;
import com.talbeto.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Starts the app from its launcher under Robolectric with the stand-in backend, and prints what it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void launch() throws Exception {
        BackendServer server = new BackendServer().start();
        var app = RuntimeEnvironment.getApplication();
        // An installed app is signed; Robolectric's package has no signatures until given one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("30820100")};
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("LAUNCH " + launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        android.app.Dialog privacy = ShadowAlertDialog.getLatestDialog();
        System.out.println("PRIVACY DIALOG " + (privacy != null && privacy.isShowing()));
        ((Button) privacy.getWindow().findViewById(R.id.tv_agree)).performClick();
        String perm, previous = null;
        while ((perm = lastPermission(splash)) != null && !perm.equals(previous)) {
            previous = perm;
            System.out.println("PERMISSION " + perm);
            shadowOf(app).grantPermissions(perm);
            splash.onRequestPermissionsResult(123, new String[]{perm}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("NEXT " + (next == null ? null : next.getComponent().getClassName() + " " + next.getStringExtra("MAIN_URL")));
        if (next != null) {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity main = Robolectric.buildActivity(c, next).setup().get();
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            System.out.println("MAIN " + main.getClass().getSimpleName() + " finishing=" + main.isFinishing());
            android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
            System.out.println("LATEST DIALOG " + (d == null ? null : d.getClass().getSimpleName() + " showing=" + d.isShowing()));
        }
        System.out.println("BACKEND REQUESTS " + server.requests);
        server.stop();
    }

    private static String lastPermission(Activity a) {
        var r = shadowOf(a).getLastRequestedPermission();
        return r == null ? null : r.requestedPermissions[0];
    }
}
