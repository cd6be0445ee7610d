/*
 * Plays one poem's video full screen. It finds the poem by the "poetry_id" extra in the app-wide
 * cached list, and plays the finished local file when one exists. Otherwise FileLoadThread
 * downloads the video into a temp file, resuming from that file's current length with an HTTP
 * range request, and reports progress and completion to MyHandler on the main thread. On
 * completion the handler copies the temp file to the final path, keeps the playback position and
 * reloads the VideoView from the new file. Player errors are retried through the handler before a
 * network error is shown. Finishing or skipping opens the study screen unless the action extra is
 * positive, then closes.
 */
package com.soldador.lovepoetry.video;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.soldador.lovepoetry.AppApplication;
import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.activity.BaseActivity;
import com.soldador.lovepoetry.activity.PoetryStudyActivity;
import com.soldador.lovepoetry.activity.VideoBufferManageActivity;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.net.ApiClient;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.tool.UIHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ActivityVideoPlayer extends BaseActivity implements OnClickListener
{

    private ImageButton mBtback;
    private VideoView mVideoView;
    private TextView tvcache;
    /**
     * localUrl is switched between the final path and the temp path by getLocalVideoPath and
     * getLocalVideoTempPath, so whichever ran last decides what updatePlay and renewPlay load.
     */
    private String remoteUrl;
    private String localUrl;

    private Poetry mPoetry;

    private static final String TAG = "ActivityVideoPlayer";
    /**
     * Message codes handled by MyHandler; FADE_OUT hides the title bar.
     */
    private static final int VIDEO_LOAD_PROGRESS_UPDATE = 0;
    private static final int VIDEO_LOAD_END = 3;
    private static final int VIDEO_ERROR = 4;
    private static final int FADE_OUT = 5;
    private boolean isready = false;
    /**
     * Playback position in milliseconds used to resume after a reload; completion resets it to 0.
     */
    private int curPosition = 0;

    /**
     * Total bytes, including bytes already in the temp file (-1 when the server gives no length).
     * Both counters are written by the download thread and read by the handler on the main thread.
     */
    private long mediaLength = 0;
    private long readSize = 0;

    private RelativeLayout mRltitle;
    private TextView mTvTitle;
    private MyHandler mHandler = new MyHandler(this);
    private ImageView mIvLoadAm;
    /**
     * True while a download runs; the buffer-manage button refuses to open until VIDEO_LOAD_END
     * clears it.
     */
    private boolean isLoad = false;
    private int poetryId;
    private ArrayList<Poetry> poetryList;
    private AppDataCache appDataCache;
    private ImageView mIvBufferManage;

    private FileLoadThread videoLoadThr;
    private AnimationDrawable mLoadAnimation;
    private AnimationDrawable mLoadBtnAnimation;
    private RelativeLayout mRlAnimationbg;
    private ImageView mIvskipAnimation;
    /**
     * -1 when the intent has no "action" extra; any value of 0 or below leads to the study screen
     * after the video.
     */
    private int mAction;
    public boolean isUpdate = false;
    /**
     * Counts player errors: the first four trigger a reload, later ones stop and report; a
     * download IOException sets it to 10000 so the next error reports at once.
     */
    protected int errorCount;
    /**
     * Milliseconds the title bar stays visible after the last showTitle call.
     */
    private static final int FADE_OUT_TIME = 3 * 1000;

    private static final int ACTION_DEFAULT = 0;
    private static final int ACTION_PLAYBACK = 1; 

    private MediaController controller;

    /** 更新播放地址，和播放位置 */
    private void updatePlay()
    {
        // initPlayer replaces the controller and listeners before the path switch, then playback
        // seeks just past the saved position, e.g. curPosition 12000 seeks to 12004.
        initPlayer();
        mVideoView.suspend();
        mVideoView.setVideoPath(localUrl);
        mVideoView.seekTo(curPosition + 4);
        mVideoView.start();
        DebugLog.logd(TAG, "=----updatePlay----");
    }

    /** 从缓存的位置重新播放 */
    private void renewPlay()
    {
        // Keeps the further of the saved and current positions, so a player reset to 0 by an error
        // does not rewind: saved 8000 and current 0 stays 8000.
        int currPo = mVideoView.getCurrentPosition();
        if (currPo > curPosition)
        {
            curPosition = currPo;
        }

        mVideoView.suspend();
        initPlayer();
        mVideoView.setVideoPath(localUrl);
        mVideoView.seekTo(curPosition + 4);
        mVideoView.start();
        DebugLog.logd(TAG, "=----renewPlay----");
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        
        // Order matters: findViews reads mPoetry and mAction, initPlayer needs mVideoView, and
        // playVideo relies on the listeners. Without a poem found there is nothing to play, so the
        // screen closes.
        initData();
        if (mPoetry == null)
        {
            finish();
            return;
        }
        findViews();
        initPlayer();
        playVideo();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // An empty nickname is sent when none is stored; the call reports a view of this poem's
        // video.
        String userName = SharedPrefHelper.getString("key_user_nickname", "");
        ApiClient.videoStatistics(this,userName,mPoetry.poetryId);

    }

    private void findViews()
    {
       
        mVideoView = (VideoView) findViewById(R.id.bbvideoview);
        tvcache = (TextView) findViewById(R.id.tvcache);
        mRltitle = (RelativeLayout) findViewById(R.id.title);
        mTvTitle = (TextView) findViewById(R.id.tv_center);
        mTvTitle.setText(mPoetry.poetryTitle2);
        mBtback = (ImageButton) findViewById(R.id.btn_back);
        mRlAnimationbg = (RelativeLayout) findViewById(R.id.rl_load_animation_bg);
        mIvskipAnimation = (ImageView) findViewById(R.id.iv_skip_animation); 
        mIvBufferManage = (ImageView) findViewById(R.id.iv_video_buffer); 
        
        mBtback.setOnClickListener(this);
        mIvBufferManage.setOnClickListener(this);
        mIvskipAnimation.setOnClickListener(this);
        
        // The skip button is hidden only for ACTION_PLAYBACK; 0 and -1 show it.
        if(mAction == ACTION_PLAYBACK){
            mIvskipAnimation.setVisibility(View.GONE);
        }else{
            mIvskipAnimation.setVisibility(View.VISIBLE);
        }
        
        
        mIvLoadAm = (ImageView) findViewById(R.id.iv_load_animation);
    }

    /** 初始化诗词数据和视频地址 */
    private void initData()
    {
        appDataCache = AppApplication.getInstance().getAppDataCache();
        poetryList = appDataCache.getPoetryList();
        Intent intent = getIntent();
        // -1 when the extra is missing; mPoetry then stays null and onCreate closes the screen.
        poetryId = intent.getIntExtra("poetry_id", -1);
        mAction = intent.getIntExtra("action", -1);
        if(poetryId > -1){
            if(poetryList != null){
                // Linear search that takes the first poem with a matching id.
                for (Poetry poetry : poetryList)
                {
                    if (poetry.poetryId == poetryId)
                    {
                        mPoetry = poetry;
                        break;
                    }
                }
            }
            
        }
        DebugLog.logd(TAG, "poetry="+mPoetry);

        // Sets remoteUrl from the poem and localUrl to the final file path.
        getLocalVideoPath();

    }

    /**
     * 获取视频地址
     * 
     * @return
     */
    private String getLocalVideoPath()
    {
        if (mPoetry != null)
        {
            remoteUrl = mPoetry.video;
            localUrl = AppUtil.getLocalVideoPath(remoteUrl);
            DebugLog.logd(TAG, "---localUrl="+localUrl);
        }
        return localUrl;
    }
    
    
    /**
     * 获取视频临时地址
     * 
     * @return
     */
    private String getLocalVideoTempPath()
    {
        if (remoteUrl != null)
        {
            localUrl = AppUtil.getLocalVideoTempPath(remoteUrl);
            DebugLog.logd(TAG, "---getLocalVideoTempPath --localUrl="+localUrl);
        }
        return localUrl;
    }
    /**
     * 复制已下载好的文件 
     */
    private void copyTempFile()
    {
        // getLocalVideoTempPath also points localUrl at the temp file; the next call points it
        // back at the final file, so localUrl ends on the finished copy.
        File tempFile = new File(getLocalVideoTempPath());
        File originalFile = FileUtils.createFile(getLocalVideoPath());
        FileUtils.copyFile(tempFile,originalFile);
        FileUtils.deleteAllFileInDirectory(tempFile);
        DebugLog.logd(TAG, "---copyTempFile ----");
    }

    /**
     * 初始化视频实例
     */
    private void initPlayer()
    {
        // Runs again on every reload, so each reload gets a fresh controller, and the touch
        // listener reads the current one through the field.
        controller = new MediaController(this);
        mVideoView.setMediaController(controller);
        PlayerTouchListener touchListener = new PlayerTouchListener();
        mVideoView.setOnTouchListener(touchListener);
        controller.setOnTouchListener(new OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                DebugLog.logd(TAG, "controller...onTouch");
                showTitle();
                // Returning false lets the controller still handle the touch.
                return false;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {

            @Override
            public void onPrepared(MediaPlayer mediaplayer)
            {
                DebugLog.logd(TAG, "OnPreparedListener...---onPrepared=");
                dismissLoadAnim();
                showTitle();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {

            @Override
            public void onCompletion(MediaPlayer mediaplayer)
            {
                DebugLog.logd(TAG, "OnCompletionListener...---onCompletion");
                // Resets the position so a later reload starts from the beginning.
                curPosition = 0;
                mVideoView.pause();
                if(mAction <= 0){
                    showPoetryActivity();
                }
                
                finish();

            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {

            public boolean onError(MediaPlayer mediaplayer, int what, int extra)
            {
                DebugLog.logd(TAG, "OnErrorListener...---onError ....int i"+what+"---int j="+extra);
                errorCount++;
                // Errors one to four post VIDEO_ERROR, which reloads from the saved position; from
                // the fifth on, playback pauses, a toast shows and the load animation returns.
                if(errorCount < 5){
                    mHandler.sendEmptyMessage(VIDEO_ERROR);
                }else{
                    mVideoView.pause();
                    showToast2long(R.string.network_error);
                    showLoadAnim();
                }

                // Returning true marks the error handled, so VideoView does not also call the
                // completion listener, which would close the screen.
                return true;
            }
        });
    }

    private void showTitle()
    {
        mRltitle.setVisibility(View.VISIBLE);
        Message msg = mHandler.obtainMessage(FADE_OUT);
        // Dropping the pending FADE_OUT before sending a new one restarts the 3-second timer on
        // each call.
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendMessageDelayed(msg, FADE_OUT_TIME);
    }

    private void hideTitle()
    {
        mRltitle.setVisibility(View.GONE);
    }

    private void showLoadAnim()
    {
        // Posted through the handler so the view changes run on its main-thread queue whatever
        // thread calls this.
        mHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                // The animation drawable is built from the resource once and reused on later
                // calls.
                if (mLoadAnimation == null)
                {
                    mIvLoadAm.setBackgroundResource(R.anim.video_load);
                    mLoadAnimation = (AnimationDrawable) mIvLoadAm.getBackground();
                }
                mRlAnimationbg.setVisibility(View.VISIBLE);
                mRltitle.setVisibility(View.VISIBLE);
                mLoadAnimation.setOneShot(false);
                mLoadAnimation.start();

            }
        });
    }

    private void dismissLoadAnim()
    {
        mHandler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (mLoadAnimation != null)
                {
                    mLoadAnimation.stop();
                }
                mRlAnimationbg.setVisibility(View.GONE);
                mRltitle.setVisibility(View.GONE);

            }
        });
    }

    /** 播放视频 */
    private void playVideo()
    {
        DebugLog.logd(TAG, "=----playvideo i");
        showLoadAnim();
        if (localUrl == null)
        {
            localUrl = AppUtil.getLocalVideoPath(remoteUrl);
        }
        File videoFile = new File(localUrl);
        // Only an existing, non-empty final file counts as downloaded; a zero-length file starts a
        // new download.
        if (videoFile.exists() && videoFile.length() > 0)
        {
            mVideoView.setVideoPath(localUrl);
            mVideoView.start();
            mIvBufferManage.setImageResource(R.drawable.btn_buffer_manage);
        } else
        {
            // The button shows an animated drawable while the download runs; VIDEO_LOAD_END
            // restores the static image.
            mIvBufferManage.setImageResource(R.anim.video_load_anim);
            mLoadBtnAnimation = (AnimationDrawable)mIvBufferManage.getDrawable();
            mLoadBtnAnimation.start();
            // Keeps the buffer-manage button blocked until VIDEO_LOAD_END.
            isLoad = true;
            videoLoadThr = new FileLoadThread();
            videoLoadThr.start();
        }
    }

    @Override
    public void onClick(View v)
    {
        int vId = v.getId();
        switch (vId)
        {
        case R.id.btn_back:
            mVideoView.pause();
            finish();
            break;
        case R.id.iv_video_buffer:
            if (isLoad)
            {
                showToast(R.string.video_is_loading);
            }
            else
            {
                mVideoView.pause();
                Bundle bundel = new Bundle();
                bundel.putInt("poetry_id", poetryId);
                bundel.putInt("action", mAction);
                // The buffer manager gets the same poem id and action extras, and this screen
                // closes.
                UIHelper.startActivity(this, VideoBufferManageActivity.class, bundel, -1);
                finish(); 
            }

            break;
        case R.id.iv_skip_animation:
            mVideoView.pause();
            if(mAction <= 0){
                showPoetryActivity();
            }
            
            finish();
            break;

        default:
            break;
        }
    }
    
    /**
     * Opens the study screen with isRead set to true.
     */
    private void showPoetryActivity(){
        showPoetryActivity(true);
    }
        
    private void showPoetryActivity(boolean isRead){
        Bundle bundel = new Bundle();
        bundel.putInt("poetry_id", mPoetry.poetryId);
        bundel.putInt("poet_id", mPoetry.poetId);
        bundel.putBoolean("isRead", isRead);
        UIHelper.startActivity(this, PoetryStudyActivity.class, bundel, -1);
    }
    
    /**
     * Static and holding only a weak reference, so messages still queued, such as the delayed
     * progress and fade messages, do not keep a destroyed activity alive.
     */
    private static class MyHandler extends Handler
    {

        public WeakReference<ActivityVideoPlayer> mActivityReference;

        MyHandler(ActivityVideoPlayer activity)
        {
            mActivityReference = new WeakReference<ActivityVideoPlayer>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {

            final ActivityVideoPlayer activity = mActivityReference.get();
            // Messages that arrive after the activity is gone or finishing are dropped.
            if (activity == null || activity.isFinishing())
            {
                return;
            }
            switch (msg.what)
            {
            case VIDEO_LOAD_PROGRESS_UPDATE:

                // Percentage of the known total, e.g. readSize 512000 of mediaLength 2048000 gives
                // 25.0.
                double cachepercent = activity.readSize * 100.0 / activity.mediaLength;

                String s = String.format(activity.getString(R.string.cache), cachepercent);
                activity.tvcache.setText(s);
                // Reschedules itself every 1000 ms until the byte count reaches the total.
                if (activity.readSize < activity.mediaLength)
                {
                    activity.mHandler.sendEmptyMessageDelayed(VIDEO_LOAD_PROGRESS_UPDATE, 1000);
                }
                break;
            case VIDEO_LOAD_END:
                DebugLog.loge(TAG, "=----handleMessage--VIDEO_LADE_END");
                activity.mIvBufferManage.setImageResource(R.drawable.btn_buffer_manage);
                activity.isLoad = false;
                if(activity.mLoadBtnAnimation != null){
                    activity.mLoadBtnAnimation.stop();
                    activity.mLoadBtnAnimation = null;
                }
                // The copy runs first so localUrl names the final file, then the position is kept,
                // then playback reloads from that position.
                activity.copyTempFile();
                activity.getLocalVideoPath();
                cacheVideoPosition(activity);
                activity.updatePlay();
                
                
                break;
            case VIDEO_ERROR:
                DebugLog.loge(TAG, "=----handleMessage--VIDEO_ERROR--");
                activity.renewPlay();
                break;
            case FADE_OUT:
                DebugLog.loge(TAG, "=----handleMessage--FADE_OUT");
                activity.hideTitle();

                break; 
            default:
                break;
            }
            super.handleMessage(msg);
        }

        private void cacheVideoPosition(final ActivityVideoPlayer activity)
        {
            // A reported position of 0 keeps the previously saved curPosition.
            int pos = activity.mVideoView.getCurrentPosition();
            if(pos > 0)
            {
                activity.curPosition = pos;
            }
            DebugLog.loge(TAG, "----cacheVideoPositon----curPosition="+activity.curPosition+"---pos="+pos);
        }
    }

    class PlayerTouchListener implements OnTouchListener
    {
        public PlayerTouchListener()
        {
        }

        public boolean onTouch(View view, MotionEvent motionevent)
        {
            // Toggles the title bar in step with the controller; returning false lets VideoView
            // still handle the touch and show or hide the controller.
            if (controller.isShowing())
            {
                hideTitle();
            }
            else
            {
                showTitle();
            }
            return false;
        }

    }

    @Override
    protected void onPause()
    {
        DebugLog.logd(TAG, "---onPause=---");
        if (mVideoView != null && mVideoView.isPlaying())
        {
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        DebugLog.logd(TAG, "---onResume=---");
        if (mVideoView != null && !mVideoView.isPlaying())
        {
            mVideoView.start();
        }
        super.onResume();

    }

    @Override
    protected void onStart()
    {
        DebugLog.logd(TAG, "---onStart=---");

        super.onStart();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mVideoView != null)
        {
            mVideoView.pause();
            mVideoView.stopPlayback();
            
        }
        if(videoLoadThr != null)
        {
            // The download loop checks this flag after each read; once stopped, it deletes the
            // partial temp file and returns, so the next visit downloads from the start.
            videoLoadThr.stopThread(true);
            videoLoadThr = null;
        }
        if(mHandler != null)
        {
            if(mHandler.mActivityReference != null)
            {
                // Clearing the reference makes any message that still gets through return early in
                // handleMessage.
                mHandler.mActivityReference.clear();
            }
            mHandler.removeCallbacksAndMessages(null);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        mHandler.removeMessages(VIDEO_LOAD_PROGRESS_UPDATE);
    }

    /** 断点续传下载视频到临时文件 */
    class FileLoadThread extends Thread
    {
        /**
         * Volatile so the main thread's stop request is seen by the download thread.
         */
        private volatile boolean isRun = true;

        /**
         * Passing true stops the loop.
         */
        public synchronized void stopThread(boolean stop)
        {
            this.isRun = !stop;
        }

        @Override
        public void run()
        {
             DebugLog.logd(TAG, "=----Runnable----");

            FileOutputStream fops = null;
            InputStream is = null;
            HttpURLConnection httpConnection = null;

            try
            {
                String localUrl = getLocalVideoTempPath();
                File myFile = FileUtils.createNewFile(localUrl);
                 // Bytes already in the temp file become the resume offset, e.g. 300000 held
                 // requests "bytes=300000-".
                 readSize = myFile.length();
                 
                // Opened in append mode so new bytes follow the ones already held.
                fops = new FileOutputStream(myFile,true);
                URL url = new URL(remoteUrl);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setRequestProperty("User-Agent", "NetFox");
                httpConnection.setRequestProperty("RANGE", "bytes=" + readSize + "-");
                is = httpConnection.getInputStream();
                // A server that ignores the range sends the whole video, which replaces the bytes held.
                if (readSize > 0 && httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    fops.getChannel().truncate(0);
                    readSize = 0;
                }
                mediaLength = httpConnection.getContentLength();

                // Unknown length (-1): the video is downloaded without the progress text.
                if (mediaLength != -1) {
                    // A ranged reply's length covers only the remaining bytes, so the held bytes
                    // are added: 1700000 remaining plus 300000 held gives 2000000.
                    mediaLength += readSize;
                    mHandler.sendEmptyMessage(VIDEO_LOAD_PROGRESS_UPDATE);
                }

            
                byte[] buf = new byte[1024 * 4];
                int size = 0;

                // Reads 4 KB at a time until the stream ends, counting bytes for the progress
                // text.
                while ((size = is.read(buf)) != -1)
                {
                    if (isRun)
                    {

                        fops.write(buf, 0, size);
                        readSize += size;
                    }
                    else
                    {
                        FileUtils.deleteFileWithPath(myFile.getAbsolutePath());
                        return;
                    }

                    
                }
                // The end message triggers the copy and reload; any pending progress update is
                // then removed from the queue.
                mHandler.sendEmptyMessage(VIDEO_LOAD_END);
                mHandler.removeMessages(VIDEO_LOAD_PROGRESS_UPDATE);

            }

            catch (FileNotFoundException e)
            {
                // The server lacks the video; nothing will play, so the error is shown now.
                showToastInThread(R.string.network_error);
                e.printStackTrace();
            }

            catch (IOException e)
            {
                // Makes the next onError skip retries and show the network error; shown now too,
                // since the view may have no video to fail on.
                errorCount =10000;
                showToastInThread(R.string.network_error);
                e.printStackTrace();
            } finally
            {
                // Each resource is closed on its own, ignoring close errors, so one failure does
                // not skip the rest.
                if (fops != null)
                {
                    try
                    {
                        fops.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                if (httpConnection != null)
                {
                    try
                    {
                        httpConnection.disconnect();
                    }
                    catch (Exception e)
                    {
                    }

                }
            }
            super.run();
        }
    }
}
