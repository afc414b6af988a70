/*
 * Runs the launch screen: on the first start of a given version name it shows a privacy consent
 * dialog, otherwise it goes straight to asking for runtime permissions one at a time. Each request
 * shows an explanatory banner, and every answer, granted or not, leads to the next ungranted
 * permission until none remain. init then starts the SDK helpers. gotoMain polls on the shared
 * handler until adFinish and the application's initiated flag allow opening the web view activity
 * with the main URL. With EXTRA_ONLY_SHOW set, setup is skipped and the screen just closes once
 * adFinish holds.
 */
package com.talbeto.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.common.utils.TrackingHelper;
import com.talbeto.snowball.mi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.ArrayList;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    /**
     * Shared by the 200 ms gotoMain polling and the 3 s ad fallback; gotoMain clears all its
     * pending callbacks before navigating, so no queued retry runs after the switch.
     */
    private Handler handler = new Handler();
    public static final String EXTRA_ONLY_SHOW = "EXTRA_ONLY_SHOW";
    /**
     * Read from EXTRA_ONLY_SHOW in onCreate; when true, init skips the SDK helpers and gotoMain
     * finishes instead of opening the main screen.
     */
    private boolean onlyShow = false;
    /**
     * Passed as the first argument to ApiUtils.getMainUrl when the main page address is built.
     */
    private String gift = null;
    private Context mContext;
    private int alert_count = 0;
    /**
     * onRequestPermissionsResult records this field rather than the permissions array it receives,
     * so it must hold the requested permission before each requestPermissions call.
     */
    private String current_request_permission;
    /**
     * Gate for leaving the splash: set by init, by initAd when no ad is shown, or by gotoMain once
     * expireTime has passed.
     */
    private boolean adFinish = false;
    /**
     * Deadline in epoch milliseconds, set by init to now plus 8000; gotoMain unboxes it, so init
     * must run before gotoMain.
     */
    private Long expireTime = null;
    private FrameLayout container = null;
    private LinearLayout permissionDesc;
    private TextView permissionTitle;
    private TextView permissionBody;
    private Pos pos = null;
    private AdParams ad = null;

    protected void onCreate(Bundle savedInstanceState) {
        Log.e("STARTRACE","splash");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        permissionDesc=(LinearLayout)findViewById(R.id.permission_desc);
        permissionTitle=(TextView)findViewById(R.id.permission_title);
        permissionBody=(TextView)findViewById(R.id.permission_body);
        permissionDesc.setVisibility(View.INVISIBLE);
        CommonUtils.hideVirtualKey(this);
        CommonUtils.fitAndroidP(this);
        mContext = this;
        // Absent extra defaults to false, which means a normal launch that goes on to the main
        // screen.
        onlyShow = getIntent().getBooleanExtra(EXTRA_ONLY_SHOW, false);
        String version = CommonUtils.getSoftwareVersionName(mContext);
        //检测是否第一次进入当前版本app
        if (AppConfig.isFirstEnterApp(version)) {
            // Permissions are only requested after the user agrees in the dialog, because the
            // agree button starts requestAllPermission.
            privacyDialog();
        } else {
            requestAllPermission();
        }

    }

    private void showPermissionDesc(String perm){
        // Hidden first so that a banner left from the previous permission does not stay on screen
        // when the new permission has no text.
        permissionDesc.setVisibility(View.INVISIBLE);
        String title="";
        String body="";

        if (Manifest.permission.READ_PHONE_STATE.equals(perm)){
            title = "请允许本软件获取您的电话状态的权限";
            body = "为了保障您的账号与使用安全，基于您的授权我们可能会获取去您的电话状态，当您开启此权限后我们会读取您的手机识别码。您还可以通过“设置-隐私政策”查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，不授权该权限不影响您使用App；为了您更好的体验，建议您授权本权限。";
        }
        else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(perm)){
            title = "请允许本软件使用“定位信息”权限";
            body = "为了提供更贴近您所处的环境的服务，基于您的授权我们可能会获取去您的“定位信息”的权限。您还可以通过“设置-隐私政策”查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，不授权该权限不影响您使用App；为了您更好的体验，建议您授权本权限。";
        }
        else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm)
            || Manifest.permission.READ_EXTERNAL_STORAGE.equals(perm)){
            title = "请允许本软件使用“读写设备上的照片及文件”权限";
            body = "为了保存您当前的数据并存储，并方便您进行反馈和具有更好的体验感，基于您的授权我们可能会获取您的“读写设备上的照片及文件”的权限。您还可以通过“设置-隐私政策”查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，不授权该权限不影响您使用App；为了您更好的体验，建议您授权本权限。";
        }

        // Only the phone state, fine location and two storage permissions get text; for any other
        // permission the banner stays hidden while the system prompt shows.
        if (!TextUtils.isEmpty(title)) {
            permissionDesc.setVisibility(View.VISIBLE);
            permissionTitle.setText(title);
            permissionBody.setText(body);
        }
    }

    /**
     * 依次请求所有未授予的权限，全部请求完成后再执行初始化
     */
    private void requestAllPermission() {
        String channel = CommonUtils.getChannel();
        // An empty result means nothing is left to ask, so initialisation starts at once.
        current_request_permission = PermissionHelper.getNextUnGrantedPermission(mContext, channel);

        if (TextUtils.isEmpty(current_request_permission)) {
            init();
        } else {
            showPermissionDesc(current_request_permission);
            // One permission per request; the answer comes back in onRequestPermissionsResult,
            // which continues the chain without checking request code 123.
            ActivityCompat.requestPermissions(this, new String[]{current_request_permission}, 123);
        }
    }

    // region 隐私政策弹窗
    private void privacyDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, because the platform
        // AlertDialog installs its own layout during show and would otherwise overwrite
        // dialog_privacy.
        dialog.show();
        // Back presses and outside touches cannot dismiss the dialog, so the only ways out are the
        // two buttons.
        dialog.setCancelable(false);//dialog强制用户操作
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_privacy);
            window.setGravity(Gravity.CENTER);
            TextView tvContent = window.findViewById(R.id.tv_content);
            Button tv_cancel = window.findViewById(R.id.tv_cancel);
            Button tv_agree = window.findViewById(R.id.tv_agree);
            SpannableStringBuilder text = new SpannableStringBuilder();
            String message = "亲爱的用户，感谢您体验本软件。为了给您提供更优质的体验，我们将会使用您的个人信息，并按法律法规要求，采取严格的安全保护措施，保护您的个人隐私。在此，我们郑重提醒您:\n" +
                    "1.请您在使用本软件前，务必仔细阅读、充分理解《用户协议》和《隐私政策》，特别是其中的加粗条款，当您点击同意并进入时，即表示您已理解并同意该条款内容，该条款将对您产生法律约束力。如您不同意，将无法进入。\n" +
                    "2.本软件内嵌了第三方SDK，用于提供和优化我们的服务。这些第三方SDK在配合我们向您提供更全面的服务时，可能会收集您的个人信息。具体第三方SDK及信息收集内容请详见《隐私政策》第三方SDK目录。\n" +
                    "3.我们尊重您的选择权，您可随时访问、更正、删除您的个人信息或获取您的个人信息副本，我们也在隐私政策中为您提供注销账户和更正信息渠道。\n" +
                    "请您知悉，为保障App的安全稳定运行及正常数据统计，在您同意APP隐私政策后，我们将进行集成SDK的初始化工作，我们会收集并记录您的设备信息，包括IMEI、IMSI、OAID、Android ID、Mac地址、应用安装列表等。\n";

            text.append(message);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    //跳转到用户协议页
                    String url = "https://cdn.app-host.example/snowball/protocol.html";
                    CommonUtils.newUrl(SplashActivity.this.mContext, url, "用户协议", false, false, true, false);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置超链接的颜色
                    ds.setColor(SplashActivity.this.getResources().getColor(R.color.color_1));
                    //设置超链接去掉下划线
                    ds.setUnderlineText(false);
                }
            }, 106, 112, 0);

            String policy = "《隐私政策》";
            // indexOf finds the first occurrence, in item 1; the later mentions of the policy in
            // the message remain plain text.
            int index = message.indexOf(policy);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    //跳转到隐私政策页
                    String url = CommonUtils.getPolicyUrl();
                    CommonUtils.newUrl(SplashActivity.this.mContext, url, "隐私政策", false, false, true, false);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    //设置超链接的颜色
                    ds.setColor(SplashActivity.this.getResources().getColor(R.color.color_1));
                    //设置超链接去掉下划线
                    ds.setUnderlineText(false);
                }
            }, index, index + policy.length(), 0);

            // Without LinkMovementMethod the TextView would not deliver taps to the
            // ClickableSpans.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());//允许点击文字方法
            tvContent.setText(text, TextView.BufferType.SPANNABLE);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    finish();
                    // Refusing ends the whole process after finishing the activity, so the app
                    // cannot continue without consent.
                    System.exit(0);
                }
            });
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击同意后记录当前版本已同意，再请求权限
                    String version = CommonUtils.getSoftwareVersionName(mContext);
                    // The version name is stored before anything else, so the consent is recorded
                    // even if a later step fails.
                    AppConfig.saveFirstEnterApp(version);
                    //点击同意再调用同意接口
                    MiCommplatform.getInstance().onUserAgreed(SplashActivity.this.mContext);
                    // The dialog is cancelled after the first permission prompt has been
                    // requested, not before.
                    requestAllPermission();
                    dialog.cancel();
                }
            });
        }
    }

    // endregion


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home key events, so the user cannot leave the splash
        // with them.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void gotoMain() {
        Logger.trace(TAG, "gotoMain, adFinish:" + adFinish);

        // Example: init at time 1000 sets expireTime to 9000, so a poll at 9200 forces adFinish
        // even if nothing else set it.
        if (System.currentTimeMillis() > expireTime) {
            adFinish = true;
        }
        // In only-show mode the application's initiated flag is ignored; the screen closes as soon
        // as adFinish is true.
        if (onlyShow && adFinish) {
            finish();
        } else if (!onlyShow && adFinish && AppApplication.initiated) {
            handler.removeCallbacksAndMessages(null);
            Intent intent = new Intent(SplashActivity.this, AppApplication.runtimeConfig.getBootPage() ? BootActivity.class : CommonConsts.WebViewClass);

            String mainUrl = ApiUtils.getMainUrl(this.gift, this);
            intent.putExtra("MAIN_URL", AppApplication.runtimeConfig.getBootPage() ? ApiUtils.getBootUrl() : mainUrl);
            Logger.trace(TAG, "goto main page");
            startActivity(intent);
            finish();
            // The transition override comes right after startActivity and finish so the custom
            // animation replaces the default one.
            overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoMain();
                }
            }, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //无论权限是否通过，只要请求了就记录下来
        String channel = CommonUtils.getChannel();
        // The permission just asked is recorded whether it was granted or denied.
        AppConfig.setReqPermission(current_request_permission);

        // Same continuation as requestAllPermission: either the next prompt with its banner, or
        // init when the helper returns empty.
        current_request_permission = PermissionHelper.getNextUnGrantedPermission(mContext, channel);
        if (TextUtils.isEmpty(current_request_permission)) {
            init();
        } else {
            showPermissionDesc(current_request_permission);
            ActivityCompat.requestPermissions(this, new String[]{current_request_permission}, 123);
        }
    }

    private void init() {
        permissionDesc.setVisibility(View.INVISIBLE);
        // Starts the 8 second limit that gotoMain checks on each poll.
        expireTime = System.currentTimeMillis() + 8 * 1000;

        // SDK helpers run only on a normal launch; RedLimitHelper.init runs before TrackingHelper
        // reads RedLimitHelper.redLimitResult.
        if (!onlyShow) {
            RedLimitHelper.init();
            ThirdPartySDKHelper.init(AppApplication.getInstance());
            TrackingHelper.checkSdkInit(RedLimitHelper.redLimitResult, AppConfig.getVideoCount());
        }
        initAd();

        // adFinish is set directly here, so the first gotoMain call depends only on onlyShow and
        // the initiated flag.
        adFinish=true;
        gotoMain();
    }

    private boolean innerLoadCsjMsdkAd() {
        return true;
    }

    private void checkToShowAd() {
    }

    private boolean innerLoadAd() {
        findViewById(android.R.id.content).setVisibility(View.VISIBLE);
        container = (FrameLayout) this.findViewById(R.id.splash_ad_container);

        // The ad's sub type picks the loader; any value other than the CSJMsdk splash key takes
        // the innerLoadToponAd branch.
        if (Pos.AdSubType.CSJMsdk_Splash.getKey().equals(this.ad.getSub_type())) {
            return innerLoadCsjMsdkAd();
        } else {
            return innerLoadToponAd();
        }
    }

    private boolean innerLoadToponAd() {
        Log.e("STARTRACE","initad");
        // The container's existing LayoutParams object is changed in place rather than replaced.
        final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // Landscape fills the full height with 90% of the width; for example, a 2340 pixel
            // wide screen gives (int)(2340 * 0.9) = 2106.
            layoutParams.width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = this.getResources().getDisplayMetrics().heightPixels;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            layoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
            // Portrait and undefined orientations use the full width and 85% of the height; for
            // example, 2340 pixels tall gives 1989.
            layoutParams.height = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.85);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            layoutParams.width = this.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (this.getResources().getDisplayMetrics().heightPixels * 0.85);
        }
        return true;
    }

    private void initAd() {
        SystemConfigResult config = AppConfig.getSystemConfig();
        if (config != null) {
            // Uses the configured position for the red splash key when a system config exists;
            // otherwise pos stays null and the default below is built.
            pos = config.getPos(CommonConsts.AdPosition.Pos_Red_Splash.getKey());
        }
        if (pos == null) {
            //没有配置时使用默认的开屏广告位
            pos = new Pos();

            pos.setReport_click(true);
            pos.setReport_show(true);
            pos.setReport_finish(true);
            pos.setShow_rate(100);
            pos.setName(CommonConsts.AdPosition.Pos_Red_Splash.getKey());

            ArrayList<AdParams> adparams = new ArrayList<>();
            ad = new AdParams();
            // Channel 90154 gets the CSJMsdk sub type and the default Msdk code; every other
            // channel gets the TopOn sub type and the default splash code.
            if ("90154".equals(CommonUtils.getChannel())) {
                ad.setCode(AppApplication.runtimeConfig.getDefaultMsdkSpalshCode());
                ad.setType("E");
                ad.setSub_type(Pos.AdSubType.CSJMsdk_Splash.getKey());
            } else {
                ad.setCode(AppApplication.runtimeConfig.getDefaultSplashCode());
                ad.setType("N");
                ad.setSub_type(Pos.AdSubType.TopOn_Splash.getKey());
            }
            ad.setWeight(100);

            adparams.add(ad);
            pos.setAdconfig(adparams);
        } else if (pos.getAdconfig() != null && pos.getAdconfig().size() > 0) {
            // A configured position uses only its first ad entry; with an empty or null list, ad
            // stays null and no ad is attempted.
            ad = pos.getAdconfig().get(0);
        }

        // After 3 seconds, gotoMain starts polling whether or not an ad appeared.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMain();
            }
        }, 3000);

        // When pos.doAdShow reports that no ad was shown, adFinish is set right away so gotoMain
        // does not wait on an ad.
        if (pos != null && ad != null && !pos.doAdShow(new Pos.AdShowHandler() {
            @Override
            public boolean show(Pos adpos, AdParams adParams) {
                return innerLoadAd();
            }
        })) {
            adFinish = true;
        }
    }

}
