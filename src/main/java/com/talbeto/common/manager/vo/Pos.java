/*
 * An ad position from the system config (fastjson bean). JSON fields: name, adconfig (its ads),
 * report_click / report_show / report_finish (whether those actions are reported to the backend)
 * and show_rate (percent 0-100 of attempts that show an ad at all; 100 when absent). doAdShow
 * rolls the show rate, then offers the ads to the handler in weighted random order until one
 * is shown.
 */
package com.talbeto.common.manager.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Pos {
    private static final Random random = new Random();

    private String name;
    private List<AdParams> adconfig;
    private boolean report_click;
    private boolean report_show;
    private boolean report_finish;
    private int show_rate = 100;

    public interface AdShowHandler {
        boolean show(Pos pos, AdParams ad);
    }

    /**
     * Ad kinds; the key is the sub_type value in the config.
     */
    public enum AdSubType {
        TopOn_Inspire, TopOn_FullVideo, TopOn_Splash, CSJMsdk_Inspire, CSJMsdk_FullVideo, CSJMsdk_Splash;

        public String getKey() {
            return name();
        }
    }

    /**
     * Reported actions; the key is the action value sent to the backend.
     */
    public enum AdAction {
        Show("show"), Click("click");

        private final String key;

        AdAction(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public boolean doAdShow(AdShowHandler handler) {
        if (adconfig == null || random.nextInt(100) >= show_rate) {
            return false;
        }
        List<AdParams> left = new ArrayList<>(adconfig);
        while (!left.isEmpty()) {
            int total = 0;
            for (AdParams ad : left) {
                total += weightOf(ad);
            }
            // With all weights 0 the first one left is taken.
            int roll = total > 0 ? random.nextInt(total) : 0;
            AdParams picked = left.get(0);
            for (AdParams ad : left) {
                roll -= weightOf(ad);
                if (roll < 0) {
                    picked = ad;
                    break;
                }
            }
            left.remove(picked);
            if (handler.show(this, picked)) {
                return true;
            }
        }
        return false;
    }

    private static int weightOf(AdParams ad) {
        return ad.getWeight() == null || ad.getWeight() < 0 ? 0 : ad.getWeight();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AdParams> getAdconfig() {
        return adconfig;
    }

    public void setAdconfig(List<AdParams> adconfig) {
        this.adconfig = adconfig;
    }

    public boolean isReport_click() {
        return report_click;
    }

    public void setReport_click(boolean report_click) {
        this.report_click = report_click;
    }

    public boolean isReport_show() {
        return report_show;
    }

    public void setReport_show(boolean report_show) {
        this.report_show = report_show;
    }

    public boolean isReport_finish() {
        return report_finish;
    }

    public void setReport_finish(boolean report_finish) {
        this.report_finish = report_finish;
    }

    public int getShow_rate() {
        return show_rate;
    }

    public void setShow_rate(int show_rate) {
        this.show_rate = show_rate;
    }
}
