/*
 * Holds directory names and paths for app files under an Android/data/lovepoetry/files root.
 */
package com.soldador.lovepoetry.tool;

import android.os.Environment;

import java.io.File;

public interface FileStorage {
    // the second level directory name
    public static final String SECOND_NAME = "pic";
    public static final String CACHE_DIR_NAME = "pic_cache";
    public static final String DB_DIR_NAME = "db";
    public static final String VIDEO_CACHE = "video_cache";

    public static final String ROOT_FILE = "Android" + File.separator
            + "data" + File.separator + "lovepoetry"
            + File.separator + "files";

    /**
     * Resolved once, when the interface is initialised, against the external storage root, giving
     * <external root>/Android/data/lovepoetry/files/pic/ with a trailing separator.
     */
    public static final String SECOND_DIR = Environment.getExternalStorageDirectory() + File.separator + ROOT_FILE + File.separator + SECOND_NAME
            + File.separator;

    public static final String SECOND_CACHE_DIR = Environment.getExternalStorageDirectory() + File.separator + ROOT_FILE + File.separator + CACHE_DIR_NAME
            + File.separator;

    /**
     * Unlike the two paths above, DB_DIR and VIDEO_DIR carry no external storage prefix and begin
     * with a bare separator.
     */
    public static final String DB_DIR = File.separator + ROOT_FILE + File.separator
            + DB_DIR_NAME + File.separator;

    public static final String VIDEO_DIR = File.separator + ROOT_FILE + File.separator
            + VIDEO_CACHE + File.separator;

}
