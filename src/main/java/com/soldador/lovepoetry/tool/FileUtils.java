package com.soldador.lovepoetry.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The app's folders on external storage (under FileStorage.ROOT_FILE) and small file helpers.
 * Folder paths end with a separator, so file names append directly.
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    static String getRootDir() {
        return Environment.getExternalStorageDirectory() + File.separator + FileStorage.ROOT_FILE
                + File.separator;
    }

    /**
     * Screenshots and the downloaded APK.
     */
    public static String getTempFileDir() {
        return getRootDir() + "temp" + File.separator;
    }

    public static String getVideoFileDir() {
        return Environment.getExternalStorageDirectory() + FileStorage.VIDEO_DIR;
    }

    public static String getAudioFileDir() {
        return getRootDir() + "audio" + File.separator;
    }

    /**
     * The local file of an audio URL: its MD5 plus the URL's extension, so distinct URLs never
     * share a file.
     */
    public static String getAudioFile4Url(String url) {
        return getAudioFileDir() + nameForUrl(url);
    }

    static String nameForUrl(String url) {
        String name = AppUtil.getFileName4Url(url);
        int dot = name.lastIndexOf('.');
        String suffix = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
        return MD5Util.md5(url) + suffix;
    }

    public static boolean checkFilePathExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean checkFileExists(String path) {
        return checkFilePathExists(path);
    }

    /**
     * True only for an existing, non-empty file.
     */
    public static boolean checkFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Size in bytes of a file, or of everything under a folder; 0 when missing.
     */
    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * E.g. 512 -> "512B", 1536 -> "1.50KB", 3 * 1024 * 1024 -> "3.00MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Deletes everything inside a folder (the folder stays), or the file itself when given a
     * file. True when nothing is left to delete.
     */
    public static boolean deleteAllFileInDirectory(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        boolean success = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    success &= deleteAllFileInDirectory(child) && child.delete();
                } else {
                    success &= child.delete();
                }
            }
        }
        return success;
    }

    public static boolean deleteFileWithPath(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Creates the parent folders and the file when missing; an existing file keeps its content.
     */
    public static File createNewFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            DebugLog.loge(TAG, "createNewFile " + path + " " + e);
        }
        return file;
    }

    public static File createFile(String path) {
        return createNewFile(path);
    }

    public static boolean copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            DebugLog.loge(TAG, "copyFile " + e);
            return false;
        }
    }

    /**
     * Copies assets/name into the app's files folder once and returns the copy's absolute path
     * (MediaPlayer needs a file). A path to an existing file is returned as it is; null when the
     * asset cannot be copied.
     */
    public static String getAssetsFile(Context context, String name) {
        if (name == null) {
            return null;
        }
        if (new File(name).isAbsolute()) {
            return new File(name).exists() ? name : null;
        }
        File file = new File(context.getFilesDir(), name);
        if (file.isFile() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            DebugLog.loge(TAG, "getAssetsFile " + name + " " + e);
            file.delete();
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
