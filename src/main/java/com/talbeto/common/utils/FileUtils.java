/*
 * Small file helpers. They check external storage, return the app cache path, delete files, and
 * read or write whole files as strings, with an optional single-byte XOR over every byte. They
 * also copy a content Uri into a local file. Failures are printed or logged, not thrown, so
 * callers get an empty string or a silently missing result instead.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.talbeto.common.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static final String TAG = FileUtils.class.getSimpleName();
    /**
     * Every byte is XORed with this value. XORing twice restores the original, so readFileDataXor
     * reverses writeFileDataXor only while this public field keeps the same value between the
     * write and the read.
     */
    public static byte XOR = 0x53;
    private static byte[] xor(byte[] data) {
        byte[] rt = new byte[data.length];
        for (int i = 0; i < data.length; ++i) {
            rt[i] = (byte)(data[i] ^ XOR);
        }
        return rt;
    }
    public static boolean storageAvailable() {
        boolean mExternalStorageAvailable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // A mounted state alone is not enough; the storage root must also be writable.
            mExternalStorageAvailable = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).canWrite();
        } else {
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    public static String getCachePath(Context context) {
        File dir = context.getCacheDir();
        if(dir == null)
            return null;
        // Ends with a separator so that callers can append a file name directly.
        return dir.getAbsolutePath() + "/";
    }

    public static void removeFile(String path) {
        try {
            File file = new File(path);
            // The boolean result of delete is ignored, so a missing or undeletable file passes
            // without notice.
            file.delete();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeFileData(String path, String data) {
        try (FileOutputStream outputStream = new FileOutputStream(new File(path))) {
            // getBytes uses the platform default charset, and readFileData decodes as UTF-8. These
            // agree when the default is UTF-8, as it is on Android.
            outputStream.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeFileDataXor(String path, String data) {
        try (FileOutputStream outputStream = new FileOutputStream(new File(path))) {
            outputStream.write(xor(data.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readFileData(String path) {
        // Stays empty if the file is missing or any read step throws.
        String data = "";

        try (FileInputStream fileInputStream = new FileInputStream(new File(path))) {
            // available() is used as the buffer size, and the content is read with a single read
            // call. An empty file yields a zero-length buffer and an empty string.
            int length = fileInputStream.available();

            byte[] buffer = new byte[length];

            // Reads the data from the input stream
            fileInputStream.read(buffer);
            data = new String(buffer, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static String readFileDataXor(String path) {
        String data = "";

        try (FileInputStream fileInputStream = new FileInputStream(new File(path))) {
            int length = fileInputStream.available();

            byte[] buffer = new byte[length];

            // Reads the data from the input stream
            fileInputStream.read(buffer);
            // The bytes are XORed back before decoding, which reverses writeFileDataXor under the
            // same XOR value.
            data = new String(xor(buffer), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static void copyStream(Uri imageUri, File tempFile) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Opens the Uri through the application's ContentResolver, so any Uri scheme the
            // resolver supports can be copied.
            input = AppApplication.getInstance().getContentResolver().openInputStream(imageUri);
            output = new FileOutputStream(tempFile);
            byte[] buffer = new byte[100 * 1024];//100k
            int readBytes;
            // Copies in 100 KB chunks until read returns -1 at end of stream.
            while ((readBytes = input.read(buffer)) > 0) {
                output.write(buffer, 0, readBytes);
            }
        } catch (Exception e) {
            Logger.error(TAG, "get input stream error:" + e.getMessage());
        } finally {
            // Both streams are closed here on success and on failure. An error is only logged, so
            // a partly written tempFile can remain.
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
            }
        }
    }
}
