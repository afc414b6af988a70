/*
 * Robolectric tests of the helpers the app's jobs rely on: Logger's level filtering, size-capped
 * rotation and tgz packing; OkHttpHelper, HttpUtils and EventLoop against a local BackendServer;
 * AppConfig storage across users, restarts and storage-prefix changes; and the waiting dialog,
 * screen metrics and file helpers. The helpers are static singletons, so each test puts back what
 * it changes (log level, AppApplication.runtimeConfig, Build.MANUFACTURER) in a finally block.
 * Private helpers read files byte-for-char, unpack a gzipped tar while checking its headers, and
 * let the test thread wait on OkHttpHelper's asynchronous callbacks.
 */
package com.talbeto.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.talbeto.common.apis.HttpUtils;
import com.talbeto.common.apis.PlainResponse;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.config.HddConfig;
import com.talbeto.common.config.IRuntimeConfig;
import com.talbeto.common.config.RuntimeConfig;
import com.talbeto.common.dialog.WaittingDialog;
import com.talbeto.common.utils.EventLoop;
import com.talbeto.common.utils.FileUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.OkHttpHelper;
import com.talbeto.common.utils.ScreenUtil;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.snowball.mi.R;
import com.talbeto.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import okhttp3.Headers;

/** The helpers the jobs rest on: logging, networking and tasks, storage, dialog/screen/file. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * The Robolectric application for the running test; its external-files and cache directories
     * hold the logs, downloads and scratch files written below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test // GUIDE job 16
    public void loggerWritesByLevelRotatesAtCapAndPacksBothFilesForUpload() throws Exception {
        // Both log files are deleted first, so lines or sizes left by an earlier run cannot
        // satisfy or upset the assertions on content and rotation.
        File dir = new File(app.getExternalFilesDir(null), "Hdd_snowball/Log");
        File log = new File(dir, "snowball.txt"), bak = new File(dir, "snowball-bak.txt");
        log.delete();
        bak.delete();
        // With neither log file present, packing has nothing to add and returns null instead of a
        // path.
        assertNull(Logger.compiressAndTarLog()); // nothing to pack yet
        Logger.init(); // as ThirdPartySDKHelper.init does after the privacy agreement
        try {
            // release build: warnings and errors are written, traces not
            Logger.trace("T", "trace-1");
            Logger.warn("T", "warn-1");
            Logger.error("T", "error-1");
            // closeLog narrows the level to errors only, so warn-2 is dropped and error-2 is
            // written.
            Logger.closeLog(); // errors only
            Logger.warn("T", "warn-2");
            Logger.error("T", "error-2");
            // LEVEL_KEYPATH filters even errors, which is why error-3 never reaches the file.
            assertTrue(Logger.openLog(Logger.LEVEL_KEYPATH)); // not even errors
            Logger.error("T", "error-3");
            // LEVEL_NO_LOG is refused with false and the previous level stays, so error-4 is still
            // filtered.
            assertFalse(Logger.openLog(Logger.LEVEL_NO_LOG)); // refused: level unchanged
            Logger.error("T", "error-4");
            assertTrue(Logger.openLog(Logger.LEVEL_TRACE));
            Logger.trace("T", "trace-2");
            // The three-argument trace with false leaves nothing in the file even at trace level,
            // as the dropped list below checks.
            Logger.trace("T", "trace-3", false);
            // A 2500-character message checks that over-long lines are cut.
            Logger.error("T", "x".repeat(2500));
            String text = read(log);
            // Each written line is a tab, a space and a level letter, two numeric fields, the tag
            // and the message, separated by tabs and ended by CRLF.
            assertTrue(text, text.matches("(?s).*\t w\t\\d+\t\\d+\tT\twarn-1\r\n.*"));
            // One pattern checks the order: error-1, then error-2, then the trace line written
            // with level letter i.
            assertTrue(text, text.matches("(?s).*\t e\t\\d+\t\\d+\tT\terror-1\r\n.*\terror-2\r\n.*\t i\t.*\ttrace-2\r\n.*"));
            for (String dropped : new String[]{"trace-1", "warn-2", "error-3", "error-4", "trace-3"})
                assertFalse(dropped, text.contains(dropped));
            // The cut covers tag and message together: "T" plus a tab is 2 characters, leaving
            // 1998 of the 2500 x's for a total of 2000.
            assertTrue(text.endsWith("\tT\t" + "x".repeat(1998) + "\r\n")); // tag and message cut to 2000

            // The line that crosses MAX_SIZE stays in the file, which becomes the one backup.
            for (String n : new String[]{"cross-1", "cross-2"}) {
                try (FileOutputStream out = new FileOutputStream(log, true)) {
                    // Pads the log with zero bytes to 10 bytes under MAX_SIZE, so the next line
                    // must cross the cap; for example, a 5000-byte log gets MAX_SIZE minus 5010
                    // bytes appended.
                    out.write(new byte[Logger.MAX_SIZE - (int) log.length() - 10]);
                }
                Logger.error("T", n);
                Logger.error("T", "after-" + n);
                // The line that crossed the cap is the last line of the backup, and the next line
                // starts a new file.
                assertTrue(read(bak).endsWith("\tT\t" + n + "\r\n"));
                assertTrue(read(log).contains("\tT\tafter-" + n + "\r\n"));
                // After rotation the live file holds only the few lines written since, well under
                // 1000 bytes.
                assertTrue(log.length() < 1000);
            }
            // The second rotation replaced the first backup, so cross-1 is gone from it.
            assertFalse(read(bak).contains("\tT\tcross-1\r\n")); // only one backup is kept

            // Packing writes upload.tgz in the log directory and returns its path.
            String packed = Logger.compiressAndTarLog();
            assertEquals(new File(dir, "upload.tgz").getPath(), packed);
            Map<String, byte[]> entries = untgz(new File(packed));
            // The archive lists the live log before the backup; untgz keeps archive order in a
            // LinkedHashMap.
            assertEquals(List.of("snowball.txt", "snowball-bak.txt"), new ArrayList<>(entries.keySet()));
            assertArrayEquals(Files.readAllBytes(log.toPath()), entries.get("snowball.txt"));
            assertArrayEquals(Files.readAllBytes(bak.toPath()), entries.get("snowball-bak.txt"));
        } finally {
            // Tests share the static Logger, so the warning level is set back even when an
            // assertion fails.
            Logger.openLog(Logger.LEVEL_WARNING); // the release default, for the other tests
        }
    }

    @Test // GUIDE job 17
    public void okHttpAndHttpUtilsReachBackendAndReportFailures() throws Exception {
        // The stub backend must run before base is read from the snowball.api.host system
        // property, and it is stopped in the finally block.
        BackendServer server = new BackendServer().start();
        try {
            String base = System.getProperty("snowball.api.host");
            OkHttpHelper http = OkHttpHelper.defaultInstance();

            Answer ver = new Answer();
            http.getAsync(base + "/web/version", Map.of("gtype", "snowball"), ver);
            // The version answer's url field names the web package zip that is downloaded further
            // down.
            String zipUrl = com.alibaba.fastjson.JSON.parseObject(ver.await().content).getString("url");
            Answer missing = new Answer();
            http.getAsync(base + "/none", missing);
            // A failed status reaches onFailure as the code and a null message, which Answer joins
            // as "404 null".
            assertEquals("404 null", missing.await().failure);

            // JSON body when json is given; a form body otherwise. Only 200 succeeds.
            Answer login = new Answer();
            // With the json argument set, the body is the JSON text and the map and headers are
            // null.
            http.postAsync(base + "/user/login", null, null, "{\"mid\":\"m1\",\"muid\":\"d1\"}", login);
            assertTrue(login.await().content, login.content.contains("\"code\":200"));
            // The synchronous post returns the body whatever the status, so only non-null is
            // checked.
            assertNotNull(http.post(base + "/user/login", Map.of("mid", "m1"), null, null)); // body whatever the status
            // server.requests logs each call as method, path and form fields, which shows the map
            // went out as a form body.
            assertTrue(server.requests.toString(), server.requests.contains("POST /user/login mid=m1"));
            Answer form = new Answer();
            // The two-argument postAsync sends the map as a form; the test waits for the answer
            // and then checks the logged request.
            http.postAsync(base + "/user/login", Map.of("mid", "m2"), form);
            form.await();
            assertTrue(server.requests.toString(), server.requests.contains("POST /user/login mid=m2"));

            File zip = new File(app.getCacheDir(), "dl/web.zip");
            Answer got = new Answer();
            // A finished download reports the target path as its content.
            http.downloadFile(zip.getPath(), zipUrl, got);
            assertEquals(zip.getPath(), got.await().content);
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
                assertEquals("index.html", in.getNextEntry().getName());
            }
            long size = zip.length();
            Answer gone = new Answer();
            http.downloadFile(zip.getPath(), base + "/web/none.zip", gone);
            assertEquals("404 null", gone.await().failure);
            // The 404 download leaves the earlier zip in place at the same size.
            assertEquals(size, zip.length()); // a failed download leaves the file alone

            // HttpUtils answers on the main thread, once its looper runs.
            List<String> answers = Collections.synchronizedList(new ArrayList<>());
            // Each answer records which thread delivered it, then the outcome and text.
            PlainResponse cb = new PlainResponse() {
                public void onSuccess(String content) { answers.add(onMain() + " ok " + content); }
                public void onError(String errorTip) { answers.add(onMain() + " error " + errorTip); }
            };
            // A mutable LinkedHashMap copy, since Map.of gives an immutable map and the parameters
            // may be changed when the request is built.
            Map<String, Object> params = new LinkedHashMap<>(Map.of("mid", "m1", "muid", "d1"));
            HttpUtils.post(params, null, base + "/user/login", cb);
            HttpUtils.post(params, null, base + "/none", cb);
            int closed;
            // Binding port 0 picks a free port on loopback; closing the socket leaves that port
            // with nothing listening, so the third post fails to connect.
            try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
                closed = s.getLocalPort();
            }
            HttpUtils.post(params, null, "http://127.0.0.1:" + closed + "/user/login", cb);
            // Half a second gives the network calls time to finish; their answers are queued on
            // Robolectric's paused main looper, so the list is still empty.
            Thread.sleep(500);
            assertEquals(List.of(), answers); // answers wait for the main looper
            for (int i = 0; i < 40 && answers.size() < 3; i++)
                Drive.settle(1);
            assertEquals(answers.toString(), 3, answers.size());
            // A non-200 status comes back through onError as "http" and the code.
            assertTrue(answers.toString(), answers.contains("main error http 404"));
            assertTrue(answers.toString(), answers.stream().anyMatch(x -> x.startsWith("main ok {") && x.contains("\"code\":200")));
            // A connection failure comes back through onError with some non-blank text that does
            // not start with "http ".
            assertTrue(answers.toString(), answers.stream().anyMatch(x -> x.matches("main error (?!http ).*\\S.*")));
        } finally {
            server.stop();
        }
    }

    @Test // GUIDE job 17 (EventLoop, used by pay checks)
    public void eventLoopRunsTasksByDueTimeSkipsRemovedAndSurvivesFailures() throws Exception {
        EventLoop loop = EventLoop.defaultInstance();
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        Runnable removed = () -> ran.add("removed");
        // Tasks are submitted out of order with delays in milliseconds; the latch counts down when
        // the last one, at 600, runs.
        loop.submit(() -> { ran.add("late"); done.countDown(); }, 600);
        loop.submit(removed, 300);
        loop.submit(removed, 400);
        // The task due at 100 throws; the later tasks still running shows the loop survives a
        // failing task.
        loop.submit(() -> { throw new IllegalStateException("task fails"); }, 100);
        loop.submit(() -> ran.add("early"), 200);
        // One remove call drops both pending submissions of the same Runnable, those due at 300
        // and 400.
        loop.remove(removed);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Order follows due time (200 before 600), and neither the removed tasks nor the failing
        // one added anything.
        assertEquals(List.of("early", "late"), ran);
    }

    @Test // GUIDE job 18
    public void appConfigKeepsUsersApartSurvivesRestartAndClearsOnPrefixChange() throws Exception {
        // The channel is stored outside the per-user data, so it survives the wipes below.
        AppConfig.setChannel("mi");
        AppConfig.setUid("u1"); // as LoginDialog does after the backend answers
        AppConfig.setToken("t1");
        AppConfig.setRealName("{\"name\":\"n1\"}");
        AppConfig.storeH5Data("level", "7");
        // An empty key is ignored; reading it back at the restart gives null.
        AppConfig.storeH5Data("", "ignored");
        AppConfig.saveOrderId("o1");
        AppConfig.saveOrderId("o2");
        // A repeated order id is kept once, so the list reads o1, o2.
        AppConfig.saveOrderId("o1");
        // Switching the uid hides u1's real name, H5 data and orders, which are all kept per user.
        AppConfig.setUid("u2");
        assertNull(AppConfig.getRealName());
        assertNull(AppConfig.getH5Data("level"));
        assertNull(AppConfig.getOrder());
        // With MMKV enabled, H5 data is not written to HddConfig under the uid_key name.
        assertNull(HddConfig.get("u1_level")); // MMKV is on: H5 data is not in HddConfig

        // Running initNoPrivacy again stands for an app restart; with the same storage prefix
        // everything stored for u1 is still there.
        ThirdPartySDKHelper.initNoPrivacy(app); // a restart, same storage prefix: all kept
        AppConfig.setUid("u1");
        assertEquals("{\"name\":\"n1\"}", AppConfig.getRealName());
        assertEquals("7", AppConfig.getH5Data("level"));
        assertNull(AppConfig.getH5Data(""));
        assertEquals(List.of("o1", "o2"), AppConfig.getOrder());
        AppConfig.removeOrder("o1");
        AppConfig.removeOrder("o2");
        assertNull(AppConfig.getOrder());

        // The shipped runtime config is kept so the finally block can restore it for the other
        // tests.
        IRuntimeConfig shipped = AppApplication.runtimeConfig;
        try {
            AppApplication.runtimeConfig = new RuntimeConfig() {
                @Override public String getStorageKeyPrefix() { return "other"; }
            };
            // A different storage prefix makes init wipe local config: uid and token read as empty
            // and u1's data is gone, while the channel stays.
            ThirdPartySDKHelper.initNoPrivacy(app); // another storage prefix: local config wiped
            assertEquals("", AppConfig.getUid());
            assertEquals("", AppConfig.getToken());
            AppConfig.setUid("u1");
            assertNull(AppConfig.getRealName());
            assertNull(AppConfig.getH5Data("level"));
            assertEquals("mi", AppConfig.getChannel());

            // Turning off getUserMMKV switches AppConfig to the HddConfig store.
            AppApplication.runtimeConfig = new RuntimeConfig() {
                @Override public boolean getUserMMKV() { return false; }
                @Override public String getStorageKeyPrefix() { return "other"; }
            };
            // counters and times never stored read as 0, as in MMKV mode
            assertEquals(List.of(0, 0, 0), List.of(AppConfig.getVideoCount(), AppConfig.getInspireCount(), AppConfig.getSeq()));
            assertEquals(0L, AppConfig.getSystemConfigTime());
            AppConfig.storeH5Data("level", "8");
            // In HddConfig mode H5 data is stored under the uid, an underscore and the key.
            assertEquals("8", HddConfig.get("u1_level"));
            AppConfig.setUid("u2");
            assertNull(AppConfig.getH5Data("level"));
            AppConfig.setUid("u1");
            assertEquals("8", AppConfig.getH5Data("level"));
            // clearLocalConfig wipes the HddConfig data, so level is gone even for the same uid.
            AppConfig.clearLocalConfig();
            AppConfig.setUid("u1");
            assertNull(AppConfig.getH5Data("level"));
            assertEquals("mi", AppConfig.getChannel()); // HddConfig's wipe leaves app preferences
        } finally {
            AppApplication.runtimeConfig = shipped;
        }
    }

    @Test // GUIDE job 19
    public void waitingDialogScreenAndFileHelpers() throws Exception {
        // setup drives the activity through create, start and resume, so a dialog can be shown on
        // its window.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument decides whether back dismisses the dialog: true here lets it close;
        // false below keeps it showing.
        WaittingDialog waiting = new WaittingDialog(a, true);
        waiting.show();
        assertTrue(waiting.isShowing());
        assertTrue(waiting.findViewById(R.id.waiting).isShown());
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog window is sized to the whole display, width and height.
        assertEquals(dm.widthPixels, waiting.getWindow().getAttributes().width);
        assertEquals(dm.heightPixels, waiting.getWindow().getAttributes().height);
        waiting.onBackPressed();
        assertFalse(waiting.isShowing());
        WaittingDialog fixed = new WaittingDialog(a, false);
        fixed.show();
        fixed.onBackPressed();
        assertTrue(fixed.isShowing());
        fixed.dismiss();
        assertFalse(fixed.isShowing());

        RuntimeEnvironment.setQualifiers("xhdpi");
        // xhdpi has density 2.0, so 10.3 dp is 20.6 px, rounded to 21.
        assertEquals(21, ScreenUtil.dp2px(app, 10.3)); // 20.6 rounds up
        // By default the status height is 0.
        assertEquals(0, ScreenUtil.getStatusHeight(app)); // full screen, no notch
        String maker = Build.MANUFACTURER;
        try {
            // With this manufacturer string and the screen-shape feature flag, getStatusHeight
            // returns the system status_bar_height dimension.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
            shadowOf(app.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
            int id = app.getResources().getIdentifier("status_bar_height", "dimen", "android");
            assertEquals(app.getResources().getDimensionPixelSize(id), ScreenUtil.getStatusHeight(app));
            assertTrue(ScreenUtil.getStatusHeight(app) > 0);
        } finally {
            // Build.MANUFACTURER is static and shared, so the real value is put back.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }

        // The web version file: missing reads as "", rewritten whole, removed quietly.
        String cache = FileUtils.getCachePath(app);
        // The cache path is the absolute cache directory with a trailing slash, so names can be
        // appended directly.
        assertEquals(app.getCacheDir().getAbsolutePath() + "/", cache);
        String ver = cache + "web.ver";
        // A missing file reads as an empty string.
        assertEquals("", FileUtils.readFileData(ver));
        FileUtils.writeFileData(ver, "12");
        FileUtils.writeFileData(ver, "3");
        // A write replaces the whole file: "3" after "12" reads as "3", not "32".
        assertEquals("3", FileUtils.readFileData(ver));
        FileUtils.removeFile(ver);
        assertFalse(new File(ver).exists());
        // Removing a file that is already gone passes without an exception.
        FileUtils.removeFile(ver);
        FileUtils.writeFileDataXor(ver, "secret");
        // The Xor variants store text that reads differently as plain text and is restored by
        // readFileDataXor.
        assertNotEquals("secret", FileUtils.readFileData(ver));
        assertEquals("secret", FileUtils.readFileDataXor(ver));

        // A picked picture is copied from its Uri; a missing source leaves no file.
        File src = new File(cache, "src.bin"), dst = new File(cache, "dst.bin"), none = new File(cache, "none.bin");
        // 250 KiB of bytes cycling 0 to 255, so a dropped, repeated or shifted chunk in the copy
        // would fail the comparison.
        byte[] data = new byte[250 * 1024];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        Files.write(src.toPath(), data);
        FileUtils.copyStream(Uri.fromFile(src), dst);
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
        FileUtils.copyStream(Uri.fromFile(new File(cache, "absent.bin")), none);
        // Copying from a missing source leaves no target file behind.
        assertFalse(none.exists());
    }

    private static String onMain() {
        // Compares the current thread with the main looper's thread to label where a callback ran.
        return Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "worker";
    }

    private static String read(File f) throws Exception {
        // ISO-8859-1 maps each byte to one char, so lengths equal byte counts and zero bytes
        // survive.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Entries of a gzipped ustar archive by name, checking each header's checksum. */
    private static Map<String, byte[]> untgz(File f) throws Exception {
        byte[] tar;
        try (InputStream in = new GZIPInputStream(new FileInputStream(f))) {
            tar = in.readAllBytes();
        }
        // A tar is made of whole 512-byte blocks.
        assertEquals(0, tar.length % 512);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        int off = 0;
        // A header whose first name byte is zero marks the end of the entries.
        while (tar[off] != 0) {
            String name = field(tar, off, 100);
            assertEquals("ustar", field(tar, off + 257, 6));
            // Type flag '0' is a regular file.
            assertEquals('0', tar[off + 156]);
            int sum = 0;
            for (int i = 0; i < 512; i++)
                sum += (i >= 148 && i < 156) ? ' ' : tar[off + i] & 0xff;
            // The stored checksum is octal text; the entry name is the assertion message.
            assertEquals(name, sum, Integer.parseInt(field(tar, off + 148, 8).trim(), 8));
            // Size is octal text too: "0000000012" parses as 10.
            int size = Integer.parseInt(field(tar, off + 124, 12).trim(), 8);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(tar, off + 512, size);
            entries.put(name, body.toByteArray());
            // Skips the header and the data rounded up to whole blocks: a 10-byte entry moves off
            // by 512 plus 512.
            off += 512 + (size + 511) / 512 * 512;
        }
        // The archive ends with two zero blocks, 1024 bytes.
        for (int i = off; i < off + 1024; i++)
            assertEquals(0, tar[i]);
        return entries;
    }

    private static String field(byte[] b, int off, int len) {
        // Reads up to len bytes as ASCII, stopping at the first NUL, as tar header fields are
        // NUL-padded.
        int end = off;
        while (end < off + len && b[end] != 0)
            end++;
        return new String(b, off, end - off, StandardCharsets.US_ASCII);
    }

    /** One OkHttpHelper answer, awaited from the test thread. */
    private static class Answer implements OkHttpHelper.AsyncCallback {
        /**
         * Counted down once by whichever callback arrives, success or failure.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        String content, failure;

        public void onSuccess(String content, Headers headers) {
            this.content = content;
            done.countDown();
        }

        public void onFailure(Integer code, String message) {
            // Code and message are joined with a space, so a null message reads as "404 null".
            failure = code + " " + message;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            // Fails the test if no callback arrives within 10 seconds.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }
}
