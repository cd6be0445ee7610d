/*
 * Runs a timed poem-reading session: the poem is looked up by the intent's id in the app data
 * cache, and its timeline is parsed into LRCbean lines. A reading starts on its own once the guide
 * is dismissed or skipped, or from the read button. It plays the recitation audio, posts each line
 * onto the Handler at its begin time, and runs the speech recognizer from one second before the
 * first line until one second after the last. While recognizing, each line's peak volume is
 * recorded by elapsed time. The final result is scored, saved if it is a new best, and handed to
 * the result screen. If the audio file is missing it is downloaded first, and the reading restarts
 * through MESSAGE_START_READ.
 */
package com.soldador.lovepoetry.activity;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yunzhisheng.common.USCError;
import cn.yunzhisheng.pro.USCRecognizer;
import cn.yunzhisheng.pro.USCRecognizerListener;

import com.soldador.lovepoetry.AppApplication;
import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.LRCbean;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.db.PoetryTable;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.FileDownloader;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.tool.LrcParser;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.tool.UIHelper;
import com.soldador.lovepoetry.video.MusicCeontrol;
import com.soldador.lovepoetry.view.ConfirmDialog;
import com.soldador.lovepoetry.view.GuideDialog;
import com.soldador.lovepoetry.view.ReadTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 诗词朗读页面
 */
public class PoetryReadActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "PoetryReadActivity";

    /**
     * Message code that makes MyHandler call startRead; it is sent when the guide is dismissed or
     * skipped, and when an audio download completes.
     */
    protected static final int MESSAGE_START_READ = 0x0e46;
    private TextView mTvReadText;

    private ImageView mIvreadEnd;
    private TextView mTvTitle;
    /**
     * Index into lrcList of the line that is currently collecting volume samples; onUpdateVolume
     * advances it as line end times pass, and a recognizer error resets it to 0.
     */
    private int volumeIndex = 0;
    /**
     * True while an audio download is in flight, so repeated checks do not start a second
     * download; both download callbacks clear it.
     */
    private boolean isUpload;
    /**
     * Set once a reading has started so the read button is ignored; only a recognizer error clears
     * it again.
     */
    private boolean isPlay;
    private ConfirmDialog mConfirmDialog;
    private GuideDialog guideDialog;
    private TextView mTvPoetryName;
    private TextView mTvPoetName;
    /**
     * 最高分数
     */
    private int mBestScore;
    private TextView mTvBestScore;

    private ArrayList<String> mPoetryText;
    private AnimationDrawable textShineAnim;//语音播放的游标闪烁动画

    private AnimationDrawable recordBtnAnim;//语音识别音量动画

    private AnimationDrawable readMan;//朗读人物动画

    private Poetry mPoetry;
    private ImageView mIvreadIcon;
    private ImageView mIvreadLine;
    private ImageButton mBtback;
    /**
     * 开始朗读的时间
     */
    private long mInitialTM;

    private ImageView mIvPoetryReadMan;

    private ArrayList<Poetry> poetryList;
    private ArrayList<Poet> poetList;
    /**
     * Created lazily by initRecognizer and set to null by close, so the callbacks that check for
     * null do nothing after the screen closes.
     */
    private USCRecognizer mRecognizer;
    /**
     * Parsed timeline of the poem; onUpdateVolume raises each bean's volume field during a
     * reading, and the scoring in onResult reads those values.
     */
    private ArrayList<LRCbean> lrcList;
    /**
     * Cached horizontal travel distance for line animations; -1 means not yet computed, and any
     * value of 0 or less is computed again on the next call.
     */
    private float toXDelta = -1;
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Holds the activity only weakly, so queued messages do not keep a closed screen alive;
     * messages that arrive after the activity is gone or finishing are dropped.
     */
    static class MyHandler extends Handler {
        public WeakReference<PoetryReadActivity> mActReference;

        MyHandler(PoetryReadActivity activity) {
            mActReference = new WeakReference<PoetryReadActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActReference != null && mActReference.get() != null
                    && !mActReference.get().isFinishing()) {
                PoetryReadActivity activity = mActReference.get();
                switch (msg.what) {
                    case MESSAGE_START_READ:
                        activity.startRead();
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_read);
        initData();
        // Without a poem (no id, or one not in the cached list) there is nothing to read.
        if (mPoetry == null) {
            finish();
            return;
        }
        // initUI reads fields of mPoetry, so it must come after the null check; showGuide comes
        // last because it may queue the start message, which needs the views.
        initUI();
        showGuide();
    }


    /**
     * 开启动画
     */
    private void startAnimDelayed() {

        // An empty or unparsable timeline leaves nothing to schedule, so no recognizer, animation
        // or stop is set up.
        if (lrcList == null || lrcList.size() <= 0) {
            DebugLog.loge(TAG, "error**********lrc_format is wrong*********");
            return;
        }
        // Zero point for the reading: the delays below and the elapsed times compared in
        // onUpdateVolume are both measured in milliseconds from here.
        mInitialTM = System.currentTimeMillis();

        for (int i = 0; i < lrcList.size(); i++) {
            // Both callers run initRecognizer before this method, so this only stops scheduling if
            // the recognizer has already been released.
            if (mRecognizer == null) return;
            final LRCbean lrcBean = lrcList.get(i);
            // Each line gets a new ReadTextView posted at its beginTime; for example, a line with
            // beginTime 2000 appears two seconds after scheduling.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReadTextView textView = new ReadTextView(getApplicationContext(), null);
                    textView.setText(lrcBean.lrcBody);
                    addReadText(textView);
                    // Called inside the posted runnable, after layout, so the widths used by
                    // calculateDistance are measured.
                    textView.setAnimation(calculateDistance());
                    // The view shows the line for its length in the timeline, e.g. begin 2000 and
                    // end 5500 give 3500.
                    textView.setShowTime(lrcBean.endTime - lrcBean.beginTime);
                    DebugLog.logd(TAG, "LRCbean lrCbean   lrCbean.lrcBody=" + lrcBean.lrcBody);
                }
            }, lrcBean.beginTime);

            // Recognition starts one second before the first line; if that line begins before
            // 1000, the delay is negative and Android's Handler runs the runnable at once.
            if (i == 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 开始识别
                        if (mRecognizer != null) {
                            mRecognizer.start();
                        }
                        DebugLog.logd(TAG, "mRecognizer.start();");
                    }
                }, lrcBean.beginTime - 1000);
            }
            // One second after the last line ends, the recognizer and all animations stop; with a
            // single line, both this and the start above are scheduled for it.
            if (i == lrcList.size() - 1) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 停止识别和动画
                        stopRun();
                        DebugLog.logd(TAG, "mRecognizer---is--stopRun");
                    }
                }, lrcBean.endTime + 1000);
            }


        }
        //光影效果闪烁
        startShineAnim();
        //播放按钮音量动画
        startRecordBtnAnim();
        //朗读人物动画
        startReadMan();

    }

    private void initData() {
        AppDataCache appDataCache = AppApplication.getInstance().getAppDataCache();
        poetList = appDataCache.getPoetList();
        poetryList = appDataCache.getPoetryList();

        // A missing extra yields -1, which skips the lookup and leaves mPoetry null, so onCreate
        // finishes.
        int poetryId = getIntent().getIntExtra("poetry_id", -1);
        if (poetryId > -1 && poetryList != null) {
            // The loop does not break, so if ids repeat the last matching poem wins.
            for (Poetry poetry : poetryList) {
                if (poetry.poetryId == poetryId) {
                    mPoetry = poetry;
                }
            }
        }
        if (mPoetry != null) {
            // 解析诗词朗读时间轴
            ArrayList<LRCbean> parserLrc = LrcParser.parserLrc(mPoetry.repeatOrc);
            if (lrcList == null) {
                lrcList = new ArrayList<>();
            }
            // Cleared before filling so the list holds only this poem's parsed lines.
            lrcList.clear();
            lrcList.addAll(parserLrc);
        }
        DebugLog.logd(TAG, "mPoetry=" + mPoetry);

    }

    private void initUI() {
        mTvTitle = (TextView) findViewById(R.id.tv_center);
        mBtback = (ImageButton) findViewById(R.id.btn_back);
        mTvTitle.setText(getString(R.string.read_poetry_expert));
        mBtback.setOnClickListener(this);


        mTvReadText = (TextView) findViewById(R.id.iv_read_text_start);
        mIvreadIcon = (ImageView) findViewById(R.id.iv_poetry_read_icon);
        mIvreadLine = (ImageView) findViewById(R.id.iv_read_line);
        mIvreadEnd = (ImageView) findViewById(R.id.iv_read_text_end);
        mIvPoetryReadMan = (ImageView) findViewById(R.id.iv_poetry_read_man);
        mIvreadIcon.setOnClickListener(this);

        mTvPoetryName = (TextView) findViewById(R.id.tv_poetry_name);
        mTvPoetName = (TextView) findViewById(R.id.tv_poet_name);
        mTvPoetryName.setText(mPoetry.poetryTitle2);
        mTvPoetName.setText(mPoetry.poetName);
        mTvBestScore = (TextView) findViewById(R.id.tv_read_best_score);
        mBestScore = mPoetry.highestReadScore;
        // The best score is shown only after a positive score exists; INVISIBLE keeps its space in
        // the layout.
        if (mBestScore > 0) {
            mTvBestScore.setText(String.format(getString(R.string.best_score), mBestScore));
        } else {
            mTvBestScore.setVisibility(View.INVISIBLE);

        }

        // Keeps the screen on during the reading; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    // 播放朗读音频
    private void playReadBG() {
        // Same local path that checkAudioFile tests, so playback assumes the file has already been
        // found or downloaded.
        final String audioFile = FileUtils.getAudioFile4Url(mPoetry.repeatAudio);
        MusicCeontrol.playRecord(this, audioFile);
    }

    /**
     * 一排字语音播放游标动画
     */
    private void startShineAnim() {
        // Three frames of 200 ms looped, a 600 ms cycle on the line-end cursor; stopRun stops it
        // and resets the image to the first frame.
        textShineAnim = new AnimationDrawable();
        Drawable effect1 = getResources().getDrawable(R.drawable.read_effect_1);
        Drawable effect2 = getResources().getDrawable(R.drawable.read_effect_2);
        Drawable effect3 = getResources().getDrawable(R.drawable.read_effect_3);
        textShineAnim.addFrame(effect1, 200);
        textShineAnim.addFrame(effect2, 200);
        textShineAnim.addFrame(effect3, 200);
        textShineAnim.setOneShot(false);

        mIvreadEnd.setImageDrawable(textShineAnim);
        textShineAnim.start();
    }

    /**
     * 播放按钮音量动画
     */
    private void startRecordBtnAnim() {
        // Four looped frames of 200 ms each (an 800 ms cycle) shown on the read button while
        // reading.
        recordBtnAnim = new AnimationDrawable();
        Drawable volumeEffect0 = getResources().getDrawable(R.drawable.volume_0);
        Drawable volumeEffect1 = getResources().getDrawable(R.drawable.volume_1);
        Drawable volumeEffect2 = getResources().getDrawable(R.drawable.volume_2);
        Drawable volumeEffect3 = getResources().getDrawable(R.drawable.volume_3);
        recordBtnAnim.addFrame(volumeEffect0, 200);
        recordBtnAnim.addFrame(volumeEffect1, 200);
        recordBtnAnim.addFrame(volumeEffect2, 200);
        recordBtnAnim.addFrame(volumeEffect3, 200);
        recordBtnAnim.setOneShot(false);

        mIvreadIcon.setImageDrawable(recordBtnAnim);
        recordBtnAnim.start();
    }

    /**
     * 人播放动画
     */
    private void startReadMan() {
        // Four looped 200 ms frames for the reading figure; stopRun restores its first frame.
        readMan = new AnimationDrawable();
        Drawable volumeEffect0 = getResources().getDrawable(R.drawable.read_man_1);
        Drawable volumeEffect1 = getResources().getDrawable(R.drawable.read_man_2);
        Drawable volumeEffect2 = getResources().getDrawable(R.drawable.read_man_3);
        Drawable volumeEffect3 = getResources().getDrawable(R.drawable.read_man_4);
        readMan.addFrame(volumeEffect0, 200);
        readMan.addFrame(volumeEffect1, 200);
        readMan.addFrame(volumeEffect2, 200);
        readMan.addFrame(volumeEffect3, 200);
        readMan.setOneShot(false);

        mIvPoetryReadMan.setImageDrawable(readMan);
        readMan.start();
    }

    @Override
    protected void onResume() {
        DebugLog.loge(TAG, "onResume..");
        super.onResume();
    }


    //计算游标-走字距离
    private float calculateDistance() {

        // Example: line width 600, end image 41 and start text 120 give 600 - (161 / 2) = 600 - 80
        // = 520, using integer division.
        if (toXDelta > 0) return toXDelta;
        int linewidth = mIvreadLine.getWidth();
        int endWidth = mIvreadEnd.getWidth();
        int startWidth = mTvReadText.getWidth();
        toXDelta = linewidth - ((endWidth + startWidth) / 2);
        return toXDelta;
    }

    /**
     * Adds the line at the right edge, vertically centred, in the same parent as mTvReadText. The
     * RelativeLayout params expect that parent to be a RelativeLayout.
     */
    private void addReadText(ReadTextView textView) {

        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // The new line view shares the start text's parent, so it is laid out against the same
        // track as the cursor images.
        ViewGroup parent = (ViewGroup) mTvReadText.getParent();
        parent.addView(textView, rlLayoutParams);

    }

    @Override
    protected void onStop() {
        DebugLog.loge(TAG, "onStop...isUpdate=");
        super.onStop();

    }

    @Override
    protected void onPause() {
        DebugLog.loge(TAG, "onPause...isrun");
        super.onPause();
    }

    /**
     * Finishes the screen, then stops the animations and recognizer, cancels the recognizer and
     * drops it, so pending recognizer callbacks find it null. Used by the exit dialog and after a
     * final score.
     */
    protected void close() {
        finish();
        stopRun();
        if (mRecognizer != null) {
            mRecognizer.cancel();
            mRecognizer = null;
        }
        readMan = null;
        recordBtnAnim = null;
        textShineAnim = null;
    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback stops scheduled lines, the recognizer start and stopRun
        // from firing after destroy; a reading still running has its recognizer canceled here.
        cancelDialog(guideDialog);
        cancelDialog(mConfirmDialog);
        if (mHandler != null) {
            if (mHandler.mActReference != null) {
                mHandler.mActReference.clear();
            }
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mRecognizer != null) {
            mRecognizer.cancel();
        }
        // Pairs with the flag added in initUI.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops the recitation audio started by playReadBG.
        MusicCeontrol.stopRecord(this);
        System.gc();
        super.onDestroy();
    }


    /**
     * Stops recognition and all three frame animations, then puts each image back to its first
     * frame, so the screen looks idle whether the reading ended on schedule or was closed.
     */
    private void stopRun() {

        if (mRecognizer != null) {
            mRecognizer.stop();
        }
        if (textShineAnim != null) {
            textShineAnim.stop();
        }
        mIvreadEnd.clearAnimation();
        mIvreadEnd.setImageResource(R.drawable.read_effect_1);
        if (recordBtnAnim != null) {
            recordBtnAnim.stop();
        }
        mIvreadIcon.clearAnimation();
        mIvreadIcon.setImageResource(R.drawable.volume_0);
        if (readMan != null) {
            readMan.stop();
        }
        mIvPoetryReadMan.setImageResource(R.drawable.read_man_1);

    }

    /**
     * The read button starts a reading only when none is running and the audio is present; if the
     * audio is missing, checkAudioFile starts a download, and the download's completion starts the
     * reading through the handler.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.iv_poetry_read_icon:
                if (!isPlay) {
                    if (checkAudioFile()) {
                        initRecognizer();
                        startAnimDelayed();
                        playReadBG();
                        isPlay = true;
                    }
                }
                break;
            case R.id.btn_back:
                showExitDialog();
                break;
        }
    }

    /**
     * Returns true when the recitation audio is already stored; otherwise it starts the download
     * and returns false, so the caller does not start the reading yet.
     */
    private boolean checkAudioFile() {

        boolean result = true;
        String repeatAudioFile = FileUtils.getAudioFile4Url(mPoetry.repeatAudio);
        if (!FileUtils.checkFilePathExists(repeatAudioFile)) {
            loadAudioFile(mPoetry.repeatAudio, repeatAudioFile);
            result = false;
        }
        return result;
    }

    /**
     * @param audio     下载链接地址
     * @param audioFile 存储位置
     */
    private void loadAudioFile(String audio, String audioFile) {
        // The guard drops calls while a download is already running; both callbacks dismiss the
        // progress dialog and clear the flag.
        if (!isUpload) {
            isUpload = true;
            FileDownloader fileDownloader = new FileDownloader(
                    new FileDownloader.FileLoaderListener() {
                        @Override
                        public void setPercent(int percent) {
                        }

                        @Override
                        public void onDownLoadFailed() {
                            dismissProgressDialog();
                            isUpload = false;
                        }

                        @Override
                        public void onDownLoad() {
                            dismissProgressDialog();
                            isUpload = false;
                            // The handler was created on the main thread, so sending the message
                            // runs startRead there, whatever thread calls this listener.
                            mHandler.sendEmptyMessage(MESSAGE_START_READ);


                        }
                    });
            fileDownloader.loadFile(audio, audioFile);
            // The progress dialog stays until one of the two download callbacks dismisses it;
            // percent updates are ignored.
            showProgressDialog(R.string.loading);
        }
    }

    private void initRecognizer() {

        // The recognizer is created only once; the settings and a new listener are applied on
        // every call, and each listener has its own resultBuilder, so text from an earlier reading
        // is not carried over.
        if (mRecognizer == null) {
            mRecognizer = new USCRecognizer(this,
                    "YOUR_USC_APP_KEY");
        }
        mRecognizer.setBandwidth(16000);
        mRecognizer.setVADTimeout(3000,
                3000);
        mRecognizer.setEngine("chinese");
        mRecognizer.setLanguage("general");
        mRecognizer.setOption(20, true);
        // Keeps recorded audio so onRecordingStop can read it back through the same option key 20
        // set just above.
        mRecognizer.setRecordingDataEnable(true);
        mRecognizer.setListener(new USCRecognizerListener() {
            private StringBuilder resultBuilder;

            @Override
            public void onResult(String result, boolean isLast) {

                if (resultBuilder == null) {
                    resultBuilder = new StringBuilder();
                    resultBuilder.append("onResult = ");
                }
                resultBuilder.append(result);
                DebugLog.loge(TAG, resultBuilder.toString() + " ----isLast="
                        + isLast);

                if (isLast) {
                    // 根据分数，结束跳转
                    int recordScore = calculateRecordScore();

                    int rhythmScore = 0;
                    for (LRCbean lrcBean : lrcList) {
                        // A line counts as read aloud only if its peak volume, collected by
                        // onUpdateVolume, is above 40; lines never heard keep their initial value.
                        if (lrcBean.volume > 40) {
                            rhythmScore++;
                        }
                    }
                    DebugLog.logd(TAG, "recordScore=" + recordScore);
                    rhythmScore = rhythmScore * 100 / lrcList.size();
                    DebugLog.logd(TAG, "rhythmScore=" + rhythmScore);
                    int score = (recordScore + rhythmScore) / 2;
                    // Caps the average at 100.
                    if (score > 100) {
                        score = 100;
                    }
                    saveBestScore(score);
                    showToast("得分：" + score);
                    startResult(score);
                }
            }

            // Passes the poem id and score to the result screen, then closes this one, which
            // cancels the recognizer.
            private void startResult(int score) {
                Bundle bundle = new Bundle();
                bundle.putInt("poetry_id", mPoetry.poetryId);
                bundle.putInt("score", score);
                UIHelper.startActivity(PoetryReadActivity.this, PoetryReadResultActivity.class,
                        bundle, -1);
                close();
            }

            // 计算识别文本与诗词文本的相似度分数
            private int calculateRecordScore() {
                DebugLog.logd(TAG, "calculateRecordScore ==" + resultBuilder.toString());

                // The recognized text and the poem text are both turned into pinyin before
                // comparing, so homophones read correctly are not counted as wrong characters.
                String resultString = AppUtil.formatString(resultBuilder.toString());
                // 获取录音文本拼音
                String resultPinYin = AppUtil.getStringPinYin(resultString);
                DebugLog.logd(TAG, "onResult -- resultPinYin=" + resultPinYin);

                //获取诗词文本拼音
                StringBuilder contentSb = getLrcContent();
                DebugLog.logd(TAG, "calculateRecordScore ==" + contentSb.toString());
                String poetryPinYin = AppUtil.getStringPinYin(contentSb.toString());
                DebugLog.logd(TAG, "onResult -- poetryPinYin=" + poetryPinYin);
                //对比分数
                int ratio = (int) (AppUtil.getSimilarityRatio(resultPinYin, poetryPinYin) * 100);
                DebugLog.logd(TAG, "onResult -- SimilarityRatio=" + ratio);
                return ratio;
            }

            // Builds the reference text from the timeline's line bodies, falling back to the
            // poem's full content when the timeline is empty.
            private StringBuilder getLrcContent() {
                StringBuilder contentSb = new StringBuilder();
                int len = lrcList.size();
                if (len <= 0) {
                    contentSb.append(mPoetry.sContent);
                } else {
                    for (int i = 0; i < len; i++) {
                        LRCbean lrcBean = lrcList.get(i);
                        contentSb.append(lrcBean.lrcBody);
                    }
                }
                return contentSb;
            }

            @Override
            public void onEnd(USCError error) {
                DebugLog.logd(TAG, "onEnd");
                if (error != null) {
                    showToast(R.string.recognizer_error);
                    // No score follows, so the read button may start a new reading, with the
                    // lines' volumes heard afresh.
                    isPlay = false;
                    volumeIndex = 0;
                    for (LRCbean lrcBean : lrcList) {
                        lrcBean.volume = -1;
                    }
                }
            }

            @Override
            public void onVADTimeout() {
                DebugLog.logd(TAG, "onVADTimeout -停止说话");
            }

            // Assigns each volume sample to the line whose time window contains the elapsed time
            // since mInitialTM, keeping the peak. Example: for a line from 2000 to 5000, volume 55
            // at 3000 raises its peak if 55 is higher; a sample at 5200 records nothing and only
            // moves to the next line. The index moves forward by at most one line per sample.
            @Override
            public void onUpdateVolume(int volume) {
                DebugLog.logd(TAG, "onUpdateVolume --音量=" + volume);
                long currentTM = System.currentTimeMillis();
                final long timeDiff = currentTM - mInitialTM;
                if (volumeIndex < lrcList.size()) {
                    LRCbean currentLrcBean = lrcList.get(volumeIndex);
                    if (currentLrcBean != null && currentLrcBean.beginTime <= timeDiff && currentLrcBean.endTime >= timeDiff) {
                        if (volume > currentLrcBean.volume) {
                            currentLrcBean.volume = volume;
                        }
                    }
                    if (currentLrcBean != null && currentLrcBean.endTime <= timeDiff) {
                        volumeIndex++;
                    }

                    DebugLog.logd(TAG, "onUpdateVolume --LRCbean=" + currentLrcBean.toString());
                }

            }

            @Override
            public void onUploadUserData(USCError error) {
                DebugLog.logd(TAG, "onUploadUserData --key");
            }

            @Override
            public void onRecognizerStart() {
                DebugLog.logd(TAG, "onRecognizerStart--开始识别");
            }

            @Override
            public void onRecordingStop(List<byte[]> data) {
                DebugLog.logd(TAG, "onRecordingStop --等待识别结果");
                if (mRecognizer != null) {
                    @SuppressWarnings("unchecked")
                    List<byte[]> recordingData = (List<byte[]>) mRecognizer.getOption(20);
                    AppUtil.saveRecordPath(getApplicationContext(), recordingData);
                }
            }

            @Override
            public void onSpeechStart() {
                DebugLog.logd(TAG, "onSpeakStart --说话了");
            }
        });

    }

    /**
     * Stops recognition only; the animations and audio keep running.
     */
    public void stopRecord() {

        if (mRecognizer != null) {
            mRecognizer.stop();
        }
    }

    /**
     * Only a strictly higher score updates the screen's best score, the poem's medal, the
     * in-memory cache and the database; a tie changes nothing.
     */
    protected void saveBestScore(int score) {
        if (score > mBestScore) {
            mBestScore = score;
            mPoetry.highestReadScore = score;
            mPoetry.highestCup = AppUtil.getMedal(score);
            // 更新数据库和内存中的数据源
            AppDataCache.getInstance().updatePoetry(mPoetry);
            PoetryTable.updatePoetryStatus(getApplicationContext(), mPoetry);
        }
    }

    /**
     * A new confirm dialog is built only when none is showing, so repeated back presses do not
     * stack dialogs; confirming calls close.
     */
    public void showExitDialog() {
        if (mConfirmDialog == null || !mConfirmDialog.isShowing()) {
            mConfirmDialog = ConfirmDialog.createExitDialog(this, R.string.ok, R.string.cancel,
                    R.string.sure_you_want_to_exit_read, new ConfirmDialog.OnSelectListener() {
                        @Override
                        public void onSelect() {
                            close();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            mConfirmDialog.setCanceledOnTouchOutside(true);
        }
    }


    /**
     * 显示引导界面
     */
    private boolean showGuide() {
        boolean showed = SharedPrefHelper.getBoolean("showed_Poetry_read_guide", false);
        if (!showed) {
            guideDialog = GuideDialog.showGuideDialog(this, R.drawable.guide_read);
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SharedPrefHelper.putString("showed_Poetry_read_guide", true);
                    mHandler.sendEmptyMessage(MESSAGE_START_READ);
                }
            });
            return true;
        } else {
            mHandler.sendEmptyMessage(MESSAGE_START_READ);
            return false;
        }
    }

    /**
     * 开启朗读
     */
    private void startRead() {
        if (checkAudioFile()) {
            initRecognizer();
            startAnimDelayed();
            playReadBG();
            isPlay = true;
        }
    }


}
