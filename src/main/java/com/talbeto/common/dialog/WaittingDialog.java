/*
 * Shows a loading indicator in a dialog whose window attributes are given the full display size.
 * The cancelAble flag passed to the constructor decides, through setCancelable, whether the user
 * can cancel it. All setup happens in onCreate, which sizes the window, binds and colours the
 * indicator, then applies the flag.
 */
package com.talbeto.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talbeto.snowball.mi.R;
import com.wang.avi.AVLoadingIndicatorView;

public class WaittingDialog extends Dialog {

    private final String TAG = "WaitingDialog";

    private Context mContext;
    private FrameLayout mBg;
    private AVLoadingIndicatorView mWattingView;
    private boolean mCancelAble;

    public WaittingDialog(Context context, boolean cancelAble) {
        super(context, R.style.loading_dialog);
        mContext = context;
        mCancelAble = cancelAble;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Writes the display's pixel width and height into the window's attributes before the
        // content view's indicator is bound.
        setParams(lp);
        initView();
        setCancelable(mCancelAble);
        updateView();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        mWattingView = (AVLoadingIndicatorView) this.findViewById(R.id.waiting);
        // The colour is an opaque ARGB int, with 0xff as its alpha byte.
        mWattingView.setIndicatorColor(0xff0086e9);
    }

    private void setParams(WindowManager.LayoutParams lp) {
        //获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取窗口可见区域
        Rect rect = new Rect();
        View view = this.getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        lp.height = dm.heightPixels;
        lp.width = dm.widthPixels;
    }

    private void updateView() {
    }

}
