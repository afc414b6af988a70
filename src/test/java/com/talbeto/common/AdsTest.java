package com.talbeto.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.talbeto.common.manager.InterstitialInterval;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.snowball.mi.R;
import com.talbeto.stub.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private BackendServer server;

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

    private static String sent(Activity a) {
        return String.join("\n", Drive.sent(a));
    }

    private String events() {
        return server.events.toString();
    }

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
        Drive.call(main, "displayAd", "{\"pos\":\"Pos_None\"}");
        Drive.call(main, "displayAd", "{\"pos\":\"Pos_Red_Video\"}");
        Drive.settle(3);
        assertTrue(sent(main), sent(main).contains("\"adresult\",\"data\":[{\"display\":false,\"name\":\"Pos_None\"}]"));
        assertTrue(sent(main), sent(main).contains("\"adresult\",\"data\":[{\"display\":false,\"name\":\"Pos_Red_Video\"}]"));
        Drive.call(main, "displayAd", "{\"pos\":\"Pos_Red_Video\"}");
        Drive.settle(5);
        assertTrue(sent(main), sent(main).contains("\"adresult\",\"data\":[{\"display\":true,\"name\":\"Pos_Red_Video\"}]"));
        assertTrue(events(), events().contains("\"pos\":\"Pos_Red_Video\"") && events().contains("\"action\":\"show\""));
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
        Drive.call(main, "infoAdControl", "{\"enable\":true,\"bottomH\":10}");
        Drive.settle(2);
        int w = main.getResources().getDisplayMetrics().widthPixels;
        assertEquals(List.of(1080 * w / 1920), shownAdHeights(main));
        Drive.call(main, "infoAdControl", "{\"enable\":false}");
        Drive.settle(2);
        assertEquals(List.of(), shownAdHeights(main));
        assertTrue(events(), events().contains("Pos_Red_Banner") && events().contains("Pos_Red_Info"));
    }

    @Test
    public void timedInterstitialFiresAfterIntervalOnReopenedMainScreen() throws Exception {
        server = new BackendServer().start();
        Intent next = Drive.launch();
        Drive.open(next);
        Drive.settle(10);
        Drive.login();
        Drive.open(next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(events(), events().contains("Pos_Red_Hint_Complete"));
        // the app times the interval on the wall clock, which the looper does not move: move its last show back
        ReflectionHelpers.setStaticField(InterstitialInterval.class, "last_show", System.currentTimeMillis() - 61_000);
        Drive.settle(8);
        assertTrue(events(), events().contains("\"pos\":\"Pos_Red_Hint_Complete\"") && events().contains("\"action\":\"show\""));
    }

    @Test
    public void doAdShowRollsShowRateThenOffersEachAdOnce() {
        Pos pos = new Pos();
        List<String> offered = new ArrayList<>();
        Pos.AdShowHandler refuse = (p, ad) -> offered.add(ad.getCode()) && false;
        assertFalse(pos.doAdShow(refuse));
        AdParams a = new AdParams(), b = new AdParams();
        a.setCode("a");
        b.setCode("b");
        b.setWeight(5);
        a.setWeight(0);
        pos.setAdconfig(List.of(a, b));
        pos.setShow_rate(0);
        assertFalse(pos.doAdShow(refuse));
        assertEquals(List.of(), offered);
        pos.setShow_rate(100);
        assertFalse(pos.doAdShow(refuse));
        assertEquals(List.of("b", "a"), offered);
        assertTrue(pos.doAdShow((p, ad) -> "a".equals(ad.getCode())));
    }
}
