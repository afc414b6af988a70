/*
 * Robolectric tests of the main activity's WebView side: its page bridge, child pages, photo and
 * share-picture answers, and local serving of the unpacked web package. Before each test a
 * BackendServer starts, ThirdPartySDKHelper's inited flag and the root dir are reset so launch
 * behaves like a fresh process, and the main activity opens through Drive and settles. Bridge
 * calls go in through Drive.call, answers are read back as the last JavaScript the WebView
 * evaluated, and served files are fetched by calling the WebViewClient's shouldInterceptRequest
 * directly.
 */
package com.talbeto.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.activity.NewWebActivity;
import com.talbeto.common.service.WebUpdateService;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.common.web.FakeWebServer;
import com.talbeto.snowball.mi.R;
import com.talbeto.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebSideTest {
    private BackendServer server;
    private Activity main;
    /**
     * Host of the web pages, from the snowball.web.host system property; requests to it are the
     * ones served locally.
     */
    private String web;

    @Before
    public void start() throws Exception {
        server = new BackendServer().start();
        web = System.getProperty("snowball.web.host");
        ReflectionHelpers.setStaticField(ThirdPartySDKHelper.class, "inited", false); // each test is a fresh process start
        // A null root dir lets the launch work it out again instead of keeping the previous test's
        // value.
        AppApplication.setRootDir(null);
        main = Drive.open(Drive.launch()).get();
        Drive.settle(10);
    }

    @After
    public void stop() {
        server.stop();
    }

    private WebView engine() {
        // Finds the WebView in the main activity's decor view.
        return Drive.find(main.getWindow().getDecorView(), WebView.class);
    }

    private String serve(String url) throws Exception {
        WebResourceResponse r = shadowOf(engine()).getWebViewClient().shouldInterceptRequest(engine(), url);
        // Null means the client did not intercept the URL, so it is not served from local files.
        return r == null ? null : new String(r.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    private String answer() {
        return shadowOf(engine()).getLastEvaluatedJavascript();
    }

    private Bitmap image() {
        String a = answer();
        // Answers look like window.cb(...): substring 10 skips "window.cb(" and the end drops ")",
        // then the base64 field is decoded with default flags.
        byte[] b = Base64.decode(JSON.parseObject(a.substring(10, a.length() - 1)).getString("base64"), 0);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    private File png(String name, int width, int height) throws Exception {
        File f = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank ARGB PNG of the given size, written to the cache so it can be passed as a
            // file Uri.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test // GUIDE job 8
    public void newUrlOpensChildPageWhoseCloseTellsMainPage() throws Exception {
        // bar true asks for the title bar, which the child page shows with the given title.
        Drive.call(main, "newUrl", "{\"url\":\"" + web + "/help.html\",\"title\":\"Help\",\"bar\":true}");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(web + "/help.html", next.getStringExtra("url"));
        Activity child = Drive.open(next).get();
        assertTrue(child.findViewById(R.id.title_bar).isShown());
        assertEquals("Help", ((TextView) child.findViewById(R.id.title)).getText().toString());
        child.findViewById(R.id.bt_close).performClick();
        assertTrue(child.isFinishing());
        // Robolectric does not return results on its own, so the child's result is fed to main,
        // which then tells the page with childViewClose.
        shadowOf(main).receiveResult(next, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        assertTrue(Drive.sent(main).toString().contains("\"childViewClose\""));
    }

    @Test
    public void webUpdateUnpacksPackageThatFakeWebServerThenServes() throws Exception {
        // Before any package is unpacked nothing is served, and the request starts
        // WebUpdateService.
        assertNull(serve(web + "/"));
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WebUpdateService.class.getName(), svc.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built and given the start
        // command by hand.
        Robolectric.buildService(WebUpdateService.class, svc).create().startCommand(0, 1);
        File index = new File(AppApplication.getRootDir(), "index.html");
        Drive.settle(20);
        assertEquals(BackendServer.INDEX_HTML, Files.readString(index.toPath()));
        assertEquals(BackendServer.INDEX_HTML, serve(web + "/?v=2"));
        // A second start with the same version checks it again but does not download: one zip
        // request against two version requests.
        Robolectric.buildService(WebUpdateService.class, svc).create().startCommand(0, 2);
        Drive.settle(10);
        assertEquals(1, server.requests.stream().filter(r -> r.contains(".zip")).count());
        assertEquals(2, server.requests.stream().filter(r -> r.contains("/web/version")).count());
    }

    @Test
    public void fakeWebServerServesRootFilesAnd404ForMissing() throws Exception {
        File root = new File(AppApplication.getRootDir(), "js");
        root.mkdirs();
        Files.write(new File(root, "a.js").toPath(), "var a=1;".getBytes(StandardCharsets.UTF_8));
        // A rescan is needed for a file added after the last scan to be served.
        FakeWebServer.tryScanFile();
        // Query and fragment are ignored when matching a file.
        assertEquals("var a=1;", serve(web + "/js/a.js?v=3#x"));
        String go404 = new String(main.getAssets().open("go404.html").readAllBytes(), StandardCharsets.UTF_8);
        // A missing file on the web host gets the go404.html asset.
        assertEquals(go404, serve(web + "/js/none.js"));
        // URLs on other hosts are left to the network.
        assertNull(serve("http://elsewhere.example/js/a.js"));
    }

    @Test
    public void selectPhotoAnswersPageWithImageOrEmptyWhenCancelled() throws Exception {
        // A 40×20 pick with compressSize 10 comes back as a 20×10 JPEG, keeping the aspect ratio.
        Drive.call(main, "selectPhoto", "{\"format\":\"jpg\",\"compressSize\":10}");
        Drive.settle(2);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("p.png", 40, 20))));
        Drive.settle(2);
        assertTrue(answer(), answer().contains("ocr.jpg"));
        assertEquals(20, image().getWidth());
        assertEquals(10, image().getHeight());
        Drive.call(main, "selectPhoto", "{}");
        Drive.settle(2);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Drive.settle(2);
        // A cancelled pick answers the page with an empty object.
        assertEquals("window.cb({})", answer());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pixels are drawn, so the avatar's text can be found
    public void sharePicAnswersPictureOrEmptyWhenBackgroundMissing() throws Exception {
        String bg = Uri.fromFile(png("bg.png", 40, 20)).toString();
        // On a 40×20 background, size 20 gives a picture 20 pixels wide.
        Drive.call(main, "sharePic", "{\"backgroundUrl\":\"" + bg + "\",\"size\":20,\"list\":[{\"type\":0,\"text\":\"Hi\",\"x\":5,\"y\":9,\"textSize\":8,\"color\":\"#ffffff\"}]}");
        Drive.settle(10);
        assertTrue(answer(), answer().contains("share.png"));
        assertEquals(20, image().getWidth());
        // a text avatar's text is centred on its circle
        String big = Uri.fromFile(png("big.png", 100, 100)).toString();
        // Type 5 draws red "HH" centred on a blue circle 90 wide around (50, 50).
        Drive.call(main, "sharePic", "{\"backgroundUrl\":\"" + big + "\",\"size\":100,\"list\":[{\"type\":5,\"text\":\"HH\",\"x\":50,\"y\":50,"
                + "\"width\":90,\"textSize\":40,\"color\":\"#ff0000\",\"backgroundColor\":\"#0000ff\"}]}");
        Drive.settle(10);
        Bitmap avatar = image();
        int top = -1, bottom = -1;
        // Blue and the transparent background have no red, so rows with red above 128 are the
        // text; their midpoint must lie within 3 of 50.
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 100; x++)
                if (Color.red(avatar.getPixel(x, y)) > 128) {
                    top = top < 0 ? y : top;
                    bottom = y;
                }
        assertEquals(50, (top + bottom) / 2.0, 3);
        // A background that cannot be loaded answers with an empty object.
        Drive.call(main, "sharePic", "{\"backgroundUrl\":\"" + bg + ".none\",\"size\":20,\"list\":[]}");
        Drive.settle(10);
        assertEquals("window.cb({})", answer());
    }
}
