/*
 * Robolectric tests of the ad flows, run against a BackendServer stub. Each activity test logs in,
 * drives the page bridge with Drive.call, then checks three things: the messages the page was
 * sent, the ad containers in the main layout, and the show events the server got. The last test
 * uses Pos alone, without an activity.
 */
package com.talbeto.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talbeto.common.manager.GroupWrapper;
import com.talbeto.common.manager.HddVideoListener;
import com.talbeto.common.manager.InterstitialInterval;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.snowball.mi.R;
import com.talbeto.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private BackendServer server;

    /**
     * The server starts before the launch intent is opened, and login comes after a settle of 10;
     * the activity returned is the one held by the controller Drive.open gives.
     */
    private Activity start() throws Exception {
        server = new BackendServer().start();
        Activity main = Drive.open(Drive.launch()).get();
        Drive.settle(10);
        Drive.login();
        return main;
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /**
     * Everything Drive recorded as sent to the page, one message per line, used both to search in
     * and as the assertion message.
     */
    private static String sent(Activity a) {
        return String.join("\n", Drive.sent(a));
    }

    private String events() {
        return server.events.toString();
    }

    /**
     * Counts server events whose pos matches and whose action is show; tests compare counts before
     * and after a step, never absolute totals.
     */
    private long shows(String pos) {
        return server.events.stream().filter(e -> pos.equals(e.getString("pos")) && "show".equals(e.getString("action"))).count();
    }

    /**
     * Visible children of activity_main that are view groups with at least one child and a
     * positive layout height, so a hidden, emptied, wrap or match-height container drops out.
     */
    private static List<Integer> shownAdHeights(Activity a) {
        ViewGroup root = a.findViewById(R.id.activity_main);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0
                    && v.getLayoutParams().height > 0) out.add(v.getLayoutParams().height);
        }
        return out;
    }

    @Test
    public void pageVideoAdNotReadyThenPlayedReportsAdresult() throws Exception {
        Activity main = start();
        // Pos_None and the first Pos_Red_Video request must both be answered display false; a
        // repeat after a further settle must be answered true and leave a show event.
        Drive.call(main, "displayAd", "{\"pos\":\"Pos_None\"}");
        Drive.call(main, "displayAd", "{\"pos\":\"Pos_Red_Video\"}");
        Drive.settle(3);
        assertTrue(sent(main), sent(main).contains("\"adresult\",\"data\":[{\"display\":false,\"name\":\"Pos_None\"}]"));
        assertTrue(sent(main), sent(main).contains("\"adresult\",\"data\":[{\"display\":false,\"name\":\"Pos_Red_Video\"}]"));
        Drive.call(main, "displayAd", "{\"pos\":\"Pos_Red_Video\"}");
        Drive.settle(5);
        assertTrue(sent(main), sent(main).contains("\"adresult\",\"data\":[{\"display\":true,\"name\":\"Pos_Red_Video\"}]"));
        assertTrue(events(), events().contains("\"pos\":\"Pos_Red_Video\"") && events().contains("\"action\":\"show\""));

        // a group whose screen closes while it loads loads again for the next screen
        Handler handler = new Handler(Looper.getMainLooper());
        // This group's listener list is thrown away: only the calls on the second group's listener
        // are checked.
        GroupWrapper group = new GroupWrapper(main, "group", "TopOn_FullVideo", "[\"g1\",\"g2\"]", heard(new ArrayList<>()), handler);
        group.load();
        group.destroy();
        List<String> heard = new ArrayList<>();
        new GroupWrapper(main, "group", "TopOn_FullVideo", "[\"g1\",\"g2\"]", heard(heard), handler).load();
        Drive.settle(3);
        assertEquals(List.of("onVideoAdLoaded"), heard);
    }

    /**
     * A listener proxy that appends each called method's name to calls and returns null.
     */
    private static HddVideoListener heard(List<String> calls) {
        return (HddVideoListener) Proxy.newProxyInstance(HddVideoListener.class.getClassLoader(),
                new Class<?>[]{HddVideoListener.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null);
    }

    @Test
    public void bannerAndInfoAdShowAndHide() throws Exception {
        Activity main = start();
        Drive.call(main, "bannerControl", "{\"show\":true,\"top\":true}");
        Drive.settle(2);
        assertEquals(List.of(314), shownAdHeights(main));
        Drive.call(main, "bannerControl", "{\"show\":false}");
        Drive.settle(2);
        assertEquals(List.of(), shownAdHeights(main));
        // switched off and on again before the first load answers: only the new load shows
        long shown = shows("Pos_Red_Banner");
        // Three calls in a row with no settle between: a single 314-high banner and exactly one
        // more show event mean the earlier loads did not show.
        Drive.call(main, "bannerControl", "{\"show\":true,\"top\":true}");
        Drive.call(main, "bannerControl", "{\"show\":false}");
        Drive.call(main, "bannerControl", "{\"show\":true,\"top\":true}");
        Drive.settle(5);
        assertEquals(List.of(314), shownAdHeights(main));
        assertEquals(shown + 1, shows("Pos_Red_Banner"));
        Drive.call(main, "bannerControl", "{\"show\":false}");
        Drive.settle(2);
        Drive.call(main, "infoAdControl", "{\"enable\":true,\"bottomH\":10}");
        Drive.settle(2);
        // The info ad container is width * 1080 / 1920 high in integer arithmetic; a
        // 720-pixel-wide screen gives 405.
        int w = main.getResources().getDisplayMetrics().widthPixels;
        assertEquals(List.of(1080 * w / 1920), shownAdHeights(main));
        Drive.call(main, "infoAdControl", "{\"enable\":false}");
        Drive.settle(2);
        assertEquals(List.of(), shownAdHeights(main));
        assertTrue(events(), events().contains("Pos_Red_Banner") && events().contains("Pos_Red_Info"));
    }

    @Test
    public void timedInterstitialFiresAfterIntervalOnReopenedMainScreen() throws Exception {
        // The same launch intent is opened twice: first is the screen the launch starts, main a
        // second instance; both are closed at the end.
        server = new BackendServer().start();
        Intent next = Drive.launch();
        ActivityController<? extends Activity> first = Drive.open(next);
        Drive.settle(10);
        Drive.login();
        ActivityController<? extends Activity> main = Drive.open(next);
        // Ten seconds of looper time alone must not bring the timed interstitial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(events(), events().contains("Pos_Red_Hint_Complete"));
        // the app times the interval on the wall clock, which the looper does not move: move its last show back
        ReflectionHelpers.setStaticField(InterstitialInterval.class, "last_show", System.currentTimeMillis() - 61_000);
        Drive.settle(8);
        assertTrue(events(), events().contains("\"pos\":\"Pos_Red_Hint_Complete\"") && events().contains("\"action\":\"show\""));
        long shown = shows("Pos_Red_Hint_Complete");
        InterstitialInterval.clearInterval(); // a config without an interval: the running check stops showing
        // Pushed back again so that the cleared interval is all that keeps the next check from
        // showing.
        ReflectionHelpers.setStaticField(InterstitialInterval.class, "last_show", System.currentTimeMillis() - 61_000);
        Drive.settle(8);
        // The interval is restored while last_show is still 61 s back, so after the screens close
        // only their closing can keep the show count unchanged.
        InterstitialInterval.setInterval(60L);
        first.pause().stop().destroy(); // nor does it show on closed screens
        main.pause().stop().destroy();
        Drive.settle(8);
        assertEquals(shown, shows("Pos_Red_Hint_Complete"));
    }

    @Test
    public void doAdShowRollsShowRateThenOffersEachAdOnce() {
        Pos pos = new Pos();
        List<String> offered = new ArrayList<>();
        // Records each offered code and always returns false, so doAdShow has to try every ad.
        Pos.AdShowHandler refuse = (p, ad) -> offered.add(ad.getCode()) && false;
        assertFalse(pos.doAdShow(refuse));
        AdParams a = new AdParams(), b = new AdParams();
        a.setCode("a");
        b.setCode("b");
        b.setWeight(5);
        a.setWeight(0);
        pos.setAdconfig(List.of(a, b));
        // With show_rate 0 no ad is offered at all.
        pos.setShow_rate(0);
        assertFalse(pos.doAdShow(refuse));
        assertEquals(List.of(), offered);
        pos.setShow_rate(100);
        assertFalse(pos.doAdShow(refuse));
        // With show_rate 100 each ad is offered once, b with weight 5 before a with weight 0, and
        // false comes back when all refuse.
        assertEquals(List.of("b", "a"), offered);
        assertTrue(pos.doAdShow((p, ad) -> "a".equals(ad.getCode())));
    }
}
