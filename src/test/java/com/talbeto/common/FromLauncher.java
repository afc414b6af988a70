package com.talbeto.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test starts as a first start from the launcher up to the main screen, with the stand-in
 * backend. The app keeps state in statics, so surefire gives each test class its own JVM.
 */
public abstract class FromLauncher {
    protected BackendServer server;
    protected ActivityController<? extends Activity> main;

    @Before
    public void start() throws Exception {
        server = new BackendServer().start();
        Intent next = Drive.launch();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        main = Drive.open(next);
        Drive.settle(5);
    }

    @After
    public void stop() {
        server.stop();
    }
}
