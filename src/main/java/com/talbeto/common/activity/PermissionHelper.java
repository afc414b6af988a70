/*
 * Checks runtime permissions from a fixed list on API 23 and above, skipping location and external
 * read for a set of audit channels. One method picks the next permission worth requesting,
 * throttled by AppConfig's request records. Another returns every missing one, and a third tests
 * any given array.
 */
package com.talbeto.common.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.talbeto.common.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Order matters: getNextUnGrantedPermission returns the first eligible entry in this sequence.
     */
    public static final String[] mPermissionList = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Matched by exact string equality in isAuditChannel; a null or unlisted channel is not an
     * audit channel.
     */
    private static List<String> auditChannel = new ArrayList<>();

    static {
        auditChannel.add("90137");
        auditChannel.add("90197");
        auditChannel.add("90163");
        auditChannel.add("90210");
        auditChannel.add("90211");
        auditChannel.add("90212");
        auditChannel.add("90213");
        auditChannel.add("90214");
        auditChannel.add("90215");
    }


    public static String getNextUnGrantedPermission(Context context, String payChannel) {
        // Returned as null below API 23, when all are granted, or when every missing one was
        // already requested within the window.
        String permission = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String temp : mPermissionList) {
                if (isAuditChannel(payChannel) &&
                        (temp.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                                || temp.equals(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    continue;
                }
                // 172800000 ms is 48 hours. The last request time is a single AppConfig value, not
                // one per permission, so any recent request holds back every permission that was
                // requested before.
                if (ActivityCompat.checkSelfPermission(context, temp) != PackageManager.PERMISSION_GRANTED) {
                    //如果是第一次请求，请求权限。
                    //如果已经请求过，停2天再次请求
                    if (AppConfig.getReqPermission(temp) == 0 ||
                            System.currentTimeMillis() - AppConfig.getLastReqPermissionTime() > 172800000L) {
                        permission = temp;
                        break;
                    }
                }
            }
        }
        return permission;
    }

    public static boolean isAuditChannel(String payChannel) {
        return auditChannel.contains(payChannel);
    }

    public static List<String> getAllUnGrantedPermission(Context context, String payChannel) {
        List<String> permissionList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String temp : mPermissionList) {

                if (isAuditChannel(payChannel) &&
                        (temp.equals(Manifest.permission.ACCESS_FINE_LOCATION)
                        || temp.equals(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    continue;
                }
                if (ActivityCompat.checkSelfPermission(context, temp) != PackageManager.PERMISSION_GRANTED) {
                    // Unlike getNextUnGrantedPermission, no request history or time window applies
                    // here.
                    permissionList.add(temp);
                }

            }
        }

        return permissionList;
    }


    public static boolean isPermissinoGranted(Context context, String[] permissions) {
        // Returns true below API 23 and for an empty array; otherwise returns false at the first
        // missing permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String pi : permissions) {
                if (ActivityCompat.checkSelfPermission(context, pi) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
