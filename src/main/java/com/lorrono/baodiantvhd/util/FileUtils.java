/*
 * Supplies the app's working directories under external app storage, falling back to internal
 * storage, plus small UTF-8 text read and write, recursive size and recursive delete helpers. Each
 * directory getter goes through dir, which creates the folder on demand so callers can write to
 * the returned path at once. IO errors are logged and swallowed: the reader returns null and the
 * writer simply leaves no file.
 */
package com.lorrono.baodiantvhd.util;

import com.lorrono.baodiantvhd.ApplicationContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具: the app's directories (JSON cache, offline videos, image cache, db backup) and
 * small file helpers.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private static File baseDir() {
        // getExternalFilesDir gives null when shared storage is unavailable, so internal storage
        // is used; the returned paths can therefore differ between calls.
        File dir = ApplicationContext.mContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = ApplicationContext.mContext.getFilesDir();
        }
        return dir;
    }

    private static String dir(String name) {
        File dir = new File(baseDir(), name);
        if (!dir.exists()) {
            // The path is returned whatever mkdirs reports.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** 离线 JSON 缓存目录 */
    public static String getJsonCacheDire() {
        return dir("json");
    }

    /** 离线视频目录 */
    public static String getOfflineDire() {
        return dir("offline");
    }

    /** 图片磁盘缓存目录 */
    public static String getBitmapDiskCachePath() {
        return dir("bitmap");
    }

    /** 下载数据库备份目录 */
    public static String getBackupDbDire() {
        return dir("backup");
    }

    public static void saveToSD(String dir, String name, String content) {
        // Null content writes nothing and leaves an existing file as it was; otherwise the file is
        // overwritten, not appended.
        if (content == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.e(TAG, "saveToSD: " + e);
        } finally {
            // Runs on every path, including when opening failed and out is still null.
            close(out);
        }
    }

    /** Returns the file's text, or null when it does not exist or cannot be read. */
    public static String getFileContent(String dir, String name) {
        File file = new File(dir, name);
        // A missing path and a directory both return null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            Logger.e(TAG, "getFileContent: " + e);
            return null;
        } finally {
            close(in);
        }
    }

    /** Size in bytes of a file, or of all files under a directory. */
    public static long getFileOrFilesSize(String path) {
        if (path == null) {
            return 0;
        }
        return size(new File(path));
    }

    private static long size(File file) {
        // A file gives its length; anything else is listed and summed recursively, and a missing
        // path lists as null, so it counts 0.
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    /** Deletes everything under the directory, and the directory itself. */
    public static void deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            // Children go first because File.delete only removes empty directories; failed deletes
            // are ignored, so part of the tree may remain.
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Close failures are swallowed so they never reach callers.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
