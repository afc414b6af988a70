/*
 * Checks, through the app's sign-in flow against a local BackendServer, that system config,
 * red-limit config and app version are fetched and kept, that config pulls obey the refresh period
 * and retry while the backend is down, that device info is reported before tracking starts, and
 * that ID numbers and the local clock decide a minor's limits and play window. Each test begins on
 * the main screen set up by FromLauncher. posted and request read the server's recorded request
 * lines. localNow shifts the JVM default time zone, and restoreClock puts it back after every
 * test.
 */
package com.talbeto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.AppLog;
import com.reyun.tracking.sdk.Tracking;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.dialog.RealNameDialog;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.RealNameHelper;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.SysconfigHelper;
import com.talbeto.common.utils.TrackingHelper;
import com.talbeto.snowball.mi.R;
import com.talbeto.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Config, device and tracking from the backend at sign-in; real-name age and play-time limits. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends FromLauncher {
    /**
     * Captured when the class loads, before any localNow call replaces the default zone, so it
     * holds the zone the JVM started with.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /**
     * localNow changes the default time zone for the whole JVM, so resetting it after each test
     * keeps a shifted clock from leaking into later tests in this class.
     */
    @After
    public void restoreClock() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Each recorded request is method, path and body separated by spaces, so element 1 of the
     * split is the path: "POST /config/system {...}" gives "/config/system". Spaces inside the
     * body do not move index 1.
     */
    private List<String> posted(BackendServer s) {
        return s.requests.stream().map(r -> r.split(" ")[1]).collect(Collectors.toList());
    }

    /**
     * Returns the whole line of the first POST to exactly this path, or null if there is none. The
     * trailing space in the prefix stops a longer path that starts with this one from matching.
     */
    private String request(String path) {
        return server.requests.stream().filter(r -> r.startsWith("POST " + path + " ")).findFirst().orElse(null);
    }

    @Test
    public void loginFetchesAndKeepsBackendConfig() throws Exception {
        // Drive.login clicks through the login and agreement dialogs, then settles 40 rounds so
        // the sign-in requests and the config pulls chained after them can finish.
        Drive.login();
        assertEquals(1, AppConfig.getSeq());
        SystemConfigResult sys = AppConfig.getSystemConfig();
        assertEquals(600, sys.getConfig_refresh());
        assertEquals(2, sys.getPos("Pos_Red_Video").getAdconfig().size());
        JSONObject red = JSON.parseObject(AppConfig.getRedLimit());
        assertEquals(60, red.getIntValue("interstitial_interval"));
        assertEquals(red.getString("young_game_prompt"), RedLimitHelper.redLimitResult.getYoung_game_prompt());
        // The red-limit body must carry the signed-in uid and the version body the channel, so
        // both requests are expected only after login has stored the account.
        assertTrue(request("/config/redlimit").contains("\"uid\":\"" + AppConfig.getUid() + "\""));
        assertTrue(request("/app/version").contains("\"channel\":\"" + CommonUtils.getChannel() + "\""));

        // a second pull within config_refresh is skipped
        SysconfigHelper.fetchSysConfig(null);
        // The pull at login set lastUpdateTime, so this call, made within config_refresh seconds,
        // should send nothing and leave one /config/system recorded.
        Drive.settle(5);
        assertEquals(1, posted(server).stream().filter("/config/system"::equals).count());
        // one that comes once config_refresh has passed is sent
        SysconfigHelper.lastUpdateTime = System.currentTimeMillis() / 1000 - sys.getConfig_refresh();
        // lastUpdateTime counts seconds. With config_refresh 600 it is set to now minus 600, so
        // exactly one period has passed and this pull is sent, raising the count to two.
        SysconfigHelper.fetchSysConfig(null);
        Drive.settle(5);
        assertEquals(2, posted(server).stream().filter("/config/system"::equals).count());
    }

    @Test
    public void configPullsRetryWhileBackendIsDown() throws Exception {
        Drive.login();
        // Both pulls below fail while the server is stopped. The server is then replaced by a new
        // BackendServer whose request list starts empty, so posted(server) shows only what was
        // sent after the restart.
        server.stop();
        SysconfigHelper.lastUpdateTime = 0; // the refresh period has passed
        SysconfigHelper.fetchSysConfig(null);
        RedLimitHelper.fetchRedLimit(null);
        Drive.settle(10);
        server = new BackendServer().start();
        // Advancing the main looper 11 seconds runs the retries scheduled after the failures, this
        // time against the new server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Drive.settle(10);
        List<String> again = posted(server);
        assertTrue(again.toString(), again.contains("/config/system") && again.contains("/config/redlimit"));
        // Device info was already reported at login, so retrying the config pulls must not report
        // it again.
        assertFalse(again.contains("/device/info"));
        // The successful retry stamps lastUpdateTime again, replacing the 0 written above.
        assertTrue(SysconfigHelper.lastUpdateTime > 0);
    }

    @Test
    public void loginReportsDeviceAndStartsTracking() throws Exception {
        // Clearing these statics makes the tracking setup run again as on a new process, so the
        // asserts below see values set during this sign-in.
        ReflectionHelpers.setStaticField(TrackingHelper.class, "inited", false); // a fresh process start
        AppLog.config = null;
        Tracking.appKey = null;
        assertFalse(AppConfig.getDeviceInfo());
        server.stop(); // the first device report fails: sign-in reports it again
        RedLimitHelper.fetchRedLimit(null);
        Drive.settle(5);
        server = new BackendServer().start();

        Drive.login();
        List<String> paths = posted(server);
        // The device report must come before the red-limit pull within the same sign-in. indexOf
        // returns -1 when a path is missing, which the first check rejects.
        assertTrue(paths.toString(), paths.indexOf("/device/info") >= 0 && paths.indexOf("/device/info") < paths.indexOf("/config/redlimit"));
        // The JSON body follows the path after one space, so cutting off this prefix leaves
        // exactly what was posted.
        JSONObject device = JSON.parseObject(request("/device/info").substring("POST /device/info ".length()));
        assertFalse(device.getString("id").isEmpty());
        assertEquals("snowball", device.getString("gtype"));
        assertEquals(0, device.getIntValue("os_type"));
        assertTrue(AppConfig.getDeviceInfo());

        // Once the device report succeeds, both tracking libraries should be configured: one keyed
        // by the game type, the other by the app channel.
        assertEquals("snowball", Tracking.appKey);
        assertEquals(AppConfig.getChannel(), AppLog.config.channel);
        assertNotNull(AppConfig.getActiveTime());
        // Clearing the recorded events first leaves only the login event, tagged with the
        // signed-in uid.
        Tracking.events.clear();
        TrackingHelper.triggerLogin();
        assertEquals(List.of("login:" + AppConfig.getUid()), Tracking.events);
    }

    @Test
    public void realNameRulesDecideAgeAndPlayWindow() throws Exception {
        // With no real name stored, the user must still authenticate but is not treated as a
        // minor.
        assertTrue(RealNameHelper.shouldRealAuth());
        assertFalse(RealNameHelper.shouldBeLimited());

        // Friday 20:30 local time. The test expects its date to set ages, so an ID born exactly 18
        // years earlier is not limited, while one born a day later is.
        LocalDate today = localNow(DayOfWeek.FRIDAY, 20, 30, 0).toLocalDate();
        assertFalse(limitedWith(id(today.minusYears(18))));
        assertFalse(RealNameHelper.shouldRealAuth());
        assertTrue(limitedWith(id(today.minusYears(18).plusDays(1))));
        assertFalse(limitedWith("110105491231002")); // old 15-digit number, born 1949
        // An ID that cannot be read as a birth date is not limited.
        assertFalse(limitedWith("not-a-number"));

        // At Friday 20:30 the window is expected to close at 21:00, so about 1800 seconds remain.
        // The bound of 1790 allows for time passing while the test runs.
        int left = RealNameHelper.isPlayTime();
        assertTrue("" + left, left > 1790 && left <= 1800);
        localNow(DayOfWeek.SUNDAY, 20, 0, 0);
        assertTrue(RealNameHelper.isPlayTime() > 3590);
        // Weekdays other than the allowed days give no play time, even inside the evening hour.
        for (DayOfWeek d : new DayOfWeek[]{DayOfWeek.THURSDAY, DayOfWeek.MONDAY}) {
            localNow(d, 20, 30, 0);
            assertEquals(0, RealNameHelper.isPlayTime());
        }
        // One second before 20:00 and thirty seconds after 21:00 on Saturday both fall outside the
        // window, which pins its bounds at 20:00 and 21:00.
        localNow(DayOfWeek.SATURDAY, 19, 59, 59);
        assertEquals(0, RealNameHelper.isPlayTime());
        localNow(DayOfWeek.SATURDAY, 21, 0, 30);
        assertEquals(0, RealNameHelper.isPlayTime());
    }

    @Test
    public void minorGetsIndulgeDialogWhenPlayWindowEnds() throws Exception {
        ReflectionHelpers.setStaticField(WebViewActivity.class, "realNameStarted", false); // the real-name flow runs once per process
        // At Friday 20:58 only two minutes of the window are left, so the indulge dialog should
        // appear only once the clock passes 21:00.
        LocalDate today = localNow(DayOfWeek.FRIDAY, 20, 58, 0).toLocalDate();
        Drive.login();
        Dialog real = ShadowDialog.getLatestDialog();
        assertTrue(real instanceof RealNameDialog);
        ((CheckBox) real.findViewById(R.id.checkBox)).setChecked(true);
        ((EditText) real.findViewById(R.id.username)).setText("李四");
        ((EditText) real.findViewById(R.id.idcode)).setText(id(today.minusYears(12)));
        // The ID entered above is born 12 years before today, so submitting it verifies the user
        // as a minor.
        real.findViewById(R.id.real_submit).performClick();
        // Verification finishes off the main thread, so up to 20 settle rounds are allowed for the
        // success layout to appear.
        for (int i = 0; i < 20 && !real.findViewById(R.id.success_layout).isShown(); i++)
            Drive.settle(1);
        real.findViewById(R.id.close_success_btn).performClick(); // before its countdown ends
        Drive.settle(2);
        // Closing the success view while play time remains must not show the indulge dialog yet.
        assertEquals(List.of(), indulgeDialogs());

        // Idling two minutes moves past 21:00, so exactly one indulge AlertDialog is expected,
        // showing the young_game_prompt text from the red-limit config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        List<AlertDialog> indulge = indulgeDialogs();
        assertEquals(1, indulge.size());
        assertEquals(RedLimitHelper.redLimitResult.getYoung_game_prompt(),
                ((TextView) indulge.get(0).findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Keeps only AlertDialogs still on screen, so dialogs shown and dismissed earlier don't count.
     */
    private static List<AlertDialog> indulgeDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && d.isShowing())
                .map(d -> (AlertDialog) d).collect(Collectors.toList());
    }

    /**
     * Stores a real-name record holding the given ID, then asks RealNameHelper whether that record
     * limits the user. Each call overwrites the previously stored record.
     */
    private static boolean limitedWith(String idNumber) {
        AppConfig.setRealName(new JSONObject().fluentPut("name", "张三").fluentPut("code", idNumber).toJSONString());
        return RealNameHelper.shouldBeLimited();
    }

    /** Moves the local clock (the default time zone) to the given time in the current week. */
    private static LocalDateTime localNow(DayOfWeek day, int h, int m, int s) {
        // The target date is the given weekday in this week, found by going back from today's UTC
        // date or staying on it. On a UTC Wednesday, FRIDAY gives the previous Friday.
        long now = System.currentTimeMillis();
        LocalDateTime at = LocalDateTime.ofEpochSecond(now / 1000, 0, ZoneOffset.UTC).toLocalDate()
                .with(TemporalAdjusters.previousOrSame(day)).atTime(h, m, s);
        // The raw offset is the gap between the target read as UTC and the real instant now, so
        // the local clock shows exactly the target. A target 58 hours behind now gives an offset
        // of -208,800,000 ms, which fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (at.toEpochSecond(ZoneOffset.UTC) * 1000 - now), "local"));
        return at;
    }

    /** An 18-digit ID number with a valid check digit for the birth date. */
    private static String id(LocalDate birth) {
        // Seventeen digits: six fixed digits, the birth date as yyyyMMdd, and a three-digit
        // sequence. The check character is appended below.
        String body = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "002";
        // Each of the 17 digits is multiplied by its weight, and the products are summed.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++)
            sum += (body.charAt(i) - '0') * w[i];
        // The sum mod 11 selects the check character. For body 11010519491231002 the sum is 167,
        // 167 mod 11 is 2, and index 2 is X.
        return body + "10X98765432".charAt(sum % 11);
    }
}
