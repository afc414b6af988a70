/*
 * The native object the page reaches through the JS bridge. Every method takes the page's
 * argument (a JSON object, or its JSON text) and passes the named fields to the activity's
 * DWebCallback; takePhoto, selectPhoto and sharePic answer later through their CompletionHandler.
 * It also keeps the page's H5 data in AppConfig, starts Xiaomi payments (the result reaches the
 * main screen as a PAY_RESULT intent, which sends it to the page's onPayResult), renders share
 * pictures and holds the page's can-back flag. After setClose, late pay and share results are
 * dropped.
 */
package com.talbeto.common.manager.dsbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.MiPayHelper;
import com.talbeto.common.manager.share.SharePicManager;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.OpComplete;
import com.talbeto.common.utils.PhotoParam;
import com.talbeto.common.view.HddWebView;

import java.io.ByteArrayOutputStream;

import wendu.dsbridge.CompletionHandler;

public class JSApi {
    private static final String TAG = "JSApi";

    private final Context context;
    private final DWebCallback callback;
    private volatile boolean closed = false;
    private volatile boolean canBack = false;

    public JSApi(Context context, DWebCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setClose() {
        closed = true;
    }

    public void setWebView(HddWebView webView) {
    }

    public boolean isCanBack() {
        return canBack;
    }

    private static JSONObject obj(Object arg) {
        JSONObject o = arg instanceof JSONObject ? (JSONObject) arg
                : arg instanceof String ? JSON.parseObject((String) arg) : null;
        return o == null ? new JSONObject() : o;
    }

    /** {"canBack": true} while the page can go back itself (the back key then goes to its onBack). */
    @JavascriptInterface
    public void setCanBack(Object arg) {
        canBack = obj(arg).getBooleanValue("canBack");
    }

    /** {"uid": .., "token": ..} */
    @JavascriptInterface
    public void mobileLogin(Object arg) {
        JSONObject o = obj(arg);
        callback.onMobileLogin(o.getString("uid"), o.getString("token"));
    }

    @JavascriptInterface
    public void refresh(Object arg) {
        callback.onRefresh();
    }

    @JavascriptInterface
    public void realAuthFinish(Object arg) {
        callback.onRealAuthFinish();
    }

    @JavascriptInterface
    public void goMainWeb(Object arg) {
        callback.onGoMainWeb();
    }

    @JavascriptInterface
    public void close(Object arg) {
        callback.onClose();
    }

    @JavascriptInterface
    public void exitApp(Object arg) {
        callback.onExitApp();
    }

    @JavascriptInterface
    public void loadOk(Object arg) {
        callback.onLoadOk();
    }

    /** {"type", "typestr", "title", "message", "btnText", "cb_param"} */
    @JavascriptInterface
    public void showDialog(Object arg) {
        JSONObject o = obj(arg);
        callback.onShowDialog(o.getString("type"), o.getString("typestr"), o.getString("title"),
                o.getString("message"), o.getString("btnText"), o.getString("cb_param"));
    }

    /** {"pos": ad position name} */
    @JavascriptInterface
    public void displayAd(Object arg) {
        callback.onDisplayAd(obj(arg).getString("pos"));
    }

    /** {"show": bool, "top": bool} */
    @JavascriptInterface
    public void bannerControl(Object arg) {
        JSONObject o = obj(arg);
        callback.onBannerControl(o.getBooleanValue("show"), o.getBooleanValue("top"));
    }

    @JavascriptInterface
    public void showSplash(Object arg) {
        callback.onShowSplash();
    }

    /** The page's JSON object is passed on as is. */
    @JavascriptInterface
    public void infoAdControl(Object arg) {
        callback.onInfoAdControl(obj(arg));
    }

    @JavascriptInterface
    public void quit(Object arg) {
        callback.onQuit();
    }

    @JavascriptInterface
    public JSONObject getScreenParam(Object arg) {
        return callback.getScreenParam();
    }

    /** {"dark": bool} */
    @JavascriptInterface
    public void setLightStatusBar(Object arg) {
        callback.onSetLightStatusBar(obj(arg).getBooleanValue("dark"));
    }

    /** PhotoParam fields: {"crop", "compressSize", "compressQuality", "format": "png"|"jpg"} */
    @JavascriptInterface
    public void takePhoto(Object arg, CompletionHandler<JSONObject> handler) {
        callback.onTakePhoto(photoParam(arg), handler);
    }

    @JavascriptInterface
    public void selectPhoto(Object arg, CompletionHandler<JSONObject> handler) {
        callback.onSelectPhoto(photoParam(arg), handler);
    }

    private static PhotoParam photoParam(Object arg) {
        return JSON.parseObject(obj(arg).toJSONString(), PhotoParam.class, Feature.SupportNonPublicField);
    }

    /** {"url", "title", "needAd", "needWeixin", "bar", "x5"}; the flags may be left out. */
    @JavascriptInterface
    public void newUrl(Object arg) {
        JSONObject o = obj(arg);
        callback.onNewUrl(o.getString("url"), o.getString("title"), o.getBoolean("needAd"),
                o.getBoolean("needWeixin"), o.getBoolean("bar"), o.getBoolean("x5"));
    }

    @JavascriptInterface
    public boolean isUsingX5(Object arg) {
        return callback.isUsingX5();
    }

    @JavascriptInterface
    public void registerWeixinReceiver(Object arg) {
        callback.onRegisterWeixinReceiver();
    }

    @JavascriptInterface
    public void showLogin(Object arg) {
        callback.showLogin();
    }

    /** {"key": .., "value": ..} */
    @JavascriptInterface
    public void storeH5Data(Object arg) {
        JSONObject o = obj(arg);
        AppConfig.storeH5Data(o.getString("key"), o.getString("value"));
    }

    /** {"key": ..}; returns the stored value or null. */
    @JavascriptInterface
    public String getH5Data(Object arg) {
        return AppConfig.getH5Data(obj(arg).getString("key"));
    }

    @JavascriptInterface
    public void removeH5Data(Object arg) {
        AppConfig.removeH5Data(obj(arg).getString("key"));
    }

    /**
     * {"orderId", "amount", "userInfo"}, or {"orderId", "productCode", "count", "userInfo"} to pay
     * for a product.
     */
    @JavascriptInterface
    public void pay(Object arg) {
        JSONObject o = obj(arg);
        OpComplete<Integer> done = code -> {
            if (closed)
                return;
            Intent intent = new Intent(context, CommonConsts.WebViewClass);
            intent.putExtra(WebViewActivity.PAY_RESULT, code == 0 ? CommonConsts.PayResult.Succeed.getKey()
                    : CommonConsts.PayResult.Failed.getKey());
            context.startActivity(intent);
        };
        if (o.containsKey("productCode"))
            MiPayHelper.startPay((Activity) context, o.getString("orderId"), o.getString("productCode"),
                    o.getIntValue("count"), o.getString("userInfo"), done);
        else
            MiPayHelper.startPay((Activity) context, o.getString("orderId"), o.getIntValue("amount"),
                    o.getString("userInfo"), done);
    }

    /**
     * The argument is the ShareCtl JSON. Answers {"base64": png, "path": saved file}, or {} when
     * the picture could not be made.
     */
    @JavascriptInterface
    public void sharePic(Object arg, CompletionHandler<JSONObject> handler) {
        SharePicManager.generateShare(obj(arg).toJSONString(), bitmap -> {
            JSONObject result = new JSONObject();
            if (bitmap != null && !closed) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                String path = context.getExternalFilesDir("share").getAbsolutePath() + "/share.png";
                CommonUtils.saveStream2File(out.toByteArray(), path);
                result.put("base64", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                result.put("path", path);
                bitmap.recycle();
            }
            Logger.trace(TAG, "sharePic done:" + result.containsKey("path"));
            if (handler != null)
                handler.complete(result);
        });
    }

    public interface DWebCallback {
        void onMobileLogin(String uid, String token);

        void onRefresh();

        void onRealAuthFinish();

        void onGoMainWeb();

        void onClose();

        void onExitApp();

        void onLoadOk();

        void onShowDialog(String type, String typestr, String title, String message, String btnText, String cb_param);

        void onDisplayAd(String pos);

        void onBannerControl(boolean isShow, boolean isTop);

        void onShowSplash();

        void onInfoAdControl(Object data);

        void onQuit();

        JSONObject getScreenParam();

        void onSetLightStatusBar(boolean isDark);

        void onTakePhoto(PhotoParam photoParam, CompletionHandler<JSONObject> handler);

        void onSelectPhoto(PhotoParam photoParam, CompletionHandler<JSONObject> handler);

        void onNewUrl(String url, String title, Boolean needAd, Boolean needWeixin, Boolean bar, Boolean x5);

        boolean isUsingX5();

        void onRegisterWeixinReceiver();

        void showLogin();
    }
}
