/*
 * Brings the local web root up to date, then stops itself. It reads the web version JSON from
 * ApiUtils.getWebVerUrl(), {"ver": version, "url": zip URL}. When the version differs from the
 * one last unpacked (kept in the file <root>.ver beside the root), it downloads the zip, unpacks
 * it into the root over the old files, records the version and rescans the root for FakeWebServer.
 */
package com.talbeto.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.utils.FileUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.OkHttpHelper;
import com.talbeto.common.web.FakeWebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Headers;

public class WebUpdateService extends Service {
    private static final String TAG = "WebUpdateService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OkHttpHelper.defaultInstance().getAsync(ApiUtils.getWebVerUrl(), new Step() {
            @Override
            void run(String content) throws IOException {
                JSONObject ver = JSON.parseObject(content);
                String version = ver.getString("ver");
                // The recorded version is compared as the whole content of this file, so the file
                // holds nothing but the version string written at the end of the update.
                String verFile = AppApplication.getRootDir() + ".ver";
                // A reply without a version or a zip URL is treated like an up-to-date one, so
                // nothing is downloaded and the recorded version stays as it was.
                if (TextUtils.isEmpty(version) || TextUtils.isEmpty(ver.getString("url"))
                        || version.equals(FileUtils.readFileData(verFile))) {
                    Logger.trace(TAG, "web is up to date:" + version);
                    stopSelf();
                    return;
                }
                // The zip always goes to the same cache name, so a later run overwrites it.
                String zip = FileUtils.getCachePath(WebUpdateService.this) + "web.zip";
                OkHttpHelper.defaultInstance().downloadFile(zip, ver.getString("url"), new Step() {
                    @Override
                    void run(String path) throws IOException {
                        // The version is written only after the unzip returns; if unpacking
                        // throws, the Step catch stops the service with the old version on file,
                        // so the next start tries again.
                        unzip(new File(path), new File(AppApplication.getRootDir()));
                        FileUtils.removeFile(path);
                        FileUtils.writeFileData(verFile, version);
                        FakeWebServer.tryScanFile();
                        Logger.trace(TAG, "web updated to " + version);
                        stopSelf();
                    }
                });
            }
        });
        // Not sticky: if the process is killed mid-update the system does not restart the service,
        // and the update waits for the next explicit start.
        return START_NOT_STICKY;
    }

    private static void unzip(File zip, File root) throws IOException {
        // The trailing separator stops a sibling such as root "/d/web" accepting "/d/webx/a" by
        // plain prefix.
        String rootPath = root.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buf = new byte[64 * 1024];
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                File f = new File(root, e.getName());
                // Entries whose canonical path leaves the root, for example "../x", are skipped.
                if (!f.getCanonicalPath().startsWith(rootPath))
                    continue;
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // Zips may list a file without its directory entries, so parents are made here.
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    // read stops at the end of the current entry, not of the whole zip.
                    for (int n; (n = in.read(buf)) > 0; )
                        out.write(buf, 0, n);
                }
            }
        }
    }

    /** One network step; a failure, or an error in the step, ends the service. */
    private abstract class Step implements OkHttpHelper.AsyncCallback {
        /**
         * content is the response body for the version step and the saved file path for the
         * download step.
         */
        abstract void run(String content) throws IOException;

        @Override
        public void onSuccess(String content, Headers headers) {
            try {
                run(content);
            } catch (Exception e) {
                Logger.error(TAG, "web update error:" + e.getMessage());
                stopSelf();
            }
        }

        @Override
        public void onFailure(Integer code, String message) {
            Logger.error(TAG, "web update failed:" + code + " " + message);
            stopSelf();
        }
    }
}
