package com.soldador.lovepoetry.tool;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on external storage, where the videos are cached.
 */
@SuppressWarnings("deprecation") // the int getters exist on every API level (minSdk 8)
public class MemoryStatus {

    /**
     * Free share of external storage, 0..1; -1 when it is not mounted or its size is unknown.
     */
    public static float getAvailableScale() {
        if (!DeviceUtil.sdCardIsAvailable()) {
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long total = stat.getBlockCount();
        return total > 0 ? (float) stat.getAvailableBlocks() / total : -1;
    }

    /**
     * Free bytes on external storage; -1 when it is not mounted.
     */
    public static long getAvailableMemorySize() {
        if (!DeviceUtil.sdCardIsAvailable()) {
            return -1;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public static String formatSize(long size) {
        return FileUtils.formatFileSize(size);
    }
}
