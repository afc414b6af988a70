/*
 * Reports an ad's show or click to the backend, only when the position asks for that report.
 */
package com.talbeto.common.apis;

import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.Logger;

/**
 * The constructor is private, so requests are created only through triggerEvent, after its report
 * check.
 */
public class EventApi extends BaseApi {
    private static final String TAG = "EventApi";

    private EventApi(Pos pos, AdParams ad, Pos.AdAction action) {
        super("/ad/event", Boolean.class);
        params.put("pos", pos.getName());
        params.put("code", ad.getCode());
        params.put("sub_type", ad.getSub_type());
        params.put("action", action.getKey());
    }

    /**
     * Show checks isReport_show, and any other action checks isReport_click. For example, a Click
     * on a position whose report_click is false sends nothing.
     */
    public static void triggerEvent(Pos pos, AdParams ad, Pos.AdAction action) {
        boolean report = action == Pos.AdAction.Show ? pos.isReport_show() : pos.isReport_click();
        if (!report)
            return;
        // Success is ignored, and failures are only logged, so the ad flow never waits on this
        // report.
        new EventApi(pos, ad, action).sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
            }

            @Override
            public void onError(Integer code, String msg) {
                Logger.error(TAG, "event error:" + code + " " + msg);
            }
        });
    }
}
