/*
 * Real-name and play-time rules. A user needs real-name verification until RealNameDialog has
 * stored {"name", "code"} through AppConfig.setRealName. The age comes from the birth date in the
 * ID number (digits 7-14 of an 18-digit number, or 19 + digits 7-12 of an old 15-digit one).
 * Minors may only play on Friday, Saturday and Sunday from 20:00 to 21:00, as the indulge dialog
 * of WebViewActivity tells them.
 */
package com.talbeto.common.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.config.AppConfig;

import java.util.Calendar;

public class RealNameHelper {
    private static final String TAG = "RealNameHelper";
    private static final int ADULT_AGE = 18;
    private static final int PLAY_START_HOUR = 20;
    private static final int PLAY_END_HOUR = 21;

    public static boolean shouldRealAuth() {
        return TextUtils.isEmpty(AppConfig.getRealName());
    }

    /** True for a verified user younger than 18; false when unverified or the number unreadable. */
    public static boolean shouldBeLimited() {
        try {
            String realName = AppConfig.getRealName();
            if (TextUtils.isEmpty(realName))
                return false;
            String code = JSON.parseObject(realName).getString("code");
            String birth = code.length() == 15 ? "19" + code.substring(6, 12) : code.substring(6, 14);
            int year = Integer.parseInt(birth.substring(0, 4));
            int month = Integer.parseInt(birth.substring(4, 6));
            int day = Integer.parseInt(birth.substring(6, 8));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - year;
            int nowMonth = now.get(Calendar.MONTH) + 1;
            if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day))
                age--;
            return age < ADULT_AGE;
        } catch (Exception e) {
            Logger.error(TAG, "read age error:" + e.getMessage());
            return false;
        }
    }

    /**
     * Seconds left in the current play window (Friday to Sunday, 20:00-21:00), or 0 outside it.
     */
    public static int isPlayTime() {
        Calendar now = Calendar.getInstance();
        int weekDay = now.get(Calendar.DAY_OF_WEEK);
        if (weekDay != Calendar.FRIDAY && weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY)
            return 0;
        if (now.get(Calendar.HOUR_OF_DAY) < PLAY_START_HOUR || now.get(Calendar.HOUR_OF_DAY) >= PLAY_END_HOUR)
            return 0;
        Calendar end = (Calendar) now.clone();
        end.set(Calendar.HOUR_OF_DAY, PLAY_END_HOUR);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        return (int) ((end.getTimeInMillis() - now.getTimeInMillis()) / 1000);
    }
}
