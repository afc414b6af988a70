/*
 * Sends log lines to Android logcat and to a size-capped text file under external storage, named
 * from the runtime gtype. init opens the file into shared static writer fields, or first moves a
 * full file to a -bak name. appendLog opens the file lazily and calls init again once the file
 * reaches MAX_SIZE, so only the current file and one backup are kept. These three hold the class
 * lock, so threads that log at once write whole lines and never meet a writer being replaced.
 * Each level method compares its level with getLogLevel before writing. compiressAndTarLog
 * bundles the two files for upload.
 */
package com.talbeto.common.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talbeto.common.AppApplication;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Logger {
    public static final String TAG = "Logger";
    public static final String DATE_FORMAT = "MM-dd HH:mm:ss SSS";

    /**
     * A message is emitted when the active level is at or below the message's level. A higher
     * active level means fewer messages.
     */
    public static final int LEVEL_TRACE = 0;
    public static final int LEVEL_WARNING = 1;
    public static final int LEVEL_ERROR = 2;
    public static final int LEVEL_KEYPATH = 3;
    public static final int LEVEL_NO_LOG = 4;

    private static BufferedWriter mBufferedWriter;
    private static FileWriter mFileWriter;
    private static File mFile;
    // Log file size
    public static final int MAX_SIZE = 1024 * 1024 * 2;
    // date format
    private static final SimpleDateFormat SDF = new SimpleDateFormat(DATE_FORMAT);
    private static String mZipFileName;

    private static final String LOG_UPLOAD_NAME="upload";

    /**
     * Stays null until openLog or closeLog sets it. Until then getLogLevel returns 0 (trace) in
     * debug configuration and 1 (warning) otherwise.
     */
    private static Integer logLevel=null;
    public static int getLogLevel() {
        if (null==logLevel)
            return !AppApplication.runtimeConfig.getDebug()?LEVEL_WARNING:LEVEL_TRACE;
        else
            return logLevel;
    }

    private static String getLogName() {
        return AppApplication.runtimeConfig.getGtype() + ".txt";
    }

    private static String getLogBakName() {
        return AppApplication.runtimeConfig.getGtype() + "-bak.txt";
    }

    private static String getLogPath() {
        String sd_card_root = CommonUtils.getExternalStoragePath();
        if (TextUtils.isEmpty(sd_card_root)) {
            Log.e(TAG, "storagePath is invalid!");
            return "";
        }
        // Yields a path of the form <storage root>/Hdd_<gtype>/Log.
        return sd_card_root + File.separator + "Hdd_" + AppApplication.runtimeConfig.getGtype() +
                File.separator + "Log";
    }

    public static synchronized void init() {
        String path = getLogPath();
        // Only logs and carries on. With an empty path, the file names below become
        // separator-prefixed names at the filesystem root.
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "init failed!");
        }
        //create path
        CommonUtils.checkDirectory(path);
        Boolean mark=false;
        String pathName = path + File.separator + getLogName();
        //check Bak file
        String bakpathName=path + File.separator + getLogBakName();
        // Closes any open writers before the file is renamed or reopened.
        destroy();
        try {
            mFile = new File(pathName);
            // mark is set when a fresh log file is started
            if (!mFile.exists()) {
                mFile.createNewFile();
                mark=true;
            } else if (mFile.length() >= Logger.MAX_SIZE) {
                //backup log
                File tmpFile = new File(bakpathName);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                // Any older backup was deleted just above, so only one backup is kept. The result
                // of renameTo is not checked.
                mFile.renameTo(tmpFile);

                mFile = null;
                mFile = new File(pathName);
                mFile.createNewFile();
                mark=true;
            }
            // Opens in append mode, so earlier lines in a file under the cap are kept.
            mFileWriter = new FileWriter(mFile, true);
            mBufferedWriter = new BufferedWriter(mFileWriter);
            // The header goes through trace, so it reaches the file only when the active level is
            // LEVEL_TRACE.
            if (mark)
                trace(TAG,getHeaderInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void destroy() {
        try {
            mFile = null;

            // appendLog flushes after every line, so the BufferedWriter has nothing pending when
            // the FileWriter under it is closed first.
            if (mFileWriter != null) {
                mFileWriter.close();
                mFileWriter = null;
            }

            if (mBufferedWriter != null) {
                mBufferedWriter.close();
                mBufferedWriter = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getExceptionStactTrace(Exception e) {
        // Returns null for a null exception. Otherwise it returns the exception text followed by
        // one line per stack frame.
        if (e == null) {
            return null;
        }

        String stackTrace = e.toString();
        StackTraceElement[] stack = e.getStackTrace();
        for (int index = 0; stack != null && index < stack.length; index++) {
            stackTrace += "\n" + stack[index].toString();
        }
        return stackTrace;
    }

    public static void printExceptionStackTrace(Exception e) {
        if (e == null) {
            return;
        }
        String tag = "Exception";
        Logger.error(tag, "Exception: " + e.toString());
        StackTraceElement[] stack = e.getStackTrace();
        // Each stack frame is logged as its own error line under the tag "Exception".
        for (int index = 0; stack != null && index < stack.length; index++) {
            Logger.error(tag, stack[index].toString());
        }
    }

    private static synchronized void appendLog(String message, String level) {
        // With no open writer, this call only tries init and returns. The message that triggered
        // it is shown in logcat but never written to the file.
        if (mBufferedWriter == null) {
            Log.e(TAG, "mBufferedWriter is null");
            init();
            if (mBufferedWriter == null) {
                Log.e(TAG, "mBufferedWriter is null, init fail");
            }
            return;
        }

        StringBuffer buf = new StringBuffer();
        // Line layout: timestamp, level letter, process id, thread id and the message, separated
        // by tabs and ending in CRLF. Messages longer than 2000 characters are cut to their first
        // 2000.
        buf.append(SDF.format(new Date())).append("\t ").append(level).append("\t").append(android.os.Process.myPid())
                .append("\t").append(Thread.currentThread().getId()).append("\t").append(message.length() > 2000 ? message.substring(0, 2000) : message).append("\r\n");
        try {
            mBufferedWriter.write(buf.toString());
            // Flushing every line means the file length checked below includes this line.
            mBufferedWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mFile != null) {
                // The size is checked after writing, so the line that crosses MAX_SIZE stays in
                // the old file. init then moves that file to the backup.
                if (mFile.length() >= Logger.MAX_SIZE) {
                    init();
                }
            }
        }
    }

    public static void error(String tag, String message) {
        // Errors are dropped only when the active level is 3 or 4. For example, openLog(3)
        // suppresses them.
        if(getLogLevel() > LEVEL_ERROR){
            return;
        }

        Log.e(tag, Thread.currentThread().getId() + "  " + message);
        appendLog(tag + "\t" + message, "e");
    }

    public static void warn(String tag, String message) {
        if(getLogLevel() > LEVEL_WARNING){
            return;
        }

        Log.w(tag, Thread.currentThread().getId() + "  " + message);
        appendLog(tag + "\t" + message, "w");
    }

    public static void trace(String tag, String message) {
        if(getLogLevel() > LEVEL_TRACE){
            return;
        }

        Log.i(tag, Thread.currentThread().getId() + "  " + message);
        appendLog(tag + "\t" + message, "i");
    }

    public static void trace(String tag, String message, boolean tagFlag) {
        // false, donot show
        if(tagFlag==false){
            return;
        }

        if(getLogLevel() > LEVEL_TRACE){
            return;
        }

        Log.i(tag, Thread.currentThread().getId() + "  " + message);
        appendLog(tag + "\t" + message, "i");
    }

    private static void setPriority(int logLevel) {
        Logger.logLevel=logLevel;
    }

    public static int getPriority() {
        return getLogLevel();
    }

    /* try to open log
     * logLevel: LEVEL_TRACE up to LEVEL_KEYPATH
     */
    public static boolean openLog(int logLevel) {
        // Accepts 0 to 3. A value of 4 (LEVEL_NO_LOG) or anything outside the range returns false
        // and leaves the level unchanged.
        if (logLevel<LEVEL_NO_LOG && logLevel>=LEVEL_TRACE) {
            setPriority(logLevel);
            return true;
        }
        return false;
    }

    /* try to close log
     */
    public static void closeLog() {
        // Errors are still logged after this; warnings and traces are suppressed.
        setPriority(LEVEL_ERROR);
    }

    private static String getHeaderInfo() {
        // Produces device model, Android release and app version name, joined by hyphens.
        return Build.MODEL + "-" + Build.VERSION.RELEASE + "-" + CommonUtils.getSoftwareVersionName(AppApplication.getInstance());
    }

    public static String compiressAndTarLog() {
        String path = getLogPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {

            String[] logFiles = new String[]{path + File.separator + getLogName(), path + File.separator + getLogBakName()};

            List<String> validFiles=new ArrayList<>();
            // Checks the fixed pair of current and backup log names, keeping only those that
            // exist.
            for (int i=0; i<2;++i){
                File file=new File(logFiles[i]);
                if (file.exists()){
                    validFiles.add(logFiles[i]);
                }
            }
            if (validFiles.size()<=0){
                return null;
            }
            //remove older file
            //zip file name
            String gzipfilePath=path+File.separator+LOG_UPLOAD_NAME+".gz";
            String tarfilePath=path+File.separator+LOG_UPLOAD_NAME+".tgz";

            File gzipFile=new File(gzipfilePath);
            // Leftover outputs from an earlier run are deleted so both files start fresh.
            if (gzipFile.exists()){
                gzipFile.delete();
            }

            File tarFile=new File(tarfilePath);
            if (tarFile.exists()){
                tarFile.delete();
            }

            //compress first
            CompressFileUtil.tarCompression(validFiles.toArray(new String[0]), gzipfilePath);

            try (InputStream ins = new BufferedInputStream(new FileInputStream(gzipfilePath));
                 FileOutputStream outs = new FileOutputStream(tarfilePath)) {
                CompressFileUtil.gzipCompression(ins, outs);
                // Closed explicitly before returning. The try-with-resources closes the streams
                // again, which has no further effect on these stream types.
                outs.close();
                ins.close();
                return tarfilePath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when an exception occurs after the path check, such as a failure while
        // compressing.
        return null;
    }
}
