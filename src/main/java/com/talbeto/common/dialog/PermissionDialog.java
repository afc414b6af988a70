/*
 * Runs a step-by-step runtime permission flow behind a full-screen dialog that explains each
 * permission. goWithPermission stores the permissions and callbacks in static fields, shows the
 * dialog, then asks for the first permission not yet granted. The host Activity must forward its
 * onRequestPermissionsResult and onActivityResult calls to the static methods of the same name. A
 * grant moves on to the next permission. A denial shows a settings hint and a button that opens
 * the app's system settings page. doFinish runs the success or failure callback and clears all
 * shared state.
 */
package com.talbeto.common.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.talbeto.common.activity.BaseActivity;
import com.talbeto.common.activity.PermissionHelper;
import com.talbeto.common.utils.Logger;
import com.talbeto.snowball.mi.R;

import java.util.HashMap;
import java.util.Map;

public class PermissionDialog extends Dialog {

    private static final String TAG = PermissionDialog.class.getSimpleName();

    /**
     * The single active dialog. While it is null no flow is running, and the static result
     * handlers return without doing anything.
     */
    private static PermissionDialog instance = null;

    private TextView tvTitle;
    private TextView tv_gosetting,tv_setting_text;
    private ImageView tvCancel;
    private TextView tvContent;
    /**
     * Must be an Activity, because it is cast to Activity to request permissions and to open the
     * settings screen. doFinish clears it.
     */
    private static Context mContext;
    private static Runnable pendingPermissionGotCb;
    private static Runnable pendingPermissionFailCb;
    private static String[] pendingPermissons;

    /**
     * Maps a permission name to the explanation shown before its system prompt; secondMap holds
     * the text shown after a denial.
     */
    private static Map<String, String> descMap = new HashMap<>();
    private static Map<String, String> secondMap = new HashMap<>();;
    /**
     * Blocks repeated settings launches from quick taps. Only removeGoSetting clears it again.
     */
    private static volatile boolean gosetting = false;
    /**
     * The permission now being asked for. It is null or empty when nothing is pending, and
     * onActivityResult then does nothing.
     */
    private String currentRequesting = null;

    public PermissionDialog(@NonNull Context context) {
        super(context, R.style.loading_dialog);

        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_permission);
        // Consume the back key so the dialog cannot be dismissed with it
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        setCanceledOnTouchOutside(false);
        // Makes the dialog window fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The maps are static and refilled on every onCreate. Putting the same keys again just
        // overwrites the old values.
        descMap.put(Manifest.permission.CAMERA, "在下方弹窗中选择允许后，你可以获取拍摄照片或录制视频权限，用户可以录制视频、拍照等，你还可以完整使用其它与拍照相关的功能。您还可以通过“设置-隐私政策“查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");
        descMap.put(Manifest.permission.RECORD_AUDIO, "在下方弹窗中选择允许后，你可以获取录制音频权限，用户可以录制音频、语音输入等，你还可以完整使用其它与录制音频相关的功能。您还可以通过“设置-隐私政策“查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");
        descMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "在下方弹窗中选择允许后，你可以查看和选择相册里的图片/文档里的文件，以发送给对方。你还可以在其它场景访问设备里的图片和文件，以及保存内容到设备。您还可以通过“设置-隐私政策“查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");
        descMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, "在下方弹窗中选择允许后，你可以查看和选择相册里的图片/文档里的文件，以发送给对方。你还可以在其它场景访问设备里的图片和文件，以及保存内容到设备。您还可以通过“设置-隐私政策“查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");
        descMap.put(Manifest.permission.READ_PHONE_STATE, "在下方弹窗中选择允许后，申请的权限是读取通话状态和移动网络信息，有接入电话时自动挂断当前通话，您还可以完整使用其它与设备信息相关的功能。 您还可以通过“设置-隐私政策“查看更多的权限说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");
        descMap.put(Manifest.permission.BLUETOOTH, "在下方弹窗中选择允许后，你可以获取附近设备信息权限，用户蓝牙设备的发现、蓝牙设备的配对、蓝牙设备的接入、切换通讯语音、你还可以完整使用其它与获取附近设备信息相关的功能。您还可以通过“设置-隐私政策“查看更多的权限 说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");
        descMap.put(Manifest.permission.BLUETOOTH_ADMIN, "在下方弹窗中选择允许后，你可以获取附近设备信息权限，用户蓝牙设备的发现、蓝牙设备的配对、蓝牙设备的接入、切换通讯语音、你还可以完整使用其它与获取附近设备信息相关的功能。您还可以通过“设置-隐私政策“查看更多的权限 说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");
        descMap.put(Manifest.permission.BLUETOOTH_CONNECT, "在下方弹窗中选择允许后，你可以获取附近设备信息权限，用户蓝牙设备的发现、蓝牙设备的配对、蓝牙设备的接入、切换通讯语音、你还可以完整使用其它与获取附近设备信息相关的功能。您还可以通过“设置-隐私政策“查看更多的权限 说明和进行相应设置。您有权拒绝或取消授权，但有可能会影响部分功能的使用；为了您更好的体验，建议您授权本权限。");
        secondMap.put(Manifest.permission.CAMERA, "未获取拍摄照片或录制视频，无法使用对应的内容。请打开设置->应用->权限->找到相机->将访问权限改为允许");
        secondMap.put(Manifest.permission.RECORD_AUDIO, "未获取录制音频，无法使用对应的内容。请打开设置->应用->权限->找到录音/麦克风->将访问权限改为允许");
        secondMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "未获取照片及文件权限，无法访问对应的内容。请授权请打开设置->应用->权限->找到存储和相机->将访问权限改为允许");
        secondMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, "未获取照片及文件权限，无法访问对应的内容。请授权请打开设置->应用->权限->找到存储和相机->将访问权限改为允许");
        secondMap.put(Manifest.permission.READ_PHONE_STATE, "未获取设备信息，无法使用对应的内容。请打开设置->应用->权限->找到电话->将访问权限改为允许。");
        secondMap.put(Manifest.permission.BLUETOOTH, "未获取附近设备信息，无法使用对应的内容。请打开设置->应用->权限->找到附近的设备->将访问权限改为允许");
        secondMap.put(Manifest.permission.BLUETOOTH_ADMIN, "未获取附近设备信息，无法使用对应的内容。请打开设置->应用->权限->找到附近的设备->将访问权限改为允许");
        secondMap.put(Manifest.permission.BLUETOOTH_CONNECT, "未获取附近设备信息，无法使用对应的内容。请打开设置->应用->权限->找到附近的设备->将访问权限改为允许");

        tvTitle = findViewById(R.id.tv_title);
        tv_setting_text = findViewById(R.id.tv_setting_text);
        tvContent = findViewById(R.id.tv_content);
        tvCancel = findViewById(R.id.tv_cancel);
        tv_gosetting = findViewById(R.id.tv_gosetting);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doFinish dismisses the dialog again. It then runs the success or failure
                // callback, chosen by whether every pending permission is granted right now.
                PermissionDialog.this.dismiss();
                doFinish();
            }
        });

        tv_gosetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gosetting) {
                    return;
                }
                gosetting = true;
                // Opens this app's details page in system settings so the user can grant the
                // permission there. REQUEST_PERMISSON_CODE comes back through the host's
                // onActivityResult.
                Intent goto_setting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", mContext.getPackageName(), null));

                ((Activity)mContext).startActivityForResult(goto_setting, BaseActivity.REQUEST_PERMISSON_CODE);
            }
        });

    }


    /**
     * Lets the settings button launch again. The host should call it once the user is back from
     * settings.
     */
    public static void removeGoSetting() {
        gosetting = false;
    }

    /**
     * Called after return from settings. It checks the permissions again, so a permission granted
     * there moves the flow on or finishes it.
     */
    public static void onActivityResult() {
        Logger.trace(TAG, "----------------onActivityResult-----------------");

        if (null == instance) {
            return;
        }

        if (TextUtils.isEmpty(instance.currentRequesting)) {
            return;
        }

        instance.doNextPermission();
    }


    private void doNextPermission() {

        // Cleared first, so it stays null when every permission is already granted. For example,
        // with pending {CAMERA, RECORD_AUDIO} and CAMERA granted, the loop picks RECORD_AUDIO.
        currentRequesting = null;
        for (int i = 0; i < pendingPermissons.length; i++) {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(mContext, pendingPermissons[i])) {
                currentRequesting = pendingPermissons[i];
                break;
            }
        }

        if (TextUtils.isEmpty(currentRequesting)) {
            // Every pending permission is granted, so doFinish runs the success callback.
            doFinish();
        } else {


            String[] permissions = { currentRequesting };

            PackageManager packageManager = mContext.getPackageManager();
            String permissionLabel = "";
            String permissionDescription = "";

            try {
                // If the lookup fails, the title falls back to an empty label.
                PermissionInfo permissionInfo = packageManager.getPermissionInfo(currentRequesting, 0);
                permissionLabel = permissionInfo.loadLabel(packageManager).toString();

                PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(permissionInfo.group, 0);
                // The group label is kept only when "UNDEFINED" is missing from the group name or
                // is found at index 0.
                if(groupInfo.name.indexOf("UNDEFINED") <= 0) {
                    permissionDescription = groupInfo.loadLabel(packageManager).toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            tvContent.setText(descMap.get(currentRequesting));
            tvTitle.setText(String.format("请允许本软件使用\"%s\"权限", permissionLabel));
            // The settings hint and button stay hidden while the system prompt is up. A denial
            // shows them again.
            tv_setting_text.setVisibility(View.INVISIBLE);
            tv_gosetting.setVisibility(View.INVISIBLE);
            // Asks for one permission at a time with request code 123, and the answer comes back
            // through the static onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) mContext,
                    permissions, 123);
        }
    }

    private void doFinish(){
        if (PermissionHelper.isPermissinoGranted(mContext, pendingPermissons)) {
            dismiss();
            if (null != pendingPermissionGotCb) {
                pendingPermissionGotCb.run();
            }
        } else {
            dismiss();
            if (null != pendingPermissionFailCb) {
                pendingPermissionFailCb.run();
            }
        }

        pendingPermissons = null;
        pendingPermissionGotCb = null;
        pendingPermissionFailCb = null;
        instance = null;
        currentRequesting = null;
        mContext = null;
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions, int[] grantResults) {

        Logger.trace(TAG, "----------------onRequestPermissionsResult-----------------");

        // Empty arrays mean the request was cancelled because an earlier one is still pending;
        // that one's answer comes later.
        if (null == instance || permissions.length == 0) {
            return;
        }

        // Uses PermissionHelper on the returned permission names to decide. It does not look at
        // requestCode or grantResults.
        if (PermissionHelper.isPermissinoGranted(mContext, permissions)) {
            instance.doNextPermission();
        } else {
            // After a denial, the dialog stays open with the settings hint. The flow only ends
            // through the close button or a later recheck.
            instance.tvContent.setText(String.format("%s\n或者直接点击下面的\"去授权\"", secondMap.get(instance.currentRequesting)));
            instance.tv_gosetting.setVisibility(View.VISIBLE);
        }
    }

    public static void goWithPermission(Context context, Runnable noAuthorCb, Runnable gotPermissionCb, Runnable failCb,
                                        String[] permissons) {
        // Before API 23, permissions are granted at install time, so there is nothing to ask for
        // at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (PermissionHelper.isPermissinoGranted(context, permissons)) {
                // noAuthorCb runs when no prompt was needed. gotPermissionCb runs only when the
                // dialog flow ends with everything granted.
                noAuthorCb.run();
            } else {
                pendingPermissionGotCb = gotPermissionCb;
                pendingPermissionFailCb = failCb;
                pendingPermissons = permissons;
                // Any earlier instance is dismissed and replaced. show() must come before
                // doNextPermission, because showing runs onCreate, and onCreate binds the views
                // that doNextPermission writes to.
                if (instance != null) {
                    instance.dismiss();
                }
                instance = new PermissionDialog(context);
                instance.show();
                instance.doNextPermission();
            }

        } else {
            noAuthorCb.run();
        }
    }
}
