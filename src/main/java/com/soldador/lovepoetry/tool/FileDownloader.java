/*
 * Downloads a URL to a local file on its own background thread, reporting progress and the outcome
 * to a FileLoaderListener. The bytes go first to a sibling file whose name has "temp" appended,
 * which is renamed to the target only after the stream ends, and is deleted if any step throws.
 * The no-argument constructor installs DefaultFileLoaderListener, which only logs. Callbacks run
 * on the download thread, not on the thread that called loadFile.
 */
package com.soldador.lovepoetry.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 文件下载
 */
public class FileDownloader {

    // 缓冲
    private static int BUFFER_SIZE = 2048;
    //百分比显示接口
    private FileLoaderListener mListener;

    /**
     * new 下载类 文件文件下载百分比显示接口
     *
     * @param listener 设置文件获取百分比接口
     */
    public FileDownloader(FileLoaderListener listener) {
        // A null listener is allowed; every callback site checks for it.
        mListener = listener;
    }

    /**
     * 默认构造器
     */
    public FileDownloader() {
        // DefaultFileLoaderListener is an inner class, so it is created with this downloader as
        // its enclosing instance.
        mListener = new DefaultFileLoaderListener();
    }

    /**
     * 在新线程中将 destUrl 下载到 fileName，文件已存在时不下载
     *
     * @param destUrl  下载地址
     * @param fileName 保存的文件路径
     */
    public void loadFile(final String destUrl, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                InputStream is = null;
                HttpURLConnection conn = null;
                File file = new File(fileName);
                // An existing target ends the thread at once with no callback, so the listener
                // hears nothing in that case.
                if (file.exists()) {
                    return;
                }
                //若父目录不存在，创建父目录
                File parentDir = new File(file.getParent());
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                //以temp为后缀名 暂时存放文件，下载完成再重命名为真正的文件名
                File tempFile = new File(file.getAbsoluteFile() + "temp");
                //创建临时文件
                FileUtils.createFile(tempFile.getAbsolutePath());
                // The temp name appends "temp" directly to the absolute path, so /x/a.mp3 is
                // written as /x/a.mp3temp until the rename.
                try {
                    byte[] buf = new byte[BUFFER_SIZE];
                    URL url = new URL(destUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // The length comes from this connection, while the bytes are read through a
                    // separate url.openStream() call below.
                    int fileLength = conn.getContentLength();
                    // 初始化已下载大小
                    int downLoadFileSize = 0;
                    is = url.openStream();
                    fos = new FileOutputStream(tempFile);
                    while (true) {
                        int numread = is.read(buf);
                        if (numread == -1) {
                            break;
                        }
                        // 保存已下载的大小
                        downLoadFileSize += numread;
                        // 计算下载的百分比
                        int percent = fileLength > 0 ? downLoadFileSize * 100 / fileLength : 0;
                        // 显示百分比
                        if (mListener != null) {
                            // Percent is the integer division of bytes so far by the total length,
                            // so 1024 of 4096 bytes gives 25; it is reported before the chunk is
                            // written.
                            mListener.setPercent(percent);
                        }
                        fos.write(buf, 0, numread);
                    }
                    //下载完成后，重名名；
                    tempFile.renameTo(file);
                    if (mListener != null) {
                        mListener.onDownLoad();
                    }
                } catch (Exception e) {
                    // Deletes the partial temp file before reporting the failure.
                    tempFile.delete();
                    if (mListener != null) {
                        mListener.onDownLoadFailed();
                    }
                    e.printStackTrace();
                } finally {
                    if (fos != null && is != null && conn != null) {
                        try {
                            fos.close();
                            is.close();
                            conn.disconnect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /*
     * 默认文件下载百分比显示接口,实现类
 */
    public class DefaultFileLoaderListener implements FileLoaderListener {
        private static final String TAG = "DefaulFileLoaderListener";

        @Override
        public void setPercent(int progress) {
            DebugLog.logd(TAG, "fileDownloader --DownLoad_percent" + progress + "");
        }

        @Override
        public void onDownLoadFailed() {
            DebugLog.logd(TAG, "fileDownloader --DownLoad_Failed" + "");
        }

        @Override
        public void onDownLoad() {
            DebugLog.logd(TAG, "fileDownloader --DownLoad_succeed" + "");
        }

    }

    /*
     * 文件下载百分比显示接口
 */
    public interface FileLoaderListener {
        /**
         * Called after each chunk read with the running integer percent (0 while the server gives
         * no length).
         */
        public void setPercent(int progress);

        /**
         * Called once after an exception during the download, after the temp file has been
         * deleted.
         */
        public void onDownLoadFailed();

        /**
         * Called once after the rename step, when the read loop has reached end of stream.
         */
        public void onDownLoad();
    }
}
