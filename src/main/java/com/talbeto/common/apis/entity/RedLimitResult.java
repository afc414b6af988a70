/*
 * The backend's per-user limits: the first cpm and active count that TrackingHelper reports on,
 * the interstitial interval, the young players' game prompt and the dictionary flag.
 */
package com.talbeto.common.apis.entity;

public class RedLimitResult {
    private String first_cpm;
    private Integer active_count;
    private Long interstitial_interval;
    private String young_game_prompt;
    private Boolean dictionary;

    public String getFirst_cpm() {
        return first_cpm;
    }

    public void setFirst_cpm(String first_cpm) {
        this.first_cpm = first_cpm;
    }

    public Integer getActive_count() {
        return active_count;
    }

    public void setActive_count(Integer active_count) {
        this.active_count = active_count;
    }

    public Long getInterstitial_interval() {
        return interstitial_interval;
    }

    public void setInterstitial_interval(Long interstitial_interval) {
        this.interstitial_interval = interstitial_interval;
    }

    public String getYoung_game_prompt() {
        return young_game_prompt;
    }

    public void setYoung_game_prompt(String young_game_prompt) {
        this.young_game_prompt = young_game_prompt;
    }

    public Boolean getDictionary() {
        return dictionary;
    }

    public void setDictionary(Boolean dictionary) {
        this.dictionary = dictionary;
    }
}
