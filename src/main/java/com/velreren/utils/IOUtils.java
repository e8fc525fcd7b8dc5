package com.velreren.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the rest of the input to the output; neither is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Copies a file, or a folder with everything under it, to the new path. Failures are logged
     * and the copy goes on with the next entry.
     */
    public static void copyFile(String oldPath, String newPath) {
        File source = new File(oldPath);
        File target = new File(newPath);
        if (source.isDirectory()) {
            target.mkdirs();
            String[] names = source.list();
            if (names != null) {
                for (String name : names) {
                    copyFile(new File(source, name).getPath(), new File(target, name).getPath());
                }
            }
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            copy(in, out);
        } catch (IOException e) {
            DLog.e("IOUtils", "copyFile " + oldPath + ": " + e.getMessage());
        } finally {
            close(in);
            close(out);
        }
    }
}
