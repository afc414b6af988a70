/*
 * Runs a fallback chain over several video ad codes that act as one ad under a single group code.
 * The constructor parses the style JSON array into codes and wraps each one in a VideoWrapper.
 * Each wrapper's listener forwards events to the caller's listener, except a load failure, which
 * moves loading on to the next code. Two static maps keyed by the group code hold state shared by
 * every instance with that code: pendingMap gives the index from which isReady and show search,
 * and loadGroupMap gives the index now loading. load starts at the pending index, each failure
 * advances it until the last code fails, and switchGroup moves the starting point.
 */
package com.talbeto.common.manager;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupWrapper implements HddVideo {
    private static final String TAG = "GroupWrapper";

    /**
     * Holds the start index for each group code; while there is no entry, isReady returns false
     * and show does nothing, until load puts 0 there.
     */
    private static volatile Map<String, Integer> pendingMap = new ConcurrentHashMap<>();
    // 当前负责loading的下标
    private static volatile Map<String, Integer> loadGroupMap = new ConcurrentHashMap<>();
    private String code;
    private String[] code_list;
    private String sub_type;
    private List<HddVideo> obj_list;
    private HddVideoListener listener;

    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public GroupWrapper(Context context, String code, String sub_type, String style, HddVideoListener listener, Handler handler) {
        try {
            Logger.trace(TAG, String.format("wrap code[%s] with style[%s]", code, style));
            setCode(code);
            setSub_type(sub_type);
            this.listener = listener;
            // style must be a JSON array of ad code strings, and its order is the fallback order:
            // for example ["a","b","c"] gives three children tried as a, then b, then c.
            code_list = JSONObject.parseArray(style).toArray(new String[0]);
            obj_list = new ArrayList<>();
            for (String adcode : code_list) {
                // This reassigns the constructor's listener parameter for each child, so the inner
                // methods reach the caller's listener only through GroupWrapper.this.listener,
                // which is set above.
                listener = new HddVideoListener() {
                    @Override
                    public void onVideoAdLoaded() {
                        Logger.trace(TAG, "video loaded");
                        GroupWrapper.this.listener.onVideoAdLoaded();
                    }

                    @Override
                    public void onVideoAdLoadFail(HddAdError error) {
                        // The index comes from the shared map, not from which child failed. With
                        // three codes, a failure at 0 stores 1 and loads the next child, a failure
                        // at 1 stores 2, and a failure at 2 passes the check 2 >= 2, removes the
                        // entry and reports to the caller. With no entry, the failure is dropped.
                        Integer loading_idx = loadGroupMap.get(code);
                        // 已经是最后一个了
                        if (null != loading_idx && loading_idx >= obj_list.size() - 1) {
                            loadGroupMap.remove(code);
                            GroupWrapper.this.listener.onVideoAdLoadFail(error);
                        } else {
                            if (null != loading_idx) {
                                loading_idx++;
                                loadGroupMap.put(code, loading_idx);
                                Logger.trace(TAG, String.format("loading ad[%s] with index[%s], adcode[%s]", code, loading_idx, code_list[loading_idx]));
                                // The load runs after this callback returns and reads the index
                                // again at that point; if the entry was removed in between,
                                // unboxing null throws and the error is only logged.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Integer loading_idx = loadGroupMap.get(code);
                                            obj_list.get(loading_idx).load();
                                        } catch (Exception e) {
                                            Logger.error(TAG, "load error:" + e.getMessage());
                                        }
                                    }
                                }, 1);
                            }
                        }
                    }

                    @Override
                    public void onVideoAdClicked(AdInfo adInfo) {
                        GroupWrapper.this.listener.onVideoAdClicked(adInfo);
                    }

                    @Override
                    public void onVideoAdPlayStart(AdInfo adInfo) {
                        // Removing the loading entry lets the next load call start again; a
                        // successful load alone keeps the entry, so load returns early until
                        // playback starts, switchGroup or destroy runs or the last code fails.
                        loadGroupMap.remove(code);
                        GroupWrapper.this.listener.onVideoAdPlayStart(adInfo);
                    }

                    @Override
                    public void onVideoAdPlayEnd(AdInfo adInfo) {
                        GroupWrapper.this.listener.onVideoAdPlayEnd(adInfo);
                    }

                    @Override
                    public void onVideoAdClose(AdInfo adInfo) {
                        GroupWrapper.this.listener.onVideoAdClose(adInfo);
                    }

                    @Override
                    public void onVideoAdReward(AdInfo adInfo) {
                        GroupWrapper.this.listener.onVideoAdReward(adInfo);
                    }

                    @Override
                    public void onVideoAdVideoError(HddAdError error) {
                        GroupWrapper.this.listener.onVideoAdVideoError(error);
                    }
                };
                obj_list.add(new VideoWrapper(context, adcode, sub_type, listener));
            }
        } catch (Exception e) {
            // Any exception here is only logged, and the lists stay as far as they were built.
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Clamps the group into 0..size-1, which gives -1 when the list is empty; clearing the loading
     * entry makes the next load start from the new group.
     */
    public void switchGroup(Integer group) {
        if (group < 0) {
            group = 0;
        }
        if (group >= obj_list.size()) {
            group = obj_list.size() - 1;
        }
        Logger.trace(TAG, String.format("switch group to [%s]", group));
        pendingMap.put(code, group);
        loadGroupMap.remove(code);
    }

    @Override
    public boolean isReady() {
        Integer group = pendingMap.get(code);
        Logger.trace(TAG, String.format("isready video[%s] pending_group[%s]", code, group));
        if (null == group) {
            return false;
        }
        // Children before the pending group are skipped even when they are ready.
        for (int i = group; i < obj_list.size(); i++) {
            if (obj_list.get(i).isReady()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void load() {
        Integer group = pendingMap.get(code);
        Integer loading_idx = loadGroupMap.get(code);
        Logger.trace(TAG, String.format("load video[%s] pending_group[%s] loading_idx[%s]", code, group, loading_idx));
        // If any instance with this code is already loading, this call does nothing.
        if (null != loading_idx) {
            return;
        }
        if (null == group) {
            pendingMap.put(code, 0);
            group = 0;
        }
        // The entry records the index being loaded; the child listeners advance it on failure.
        loadGroupMap.put(code, group);
        Logger.trace(TAG, String.format("start loading ad[%s] with index[%s], adcode[%s]",
                code, group, code_list[group]));
        obj_list.get(group).load();
    }

    @Override
    public void destroy() {
        // The children are destroyed and a load still running for this code is dropped, so the
        // next load starts again; the pending index stays.
        for (int i = 0; i < obj_list.size(); i++) {
            obj_list.get(i).destroy();
        }
        loadGroupMap.remove(code);
    }

    @Override
    public void show() {
        Integer group = pendingMap.get(code);
        Logger.trace(TAG, String.format("show [%s] pending_group[%s]", code, group));
        if (null == group) {
            return;
        }
        // Shows the first ready child from the pending group onward, and at most one.
        for (int i = group; i < obj_list.size(); i++) {
            if (obj_list.get(i).isReady()) {
                Logger.trace(TAG, String.format("find video[%s][%s] to show", i, code_list[i]));
                obj_list.get(i).show();
                return;
            }
        }
    }
}
