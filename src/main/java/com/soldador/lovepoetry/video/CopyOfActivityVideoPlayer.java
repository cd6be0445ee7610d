/*
 * Plays a poem's video, either straight from a finished local file or while a worker thread
 * downloads it to a temp file that playback reads as it grows. The download thread resumes from
 * the temp file's length with an HTTP range request, appends bytes, and posts message codes to a
 * weak-reference handler on the UI thread. The handler starts playback after 2,048,000 bytes are
 * stored, pauses with a loading animation when playback nears the end of the data the player was
 * opened with, and reopens the file at the saved position once enough more has arrived. When the
 * download ends, the temp file is copied to the final path and playback moves there. readSize,
 * mediaLength, curPosition, UPDATE_BUFF, isUpdate and localUrl are shared between the thread and
 * the handler.
 */
package com.soldador.lovepoetry.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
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

/**
 * 视频播放activity
 */
public class CopyOfActivityVideoPlayer extends BaseActivity implements
		OnClickListener {

	private static final String TAG = "ActivityVideoPlayer";
	private AppDataCache appDataCache; // 数据缓存
	private int poetryId; // 诗词id
	private ArrayList<Poetry> poetryList; // 诗词列表
	private VideoView mVideoView;
	private Poetry mPoetry;
	private TextView tvcache;
	private static final int VIDEO_LOAD_PROGRESS_UPDATE = 0; // 下载进度更新
	private static final int CACHE_VIDEO_READY = 1; // 缓存就绪，开始播放
	private static final int CACHE_VIDEO_UPDATE = 2;// 更新视频播放缓存
	private static final int VIDEO_LADE_END = 3;// 下载完成
	private static final int VIDEO_ERROR = 4;// 视频播放出错
	private static final int FADE_OUT = 5;// 标题栏淡出
	private static final int VIDEO_BUFFER_LOADING = 11;// 视频缓冲
	private static final int VIDEO_BUFFER_LOADED = 12;// 视频缓冲完成
	private static final int FADE_OUT_TIME = 3000;// 标题栏淡出前的显示时长
	private static final int ACTION_DEFAULT = 0;
	private static final int ACTION_PLAYBACK = 1;
	private int mAction;
	/**
	 * Bytes that must be stored before the first CACHE_VIDEO_READY starts playback of the growing
	 * file.
	 */
	private long READY_BUFF = 2048000L;// 缓存就绪大小
	/**
	 * Byte count the player was last opened with; videoPlayHandle compares playback against this
	 * share of mediaLength.
	 */
	private long UPDATE_BUFF = READY_BUFF;// 缓存更新大小
	private boolean isready = false;
	/**
	 * Last positive playback position in milliseconds, used as the seek target whenever the file
	 * is reopened.
	 */
	private int curPosition = 0;// 播放进度
	/**
	 * Total video size in bytes: bytes already held plus the response's content length, or -1 when
	 * the server sends no length.
	 */
	private long mediaLength = 0;
	private long readSize = 0;
	/**
	 * Player errors counted by onError; below 5 the player retries, and the thread sets it to
	 * 10000 after a failure so later errors stop retrying.
	 */
	protected int errorCount;
	private ImageButton mBtback;
	private AnimationDrawable mLoadAnimation;
	private AnimationDrawable mLoadBtnAnimation;
	private RelativeLayout mRlAnimationbg;
	private RelativeLayout mRltitle;
	private ImageView mIvLoadAm;
	private ImageView mIvskipAnimation;
	private ImageView mIvBufferManage;
	private FileLoadThread videoLoadThr;
	/**
	 * Static handler class holding the activity weakly, so delayed messages such as FADE_OUT or
	 * progress ticks don't keep a closed activity alive.
	 */
	@SuppressLint("HandlerLeak")
	private MyHandler mHandler = new MyHandler(this);

	private MediaController controller;// 视频控制栏
	private String localUrl; // 本地路径
	private String remoteUrl;// 远程路径
	private boolean isLoad = false;
	public boolean isUpdate = false;

	private static class MyHandler extends Handler {

		public WeakReference<CopyOfActivityVideoPlayer> mActivityReference;

		MyHandler(CopyOfActivityVideoPlayer activity) {
			mActivityReference = new WeakReference<CopyOfActivityVideoPlayer>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CopyOfActivityVideoPlayer activity = mActivityReference.get();
			// Messages that arrive after finish or after onDestroy cleared the reference are
			// dropped.
			if (activity != null && !activity.isFinishing()) {
				switch (msg.what) {
				case VIDEO_LOAD_PROGRESS_UPDATE:
					// Percent of bytes stored, e.g. 1,024,000 of 4,096,000 gives 25.0; the tick
					// reschedules itself every second until readSize reaches mediaLength.
					double cachepercent = activity.readSize * 100.0
							/ activity.mediaLength * 1.0;
					String s = String.format(
							activity.getString(R.string.cache), cachepercent);
					activity.tvcache.setText(s);
					if (activity.readSize < activity.mediaLength) {
						activity.mHandler.sendEmptyMessageDelayed(
								VIDEO_LOAD_PROGRESS_UPDATE, 1000);
					}
					break;
				case CACHE_VIDEO_READY:
					DebugLog.loge(TAG, "=----handleMessage--CACHE_VIDEO_READY");
					// 播放
					activity.mVideoView.setVideoPath(activity.localUrl);
					activity.mVideoView.start();
					break;
				case CACHE_VIDEO_UPDATE:
					// Saves the position before the reopen, which resets the player; isUpdate is
					// cleared afterwards so the thread may request the next reopen.
					cacheVideoPosition(activity);
					DebugLog.loge(TAG,
							"=----handleMessage--CACHE_VIDEO_UPDATE_start ---curPosition"
									+ activity.curPosition);
					activity.updatePlay();
					activity.isUpdate = false;
					DebugLog.loge(TAG,
							"=----handleMessage--CACHE_VIDEO_UPDATE");
					break;
				case VIDEO_LADE_END:// 下载完成
					DebugLog.loge(TAG,
							"=----handleMessage--VIDEO_LADE_END");
					activity.mIvBufferManage
							.setImageResource(R.drawable.btn_buffer_manage);
					activity.isLoad = false;
					if (activity.mLoadBtnAnimation != null) {
						activity.mLoadBtnAnimation.stop();
						activity.mLoadBtnAnimation = null;
					}
					// copyTempFile leaves localUrl on the final path, so the reopen below plays
					// the finished file from the saved position.
					activity.copyTempFile();
					activity.getLocalVideoPath();
					cacheVideoPosition(activity);
					activity.updatePlay();
					break;
				case VIDEO_ERROR:
					// 播放出现错误
					DebugLog.loge(TAG, "=----handleMessage--VIDEO_ERROR--");
					activity.renewPlay();
					break;
				case FADE_OUT:
					DebugLog.loge(TAG,
							"=----handleMessage--FADE_OUT");
					activity.hideTitle();
					break;
				case VIDEO_BUFFER_LOADING:// 视频缓冲
					// Pausing here stops playback before it runs past the stored bytes;
					// VIDEO_BUFFER_LOADED later reopens at the position saved here.
					activity.mVideoView.pause();
					cacheVideoPosition(activity);
					activity.showLoadAnim();
					DebugLog.loge(TAG,
							"=----handleMessage--VIDEO_BUFFER_LOADING");
					break;
				case VIDEO_BUFFER_LOADED:// 视频缓冲完成
					DebugLog.loge(TAG, "=----handleMessage--VIDEO_BUFFER_LOADED_start ---curPosition"
							+ activity.curPosition);
					activity.dismissLoadAnim();
					activity.updatePlay();
					DebugLog.loge(TAG,
							"=----handleMessage--VIDEO_BUFFER_LOADED");
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}

		}

		/**
		 * Only a positive position is stored, so a player that reports 0 after a reset or error
		 * doesn't wipe the saved position.
		 */
		private void cacheVideoPosition(CopyOfActivityVideoPlayer activity) {
			int pos = activity.mVideoView.getCurrentPosition();
			if (pos > 0)
				activity.curPosition = pos;
			DebugLog.loge(TAG, "----cacheVideoPositon----curPosition="
					+ activity.curPosition + "---pos=" + pos);
		}
	}

	/**
	 * Downloads remoteUrl into the temp path; runs off the UI thread and reports to the activity
	 * only through mHandler messages.
	 */
	class FileLoadThread extends Thread {
		private volatile boolean isRun = true;
		private boolean isBufferLoading = false;

		/**
		 * Only sets a flag; the loop sees it after the next read returns, then deletes the partial
		 * file and exits.
		 */
		public synchronized void stopThread(boolean flag) {
			isRun = !flag;

		}

		@Override
		public void run() {
			DebugLog.logd(TAG, "=----Runnable----");
			// 阻塞网络连接
			InputStream is = null;
			HttpURLConnection conn = null;
			File cacheFile = null;
			FileOutputStream fos = null;
			try {
				// 断点续传 从断点位置开始下载视频片段，以流的形式下载
				getLocalVideoTempPath();
				cacheFile = FileUtils.createNewFile(localUrl);
				// Existing temp bytes are kept and appended to, e.g. 1,000,000 held makes the
				// request ask for bytes from 1000000 onward.
				readSize = cacheFile.length();
				fos = new FileOutputStream(cacheFile, true);
				URL url = new URL(remoteUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "NetFox");
				conn.setRequestProperty("RANGE", "bytes=" + readSize + "-");
				is = conn.getInputStream();
				// A server that ignores the range sends the whole video, which replaces the bytes held.
				if (readSize > 0 && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					fos.getChannel().truncate(0);
					readSize = 0;
				}

				mediaLength = conn.getContentLength();
				// With no content length (-1) the video is downloaded without the progress text.
				if (mediaLength != -1) {
					// Adds the held bytes back, e.g. 1,000,000 held plus 4,000,000 sent gives a
					// total of 5,000,000.
					mediaLength = mediaLength + readSize;
					mHandler.sendEmptyMessage(VIDEO_LOAD_PROGRESS_UPDATE);
				}
				byte buf[] = new byte[4096];
				int size = 0;
				while ((size = is.read(buf)) != -1) {
					if (!isRun) {
						FileUtils.deleteFileWithPath(cacheFile
								.getAbsolutePath());
						return;
					}
					fos.write(buf, 0, size);

					readSize += size;
					// Checked after every 4096-byte chunk, so playback decisions track the
					// download closely.
					videoPlayHandle();

				}
				// 缓存下载完成
				mHandler.sendEmptyMessage(VIDEO_LADE_END);
				// Removing queued playback and progress messages after the end message stops stale
				// buffering or reopen steps from running after the final reopen.
				mHandler.removeMessages(CACHE_VIDEO_READY);
				mHandler.removeMessages(VIDEO_BUFFER_LOADED);
				mHandler.removeMessages(VIDEO_BUFFER_LOADING);
				mHandler.removeMessages(CACHE_VIDEO_UPDATE);
				mHandler.removeMessages(VIDEO_LOAD_PROGRESS_UPDATE);

			} catch (FileNotFoundException e) {
				// Video File Not Found
				showToastInThread(R.string.network_error);
				e.printStackTrace();
			} catch (IOException e) {
				// Error While Transferring File
				// 停止程序，显示请检查网络
				errorCount = 10000;
				showToastInThread(R.string.network_error);
				e.printStackTrace();
			} finally {
				closeStream(fos, is, conn);
			}
			super.run();
		}

		/**
		 * Compares the played share of duration with the share of bytes the player was opened
		 * with. Example: mediaLength 20,480,000 and UPDATE_BUFF 2,048,000 give bufRat 0.1; once
		 * playback passes 0.05, more than 4,096,000 bytes (loadRat over 0.2) must be stored to
		 * reopen or end buffering, otherwise the player pauses with VIDEO_BUFFER_LOADING.
		 */
		private void videoPlayHandle() {
			try {
				if (!isready) {
					if (readSize > READY_BUFF) {
						// 可以第一次播放
						mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
						isready = true;
					}
				} else {
					// 视频播放进度获取
					int nCurr = mVideoView
							.getCurrentPosition();
					int nDuration = mVideoView.getDuration();
					// Both values are 0 or negative while the player is preparing, and no decision
					// is made until it reports real progress.
					if (nDuration > 0 && nCurr > 0) {
						// 缓冲区下载百分比
						float playRat = (1.0f * nCurr) / nDuration;
						float loadRat = (1.0f * readSize) / mediaLength;
						float bufRat = (1.0f * UPDATE_BUFF) / mediaLength;
						if (playRat > (bufRat - 0.05)) {

							DebugLog.logw(
									TAG,
									"******palyRat > bufRat - 0.05*****--palyRat="
											+ playRat + "--bufRat=" + bufRat
											+ "   ---bufRat - 0.05="
											+ (bufRat - 0.05));
							// 上一缓冲区播放完,自动播放新的缓冲区

							// 判断是否继续更新视频下载buffer
							DebugLog.logw(
									TAG,
									"######loadRat > palyRat + 0.1######loadRat="
											+ loadRat + "bufRat=" + bufRat
											+ "   ---bufRat + 0.1="
											+ (bufRat + 0.1));
							// 后加载的缓存超过正在播放的缓存
							if (loadRat > (bufRat + 0.1)) {
								// 缓存加载完成
								if (isBufferLoading) {
									mHandler.sendEmptyMessage(VIDEO_BUFFER_LOADED);
									UPDATE_BUFF = readSize;
									isBufferLoading = false;
								} else if (!isUpdate) {
									// isUpdate lets only one reopen be pending; the handler clears
									// it after updatePlay runs.
									isUpdate = true;
									// 更新视频缓存
									// 释放mediaplayer，释放surfaceview
									// 重新注册视频
									UPDATE_BUFF = readSize;
									mHandler.sendEmptyMessage(CACHE_VIDEO_UPDATE);
								}
							} else {
								if (!isBufferLoading) {
									mHandler.sendEmptyMessage(VIDEO_BUFFER_LOADING);
									isBufferLoading = true;
								}
							}

						} else {
							// 缓存数据遗漏
							if (isBufferLoading) {
								mHandler.sendEmptyMessage(VIDEO_BUFFER_LOADED);
								UPDATE_BUFF = readSize;
								isBufferLoading = false;
							}

						}
					}
				}
			} catch (Exception e) {
				// Any failure here, such as a VideoView call from this thread, also disables
				// further error retries.
				errorCount = 10000;
				e.printStackTrace();
			}
		}

		/**
		 * Closes each resource separately so one failing close does not skip the others.
		 */
		private void closeStream(FileOutputStream fos, InputStream is,
				HttpURLConnection conn) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e2) {

				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {

				}
			}

			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {

				}
			}

		}

	}

	/**
	 * Rebuilds the controller and listeners, then reopens localUrl so playback continues in the
	 * grown or finished file at the saved position plus 4 ms.
	 */
	private void updatePlay() {
		initPlayer();
		mVideoView.suspend();
		mVideoView.setVideoPath(localUrl);
		mVideoView.seekTo(curPosition + 4);
		mVideoView.start();
		DebugLog.logd(TAG, "=----updatePlay----");
	}

	/**
	 * Resumes after a player error from the later of the current and saved positions, so an error
	 * that reset the player to 0 doesn't restart the video.
	 */
	private void renewPlay() {
		int currPo = mVideoView.getCurrentPosition();
		if (currPo <= curPosition)
			currPo = curPosition;
		curPosition = currPo;
		mVideoView.suspend();
		initPlayer();
		mVideoView.setVideoPath(localUrl);
		mVideoView.seekTo(curPosition + 4);
		mVideoView.start();
		DebugLog.logd(TAG, "=----renewPlay----");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		// initData must run first: it finds mPoetry and localUrl, which findViews and playVideo
		// read.
		initData();
		// With no poem found there is nothing to play, so the screen closes.
		if (mPoetry == null) {
			finish();
			return;
		}
		findViews();
		initPlayer();
		playVideo();
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The nickname defaults to an empty string when none is stored.
		String userName = SharedPrefHelper.getString(
				"key_user_nickname", "");
		ApiClient.videoStatistics(CopyOfActivityVideoPlayer.this, userName,
				mPoetry.poetryId);
	}

	private void findViews() {
		mVideoView = (VideoView) findViewById(R.id.bbvideoview);
		tvcache = (TextView) findViewById(R.id.tvcache);
		mRltitle = (RelativeLayout) findViewById(R.id.title);
		TextView mTvTitle = (TextView) findViewById(R.id.tv_center);
		mTvTitle.setText(mPoetry.poetryTitle2);
		mBtback = (ImageButton) findViewById(R.id.btn_back);
		mRlAnimationbg = (RelativeLayout) findViewById(R.id.rl_load_animation_bg);
		mIvskipAnimation = (ImageView) findViewById(R.id.iv_skip_animation);
		mIvBufferManage = (ImageView) findViewById(R.id.iv_video_buffer);
		mBtback.setOnClickListener(this);
		mIvBufferManage.setOnClickListener(this);
		mIvskipAnimation.setOnClickListener(this);

		// In playback mode the skip button is hidden; any other action value shows it.
		if (mAction == ACTION_PLAYBACK) {
			mIvskipAnimation.setVisibility(View.GONE);
		} else {
			mIvskipAnimation.setVisibility(View.VISIBLE);
		}
		mIvLoadAm = (ImageView) findViewById(R.id.iv_load_animation);
	}

	private void initData() {
		appDataCache = AppApplication.getInstance().getAppDataCache();
		poetryList = appDataCache.getPoetryList();// 诗词列表
		Intent intent = getIntent();
		// Both extras default to -1; a missing id leaves mPoetry null, and onCreate then closes
		// the screen.
		poetryId = intent.getIntExtra("poetry_id", -1);
		mAction = intent.getIntExtra("action", -1);
		if (poetryId > -1 && poetryList != null) {
			for (Poetry poetry : poetryList) {
				if (poetry.poetryId == poetryId) {
					mPoetry = poetry;
					break;
				}
			}
		}
		DebugLog.logd(TAG, "poetry=" + mPoetry);
		getLocalVideoPath();
	}

	/**
	 * Sets both URLs and overwrites localUrl with the final path; the method called last, this one
	 * or getLocalVideoTempPath, decides which file the player opens.
	 */
	private String getLocalVideoPath() {
		if (mPoetry != null) {
			remoteUrl = mPoetry.video;
			localUrl = AppUtil.getLocalVideoPath(remoteUrl);
			DebugLog.logd(TAG, "---localUrl=" + localUrl);
		}
		return localUrl;
	}

	private String getLocalVideoTempPath() {
		if (remoteUrl != null) {
			localUrl = AppUtil.getLocalVideoTempPath(remoteUrl);
			DebugLog.logd(TAG, "---getLocalVideoTempPath --localUrl="
					+ localUrl);
		}
		return localUrl;
	}

	/**
	 * Calls the temp path first and the final path second, so localUrl ends on the final file
	 * after the copy.
	 */
	private void copyTempFile() {
		File tempFile = new File(getLocalVideoTempPath());
		File originalFile = FileUtils.createFile(getLocalVideoPath());
		FileUtils.copyFile(tempFile, originalFile);
		FileUtils.deleteAllFileInDirectory(tempFile);
		DebugLog.logd(TAG, "---copyTempFile ----");
	}

	/**
	 * Runs again on every reopen, replacing the controller and re-registering all listeners on the
	 * VideoView.
	 */
	private void initPlayer() {
		controller = new MediaController(this);
		mVideoView.setMediaController(controller);
		PlayerTouchListener touchListener = new PlayerTouchListener();
		mVideoView.setOnTouchListener(touchListener);
		controller.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DebugLog.logd(TAG, "controller...onTouch");
				showTitle();
				return false;
			}
		});

		mVideoView.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mediaplayer) {
				DebugLog.logd(TAG, "OnPreparedListener...---onPrepared=");
				dismissLoadAnim();
				showTitle();
			}
		});
		mVideoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				DebugLog.logd(TAG, "OnCompletionListener...---onCompletion");
				// Resetting the position means a later reopen would start from the beginning; with
				// no action (-1 or 0) the study screen opens before this one closes.
				curPosition = 0;
				mVideoView.pause();
				if (mAction <= 0) {
					showPoetryActivity();
				}
				finish();
			}
		});

		mVideoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
				DebugLog.logd(TAG, "OnErrorListener...---onError ....int i"+i+"---int j="+j);
				errorCount++;
				// Returning true marks the error as handled, so VideoView does not also report
				// completion; from the fifth error on, playback stays paused behind the loading
				// animation.
				if (errorCount < 5) {
					mHandler.sendEmptyMessage(VIDEO_ERROR);
				} else {
					mVideoView.pause();
					// 提示网络连接错误，请检查网络
					showToast2long(R.string.network_error);
					showLoadAnim();
				}
				return true;
			}
		});
	}

	private void showTitle() {
		mRltitle.setVisibility(View.VISIBLE);
		// Removing the pending fade and re-posting it means each touch restarts the 3000 ms
		// countdown before the title hides.
		Message msg = mHandler.obtainMessage(FADE_OUT);
		mHandler.removeMessages(FADE_OUT);
		mHandler.sendMessageDelayed(msg, FADE_OUT_TIME);
	}

	private void hideTitle() {
		mRltitle.setVisibility(View.GONE);
	}

	private void showLoadAnim() {
		// Posted through the handler so the view changes always run on its thread; the frame
		// animation is built once and reused.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mLoadAnimation == null) {
					mIvLoadAm.setBackgroundResource(R.anim.video_load);
					mLoadAnimation = (AnimationDrawable) mIvLoadAm
							.getBackground();
				}
				mRlAnimationbg.setVisibility(View.VISIBLE);
				mRltitle.setVisibility(View.VISIBLE);// 显示标题
				mLoadAnimation.setOneShot(false);
				mLoadAnimation.start();
			}
		});

	}

	private void dismissLoadAnim() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// 停止加载动画并隐藏
				if (mLoadAnimation != null)
					mLoadAnimation.stop();
				mRlAnimationbg.setVisibility(View.GONE);
				mRltitle.setVisibility(View.GONE);// 隐藏标题
			}
		});
	}

	private void playVideo() {
		DebugLog.logd(TAG, "=----playvideo i");
		showLoadAnim();
		// A file that exists with bytes is played directly; an empty or missing one starts the
		// download thread, and the buffer button shows an animation meanwhile.
		if (localUrl == null)
			localUrl = AppUtil.getLocalVideoPath(remoteUrl);
		File file = new File(localUrl);
		if (file.exists() && file.length() > 0) {
			mVideoView.setVideoPath(localUrl);
			mVideoView.start();
			mIvBufferManage.setImageResource(R.drawable.btn_buffer_manage);
		} else {
			mIvBufferManage.setImageResource(R.anim.video_load_anim);
			mLoadBtnAnimation = (AnimationDrawable) mIvBufferManage
					.getDrawable();
			mLoadBtnAnimation.start();
			isLoad = true;
			videoLoadThr = new FileLoadThread();
			videoLoadThr.start();
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case R.id.btn_back:
			mVideoView.pause();
			this.finish();
			break;
		case R.id.iv_skip_animation:
			mVideoView.pause();
			if (mAction <= 0) {
				showPoetryActivity();
			}
			this.finish();
			break;
		case R.id.iv_video_buffer:
			// 视频缓冲界面
			if (isLoad) {
				showToast(R.string.video_is_loading);
			} else {
				mVideoView.pause();
				Bundle bundel = new Bundle();
				bundel.putInt("poetry_id", poetryId);
				bundel.putInt("action", mAction);
				UIHelper.startActivity(CopyOfActivityVideoPlayer.this,
						VideoBufferManageActivity.class, bundel,
						-1);
				this.finish();
			}

			break;
		default:
			break;
		}
	}

	class PlayerTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Returning false lets VideoView's own touch handling toggle the controller, so the
			// title is set to the state the controller is about to take.
			if (controller.isShowing()) {
				hideTitle();
			} else {
				showTitle();
			}
			return false;
		}

	}

	private void showPoetryActivity() {
		// Opens the study screen with reading switched on.
		showPoetryActivity(true);
	}

	/**
	 * @param isRead
	 *            是否调用诗词朗读切换
	 */
	private void showPoetryActivity(boolean isRead) {
		Bundle bundel = new Bundle();
		bundel.putInt("poetry_id", mPoetry.poetryId);
		bundel.putInt("poet_id", mPoetry.poetId);
		bundel.putBoolean("isRead", isRead);
		UIHelper.startActivity(this, PoetryStudyActivity.class, bundel,
				-1);
	}

	@Override
	protected void onPause() {
		DebugLog.logd(TAG, "---onPause=---");
		if (null != mVideoView && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		DebugLog.logd(TAG, "---onResume=---");
		// Restarts playback only when it is stopped, e.g. after onPause paused it.
		if (null != mVideoView && !mVideoView.isPlaying()) {
			mVideoView.start();
		}

		super.onResume();
	}

	@Override
	protected void onStart() {
		DebugLog.logd(TAG, "---onStart=---");
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			mVideoView.pause();
			mVideoView.stopPlayback();
		}
		if (videoLoadThr != null) {
			// Signals the download to stop; the reference is cleared and queued messages removed
			// so anything the thread posts later finds no activity and is ignored.
			videoLoadThr.stopThread(true);
			videoLoadThr = null;
		}
		if (mHandler != null) {
			if (mHandler.mActivityReference != null) {
				mHandler.mActivityReference.clear();
			}
			mHandler.removeCallbacksAndMessages(null);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.removeMessages(VIDEO_LOAD_PROGRESS_UPDATE);
	}
}
