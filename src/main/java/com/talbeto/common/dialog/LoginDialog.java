/*
 * Shows a full-screen login dialog that signs in through the Xiaomi game SDK and then through the
 * app's own backend, and dismisses itself when startup conditions are met. The login button leads
 * to checkAndLogin, which asks for agreement consent if the checkbox is unticked. doLogin then
 * runs the SDK login, and a success code passes the prefixed uid to doBhuLogin. Backend success
 * stores uid and token in AppConfig, starts the config fetches and hands off to gotoMain. gotoMain
 * polls until every readiness condition holds. All UI updates go through the caller-supplied
 * handler, and the logining flag keeps a second attempt from starting while one is in flight.
 */
package com.talbeto.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbeto.common.AppApplication;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.apis.AppVerApi;
import com.talbeto.common.apis.LoginApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.entity.AppVerResult;
import com.talbeto.common.apis.entity.RegistResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.SysconfigHelper;
import com.talbeto.snowball.mi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * Keeps the user inside the dialog until login completes: back presses are swallowed and touches
 * outside are ignored.
 */
public class LoginDialog extends Dialog {
    private final String TAG = "LoginDialog";
    private Context mContext;
    private LoginDialogListener listener;
    private WebViewActivity activity;
    private Handler handler = null;
    /**
     * Start time of the current login attempt; gotoMain waits until more than 2000 ms have passed
     * since it.
     */
    private Long enterTime;
    private TextView mInputPormpt;
    private ImageView mSubmitBtn;
    private ImageView mAgeNotice;
    private CheckBox mCheckbox;
    /**
     * Becomes true only after the backend returns code 200 with a non-null result; gotoMain will
     * not dismiss until it is set.
     */
    private boolean mTokenValid = false;
    private LinearLayout login_group;
    private LinearLayout agree_group;
    /**
     * Holds the SDK uid with a "mi" prefix once the SDK reports success; shared statically so
     * other code can read it after the dialog closes.
     */
    private static String miUid = "";
    private AppVerResult appVerResult = null;
    /**
     * Written only inside runnables posted by switchLoginButton, so it changes when the handler
     * runs them, not at the moment of the call.
     */
    private boolean logining = false;

    public static String getMiUid() {
        return miUid;
    }

    /**
     * Sets the value to null rather than "", so callers of getMiUid must handle null after a
     * clear.
     */
    public static void clearMiUid() {
        miUid = null;
    }

    public interface LoginDialogListener {
        void onSuccessAuth();
    }

    /**
     * The handler is used for every UI update, delayed retry and polling step, and gotoMain clears
     * all of its pending callbacks.
     */
    public LoginDialog(Context context, WebViewActivity activity, Handler handler, LoginDialogListener listener) {
        super(context, R.style.FullScreen);
        mContext = context;
        this.handler = handler;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login);

        // Returning true consumes the back key, so the dialog cannot be dismissed that way; other
        // keys fall through.
        setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                else
                    return false;
            }
        });

        enterTime = System.currentTimeMillis();
        this.setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        CommonUtils.hideVirtualKey(this.activity);
        CommonUtils.fitAndroidP(this.activity);

        login_group = findViewById(R.id.login_group);
        agree_group = findViewById(R.id.agree_group);
        mInputPormpt = findViewById(R.id.agreement_notice);
        mAgeNotice = findViewById(R.id.age_notice);
        mSubmitBtn = findViewById(R.id.login_button);
        mCheckbox = findViewById(R.id.checkBox);

        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.setLoginCheckbox(isChecked);
            }
        });

        // Character offsets index this exact text: 《用户协议》 spans 8 to 14 and 《隐私政策》 spans 15 to 21
        // (end exclusive). Any edit to the wording must update both ranges.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("我已经阅读并同意《用户协议》和《隐私政策》");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.newUrl(LoginDialog.this.mContext, "https://cdn.example/app/protocol.html", "用户协议", false, false, true, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.color_1));
                ds.setUnderlineText(false);
            }
        }, 8, 14, 0);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.newUrl(LoginDialog.this.mContext, CommonUtils.getPolicyUrl(), "隐私政策", false, false, true, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.color_1));
                ds.setUnderlineText(false);
            }
        }, 15, 21, 0);
        // LinkMovementMethod is needed for the ClickableSpan taps to reach onClick.
        mInputPormpt.setMovementMethod(LinkMovementMethod.getInstance());
        mInputPormpt.setText(builder, TextView.BufferType.SPANNABLE);

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndLogin();
            }
        });

        mAgeNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgeNotice();
            }
        });

        // The dialog opens in the ready state and waits for a button press; no login starts
        // automatically.
        beginLogin();
    }

    /**
     * Keeps the button image and the logining flag in step. For example, false shows the
     * in-progress image and blocks further clicks.
     */
    private void switchLoginButton(boolean canLogin) {
        handler.post(() -> {
            logining = !canLogin;
            mSubmitBtn.setImageResource(canLogin ? R.drawable.login_button : R.drawable.loging_button);
        });
    }

    /**
     * Clears any stored uid and token so that stale credentials from an earlier session are not
     * reused before this login finishes.
     */
    private void beginLogin() {
        AppConfig.setUid("");
        AppConfig.setToken("");
        switchLoginButton(true);
    }

    /**
     * Without consent, shows a confirmation dialog instead of logging in. Agreeing there ticks the
     * box, which also persists the choice, and then proceeds.
     */
    private void checkAndLogin() {
        if (logining) return;
        if (mCheckbox.isChecked()) {
            // doLogin repeats both the logining check and the checkbox check.
            doLogin();
        } else {
            // show() runs before the window's content is replaced, so the custom layout overrides
            // the AlertDialog's default one.
            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setContentView(R.layout.dialog_login_confirm);
                window.setGravity(Gravity.CENTER);
                TextView content = window.findViewById(R.id.tv_content);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append("为了更好的保障您的合法权益，请您阅读并同意《用户协议》和《隐私政策》。");
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        CommonUtils.newUrl(LoginDialog.this.mContext, "https://cdn.example/app/protocol.html", "用户协议", false, false, true, false);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(mContext.getResources().getColor(R.color.color_1));
                        ds.setUnderlineText(false);
                    }
                }, 21, 27, 0);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        CommonUtils.newUrl(LoginDialog.this.mContext, CommonUtils.getPolicyUrl(), "隐私政策", false, false, true, false);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(mContext.getResources().getColor(R.color.color_1));
                        ds.setUnderlineText(false);
                    }
                }, 28, 34, 0);
                content.setMovementMethod(LinkMovementMethod.getInstance());
                content.setText(builder, TextView.BufferType.SPANNABLE);
                TextView agree = window.findViewById(R.id.tv_agree);
                agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // Ticking the box first matters, because doLogin rejects the attempt while
                        // it is unchecked.
                        mCheckbox.setChecked(true);
                        doLogin();
                    }
                });
                TextView cancel = window.findViewById(R.id.tv_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        }
    }

    /**
     * A Handler created with no arguments binds to the looper of the calling thread. The 1 ms post
     * shows the toast and re-enables the button from there.
     */
    private void onMiLoginFailed(final String info) {
        new Handler().postDelayed(() -> {
            showError("登录失败" + " " + info);
            switchLoginButton(true);
        }, 1);
    }

    private void doLogin() {
        if (logining) return;

        if (!mCheckbox.isChecked()) {
            showError("请先阅读并同意用户协议和隐私政策");
            return;
        }
        // Locks the button before the asynchronous SDK call, so repeated taps cannot start
        // parallel logins.
        switchLoginButton(false);
        AppConfig.setUid("");
        // Restarts the 2000 ms minimum display window that gotoMain enforces for this attempt.
        enterTime = System.currentTimeMillis();
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            public void finishLoginProcess(int code, MiAccountInfo info) {
                switch (code) {
                    // Only code 0 continues to the backend. For example, SDK uid 123 becomes
                    // "mi123" and is sent as the backend id.
                    case 0://登录成功
                        miUid = "mi" + info.getUid();
                        doBhuLogin(miUid);
                        break;
                    case -102://登录失败
                        onMiLoginFailed("");
                        break;
                    // Result still pending: nothing is done, and the button stays in its
                    // in-progress state.
                    case -18006://操作已执行(等待最终结果返回)，登录结果未知
                        break;
                    case -12:    //取消登录（用户取消）
                        onMiLoginFailed("用户取消");
                        break;
                    default:
                        onMiLoginFailed("");
                }
            }
        });
    }

    /**
     * Exchanges the SDK uid and the device's muid for the app's own uid and token. On success it
     * starts the red-limit, sequence, system-config and app-version fetches without waiting for
     * them, then hands off to gotoMain.
     */
    private void doBhuLogin(final String mid) {
        CommonUtils.getDeviceId(mContext);
        final String muid = CommonUtils.getMuid(mContext);
        new LoginApi(mid, muid).sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult data) {
                if (data.getCode() == 200) {
                    RegistResult result = (RegistResult) data.getData();
                    // The registration time is recorded for any code 200, even when the result
                    // body is null.
                    AppConfig.setRegisterTime(String.valueOf(System.currentTimeMillis()));
                    if (result != null) {
                        mTokenValid = true;
                        AppConfig.setUid(result.getId());
                        AppConfig.setToken(result.getAtoken());
                        RedLimitHelper.fetchRedLimit(null);
                        SysconfigHelper.fetchSeq();
                        SysconfigHelper.fetchSysConfig(null);

                        if (result.getGift() != null && result.getGift().getMoney() != null) {
                            // The gift amount is stored as a string only when both the gift and
                            // its money value are present.
                            AppConfig.setRegGift("" + result.getGift().getMoney());
                        }
                        fetchAppVer();
                    }
                }

                // Covers both a non-200 code and a 200 with no result. The error is shown at once,
                // and the button is re-enabled 2 seconds later so the message can be read first.
                if (!mTokenValid) {
                    showError("登录失败:" + data.getCodemsg());
                    handler.postDelayed(() -> switchLoginButton(true), 2000);
                } else {
                    gotoMain();
                }
            }

            @Override
            public void onError(final Integer code, final String info) {
                // Code 337 is handled as fatal: a non-cancelable warning shows the server message,
                // and confirming it ends the process through System.exit.
                if (code != null && code == 337) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("警告")
                            .setMessage(info)
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    System.exit(0);
                                }
                            })
                            .show();
                } else {
                    showError("登录失败:" + info);
                    handler.postDelayed(() -> switchLoginButton(true), 2000);
                }
            }
        });
    }

    /**
     * Polls on the handler every 300 ms until four conditions hold: the token is valid, the app is
     * initialised, more than 2000 ms have passed since enterTime, and the red-limit result has
     * arrived. Example: backend success 800 ms after the tap still waits for later polls, until
     * more than 2000 ms have passed.
     */
    private void gotoMain() {
        Logger.trace(TAG, "gotoMain");
        handler.post(() -> {
            if (mTokenValid && AppApplication.initiated && (System.currentTimeMillis() - enterTime) > 2000 && RedLimitHelper.redLimitResult != null) {
                // Removes every pending callback and message on the shared handler, including
                // other polls and delayed button resets, before closing.
                handler.removeCallbacksAndMessages(null);
                dismiss();
                if (listener != null)
                    listener.onSuccessAuth();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoMain();
                    }
                }, 300);
            }
        });
    }

    /**
     * Stores the channel's version info when the server answers 200. Errors are ignored and do not
     * affect login or dismissal.
     */
    private void fetchAppVer() {
        new AppVerApi(CommonUtils.getChannel()).sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                if (result.getCode() == 200) {
                    appVerResult = (AppVerResult) result.getData();
                }
            }

            @Override
            public void onError(Integer code, String info) {

            }
        });
    }

    /**
     * Posted to the handler, so it can be called from network or SDK callbacks; the toast is
     * centred on screen.
     */
    private void showError(final String msg) {
        handler.post(() -> {
            Toast t = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        });
    }

    /**
     * Shows the age-rating notice in a non-cancelable dialog that closes only through its agree
     * image.
     */
    private void showAgeNotice() {
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_age);
            window.setGravity(Gravity.CENTER);
            ImageView agree = window.findViewById(R.id.tv_agree);
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    }
}
