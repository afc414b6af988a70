/*
 * Runs the whole start with no assertions and prints each stage: launch through privacy and
 * permissions, the main activity, sign-in, what the page was sent, a store-then-read of page data,
 * a pay call, and an intent the activity started for itself delivered back to it.
 */
package com.talbeto.common;

import static com.talbeto.common.Drive.log;

import android.app.Activity;
import android.content.Intent;

import com.talbeto.common.config.AppConfig;
import com.talbeto.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app from its launcher under Robolectric with the stand-in backend, and prints what it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void launch() throws Exception {
        // Sends Android log output to standard output, so the app's logs appear alongside the
        // printed stages.
        ShadowLog.stream = System.out;
        BackendServer server = new BackendServer().start();
        Intent next = Drive.launch();
        // launch returns null when the splash started nothing. In that case only the backend
        // requests are printed.
        if (next != null) {
            var controller = Drive.open(next);
            Activity main = controller.get();
            Drive.settle(10);
            log("MAIN " + main.getClass().getSimpleName() + " finishing=" + main.isFinishing());
            Drive.login();
            log("LOGIN uid=" + AppConfig.getUid() + " token=" + AppConfig.getToken());
            log("PAGE GOT " + Drive.sent(main));
            log("PAGE storeH5Data " + Drive.call(main, "storeH5Data", "{\"key\":\"k\",\"value\":\"v\"}")
                    + " getH5Data " + Drive.call(main, "getH5Data", "{\"key\":\"k\"}"));
            log("PAGE pay " + Drive.call(main, "pay", "{}"));
            Drive.settle(20);
            // After the pay call settles, any intent the main activity started for itself is
            // handed back, and the page calls it caused are printed.
            Drive.deliverOwn(controller);
            log("PAGE GOT " + Drive.sent(main));
        }
        log("BACKEND REQUESTS " + server.requests);
        server.stop();
    }
}
