/*
 * Builds a grid of the videos cached on the device by listing the video folder once and checking,
 * for each poem in the app cache, whether its expected local video file is there and is a regular
 * file. Only poems whose file is found are kept, sorted, and shared with the grid adapter.
 * initData must run before initUi because the adapter is built over that list. Deleting a row
 * removes the file first and then the list entry, and refreshes the grid and the storage
 * indicators. Leaving the screen reopens the video player if a poetry id was passed in.
 */
package com.soldador.lovepoetry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldador.lovepoetry.AppApplication;
import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.adapter.VideoBufferGRAdapter;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.db.VideoBufferBean;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.tool.MemoryStatus;
import com.soldador.lovepoetry.tool.UIHelper;
import com.soldador.lovepoetry.video.ActivityVideoPlayer;
import com.soldador.lovepoetry.video.MusicCeontrol;
import com.soldador.lovepoetry.view.ConfirmDialog;
import com.soldador.lovepoetry.view.TextGuideDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class VideoBufferManageActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "VideoBufferManageActivity";
	private VideoBufferGRAdapter<VideoBufferBean> adapter;
	private TextView mTvTitle;
	private ArrayList<Poet> poetList; // 诗人
	private ArrayList<Poetry> poetryList; // 诗词
	private ConfirmDialog deleteItemDia; // 删除确认提示
	/**
	 * This same list object is handed to the adapter, so removing an entry here and calling
	 * notifyDataSetChanged is what updates the grid.
	 */
	private ArrayList<VideoBufferBean> bufferList; // 缓存列表
	private ImageButton mBtback;
	private ProgressBar mPbDiskSpace;
	private TextView mTvDiskSpace;
	private ImageView mIvExplain;
	private TextGuideDialog textGuideDialog; // 引导说明对话框

	/**
	 * Both come from the intent extras, with -1 when the extra is missing; back() reopens the
	 * player only when mPoetryId is above -1.
	 */
	private int mAction;
	private int mPoetryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_buffer);
		// Order matters: initUi passes bufferList to the adapter, so it must be filled first; if
		// the cache was null the list stays null and the adapter reports zero rows.
		initData();
		initUi();
	}

	private void initData() {
		DebugLog.loge(TAG, "----initData");
		AppDataCache appDataCache = AppApplication.getInstance()
				.getAppDataCache();
		if (appDataCache != null) {
			poetList = appDataCache.getPoetList();
			poetryList = appDataCache.getPoetryList();
			bufferList = getBufferList(poetryList);
			// The order is whatever VideoBufferBean's compareTo defines.
			Collections.sort(bufferList);
			Intent intent = getIntent();
			mPoetryId = intent.getIntExtra("poetry_id", -1); 
			mAction = intent.getIntExtra("action", -1);
		}
	}

	/**
	 * 获得视频缓存列表
	 * 
	 * @param pList
	 * @return
	 */
	private ArrayList<VideoBufferBean> getBufferList(ArrayList<Poetry> pList) {
		ArrayList<VideoBufferBean> bufferList = new ArrayList<VideoBufferBean>();

		VideoBufferBean bufferBean;
		if (pList != null && pList.size() > 0) {
			// The folder is listed once and the same array is reused for every poem; File.list()
			// returns null if the folder is missing, in which case useLoop finds nothing and no
			// poem is kept.
			String[] allFile = getAllVideoFile();
			for (Poetry poetry : pList) {
				bufferBean = poetry2buffer(allFile, poetry);
				// lastModified is set only when the file was found on disk, so a positive value is
				// what marks a poem as cached.
				if (bufferBean.lastModified > 0) {
					bufferList.add(bufferBean);
				}
			}
		}
		return bufferList;
	}

	/**
	 * 获得所有视频文件名称列表
	 * 
	 * @return
	 */
	private String[] getAllVideoFile() {
		String videoFileDir = FileUtils.getVideoFileDir();
		File videoDir = new File(videoFileDir);
		return videoDir.list();

	}

	/**
	 * poetry 转 缓存列表
	 * 
	 * @param allFile
	 *            ： 所有视频文件
	 * @param poetry
	 * @return
	 */
	private VideoBufferBean poetry2buffer(String[] allFile, Poetry poetry) {
		String videoPath = AppUtil.getLocalVideoPath(poetry.video);
		File videoFile = new File(videoPath);

		VideoBufferBean bufferBean = new VideoBufferBean();
		bufferBean.poetId = poetry.poetId;
		bufferBean.poetryId = poetry.poetryId;
		bufferBean.poetryTitle2 = poetry.poetryTitle2;
		bufferBean.poetName = poetry.poetName;
		bufferBean.video = poetry.video;
		bufferBean.videoSwf = poetry.videoSwf;
		bufferBean.videoTitle = poetry.videoTitle;

		bufferBean.filePath = videoFile.getAbsolutePath();
		bufferBean.fileName = videoFile.getName();

		// A match needs both the name in the folder listing and an existing regular file at the
		// full path; a directory with that name does not count.
		boolean has = useLoop(allFile, videoFile.getName());
		if (has && videoFile.exists() && videoFile.isFile()) {
			bufferBean.lastModified = videoFile.lastModified();
		}
		DebugLog.logd(TAG, "---VideoBufferBean -- =" + bufferBean.toString());
		return bufferBean;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
 

	/** 用循环遍历数组中是否有这个元素 */
	public boolean useLoop(String[] arr, String targetValue) {
		boolean result = false;
		if (null != arr && null != targetValue && arr.length > 0) {
			for (String s : arr) {
				if (s.equals(targetValue)) {
					result = true;
					return result;
				}
			}
		}
		return result;
	}

	private void initUi() {
		mTvTitle = (TextView) findViewById(R.id.tv_center);
		mBtback = (ImageButton) findViewById(R.id.btn_back);
		mTvDiskSpace = (TextView) findViewById(R.id.tv_disk_space);
		mPbDiskSpace = (ProgressBar) findViewById(R.id.pb_disk_space);
		mIvExplain = (ImageView) findViewById(R.id.iv_explain);

		mTvTitle.setText(R.string.video_manage_buffer);
		mBtback.setOnClickListener(this);
		mIvExplain.setOnClickListener(this);
		// 显示视频缓存列表
		GridView gridView = (GridView) findViewById(R.id.gv_video_buffer);
		adapter = new VideoBufferGRAdapter<VideoBufferBean>(
				getApplicationContext(), bufferList);
		gridView.setAdapter(adapter);
		// Sets the view the grid shows when the list has no rows.
		AppUtil.setListEmptyView(getApplicationContext(), gridView, null);
		adapter.setItemListener(new VideoBufferGRAdapter.VideoBufferItemListener() {
			@Override
			public void onClickDelete(VideoBufferBean item) {
				showDeleteDia(item);
			}
		});
		showDiskSpace(); // 显示剩余磁盘空间
		setDiskSpaceProgress(); // 设置视频缓存进度条
	}

	/**
	 * A new dialog is made on each delete tap and the field keeps the latest one so onDestroy can
	 * cancel it.
	 */
	private void showDeleteDia(final VideoBufferBean item) {
		deleteItemDia = ConfirmDialog.createExitDialog(this,
				R.string.common_del, R.string.cancel,
				R.string.whether_remove_video, new ConfirmDialog.OnSelectListener() {
					@Override
					public void onSelect() {
						deleteItemView(item);
					}

					@Override
					public void onCancel() {
					}
				});
	}

	private void deleteItemView(VideoBufferBean item) {
		if (bufferList != null && bufferList.size() > 0) {
			// The file is deleted first, and the row is removed only if that succeeded, so a file
			// that could not be deleted keeps its row.
			boolean deleted = FileUtils.deleteFileWithPath(item.filePath);
			if (deleted) {
				boolean removed = bufferList.remove(item);
				if (removed) {
					adapter.notifyDataSetChanged();
					// Deleting frees space, so both the free-space text and the usage bar are
					// recomputed.
					showDiskSpace(); // 显示剩余磁盘空间
					setDiskSpaceProgress(); // 设置视频缓存进度条
					showToast(R.string.deleted);
				}
			}
		}
	}

	/**
	 * 设置视频缓存进度条
	 */
	private void setDiskSpaceProgress() {
		// The scale is the free fraction of storage; anything outside 0 to 1 is treated as 0,
		// which makes the bar show full.
		float availableScale = MemoryStatus.getAvailableScale();
		if (availableScale < 0 || availableScale > 1) {
			availableScale = 0;
		}
		// The bar shows the used percentage: with 0.25 free, 100 * (1 - 0.25) gives 75.
		mPbDiskSpace.setProgress((int) (100 * (1 - availableScale)));
	}

	/**
	 * 显示剩余磁盘空间
	 */
	private void showDiskSpace() {
		long availableSize = MemoryStatus.getAvailableMemorySize();
		// A negative size hides the free-space text instead of showing a bad number.
		if (availableSize < 0) {
			mTvDiskSpace.setVisibility(View.GONE);

		} else {
			mTvDiskSpace.setVisibility(View.VISIBLE);
			mTvDiskSpace.setText(getString(R.string.available_size)
					+ MemoryStatus.formatSize(availableSize));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_explain:
			showGuideDialog();
			break;
		case R.id.btn_back:
			back();
			break;
		}
	}

	@Override
	protected void onKeycodeBack() {
		super.onKeycodeBack();
		back();
	}

	/**
	 * 返回
	 */
	private void back() {
		// Only when the screen was opened with a poetry id does it start the video player again
		// with the same poetry_id and action, stopping the background music before it finishes.
		if (mPoetryId > -1) {
			Bundle bundle = new Bundle();
			bundle.putInt("poetry_id", mPoetryId);
			bundle.putInt("action", mAction);
			UIHelper.startActivity(this, ActivityVideoPlayer.class, bundle, -1);
			MusicCeontrol.closeBGmusic(this);
		}
		finish();
	}

	/** 显示引导说明 */
	private void showGuideDialog() {
		if (textGuideDialog == null) {
			textGuideDialog = new TextGuideDialog(this);
		}
		if (!textGuideDialog.isShowing()) {
			textGuideDialog.show();
		}
	}
 
	@Override
	protected void onPause() { 
		super.onPause();
	} 
	@Override
	protected void onDestroy() {
		// Both dialogs are cancelled before the activity is destroyed so neither stays attached to
		// a finished window.
		cancelDialog(textGuideDialog);
		cancelDialog(deleteItemDia);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		DebugLog.loge(TAG, "----onResume");
		// Background music is started on every resume, and back() closes it when returning to the
		// player.
		MusicCeontrol.playBGmusic(this);
		super.onResume();
	}

}
