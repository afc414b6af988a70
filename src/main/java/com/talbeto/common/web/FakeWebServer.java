/*
 * Serves the game page from the local web root (the web package unpacked under
 * AppApplication.getRootDir()) instead of the network. A URL under the web host maps to the file
 * at the same path in the root ("/" and directories to index.html). Files the root lacks get the
 * go404.html asset. URLs outside the web host, and every URL while the root holds no files, give
 * null so the web view loads them itself. tryScanFile records which files the root holds.
 */
package com.talbeto.common.web;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FakeWebServer {
    private static final String TAG = "FakeWebServer";
    private static volatile Set<String> files = Collections.emptySet();

    public static void tryScanFile() {
        Set<String> found = new HashSet<>();
        if (AppApplication.getRootDir() != null)
            scan(new File(AppApplication.getRootDir()), "", found);
        files = found;
        Logger.trace(TAG, "web root files:" + found.size());
    }

    private static void scan(File dir, String prefix, Set<String> out) {
        File[] list = dir.listFiles();
        if (list == null)
            return;
        for (File f : list) {
            if (f.isDirectory())
                scan(f, prefix + f.getName() + "/", out);
            else
                out.add(prefix + f.getName());
        }
    }

    /** Returns an android.webkit.WebResourceResponse, or the X5 one when isX5; null to let it load. */
    public static Object filterWithFakeWeb(Context context, String url, boolean isX5) {
        String path = localPath(url);
        if (path == null || files.isEmpty())
            return null;
        String mime;
        InputStream in;
        try {
            if (files.contains(path)) {
                mime = URLConnection.guessContentTypeFromName(path);
                in = new FileInputStream(new File(AppApplication.getRootDir(), path));
            } else {
                Logger.error(TAG, "not in web root:" + path);
                mime = "text/html";
                in = context.getAssets().open("go404.html");
            }
        } catch (Exception e) {
            Logger.error(TAG, "serve " + path + " error:" + e.getMessage());
            return null;
        }
        if (mime == null)
            mime = "application/octet-stream";
        return isX5 ? new com.tencent.smtt.export.external.interfaces.WebResourceResponse(mime, "utf-8", in)
                : new WebResourceResponse(mime, "utf-8", in);
    }

    /** The file path of url in the web root, or null when url is not under the web host. */
    private static String localPath(String url) {
        String host = strip(Boolean.TRUE.equals(AppApplication.runtimeConfig.getDebug())
                ? AppApplication.runtimeConfig.getWebHostDebug() : AppApplication.runtimeConfig.getWebHostRelease());
        String u = strip(url);
        while (host.endsWith("/"))
            host = host.substring(0, host.length() - 1);
        if (host.isEmpty() || !(u + "/").startsWith(host + "/"))
            return null;
        String path = Uri.decode(u.substring(Math.min(u.length(), host.length() + 1)));
        return path.isEmpty() || path.endsWith("/") ? path + "index.html" : path;
    }

    /** Drops the scheme, query and fragment: "http://h:80/a/b.js?v=1" -> "h:80/a/b.js". */
    private static String strip(String url) {
        if (url == null)
            return "";
        int i = url.indexOf("://");
        String s = i < 0 ? url : url.substring(i + 3);
        for (char c : new char[]{'?', '#'})
            if (s.indexOf(c) >= 0)
                s = s.substring(0, s.indexOf(c));
        return s;
    }
}
