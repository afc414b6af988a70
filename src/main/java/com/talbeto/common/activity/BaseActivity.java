/*
 * Hosts a page in a bridged web view, either the X5 view or the system view depending on
 * WEBVIEW_X5, and connects that page to native screen, ad, login and photo features. A subclass
 * must set url and the matching web view field before calling init. init configures the window and
 * the chosen view, builds a JSApi whose callback routes page requests into this activity, and
 * loads url. Going the other way, the activity sends lifecycle, ad and child-view events to the
 * page through mWebView.callHandler. Photo capture and selection keep photoParam, photoHandler,
 * tempFile and toDelete across startActivityForResult, and onActivityResult picks up that shared
 * state.
 */
package com.talbeto.common.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.db.DbHelper;
import com.talbeto.common.dialog.PermissionDialog;
import com.talbeto.common.dialog.WaittingDialog;
import com.talbeto.common.manager.BannerHelper;
import com.talbeto.common.manager.InfoAdHelper;
import com.talbeto.common.manager.InterstitialInterval;
import com.talbeto.common.manager.VideoAdManager;
import com.talbeto.common.manager.dsbridge.JSApi;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.BitmapInfo;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.FileUtils;
import com.talbeto.common.utils.ForegroundCallbacks;
import com.talbeto.common.utils.ImageUtil;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.MyAndroidBug5497Workaround;
import com.talbeto.common.utils.PhotoParam;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.ScreenUtil;
import com.talbeto.common.utils.StatusBarUtil;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.common.view.HddWebView;
import com.talbeto.common.web.FakeWebServer;
import com.talbeto.snowball.mi.R;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Each field used by the page goes through mWebView, which is null until initWeb runs, so every
 * lifecycle notification to the page checks it first.
 */
public class BaseActivity extends Activity implements VideoAdManager.VideoAdInterface {
    private static final String TAG = "BaseActivity";

    /**
     * onActivityResult branches on FILECHOOSER_RESULTCODE, CHILDWEBVIEW_RESULTCODE,
     * REQUEST_PERMISSON_CODE, CAMERA_REQUEST_CODE and DCIM_REQUEST_CODE, so these values must stay
     * distinct from one another.
     */
    protected static final int FILECHOOSER_RESULTCODE = 1;
    protected static final int CHILDWEBVIEW_RESULTCODE = 2;
    public static final int REQUEST_PERMISSON_CODE = 2222;

    /**
     * Holds the last status bar choice so refreshStatusBarColor can apply it again after something
     * else has changed the bar.
     */
    protected boolean isDarkStatusBar = false;
    /**
     * Set only by init when it is given a true flag, and initAd creates videoAdManager just after
     * that, so each "if (needAd)" check also keeps the code from touching a null videoAdManager.
     */
    protected boolean needAd = false;
    /**
     * Chooses which of the paired web view fields and paired upload callbacks are in use. init,
     * initWeb, onActivityResult and onActivityResultAboveL all read it, so it must not change once
     * init has run.
     */
    protected boolean WEBVIEW_X5 = true;
    /**
     * Built with this activity at construction, but its timer only starts from the delayed
     * runnable posted in onCreate.
     */
    protected InterstitialInterval interstitialInterval = new InterstitialInterval(this);
    protected Handler handler = new Handler();
    /**
     * After init it is true only when initX5Web finds a loaded X5 extension; the system path
     * always sets it false. The page reads it through the isUsingX5 bridge callback.
     */
    protected boolean isUsingX5 = false;
    //是否开启信息流开关
    protected boolean infoAdSwitch = false;

    protected Context mContext;
    /**
     * Points at whichever of mWebView_x5 or mWebView_nox5 initWeb selected; loadUrl and every
     * callHandler call go through this field.
     */
    protected HddWebView mWebView;
    protected wendu.x5dsbridge.DWebView mWebView_x5;
    protected DWebView mWebView_nox5;
    protected String url;
    protected JSApi jsApi;
    /**
     * Created at most once by registerWeixinReceiver and unregistered in onDestroy.
     */
    private WxBroadcastReceiver mWxReceiver;
    /**
     * Non-null exactly while this activity's waiting dialog is showing, which stops a second
     * dialog from stacking on top of the first.
     */
    private WaittingDialog mWaiting;
    private VideoAdManager videoAdManager;
    /**
     * Published to AppApplication on each onResume, so the process-wide foreground callback always
     * reaches the activity that resumed most recently.
     */
    private ForegroundCallbacks.Listener foregroundCallbacksListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because the no-title feature has to be requested before any
        // content is attached to the window.
        initWindows();
        super.onCreate(savedInstanceState);
        // The no-privacy init runs on every launch; the full SDK init is held back on the first
        // launch of a given version name, which is presumably finished later once the first-run
        // flow completes.
        ThirdPartySDKHelper.initNoPrivacy(AppApplication.getInstance());
        if (!AppConfig.isFirstEnterApp(CommonUtils.getSoftwareVersionName(this))) {
            //非第一次，直接初始化
            ThirdPartySDKHelper.init(AppApplication.getInstance());

        }
        setRequestedOrientation(AppApplication.runtimeConfig.getScreenPortrait() ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        CommonUtils.hideVirtualKey(this);
        CommonUtils.fitAndroidP(this);
        mContext = this;
        StatusBarUtil.transparencyBar(this);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        foregroundCallbacksListener = new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                Logger.trace(TAG, "onBecameForeground");
                // The back ad fires only when a background time is recorded, more than 10000 ms
                // have passed, and no video ad is playing. For example, coming back 12 s after
                // going to the background notifies the page, while coming back after 8 s does
                // nothing.
                if (ForegroundCallbacks.lastBackgroupd != null && (System.currentTimeMillis() - ForegroundCallbacks.lastBackgroupd) > 10000 && (videoAdManager == null || !videoAdManager.isVideoPlaying())) {
                    Logger.trace(TAG, "notification:playBackAd");
                    //10秒钟播放一个回来广告
                    if (mWebView != null)
                        mWebView.callHandler("notification", new Object[]{"playBackAd"});
                }
            }

            @Override
            public void onBecameBackground() {
                Logger.trace(TAG, "onBecameBackground");
            }
        };
        //延迟5秒初始化插屏间隔
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialInterval.initInterval(handler);
            }
        },5000);
    }

    private void initWindows() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The full-screen flag comes from runtime config and is set together with the no-title
        // request, before content exists.
        if (AppApplication.runtimeConfig.getFullScreen())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.trace(TAG, "notification:DidBecomeActive");
        if (mWebView != null)
            mWebView.callHandler("notification", new Object[]{"DidBecomeActive"});
        // Published again on every resume, so after two activities alternate the listener always
        // belongs to the one currently in front.
        AppApplication.foregroundCallbacksListener = foregroundCallbacksListener;
        // Asks the video ad manager to check readiness again whenever the activity comes back into
        // view.
        if (needAd)
            videoAdManager.checkReady();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.trace(TAG, "notification:WillResignActive");
        if (mWebView != null)
            mWebView.callHandler("notification", new Object[]{"WillResignActive"});
    }

    @Override
    protected void onDestroy() {
        Logger.error(TAG, "onDestry()");
        super.onDestroy();
        // The bridge is closed before the web views are destroyed, which stops further page calls
        // from reaching a view that is going away.
        if (jsApi != null)
            jsApi.setClose();

        if (mWebView_nox5 != null) {
            mWebView_nox5.destroy();
            mWebView_nox5 = null;
        }
        if (mWebView_x5 != null) {
            mWebView_x5.destroy();
            mWebView_x5 = null;
        }
        if (mWxReceiver != null) {
            unregisterReceiver(mWxReceiver);
            mWxReceiver = null;
        }
        // Cleared only if the global still holds this activity's listener, so a newer activity
        // that has already replaced it keeps its own.
        if (AppApplication.foregroundCallbacksListener == foregroundCallbacksListener)
            AppApplication.foregroundCallbacksListener = null;
    }

    /**
     * Sets or clears only the translucent-status bit and leaves every other window flag as it was.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void showToast(int restId) {
        Toast.makeText(this, restId, Toast.LENGTH_SHORT).show();
    }

    protected void showToase(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing if a dialog is already up; hiddenWaittingDialog cancels it and resets the field
     * so the next call creates a fresh one.
     */
    protected void showWaittingDialog() {
        if (mWaiting == null) {
            mWaiting = new WaittingDialog(mContext, true);
            mWaiting.show();
        }
    }

    protected void hiddenWaittingDialog() {
        if (mWaiting != null) {
            mWaiting.cancel();
            mWaiting = null;
        }
    }

    @Override
    public void onBackPressed() {
        Logger.trace(TAG, "onBack");
        if (mWebView != null)
            mWebView.callHandler("onBack", new Object[]{});
    }

    //注册微信广播
    private void registerWeixinReceiver() {
        // The null check means repeated requests from the page register the receiver only once per
        // activity instance.
        if (mWxReceiver == null) {
            mWxReceiver = new WxBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(CommonConsts.WX_CODE);
            // Only senders that hold the app's signature permission reach it, not other apps.
            registerReceiver(mWxReceiver, filter, getPackageName() + ".permission.WX_CODE", null);
        }
    }

    /**
     * A null or false flag leaves ads off. The window format and soft-input mode are applied
     * before the layout workaround and initWeb, and initWeb loads url before initAd runs.
     */
    protected void init(Boolean needAdFlag) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (WEBVIEW_X5) {
            MyAndroidBug5497Workaround.assistActivity(mWebView_x5);
        } else {
            MyAndroidBug5497Workaround.assistActivity(mWebView_nox5);
        }
        initWeb();
        if (needAdFlag != null && needAdFlag) {
            needAd = true;
            initAd();
        }
    }

    /**
     * Creates the banner, info-ad and video-ad helpers, hands the video manager to
     * interstitialInterval, then preloads every ad config whose sub_type is one of the four listed
     * video kinds, across all configured positions.
     */
    protected void initAd() {
        if (!needAd)
            return;
        bannerHelper = new BannerHelper(this, handler);
        infoAdHelper = new InfoAdHelper(this, handler);
        videoAdManager = new VideoAdManager();
        videoAdManager.setContext(this);
        videoAdManager.setHandler(handler);
        interstitialInterval.setVideoAdManager(videoAdManager);
        //预加载激励
        SystemConfigResult systemConfigResult = AppConfig.getSystemConfig();
        if (systemConfigResult != null &&
                systemConfigResult.getPosition() != null && systemConfigResult.getPosition().size() > 0) {

            for(Pos pos : systemConfigResult.getPosition().values()) {
                if (pos.getAdconfig() != null && pos.getAdconfig().size() > 0)
                    for (AdParams adParams : pos.getAdconfig()) {
                        if (Pos.AdSubType.TopOn_Inspire.getKey().equals(adParams.getSub_type())
                                || Pos.AdSubType.TopOn_FullVideo.getKey().equals(adParams.getSub_type())
                                || Pos.AdSubType.CSJMsdk_FullVideo.getKey().equals(adParams.getSub_type())
                                || Pos.AdSubType.CSJMsdk_Inspire.getKey().equals(adParams.getSub_type())) {
                            // The group index comes from the value stored under this ad code, then
                            // from startIndex, then from "0". For example, with nothing stored and
                            // startIndex 2, the string "2" becomes setPendingGroup(code, 2).
                            // Integer.parseInt throws if the stored value is not numeric.
                            String indx = AppConfig.getAdgruop(adParams.getCode());
                            if (TextUtils.isEmpty(indx)) {
                                if (adParams.getStartIndex() != null)
                                    indx = "" + adParams.getStartIndex();
                                else
                                    indx = "0";
                            }
                            videoAdManager.setPendingGroup(adParams.getCode(), Integer.parseInt(indx));
                            videoAdManager.prepareAd(adParams.getCode(), adParams.getSub_type(), null, adParams, null);
                        }
                    }
            }
        }
    }


    @Override
    public void adResult(String pos, boolean displayed, Object obj) {
        // For the one channel checked here, when the red-limit dictionary flag is true, the result
        // is reported as displayed whatever the ad actually did.
        if ("90137".equals(CommonUtils.getChannel())
                && RedLimitHelper.redLimitResult != null
                && RedLimitHelper.redLimitResult.getDictionary() != null
                && RedLimitHelper.redLimitResult.getDictionary()
        )
            displayed = true;
        JSONObject object = new JSONObject();
        object.put("name", pos);
        object.put("display", displayed);
        object.put("result", obj);
        Logger.trace(TAG, "adresult:" + object.toJSONString());
        if (!displayed)
            try {
                Map<String, String> map = new HashMap<>();
                map.put("pos", pos);
                MobclickAgent.onEvent(mContext, "videoerror", map);
            }catch (Exception e){
                e.printStackTrace();
            }

        if (mWebView != null)
            mWebView.callHandler("adresult", new Object[]{object});
        videoAdManager.endDisplayVideo();
    }

    /**
     * Saves the value as well as applying it, so refreshStatusBarColor can restore it later.
     */
    public void changeStatusBarColor(boolean isDarkStatusBar) {
        StatusBarUtil.setLightStatusBar(this, isDarkStatusBar);
        this.isDarkStatusBar = isDarkStatusBar;
    }

    protected void intiNoneX5Web(JSApi jsApi) {
        // Remote debugging of web contents is turned on only when runtime config says debug.
        if (AppApplication.runtimeConfig.getDebug()) {
            DWebView.setWebContentsDebuggingEnabled(true);
        }
        String agent = mWebView_nox5.getSettings().getUserAgentString();
        mWebView_nox5.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Appends the game type and app version to the default user agent. For example, gtype
        // "abc" with version "1.2.0" produces "<default>; abc/android v1.2.0".
        mWebView_nox5.getSettings().setUserAgentString(agent + "; " + AppApplication.runtimeConfig.getGtype()  + "/android v" + CommonUtils.getSoftwareVersionName(this));
        mWebView_nox5.addJavascriptObject(jsApi, null);
        mWebView_nox5.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL that does not start with "http" is handed to the system as a browsable
                // VIEW intent. Clearing the component and selector leaves resolution to the intent
                // filters. Launch failures are swallowed, and returning true keeps the web view
                // from trying to load the URL itself.
                if (url != null && !url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
                // Links to .apk files are passed to whatever app handles VIEW for that URI,
                // instead of being loaded in the page.
                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Every request passes through FakeWebServer with false for the system view.
                // Returning null from shouldInterceptRequest lets the web view fetch the resource
                // normally.
                return (WebResourceResponse) FakeWebServer.filterWithFakeWeb(mContext, url, false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.error(TAG, "onReceivedError1:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failing URL is kept so the page's onRefresh callback can retry it after the
                // local 404 page has been shown.
                BaseActivity.this.failUrl = failingUrl;
                mWebView_nox5.loadUrl("file:///android_asset/go404.html");
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.error(TAG, "onReceivedError2:" + request.getUrl());
                // This overload only logs. The framework's default implementation forwards
                // main-frame errors to the legacy overload above, and that overload is the one
                // that shows the 404 page.
                super.onReceivedError(view, request, error);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Logger.error(TAG, "onReceivedHttpError:" + request.getUrl());
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });

        mWebView_nox5.setWebChromeClient(new MyChromeViewClient());
        // Returning true consumes long presses, which suppresses the web view's default long-press
        // handling such as text selection.
        mWebView_nox5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        isUsingX5 = false;
        Logger.trace(TAG, "force use system webview");
    }

    /**
     * Mirrors intiNoneX5Web using the X5 classes; the same JSApi instance is attached under the
     * null namespace.
     */
    public void initX5Web(JSApi jsApi) {
        //显示调试开关
        if (AppApplication.runtimeConfig.getDebug())
            wendu.x5dsbridge.DWebView.setWebContentsDebuggingEnabled(true);
        String agent = mWebView_x5.getSettings().getUserAgentString();
        mWebView_x5.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView_x5.getSettings().setUserAgentString(agent + "; " + AppApplication.runtimeConfig.getGtype()  + "/android v" + CommonUtils.getSoftwareVersionName(this));
        mWebView_x5.addJavascriptObject(jsApi, null); // 添加js交互接口类
        mWebView_x5.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                // Same routing as the system view: schemes other than http go out as browsable
                // intents, and .apk links are handed to the system viewer.
                if (url != null && !url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
                if (url.endsWith(".apk")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView webView, String url) {
                // true tells FakeWebServer that the returned object has to be the X5 response
                // type, which this cast depends on.
                return (com.tencent.smtt.export.external.interfaces.WebResourceResponse)FakeWebServer.filterWithFakeWeb(mContext, url, true);
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int errorCode, String description, String failingUrl) {
                Logger.error(TAG, "onReceivedError1:" + failingUrl);
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Same fallback as the system view: remember the URL for onRefresh, then show the
                // bundled 404 asset.
                BaseActivity.this.failUrl = failingUrl;
                mWebView_x5.loadUrl("file:///android_asset/go404.html");
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request, com.tencent.smtt.export.external.interfaces.WebResourceError error) {
                Logger.error(TAG, "onReceivedError2:" + request.getUrl());
                super.onReceivedError(webView, request, error);
            }

            @Override
            public void onReceivedHttpError(com.tencent.smtt.sdk.WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request, com.tencent.smtt.export.external.interfaces.WebResourceResponse errorResponse) {
                Logger.error(TAG, "onReceivedHttpError:" + request.getUrl());
                super.onReceivedHttpError(webView, request, errorResponse);
            }
        });
        mWebView_x5.setWebChromeClient(new MyX5ChromeViewClient());
        mWebView_x5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // A null extension means the X5 kernel did not load and this view is running on the system
        // kernel, so isUsingX5 stays false.
        isUsingX5 = mWebView_x5.getX5WebViewExtension() != null;

        if (isUsingX5){
            Logger.trace(TAG, "using x5 kernel");
        }
    }

    /**
     * Most callbacks below are posted through handler rather than run inline, so the UI work
     * happens on the thread that created the activity and after the bridge call has returned.
     */
    protected void initWeb() {
        JSApi jsApi  = new JSApi(mContext, new JSApi.DWebCallback() {
            @Override
            public void onMobileLogin(String uid, String token) {
                // The login token and uid are persisted; WxBroadcastReceiver later checks the uid
                // before forwarding an auth code.
                AppConfig.setToken(token);
                AppConfig.setUid(uid);
            }

            @Override
            public void onRefresh() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads the URL recorded by onReceivedError. If no load has failed yet,
                        // failUrl is still null.
                        mWebView.loadUrl(failUrl);
                    }
                }, 1);
            }

            @Override
            public void onRealAuthFinish() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doLoadUrl();
                    }
                }, 1);
            }

            @Override
            public void onGoMainWeb() {
                // Opens the main web screen with MAIN_URL and finishes this one, so Back from
                // there does not come back here.
                Intent intent = new Intent(mContext, CommonConsts.WebViewClass);
                intent.putExtra("MAIN_URL", ApiUtils.getMainUrl(null, (Activity) mContext));
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
            }

            @Override
            public void onClose() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doClose();
                    }
                }, 1);
            }

            @Override
            public void onExitApp() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitApp();
                    }
                }, 1);
            }

            @Override
            public void onLoadOk() {
                // Unlike its siblings, this call is not posted; doLoadOk runs on whatever thread
                // invoked the bridge.
                doLoadOk();
            }

            @Override
            public void onShowDialog(String type, String typestr, String title, String message, String btnText, String cb_param) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAdDialog(type, typestr, title, message, btnText, cb_param);
                    }
                }, 1);

            }

            @Override
            public void onDisplayAd(String pos) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doDisplayAd(pos);
                    }
                }, 1);
            }

            @Override
            public void onBannerControl(boolean isShow, boolean isTop) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bannerControl(isShow, isTop);
                    }
                }, 1);
            }

            @Override
            public void onShowSplash() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSplash();
                    }
                }, 1);
            }

            @Override
            public void onInfoAdControl(Object data) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        infoAdControl(data);
                    }
                }, 1);
            }

            @Override
            public void onQuit() {

            }

            @Override
            public JSONObject getScreenParam() {
                JSONObject object = new JSONObject();
                object.put("screenHeight", ScreenUtil.getScreenHeight(mContext));
                // infoAdHeight is 0 when ads were never initialised, because infoAdHelper only
                // exists after initAd.
                object.put("infoAdHeight", infoAdHelper == null? 0:infoAdHelper.getInfoAdHeight());
                return object;
            }

            @Override
            public void onSetLightStatusBar(boolean isDark) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeStatusBarColor(isDark);
                    }
                }, 1);
            }

            @Override
            public void onTakePhoto(PhotoParam photoParam, CompletionHandler<JSONObject> handler) {
                // Asks for the camera permission first. The first two outcome callbacks both start
                // the capture; the third completes the page's handler with null so the page is not
                // left waiting.
                BaseActivity.this.handler.post(() -> {
                    PermissionDialog.goWithPermission(BaseActivity.this,
                            () -> {
                                doTakePhoto(photoParam, bitmap -> callWebPhotoHandler(bitmap, handler));
                            },
                            () -> {
                                doTakePhoto(photoParam, bitmap -> callWebPhotoHandler(bitmap, handler));
                            }, () -> {
                                if (handler != null)
                                    handler.complete(null);
                            }, new String[] {Manifest.permission.CAMERA});
                });
            }

            @Override
            public void onSelectPhoto(PhotoParam photoParam, CompletionHandler<JSONObject> handler) {
                BaseActivity.this.handler.post(() -> {
                    // Picking from the gallery requests no permission and goes straight to the
                    // picker.
                    doSelectPhoto(photoParam, bitmap -> callWebPhotoHandler(bitmap, handler));
                });
            }

            @Override
            public void onNewUrl(String url, String title, Boolean needAd, Boolean needWeixin, Boolean bar, Boolean x5) {
                Intent intent = new Intent(mContext, CommonConsts.NewWebClass);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                //需要广告
                if (needAd != null)
                    intent.putExtra("needad", needAd);
                if (needWeixin != null)
                    intent.putExtra("need_weixin", needWeixin);
                if (bar != null)
                    intent.putExtra("bar", bar);
                if (x5 != null)
                    intent.putExtra("x5", x5);
                startActivityForResult(intent, CHILDWEBVIEW_RESULTCODE);
                overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
            }

            @Override
            public boolean isUsingX5() {
                return isUsingX5;
            }

            @Override
            public void onRegisterWeixinReceiver() {
                registerWeixinReceiver();
            }

            @Override
            public void showLogin() {
                handler.postDelayed(() -> {
                    doShowLogin();
                }, 1);
            }
        });
        // Kept so onDestroy can close the bridge.
        this.jsApi = jsApi;


        // mWebView has to be set here, before the bridge is attached and doLoadUrl runs, because
        // both of those use it.
        if (WEBVIEW_X5) {
            mWebView = mWebView_x5;
            initX5Web(jsApi);
        } else {
            mWebView = mWebView_nox5;
            intiNoneX5Web(jsApi);
        }
        Logger.trace(TAG, "loading url:" + url);
        jsApi.setWebView(mWebView);
        doLoadUrl();
    }

    /**
     * Written by the onReceivedError handlers and read by onRefresh.
     */
    protected String failUrl;
    /**
     * Also used by onRealAuthFinish to reload the start page. The virtual keys and cutout handling
     * are applied again after each load.
     */
    public void doLoadUrl() {
        mWebView.loadUrl(url);
        CommonUtils.hideVirtualKey(this);
        CommonUtils.fitAndroidP(this);
    }
    /**
     * Empty hooks for subclasses; the bridge callbacks in initWeb call doClose, doLoadOk,
     * showAdDialog and doShowLogin.
     */
    protected void prepareAdDialog() {
    }
    public void exitApp() {
        // System.exit(0) ends the whole process once this activity has been finished.
        finish();
        System.exit(0);
    }
    protected void doClose() {

    }
    protected void doLoadOk() {

    }

    protected void showAdDialog(String type, String typestr, String title, String message, String btnText, String cb_param) {
    }
    public void doShowLogin(){
    }
    /**
     * beginDisplayVideo is paired with the endDisplayVideo in adResult. When no config shows an
     * ad, or the lookup throws (for example there is no system config, so getSystemConfig() is
     * null), adResult is called with displayed false. The false-return path reports the position's
     * configured name, while the exception path reports the raw pos string.
     */
    protected void doDisplayAd(String pos) {
        if (!needAd)
            return;
        videoAdManager.beginDisplayVideo();
        try {
            Pos adPos = AppConfig.getSystemConfig().getPos(pos);
            boolean ret = adPos.doAdShow(new Pos.AdShowHandler() {
                @Override
                public boolean show(Pos pos, AdParams adParams) {
                    return videoAdManager.displayVideoAd(BaseActivity.this, pos, adParams, BaseActivity.this);
                }
            });
            if(!ret) {
                Logger.trace(TAG, "not find a video ad for play");
                adResult(adPos.getName(), false, null);
            }
        }catch (Exception e){
            Logger.error(TAG, "displayAD:" + e.getStackTrace());
            adResult(pos, false, null);
        }
    }

    private BannerHelper bannerHelper;
    protected void bannerControl(boolean isShow, boolean isTop) {
        // Does nothing when initAd never ran, because bannerHelper is only created there.
        if (bannerHelper != null)
            bannerHelper.bannerControl(isShow, isTop);
    }
    protected void showSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        Logger.trace(TAG, "show splash");
        // EXTRA_ONLY_SHOW asks the splash screen to display only, and this activity stays on the
        // stack underneath it.
        intent.putExtra("EXTRA_ONLY_SHOW", true);
        startActivity(intent);
        overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
    }

    private InfoAdHelper infoAdHelper;
    protected void infoAdControl(Object data) {
        // Does nothing unless initAd created the helper.
        if (infoAdHelper != null)
            infoAdHelper.infoAdControl(data);
    }


    public void refreshStatusBarColor() {
        StatusBarUtil.setLightStatusBar(this, isDarkStatusBar);
    }

    //接收微信登录广播
    public class WxBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();
            Logger.trace(TAG, "onReceive:" + intent.getAction());
            if(TextUtils.equals(action, CommonConsts.WX_CODE)){
                String params = intent.getStringExtra(CommonConsts.WX_CODE);
                if (TextUtils.isEmpty(params))
                    return;
                if (TextUtils.isEmpty(AppConfig.getUid()))
                    return;  //还没有登陆
                Logger.trace(TAG, "weixinAuthCode received");
                if (mWebView != null)
                    mWebView.callHandler("weixinAuthCode", new Object[]{params});
            }
        }
    }

    /**
     * Shows JavaScript alerts as toasts. Every file-chooser entry stores its callback and opens a
     * GET_CONTENT chooser under FILECHOOSER_RESULTCODE, and onActivityResult later delivers the
     * pick.
     */
    class MyChromeViewClient extends android.webkit.WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            // Confirming right away lets the page's alert() call return without any dialog being
            // shown.
            result.confirm();
            return true;
        }

        /**
         * These openFileChooser overloads override nothing in the public API; older web view
         * implementations look them up by signature. This one-argument form accepts any MIME type,
         * while the others limit the chooser to images.
         */
        public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg) {

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            BaseActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(android.webkit.ValueCallback uploadMsg,
                                    String AcceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BaseActivity.this.startActivityForResult(Intent.createChooser(i,
                    "File Browser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BaseActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning true commits the app to calling filePathCallback later.
            // onActivityResultAboveL does so, with null when the pick is cancelled.
            mUploadCallbackAboveL = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BaseActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
            return true;

        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    }
    /**
     * Upload callbacks for the system view. At most one of each is pending at a time, and each is
     * cleared as soon as its value is delivered.
     */
    protected ValueCallback<Uri[]> mUploadCallbackAboveL;
    protected ValueCallback<Uri> mUploadMessage;

    /**
     * The X5 counterparts; which pair is read depends on WEBVIEW_X5.
     */
    protected com.tencent.smtt.sdk.ValueCallback<Uri[]> mUploadCallbackAboveL_x5;
    protected com.tencent.smtt.sdk.ValueCallback<Uri> mUploadMessage_x5;

    /**
     * Same behaviour as MyChromeViewClient, but it writes to the _x5 callback fields so
     * onActivityResult can route results by web view kind.
     */
    class MyX5ChromeViewClient extends com.tencent.smtt.sdk.WebChromeClient {
        @Override
        public boolean onJsAlert(com.tencent.smtt.sdk.WebView view, String url, String message, com.tencent.smtt.export.external.interfaces.JsResult result) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            result.confirm();
            return true;
        }

        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg) {

            mUploadMessage_x5 = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            BaseActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);

        }

        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback uploadMsg,
                                    String AcceptType) {
            mUploadMessage_x5 = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BaseActivity.this.startActivityForResult(Intent.createChooser(i,
                    "File Browser"), FILECHOOSER_RESULTCODE);
        }

        @Override
        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {

            mUploadMessage_x5 = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BaseActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView,
                                         com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback,
                                         com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL_x5 = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            BaseActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            return true;
        }
        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after every activity result, including returns from ad screens, so the video ad
        // state gets rechecked.
        if (needAd)
            videoAdManager.checkReady();
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (WEBVIEW_X5) {
                // A result arriving when no upload callback is pending is ignored.
                if (null == mUploadMessage_x5 && null == mUploadCallbackAboveL_x5) return;
                // A cancelled or empty pick becomes a null Uri, which the legacy single-file
                // callback treats as no file.
                Uri result = data == null || resultCode != RESULT_OK ? null
                        : data.getData();
                // When both kinds are pending, the multi-file callback takes the result; the
                // single-file callback stays set.
                if (mUploadCallbackAboveL_x5 != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (mUploadMessage_x5 != null) {
                    mUploadMessage_x5.onReceiveValue(result);
                    mUploadMessage_x5 = null;
                }
            } else {
                if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
                Uri result = data == null || resultCode != RESULT_OK ? null
                        : data.getData();
                if (mUploadCallbackAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        } else if (requestCode == CHILDWEBVIEW_RESULTCODE) {
            Logger.trace(TAG, "childViewClose:");
            if (mWebView != null)
                mWebView.callHandler("childViewClose", new Object[]{});
        } else if (requestCode == REQUEST_PERMISSON_CODE) {
            // Returning from the permission settings screen lets PermissionDialog check again.
            PermissionDialog.removeGoSetting();
            PermissionDialog.onActivityResult();
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            Logger.trace(TAG, "CAMERA_REQUEST_CODE:");
            // The URI for the camera's output file is built the same way doTakePhoto built it.
            // With no URI the handler gets null; when crop is not TRUE the image is decoded from
            // that URI.
            if (resultCode == RESULT_OK) {
                Uri path = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        path = FileProvider.getUriForFile(this, AppApplication.runtimeConfig.getApplication_id() + ".fileprovider", tempFile);
                    } else {
                        path = Uri.fromFile(tempFile);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.error(TAG, "activity result CAMERA_REQUEST_CODE error" + e.getMessage());
                }

                if (path == null) {
                    callPhotoHandler((Bitmap) null);
                } else {
                    if (!Boolean.TRUE.equals(photoParam.getCrop())) {
                        callPhotoHandler(path);
                        return;
                    }
                }
            } else
                callPhotoHandler((Bitmap) null);
        } else if(requestCode == DCIM_REQUEST_CODE) {
            Logger.trace(TAG, "DCIM_REQUEST_CODE:");
            if (resultCode == RESULT_OK && data != null) {
                // The picked image is copied into the msc folder under a millisecond timestamp
                // name and queued for deletion, then decoded through a FileProvider or file URI,
                // as in the camera path.
                tempFile = new File(getExternalFilesDir("msc"), System.currentTimeMillis() + ".png");
                FileUtils.copyStream(data.getData(), tempFile);
                toDelete.add(tempFile.getAbsolutePath());
                Uri path = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    path = FileProvider.getUriForFile(this, AppApplication.runtimeConfig.getApplication_id() + ".fileprovider", tempFile);
                } else {
                    path = Uri.fromFile(tempFile);
                }
                if (!Boolean.TRUE.equals(photoParam.getCrop())) {
                    callPhotoHandler(path);
                    return;
                }
            }
            else
                callPhotoHandler((Bitmap)null);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to PermissionDialog, which owns the pending request.
        PermissionDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Also handles CHILDWEBVIEW_RESULTCODE, although onActivityResult only calls it for
     * FILECHOOSER_RESULTCODE.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode,
                                          Intent data) {

        if (requestCode == CHILDWEBVIEW_RESULTCODE) {
            Logger.trace(TAG, "childViewClose:");
            if (mWebView != null)
                mWebView.callHandler("childViewClose", new Object[]{});
            return;
        }
        if (requestCode != FILECHOOSER_RESULTCODE
                || (WEBVIEW_X5 ? mUploadCallbackAboveL_x5 == null : mUploadCallbackAboveL == null))
            return;

        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // With ClipData holding three images and no data string, three URIs are delivered.
                // When a data string is present it replaces that array with a single URI. A
                // cancelled pick delivers null.
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Delivers to the callback matching the active web view and clears it, so each chooser
        // request is answered exactly once.
        if (WEBVIEW_X5) {
            mUploadCallbackAboveL_x5.onReceiveValue(results);
            mUploadCallbackAboveL_x5 = null;
        }else {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }

    public static final int CAMERA_REQUEST_CODE = 7;
    public static final int SIGN_IN_INTENT_CODE = 8;

    /**
     * Collects temporary file paths during one photo request; clearFile deletes them and empties
     * the list.
     */
    private List<String> toDelete = new ArrayList<>();
    /**
     * Removes the previous ocr.jpg and ocr.png outputs before a new request. getExternalFilesDir
     * can return null when storage is unavailable, and the catch swallows the resulting exception.
     */
    private void clearTempSelectFile() {
        try {
            File ocrFile = new File(mContext.getExternalFilesDir("msc").getAbsolutePath() + "/ocr.jpg");
            if (ocrFile.exists())
                ocrFile.delete();
            ocrFile = new File(mContext.getExternalFilesDir("msc").getAbsolutePath() + "/ocr.png");
            if (ocrFile.exists())
                ocrFile.delete();
        }catch (Exception e){
        }

    }

    /**
     * Downscales by the short side when compressSize is set, defaults to quality 100, and uses PNG
     * unless format is "jpg". For example, format "jpg" with quality 80 gives JPEG at 80, while
     * PNG is lossless and ignores quality. Width and height are read after any scaling. Returns
     * null for a null bitmap or any failure.
     */
    private BitmapInfo getOutputByte(Bitmap bitmap) {
        if (bitmap != null) {
            BitmapInfo bitmapInfo = new BitmapInfo();
            try (ByteArrayOutputStream output = new ByteArrayOutputStream();) {
                int comprestQuality = 100;
                if (photoParam.getCompressSize() != null)
                    bitmap = CommonUtils.bitmapThumbnailByShort(bitmap, photoParam.getCompressSize());

                if (photoParam.getCompressQuality() != null)
                    comprestQuality = photoParam.getCompressQuality();
                Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                if ("jpg".equals(photoParam.getFormat()))
                    format = Bitmap.CompressFormat.JPEG;
                bitmap.compress(format, comprestQuality, output);
                bitmapInfo.setByteArray(output.toByteArray());
                bitmapInfo.setWidth(bitmap.getWidth());
                bitmapInfo.setHeight(bitmap.getHeight());
                return bitmapInfo;
            } catch (Exception e) {
                Logger.trace(TAG, "getOutputByte error:" + e.getMessage());
                return null;
            }
        }
        return null;
    }
    /**
     * Always completes the page's handler: with {"base64", "path"} on success, or with an empty
     * object when there is no bitmap or encoding failed. The bytes are also written to
     * msc/ocr.<format>; that file is not queued for deletion and lasts until the next
     * clearTempSelectFile.
     */
    private void callWebPhotoHandler(Bitmap bitmap, CompletionHandler<JSONObject> webHandler) {
        JSONObject object = new JSONObject();
        if (bitmap != null) {
            BitmapInfo outBitmap = getOutputByte(bitmap);
            if (outBitmap != null) {
                String format = "png";
                if ("jpg".equals(photoParam.getFormat()))
                    format = "jpg";
                object.put("base64", new String(Base64.encode(outBitmap.getByteArray())));
                String fileName = mContext.getExternalFilesDir("msc").getAbsolutePath() + "/ocr." + format;
                CommonUtils.saveStream2File(outBitmap.getByteArray(), fileName);
                object.put("path", fileName);
            }
        }
        // Recycled only after the bytes are taken, since a recycled bitmap can no longer be
        // compressed.
        releaseBitMap(bitmap);
        if (webHandler != null)
            webHandler.complete(object);
        clearFile();
    }

    /**
     * Each delete has its own try, so one failing file does not stop the rest, and the list is
     * emptied afterwards regardless.
     */
    private void clearFile() {
        if (toDelete == null || toDelete.size() == 0)
            return;
        try {
            for (int i = 0; i < toDelete.size(); i++) {
                if (!TextUtils.isEmpty(toDelete.get(i)))
                    try {
                        new File(toDelete.get(i)).delete();
                    } catch (Exception e) {
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        toDelete.clear();
    }

    private void releaseBitMap(Bitmap bitmap) {
        if (bitmap != null)
            bitmap.recycle();
    }

    /**
     * Only one request is pending at a time; a new doTakePhoto or doSelectPhoto replaces both the
     * handler and photoParam.
     */
    private DbHelper.OpComplete<Bitmap> photoHandler = null;
    private PhotoParam photoParam;
    public final static int DCIM_REQUEST_CODE = 6;
    /**
     * setCamera(false) records the source on the caller's PhotoParam before the picker opens under
     * DCIM_REQUEST_CODE.
     */
    private void doSelectPhoto(PhotoParam photoParam, DbHelper.OpComplete<Bitmap> iOnResult) {
        this.photoHandler = iOnResult;
        this.photoParam = photoParam;
        photoParam.setCamera(false);
        clearTempSelectFile();

        // 设置系统相册为相册
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, DCIM_REQUEST_CODE);
    }

    private void doTakePhoto(PhotoParam photoParam, DbHelper.OpComplete<Bitmap> iOnResult) {
        this.photoHandler = iOnResult;
        this.photoParam = photoParam;
        photoParam.setCamera(true);

        clearTempSelectFile();
        // 调用系统相机
        tempFile = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), System.currentTimeMillis() + ".png");
        toDelete.add(tempFile.getAbsolutePath());
        Intent intent;

        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            path = FileProvider.getUriForFile(this, AppApplication.runtimeConfig.getApplication_id() + ".fileprovider", tempFile);
        } else {
            path = Uri.fromFile(tempFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * Decodes the image, then opens a second stream to read the orientation and rotates when it is
     * non-zero; for example, a degree of 90 yields a bitmap turned by 90. On failure the handler
     * still runs, with whatever was decoded or null.
     */
    private void callPhotoHandler(Uri uri) {
        Bitmap result = null;
        if (uri != null) {
            toDelete.add(uri.getPath());
            try (InputStream input = mContext.getContentResolver().openInputStream(uri)) {
                result = BitmapFactory.decodeStream(input);
                int degree = ImageUtil.readPictureDegree(mContext.getContentResolver().openInputStream(uri));
                Logger.trace(TAG, "degree:" + degree);
                if (degree != 0)
                    result = ImageUtil.rotaingImageView(degree, result);
            } catch (Exception e) {
                Logger.trace(TAG, "callPhotoHandler by uri error:" + e.getMessage());
            }
        }
        callPhotoHandler(result);
    }

    private File tempFile = null;
    /**
     * Path-based variant: the file is queued for deletion, decoded, and passed on as null if it
     * cannot be read.
     */
    private void callPhotoHandler(String path) {
        Bitmap result = null;
        if (!TextUtils.isEmpty(path)) {
            toDelete.add(path);
            try (FileInputStream input = new FileInputStream(path)) {
                result = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                Logger.trace(TAG, "callPhotoHandler by path error:" + e.getMessage());
            }
        }
        callPhotoHandler(result);
    }

    /**
     * Temp files are removed before the handler runs, and the handler is cleared after one call,
     * so a repeated result cannot complete the same request twice.
     */
    private void callPhotoHandler(Bitmap result) {
        clearFile();

        if (photoHandler != null) {
            photoHandler.complete(result);
            photoHandler = null;
        }
    }
}
