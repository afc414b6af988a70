/*
 * Small app-wide helpers: version, channel and storage prefix from the runtime config, device
 * identifiers (a generated device id kept in AppConfig, its MD5 as muid, the Android id), window
 * flags for the navigation bar and display cutout, opening a URL in NewWebActivity, external
 * storage paths and files, and bitmap loading and scaling. Every scaling helper returns a new
 * bitmap, so callers may recycle the source and the result separately.
 */
package com.talbeto.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    public static String getSoftwareVersionName(Context context) {
        return AppApplication.runtimeConfig.getVersionName();
    }

    public static String getChannel() {
        return AppApplication.runtimeConfig.getDefaultChannel();
    }

    public static String getStorageKeyPrefix() {
        return AppApplication.runtimeConfig.getStorageKeyPrefix();
    }

    public static String getPolicyUrl() {
        return "https://cdn.app-host.example/snowball/privacy.html";
    }

    /**
     * Hides the navigation bar (it comes back on a swipe and hides again), keeping the flags
     * already set on the decor view, such as the status bar ones of StatusBarUtil.
     */
    public static void hideVirtualKey(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Android P and later: lets the window extend into the display cutout on the short edges. */
    public static void fitAndroidP(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /** Opens url in NewWebActivity with the same extras as the page's newUrl call, plus the title. */
    public static void newUrl(Context context, String url, String title, boolean needAd, boolean needWeixin, boolean bar, boolean x5) {
        Intent intent = new Intent(context, CommonConsts.NewWebClass);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("needad", needAd);
        intent.putExtra("need_weixin", needWeixin);
        intent.putExtra("bar", bar);
        intent.putExtra("x5", x5);
        context.startActivity(intent);
    }

    /** A random id made on first use and kept in AppConfig, so it stays the same across starts. */
    public static String getDeviceId(Context context) {
        String id = AppConfig.getDeviceCode();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            AppConfig.setDeviceCode(id);
        }
        return id;
    }

    public static String getMuid(Context context) {
        return MyMd5.encryptionMD5(getDeviceId(context).getBytes());
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app's own directory on external storage (no permission needed), or null when none. */
    public static String getExternalStoragePath() {
        File dir = AppApplication.getInstance().getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static boolean checkDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static void saveStream2File(byte[] data, String fileName) {
        File file = new File(fileName);
        if (file.getParentFile() != null)
            checkDirectory(file.getParent());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (Exception e) {
            Logger.error(TAG, "saveStream2File error:" + e.getMessage());
        }
    }

    /** respath names a resource, "name" (a drawable) or "type/name"; null when there is none. */
    public static Bitmap loadBitmapByResPath(String respath) {
        Context context = AppApplication.getInstance();
        int id = context.getResources().getIdentifier(respath, "drawable", context.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    /** Downloads and decodes on a new thread; complete receives null when either step fails. */
    public static void loadBitmapFromUrl(final String url, final OpComplete<Bitmap> complete) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Logger.error(TAG, "loadBitmapFromUrl " + url + " error:" + e.getMessage());
            }
            complete.complete(bitmap);
        }).start();
    }

    /** Draws bitmap scaled to width x height onto a new bitmap; filter smooths the scaling. */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height, boolean filter) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, width, height),
                filter ? new Paint(Paint.FILTER_BITMAP_FLAG) : null);
        return result;
    }

    /** Scales so that the longer side becomes size, keeping the ratio; size <= 0 keeps the size. */
    public static Bitmap resizebmp(Bitmap bitmap, int size) {
        float scale = size <= 0 ? 1f : (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return resizeImage(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Shrinks so that the shorter side becomes size, keeping the ratio. A bitmap whose shorter
     * side is already within size is returned as is.
     */
    public static Bitmap bitmapThumbnailByShort(Bitmap bitmap, int size) {
        int shortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (shortSide <= size)
            return bitmap;
        float scale = (float) size / shortSide;
        return resizeImage(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
