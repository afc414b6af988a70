/*
 * Collects a real name and ID number in a full-screen dialog that switches among three panels
 * (input, failure, success) by toggling their visibility in showLayout. Submitting checks the
 * agreement checkbox and both fields, then sends the pair through RealNameApi. The callbacks post
 * back onto the supplied handler before touching any views. An HTTP 200 result stores the pair as
 * JSON through AppConfig and shows the success panel, whose countdown ends in onSuccessAuth and
 * dismiss; any other outcome shows the failure panel, from which the user goes back to input. The
 * back key and outside touches cannot close the dialog, and the input close button only shows a
 * toast.
 */
package com.talbeto.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.apis.RealNameApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.snowball.mi.R;

import java.net.HttpURLConnection;

public class RealNameDialog extends Dialog {

    /**
     * Panel ids passed to showLayout; any other value matches no branch and changes nothing.
     */
    private static final int LAYOUT_INPUT = 0;

    private static final int LAYOUT_FAIL = 1;

    private static final int LAYOUT_SUCCESS = 2;

    private final String TAG = "RealNameDialog";

    private Context mContext;
    private LinearLayout mLayoutInput;
    private LinearLayout mLayoutFail;
    private LinearLayout mLayoutSuccess;
    private Button mSubmitBtn;
    private ImageView mCloseInputBtn;
    private ImageView mCloseFailBtn;
    private ImageView mCloseSuccessBtn;
    private TextView mSuccessCount;
    private TextView mFailPrompt;
    private TextView mFailToUpdate;
    private TextView mInputPormpt;
    private CheckBox mCheckbox;
    private EditText mUsername;
    private EditText mIdcode;
    private RealNameDialogListener listener;
    private Handler handler;
    /**
     * Set when a request starts and cleared only on failure, so repeated taps on submit are
     * ignored while a request is pending and after a success.
     */
    private volatile boolean authing = false;
    private CountDownTimer successCountDown;

    /**
     * context must be an Activity, because onCreate casts it; handler is where the API callbacks
     * post their view updates.
     */
    public RealNameDialog(Context context,
                          Handler handler,
                          RealNameDialogListener listener) {
        super(context, R.style.FullScreen);
        this.mContext = context;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_realname);
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key keeps the dialog open; together with
                // setCanceledOnTouchOutside(false), neither back nor an outside tap closes it.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        CommonUtils.hideVirtualKey((Activity) mContext);
        CommonUtils.fitAndroidP((Activity) mContext);

        mLayoutInput = (LinearLayout) findViewById(R.id.input_layout);
        mLayoutFail = (LinearLayout) findViewById(R.id.fail_layout);
        mLayoutSuccess = (LinearLayout) findViewById(R.id.success_layout);
        mSubmitBtn = (Button) findViewById(R.id.real_submit);
        mCloseInputBtn = (ImageView) findViewById(R.id.close_input_btn);
        mCloseFailBtn = (ImageView) findViewById(R.id.close_fail_btn);
        mCloseSuccessBtn = (ImageView) findViewById(R.id.close_success_btn);
        mSuccessCount = (TextView) findViewById(R.id.success_count);
        mFailPrompt = (TextView) findViewById(R.id.fail_prompt);
        mFailToUpdate = (TextView) findViewById(R.id.fail_to_update);
        mInputPormpt = (TextView) findViewById(R.id.agreement_notice);
        mCheckbox = (CheckBox) findViewById(R.id.checkBox);
        mUsername = (EditText) findViewById(R.id.username);
        mIdcode = (EditText) findViewById(R.id.idcode);

        // The spans below use fixed character offsets into this text, with the end exclusive:
        // 32–42 covers 《实名认证使用规则》 and 43–49 covers 《隐私政策》. Editing the sentence means recounting
        // both ranges.
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append("我们会按照国家相关规定进行实名认证并存储，您确保已详细阅读并同意《实名认证使用规则》和《隐私政策》\n");
        // 提示实名认证用法说明
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.newUrl(mContext, "https://cdn.vendor.example/snowball/realname2.html", "", false, false, true, false);
            }
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.color_1));
                ds.setUnderlineText(false);
            }
        }, 32, 42, 0);
        // 用户隐私协议和条款
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.newUrl(mContext, CommonUtils.getPolicyUrl(), "", false, false, true, false);
            }
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.color_1));
                ds.setUnderlineText(false);
            }
        }, 43, 49, 0);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the two
        // titles would only be coloured.
        mInputPormpt.setMovementMethod(LinkMovementMethod.getInstance());
        mInputPormpt.setText(style, TextView.BufferType.SPANNABLE);

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInputSubmit();
            }
        });
        mCloseInputBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCloseInputPrompt();
            }
        });
        View.OnClickListener closeSuccessListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseSuccess();
            }
        };
        mCloseSuccessBtn.setOnClickListener(closeSuccessListener);
        View.OnClickListener closeFailListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseFail();
            }
        };
        mCloseFailBtn.setOnClickListener(closeFailListener);
        mFailToUpdate.setOnClickListener(closeFailListener);
    }

    @Override
    public void show() {
        super.show();
        // Every show resets to the input panel; on the first call super.show has already run
        // onCreate, so the views are bound by this point.
        showLayout(LAYOUT_INPUT, null);
    }

    /**
     * Shows one panel by hiding the other two; msg is used only by LAYOUT_FAIL.
     */
    private void showLayout(int layout, String msg) {
        if (layout == LAYOUT_INPUT) {
            // Re-enables the fields that onInputSubmit disables during a request, which is what
            // lets the user retry after a failure.
            mUsername.setEnabled(true);
            mIdcode.setEnabled(true);
            mLayoutFail.setVisibility(View.GONE);
            mLayoutSuccess.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.VISIBLE);
        } else if (layout == LAYOUT_FAIL) {
            mLayoutSuccess.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.GONE);
            // msg lands right after the four-character prefix 很抱歉，, which is why the red span
            // starts at index 4; for a four-character error it covers 4–8.
            String hint = String.format("很抱歉，%s, 您目前无法进入应用。为了不影响您的应用体验，请尽快完善信息。", msg);
            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(hint);
            // 错误信息标红
            if (!TextUtils.isEmpty(msg)) {
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.RED);
                        ds.setUnderlineText(false);
                    }
                }, 4, 4 + msg.length(), 0);
            }
            mFailPrompt.setMovementMethod(LinkMovementMethod.getInstance());
            mFailPrompt.setText(style, TextView.BufferType.SPANNABLE);
            mLayoutFail.setVisibility(View.VISIBLE);
        } else if (layout == LAYOUT_SUCCESS) {
            mLayoutFail.setVisibility(View.GONE);
            mLayoutInput.setVisibility(View.GONE);
            mLayoutSuccess.setVisibility(View.VISIBLE);
            // Counts down three seconds at one-second intervals; onTick receives the milliseconds
            // left, so integer division shows 2 for 2400 ms. onFinish closes the dialog the same
            // way the close button does, which cancels it.
            successCountDown = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String hint = String.format("%s秒后进入应用", millisUntilFinished / 1000);
                    mSuccessCount.setText(hint);
                }

                @Override
                public void onFinish() {
                    onCloseSuccess();
                }
            }.start();
        }
    }

    private void showError(String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Checks run in order (agreement, then name, then ID) and stop at the first toast; only after
     * they pass does the authing guard drop repeat taps.
     */
    private void onInputSubmit() {
        if (!mCheckbox.isChecked()) {
            showError("请先阅读并同意实名认证使用规则和隐私政策");
            return;
        }
        if (TextUtils.isEmpty(mUsername.getText().toString())) {
            showError("请输入真实姓名");
            return;
        }
        if (TextUtils.isEmpty(mIdcode.getText().toString())) {
            showError("请输入身份证号码");
            return;
        }
        if (authing) {
            return;
        }
        authing = true;
        // Locking the fields keeps the text read again on success equal to what was sent.
        mUsername.setEnabled(false);
        mIdcode.setEnabled(false);
        RealNameApi realNameApi = new RealNameApi(mUsername.getText().toString().trim(), mIdcode.getText().toString().trim());
        realNameApi.sendRequest(new Response() {

            @Override
            public void onSuccess(final ResponseResult result) {
                // View work is posted to the supplied handler rather than done in the callback;
                // any code other than 200 counts as a failure and shows a generic message.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getCode() == HttpURLConnection.HTTP_OK) {
                            JSONObject info = new JSONObject();
                            info.put("name", mUsername.getText().toString().trim());
                            info.put("code", mIdcode.getText().toString().trim());
                            // Only an HTTP 200 result persists the pair, as JSON with the keys
                            // name and code; authing stays true, so no further submit is accepted
                            // before the dialog closes.
                            AppConfig.setRealName(info.toJSONString());
                            showLayout(LAYOUT_SUCCESS, null);
                        } else {
                            authing = false;
                            showLayout(LAYOUT_FAIL, "未知错误");
                        }
                    }
                }, 1);
            }

            @Override
            public void onError(final Integer errorCode, final String error) {
                // Cleared before posting so the user can resubmit once back on the input panel;
                // the error text passed in is what the failure panel highlights in red.
                authing = false;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLayout(LAYOUT_FAIL, error);
                    }
                }, 1);
            }
        });
    }

    /**
     * Closing the input panel does not dismiss the dialog; it only explains in a toast why
     * verification is required.
     */
    private void showCloseInputPrompt() {
        showError("根据国家防沉迷通知的相关要求，所有用户必须使用真实有效的身份信息进行实名认证，建议您完成实名认证再进入应用");
    }

    /**
     * Notifies the listener first, then dismisses; reached from the success close button or from
     * the end of the countdown.
     */
    private void onCloseSuccess() {
        successCountDown.cancel();
        if (listener != null) {
            listener.onSuccessAuth();
        }
        dismiss();
    }

    /**
     * The failure close icon and the update link both land here, bringing back the input panel
     * with its fields re-enabled and the typed text kept.
     */
    private void onCloseFail() {
        showLayout(LAYOUT_INPUT, null);
    }

    /**
     * Implemented by the caller to continue once verification succeeds; listener may be null, in
     * which case the dialog just closes.
     */
    public interface RealNameDialogListener {
        void onSuccessAuth();
    }
}
