/*
 * Packs files for the log upload: tarCompression writes a POSIX ustar archive of the given files
 * (each stored under its base name), gzipCompression gzips one stream into another. No archive
 * library is on the class path, so the tar headers are written here.
 */
package com.talbeto.common.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class CompressFileUtil {
    private static final int BLOCK = 512;

    public static void tarCompression(String[] files, String tarPath) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(tarPath))) {
            byte[] buf = new byte[8192];
            for (String path : files) {
                File file = new File(path);
                // Exactly the length in the header is copied, even if the file grows meanwhile.
                long size = file.length(), left = size;
                out.write(header(file, size));
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n)
                        out.write(buf, 0, n);
                }
                // File data is padded to a whole block.
                out.write(new byte[(int) (left + (BLOCK - size % BLOCK) % BLOCK)]);
            }
            // Two zero blocks end the archive.
            out.write(new byte[2 * BLOCK]);
        }
    }

    public static void gzipCompression(InputStream in, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            gzip.write(buf, 0, n);
        gzip.finish();
        gzip.flush();
    }

    /** ustar header: name, mode, uid, gid, size, mtime, checksum, type '0' (regular file), magic. */
    private static byte[] header(File file, long size) {
        byte[] h = new byte[BLOCK];
        put(h, 0, 100, file.getName());
        put(h, 100, 8, String.format("%07o", 0644));
        put(h, 108, 8, String.format("%07o", 0));
        put(h, 116, 8, String.format("%07o", 0));
        put(h, 124, 12, String.format("%011o", size));
        put(h, 136, 12, String.format("%011o", file.lastModified() / 1000));
        put(h, 148, 8, "        ");
        h[156] = '0';
        put(h, 257, 8, "ustar\00000");
        int sum = 0;
        for (byte b : h)
            sum += b & 0xff;
        // The checksum is six octal digits, a NUL and a space, counted with the field as spaces.
        put(h, 148, 8, String.format("%06o\0 ", sum));
        return h;
    }

    private static void put(byte[] h, int off, int len, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, h, off, Math.min(b.length, len));
    }
}
