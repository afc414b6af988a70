/*
 * Keeps app-wide and per-user settings in key-value storage, with one getter/setter pair per
 * stored value. Most pairs pick the backend on every call: the MMKV instance from getMMKV when
 * AppApplication.runtimeConfig.getUserMMKV() is true, otherwise AppPreferences, or HddConfig for
 * H5 data. The order list always lives in MMKV, while uid, token, channel, total pay, first-CPM
 * and the permission counters always live in AppPreferences. Orders, real name, registration gift,
 * sequence and H5 data use keys prefixed with the uid in globalUid, so setUid has to run before
 * those are read or written for a given user. clearLocalConfig resets uid and token and then wipes
 * the active backend.
 */
package com.talbeto.common.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.AppPreferences;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.tencent.mmkv.MMKV;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AppConfig {

    private static final String TAG = "AppConfig";

    /**
     * Storage keys. Several of them are combined with a uid prefix or a sub-key before use, so the
     * stored key is not always the bare constant.
     */
    private static final String FIRST_ENTER = "FIRST_ENTER";
    private static final String FIRST_PERMISSION = "FIRST_PERMISSION";
    private static final String REQ_PERMISSION = "REQ_PERMISSION";
    private static final String LAST_REQ_PERMISSION_TIME= "LAST_REQ_PERMISSION_TIME";
    private static final String STORAGE_KEY_PREFIX = "storeage_prefix";
    private static final String TOTAL_PAY = "totalpay";
    private static final String CHANNEL = "channel";
    private static final String DEVICE_INFO = "device_info_update";
    private static final String ADGRUOP = "adgroup";
    private static final String ACTIVE_TIME = "ACTIVE_time";
    private static final String ORDER = "order";
    private static final String REAL_NAME = "real_name";
    private static final String REGISTER_TIME = "register_time";
    private static final String RED_LIMIT = "red_limit";
    private static final String VIDEO_COUNT = "video_count";
    private static final String INSPIRE_COUNT = "inspire_count";
    private static final String FIRST_CPM = "first_cpm";
    private static final String UID_KEY = "uid";
    private static final String A_TOKEN_KEY = "A-Token-Header";
    private static final String LOGIN_CHECKBOX = "loginCheckBox";


    private static final String SYSTEM_CONFIG = "system_config";
    private static final String FIRST_IN = "first_in";
    private static final String REG_GIFT = "reg_gift";
    private static final String DEVICE_CODE = "device_code";
    private static final String GAMEDATA_PREFIX = "_M_";
    private static final String SYSTEM_CONFIG_TIME = "system_config_time";

    private static final String SEQ = "seq";

    /**
     * Set only by setUid and never loaded from storage here, so it stays at its initial value
     * after a restart until setUid is called. It is volatile so a uid set on one thread is seen by
     * getKey on another.
     */
    private static volatile String globalUid = "";

    /**
     * Builds a user-scoped key as "<uid>_<key>". For example, uid "42" with ORDER gives
     * "42_order", so each user's orders, real name, gift, sequence and H5 data are stored apart.
     */
    private static String getKey(String key) { return String.format("%s_%s", globalUid, key); }

    /**
     * Returns whatever saveStoragePrefix last stored. The value comes from CommonUtils and is not
     * computed here.
     */
    public static String getStoragePrefix() {
        return AppPreferences.getStringValue(STORAGE_KEY_PREFIX);
    }

    public static void saveStoragePrefix() {
        AppPreferences.setStringValue(STORAGE_KEY_PREFIX, CommonUtils.getStorageKeyPrefix());
    }

    /**
     * Reads the request counter stored under "REQ_PERMISSION.<key>", for example
     * "REQ_PERMISSION.camera", and returns 0 when nothing has been stored yet.
     */
    public static int getReqPermission(String key) {
        Integer value = AppPreferences.getIntegerValue(String.format("%s.%s", REQ_PERMISSION, key));
        return value != null ? value : 0;
    }

    /**
     * Holds the time of the latest setReqPermission call in milliseconds since the epoch, or 0 if
     * none has been recorded.
     */
    public static long getLastReqPermissionTime(){
        Long value = AppPreferences.getLongValue(LAST_REQ_PERMISSION_TIME);
        return  value == null ? 0:value;
    }

    private static void setLastReqPermissionTime(long time){
        AppPreferences.setLongValue(LAST_REQ_PERMISSION_TIME,time);
    }

    /**
     * Increments the per-key counter by reading then writing it, so 0 becomes 1 on the first call.
     * It also stamps the shared last-request time, which is common to all keys.
     */
    public static void setReqPermission(String key) {
        int value = getReqPermission(key);
        AppPreferences.setIntegerValue(String.format("%s.%s", REQ_PERMISSION, key), value + 1);
        setLastReqPermissionTime(System.currentTimeMillis());
    }

    private static void setReqPermission(String key, int value) {
        AppPreferences.setIntegerValue(String.format("%s.%s", REQ_PERMISSION, key), value);
    }

    /**
     * True when the given version differs from the one last passed to saveFirstEnterApp, and also
     * when it is null. Storing "2.0" and then asking about "2.1" therefore returns true.
     */
    public static boolean isFirstEnterApp(String version) {
        String value = AppPreferences.getStringValue(FIRST_ENTER);
        return version == null || !version.equals(value);
    }

    public static void saveFirstEnterApp(String version) {
        AppPreferences.setStringValue(FIRST_ENTER, version);
    }

    /**
     * True until saveFirstPermission has stored its marker, which is any non-empty value.
     */
    public static boolean isFirstPermission() {
        String value = AppPreferences.getStringValue(FIRST_PERMISSION);
        return TextUtils.isEmpty(value);
    }

    public static void saveFirstPermission() {
        AppPreferences.setStringValue(FIRST_PERMISSION, "1");
    }

    /**
     * Null is stored as "0". toPlainString keeps exponent notation out of storage, so a value of
     * 1E+3 is written as "1000".
     */
    public static void setTotalPay(BigDecimal totalPay) {
        AppPreferences.setStringValue(TOTAL_PAY, totalPay == null ? "0" : totalPay.toPlainString());
    }

    /**
     * An empty or missing value reads back as zero.
     */
    public static BigDecimal getTotalPay() {
        String value = AppPreferences.getStringValue(TOTAL_PAY);
        return new BigDecimal(TextUtils.isEmpty(value) ? "0" : value);
    }

    public static void setChannel(String channel) {
        AppPreferences.setStringValue(CHANNEL, channel);
    }

    public static String getChannel() {
        return AppPreferences.getStringValue(CHANNEL);
    }

    private static MMKV getMMKV() {
        // mode 1: single-process
        return MMKV.defaultMMKV(1, "APP_ROOT_DIRECTORY");
    }

    /**
     * Only records the marker "1" and no device details. getDeviceInfo reports whether the marker
     * is present in the currently chosen backend.
     */
    public static void setDeviceInfo() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(DEVICE_INFO, "1");
        } else {
            AppPreferences.setStringValue(DEVICE_INFO, "1");
        }
    }

    public static boolean getDeviceInfo() {
        String value;
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            value = getMMKV().decodeString(DEVICE_INFO);
        } else {
            value = AppPreferences.getStringValue(DEVICE_INFO);
        }
        return "1".equals(value);
    }

    /**
     * Stored under "adgroup_<key>". Unlike the user-scoped values, this key is not prefixed with
     * the uid.
     */
    public static void setAdgruop(String key, String value) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(String.format("%s_%s", ADGRUOP, key), value);
        } else {
            AppPreferences.setStringValue(String.format("%s_%s", ADGRUOP, key), value);
        }
    }

    public static String getAdgruop(String key) {
        String value;
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            value = getMMKV().decodeString(String.format("%s_%s", ADGRUOP, key));
        } else {
            value = AppPreferences.getStringValue(String.format("%s_%s", ADGRUOP, key));
        }
        return value;
    }

    public static void setActiveTime(String value) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(ACTIVE_TIME, value);
        } else {
            AppPreferences.setStringValue(ACTIVE_TIME, value);
        }
    }

    public static String getActiveTime() {
        String value;
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            value = getMMKV().decodeString(ACTIVE_TIME);
        } else {
            value = AppPreferences.getStringValue(ACTIVE_TIME);
        }
        return value;
    }

    /**
     * Appends an order id unless it is already present. The read-modify-write runs under the class
     * lock so concurrent saveOrderId and removeOrder calls do not overwrite each other's list.
     * getOrder takes the same lock again, which works because Java monitors are reentrant.
     */
    public static void saveOrderId(String orderId){
        synchronized (AppConfig.class){
            List<String> list = getOrder();
            if(list == null){
                list = new ArrayList<>();
            }
            // Duplicate ids leave storage untouched.
            if(!list.contains(orderId)){
                list.add(orderId);
                saveOrder(list);
            }
        }
    }

    /**
     * Returns the current user's order ids, parsed from a JSON array kept in MMKV whatever
     * getUserMMKV says. It returns null when nothing is stored or when parsing throws; the parse
     * error is logged, not rethrown.
     */
    public static List<String> getOrder(){
        String key = getKey(ORDER);
        synchronized (AppConfig.class) {
            try {
                String arrayStr = getMMKV().decodeString(key);
                if (!TextUtils.isEmpty(arrayStr)) {
                    return JSON.parseArray(arrayStr, String.class);
                }
            } catch (Exception e) {
                Logger.trace(TAG, "parse order array error:" + e);
            }
        }
        return null;
    }

    /**
     * Called only while holding the class lock. An empty or null list deletes the key instead of
     * storing "[]", so getOrder later sees no value and returns null.
     */
    private static void saveOrder(List<String> orders){
        String key = getKey(ORDER);
        if(orders == null || orders.size() == 0) {
            getMMKV().remove(key);
        }
        else {
            getMMKV().encode(key, JSON.toJSONString(orders));
        }
    }

    /**
     * Does nothing when there is no stored list or the id is absent. Removing the last id clears
     * the stored key through saveOrder.
     */
    public static void removeOrder(String orderId){
        synchronized (AppConfig.class){
            List<String> orders = getOrder();
            if(orders != null){
                if(orders.contains(orderId)){
                    orders.remove(orderId);
                    saveOrder(orders);
                }
            }
        }
    }

    /**
     * The real-name value is user-scoped through getKey, so it reads back only while the same uid
     * is set.
     */
    public static void setRealName(String value) {
        String key = getKey(REAL_NAME);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(key, value);
        } else {
            AppPreferences.setStringValue(key, value);
        }
    }

    public static String getRealName() {
        String value;
        String key = getKey(REAL_NAME);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            value = getMMKV().decodeString(key);
        } else {
            value = AppPreferences.getStringValue(key);
        }
        return value;
    }

    public static void setRegisterTime(String value) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(REGISTER_TIME, value);
        } else {
            AppPreferences.setStringValue(REGISTER_TIME, value);
        }
    }

    public static String getRegisterTime() {
        String value;
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            value = getMMKV().decodeString(REGISTER_TIME);
        } else {
            value = AppPreferences.getStringValue(REGISTER_TIME);
        }
        return value;
    }

    public static void setRedLimit(String value) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(RED_LIMIT, value);
        } else {
            AppPreferences.setStringValue(RED_LIMIT, value);
        }
    }

    public static String getRedLimit() {
        String value;
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            value = getMMKV().decodeString(RED_LIMIT);
        } else {
            value = AppPreferences.getStringValue(RED_LIMIT);
        }
        return value;
    }

    public static void setVideoCount(int value) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(VIDEO_COUNT, value);
        } else {
            AppPreferences.setIntegerValue(VIDEO_COUNT, value);
        }
    }

    /**
     * A missing count reads as 0 in either mode.
     */
    public static int getVideoCount() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeInt(VIDEO_COUNT, 0);
        } else {
            Integer value = AppPreferences.getIntegerValue(VIDEO_COUNT);
            return value != null ? value : 0;
        }
    }

    public static void setFirstCpm(int value) {
        AppPreferences.setIntegerValue(FIRST_CPM, value);
    }

    /**
     * Returns the boxed value straight from AppPreferences, with no default applied.
     */
    public static Integer getFirstCpm() {
        return AppPreferences.getIntegerValue(FIRST_CPM);
    }

    public static void setInspireCount(int value) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(INSPIRE_COUNT, value);
        } else {
            AppPreferences.setIntegerValue(INSPIRE_COUNT, value);
        }
    }

    public static int getInspireCount() {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeInt(INSPIRE_COUNT, 0);
        } else {
            Integer value = AppPreferences.getIntegerValue(INSPIRE_COUNT);
            return value != null ? value : 0;
        }
    }

    /**
     * Updates both the in-memory uid used by getKey and the stored copy that getUid returns.
     * Setting "" changes the prefix of every user-scoped key.
     */
    public static void setUid(String uid) {
        globalUid = uid;
        AppPreferences.setStringValue(UID_KEY, uid);
    }

    /**
     * Reads the stored uid, not globalUid, so the two can differ after a restart until setUid
     * runs.
     */
    public static String getUid() {
        return AppPreferences.getStringValue(UID_KEY);
    }

    public static void setToken(String token){
        AppPreferences.setStringValue(A_TOKEN_KEY, token);
    }

    public static String getToken(){
        return AppPreferences.getStringValue(A_TOKEN_KEY);
    }

    public static void setRegGift(String reg){
        String key = getKey(REG_GIFT);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(key, reg);
        } else {
            AppPreferences.setStringValue(key, reg);
        }
    }

    public static String getRegGift(){
        String value;
        String key = getKey(REG_GIFT);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            value = getMMKV().decodeString(key);
        } else {
            value = AppPreferences.getStringValue(key);
        }
        return value;
    }

    public static void setSeq(int value){
        String key = getKey(SEQ);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(key, value);
        } else {
            AppPreferences.setIntegerValue(key, value);
        }
    }

    public static int getSeq(){
        String key = getKey(SEQ);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeInt(key, 0);
        } else {
            Integer value = AppPreferences.getIntegerValue(key);
            return value != null ? value : 0;
        }
    }

    /**
     * Serialises the whole result to a JSON string with fastjson before storing it.
     * getSystemConfig parses it back into the same class.
     */
    public static void saveSystemCfg(SystemConfigResult configResult){
        String json = JSONObject.toJSONString(configResult);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(SYSTEM_CONFIG, json);
        } else {
            AppPreferences.setStringValue(SYSTEM_CONFIG, json);
        }
    }

    public static void removeSystemCfg(){
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().remove(SYSTEM_CONFIG);
        } else {
            AppPreferences.delete(SYSTEM_CONFIG);
        }
    }

    /**
     * Returns null when nothing is stored. Otherwise it rebuilds the object from the JSON written
     * by saveSystemCfg.
     */
    public static SystemConfigResult getSystemConfig(){
        String cfg;
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            cfg = getMMKV().decodeString(SYSTEM_CONFIG);
        } else {
            cfg = AppPreferences.getStringValue(SYSTEM_CONFIG);
        }

        if(TextUtils.isEmpty(cfg)) {
            return null;
        }

        return JSONObject.parseObject(cfg, SystemConfigResult.class);
    }

    public static void setSystemConfigTime(long time) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(SYSTEM_CONFIG_TIME, time);
        } else {
            AppPreferences.setLongValue(SYSTEM_CONFIG_TIME, time);
        }
    }

    /**
     * Returns the time last passed to setSystemConfigTime, or 0 for a missing key in either mode.
     */
    public static long getSystemConfigTime() {
        Long value;
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            value = getMMKV().decodeLong(SYSTEM_CONFIG_TIME);
        } else {
            value = AppPreferences.getLongValue(SYSTEM_CONFIG_TIME);
        }
        return value == null ? 0 : value;
    }

    public static void setDeviceCode(String code) {
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(DEVICE_CODE, code);
        } else {
            AppPreferences.setStringValue(DEVICE_CODE, code);
        }
    }

    public static String getDeviceCode() {
        String code;
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            code = getMMKV().decodeString(DEVICE_CODE);
        } else {
            code = AppPreferences.getStringValue(DEVICE_CODE);
        }
        return code;
    }

    public static void setLoginCheckbox(boolean checked){
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().encode(LOGIN_CHECKBOX, checked);
        } else {
            AppPreferences.setBooleanValue(LOGIN_CHECKBOX, checked);
        }
    }

    /**
     * In MMKV mode a missing value reads as false. In the other mode the value comes straight from
     * AppPreferences.
     */
    public static Boolean getLoginCheckbox(){
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            return getMMKV().decodeBool(LOGIN_CHECKBOX, false);
        } else {
            return AppPreferences.getBooleanValue(LOGIN_CHECKBOX);
        }
    }

    /**
     * An empty key is ignored, so nothing is written under a bare uid prefix. The stored key
     * becomes "<uid>_<key>" through getKey.
     */
    public static void storeH5Data(String key, String value) {
        if(TextUtils.isEmpty(key)) {
            return;
        }

        String dataKey = getKey(key);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            // In MMKV mode the scoped key gets a further prefix, so uid "42" with key "level" is
            // stored as "_M_.42_level". HddConfig receives the scoped key without that prefix.
            getMMKV().encode(String.format("%s.%s", GAMEDATA_PREFIX, dataKey), value);
        } else {
            HddConfig.save(dataKey, value);
        }
    }

    /**
     * Builds the same key as storeH5Data, so a remove or get must use the key and uid that were in
     * effect when the value was stored.
     */
    public static void removeH5Data(String key) {
        String dataKey = getKey(key);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            getMMKV().remove(String.format("%s.%s", GAMEDATA_PREFIX, dataKey));
        } else {
            HddConfig.remove(dataKey);
        }
    }

    public static String getH5Data(String key) {
        String value;
        String dataKey = getKey(key);
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            value = getMMKV().decodeString(String.format("%s.%s", GAMEDATA_PREFIX, dataKey));
        } else {
            value = HddConfig.get(dataKey);
        }
        return value;
    }

    /**
     * Clears uid and token first, so later user-scoped keys no longer carry the old uid.
     */
    public static void clearLocalConfig() {
        AppConfig.setUid("");
        AppConfig.setToken("");
        if (AppApplication.runtimeConfig.getUserMMKV()) {
            // Wipes everything in the MMKV instance, which includes the order lists of all users
            // and the values under global keys such as device info and the system config.
            getMMKV().clearAll();
        } else {
            HddConfig.clearAll();
        }
    }
}
