/*
 * Runs the settings screen: nickname change, feedback, version check, the video buffer page, cache
 * size and wipe, and a background music switch. Each of these is started by a row click in
 * onClick. Nickname changes and update checks are server requests tagged TAG_MODIFY_USERNAME and
 * TAG_CHECK_UPDATES. parseResponse tells the replies apart by that tag and treats any other tag as
 * a version reply. The chosen nickname is held in inputName until a reply confirms it, and the
 * cache total in dirSize decides which cache dialog the wipe row opens. Update results persist in
 * the "is_news_version" preference, which showNewVersion uses to show or hide mIvYuanDian.
 */
package com.soldador.lovepoetry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.net.ApiClient;
import com.soldador.lovepoetry.net.Request;
import com.soldador.lovepoetry.serverce.UpdateService;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.FileUtils;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.tool.UIHelper;
import com.soldador.lovepoetry.video.MusicCeontrol;
import com.soldador.lovepoetry.view.ConfirmDialog;
import com.soldador.lovepoetry.view.InputDialog;

import java.io.File;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SettingActivity";
    private static final int TAG_MODIFY_USERNAME = 1459;
    private static final int TAG_CHECK_UPDATES = 1129;
    private TextView mTvTitle;
    private ImageButton mBtback;
    private RelativeLayout mRlmodifyNickname;
    private TextView mTvNickName;
    private RelativeLayout mRlsuggest;
    /**
     * The nickname sent with the last request. It is written to preferences only when the server
     * replies with error "0".
     */
    private String inputName;
    private InputDialog mInputDialog;
    private RelativeLayout mRlCheckVersions;
    private RelativeLayout mRlWipeCache;
    private TextView mTvCurrentVersions;
    private ConfirmDialog updateDia;
    private ConfirmDialog deleteCacheDia;
    private TextView mTvCache;
    private ImageView mIvYuanDian;
    private RelativeLayout mRlvideoBuffer;
    /**
     * Sum of the video, temp and audio directory sizes from the last setCacheSize call. A value of
     * 0 sends the wipe row to the "no cache" dialog.
     */
    private long dirSize;
    private CheckBox mCbMusicSwitch;
    private boolean musicSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initUi();
		showNewVersion();
	}

	private void initUi()  {
		mTvTitle = (TextView) findViewById(R.id.tv_center);
        mBtback = (ImageButton) findViewById(R.id.btn_back);
        mTvTitle.setText(R.string.my_setting);
        mBtback.setOnClickListener(this);
        mTvNickName = (TextView) findViewById(R.id.tv_setting_user_nickname);
        setNickName();
        mTvCurrentVersions = (TextView) findViewById(R.id.iv_setting_current_versions);
        mTvCache = (TextView) findViewById(R.id.iv_setting_current_cache);
        mIvYuanDian = (ImageView) findViewById(R.id.iv_yuandian);
        
        mRlmodifyNickname = (RelativeLayout) findViewById(R.id.rl_setting_nickname);
        mCbMusicSwitch = (CheckBox) findViewById(R.id.cb_setting_background_music);
        mRlsuggest = (RelativeLayout) findViewById(R.id.rl_setting_suggest);
        mRlCheckVersions = (RelativeLayout) findViewById(R.id.rl_setting_current_versions);
        mRlWipeCache = (RelativeLayout) findViewById(R.id.rl_setting_wipe_cache);
        mRlvideoBuffer = (RelativeLayout) findViewById(R.id.rl_video_buffer);
        mRlmodifyNickname.setOnClickListener(this);
        mRlsuggest.setOnClickListener(this);
        mRlCheckVersions.setOnClickListener(this);
        mRlWipeCache.setOnClickListener(this);
        mRlvideoBuffer.setOnClickListener(this);
        // The switch defaults to on when the preference has never been written.
        musicSwitch = SharedPrefHelper.getBoolean("key_setting_music_switch", true);
        mCbMusicSwitch.setChecked(musicSwitch);
        mCbMusicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle is saved at once, then applied by setBgMusic, which pauses or plays
				// through MusicCeontrol.
				musicSwitch = isChecked;
				SharedPrefHelper.putString("key_setting_music_switch", isChecked);
				setBgMusic();
			}
		});
        String versionCode = AppUtil.getVersionName(getApplicationContext());
        mTvCurrentVersions.setText(String.format(getString(R.string.current_versions), versionCode));
        setCacheSize();
	}
	
	private void showNewVersion() {
		boolean isNewVersion = SharedPrefHelper.getBoolean("is_news_version", false);
		// INVISIBLE rather than GONE keeps the indicator's space in the row either way.
		if(isNewVersion ) {
			mIvYuanDian.setVisibility(View.VISIBLE);
		}else {
			mIvYuanDian.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setNickName() {
		String nickName = SharedPrefHelper.getString("key_user_nickname", "");
		// An empty stored name hides the view with GONE, so the row shows no blank label.
		if(nickName != null && nickName.length() > 0)
		{
			mTvNickName.setVisibility(View.VISIBLE);
			mTvNickName.setText(nickName);
		}else
		{
			mTvNickName.setVisibility(View.GONE);
		}
	}
	
	private void setCacheSize() {
		String videoFileDir = FileUtils.getVideoFileDir();
		long videoFileSize = FileUtils.getDirSize(new File(videoFileDir));
		String  tempFileDir = FileUtils.getTempFileDir();
		long tempFileSize = FileUtils.getDirSize(new File(tempFileDir));
		String audioFileDir = FileUtils.getAudioFileDir();
		long audioFileSize = FileUtils.getDirSize(new File(audioFileDir));
		// These are the same three directories that deleteFile clears, so the shown size drops
		// after a successful wipe.
		dirSize = videoFileSize + tempFileSize + audioFileSize ;
		String fileSize = FileUtils.formatFileSize(dirSize);
		mTvCache.setText(String.format(getString(R.string.current_cache), fileSize));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting_nickname:
			showInputDialog();
			break;
		case R.id.rl_setting_suggest:
			UIHelper.startActivity(this, FeedbackActivity.class);
			break ;
		case R.id.rl_setting_current_versions:
			getNetVersion();
			break;
		case R.id.rl_video_buffer:
			UIHelper.startActivity(this, VideoBufferManageActivity.class);
			break;
		case R.id.rl_setting_wipe_cache:
			// This uses the size cached at the last setCacheSize call instead of measuring again
			// on each tap.
			if(dirSize > 0)
				showDeleteCacheDia();
			else 
				hasNoCacheDia();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private void getNetVersion() {
		String versionCode = AppUtil.getVersionName(getApplicationContext());
        // The reply reaches parseResponse carrying TAG_CHECK_UPDATES.
        ApiClient.checkUpdates(TAG_CHECK_UPDATES, this, versionCode, "3");
	}
	
	@Override
	public void parseResponse(Request request) {
		JSONObject json = request.getJSONObject();
		if(json != null){
			// Only the nickname tag is tested; every other reply goes down the version branch.
			if(request.getRequestTag() == TAG_MODIFY_USERNAME) {
				String error = json.optString("error");
				if("0".equals(error)) {
					SharedPrefHelper.putString("key_user_nickname", inputName);
					// setNickName rereads the preference just written, so the view shows the
					// stored value.
					setNickName();
				}else {
					showToast(R.string.change_nickname_failure);
				}
			
			}else {
				String version = json.optString("version");// 版本号
				int flag = json.optInt("flag");
				String app_url = json.optString("app_url");
				json.optString("upgrade_desc");
				String versionCode = AppUtil.getVersionName(getApplicationContext());
				DebugLog.logd(TAG,"MainPersonActivity flag = " + flag + " url = " + app_url);
				// A negative comparison means the installed version is behind the server's, so the
				// dialog gets the download url and the flag is set. Otherwise the url is empty,
				// and loadApp ignores a tap on OK.
				if(AppUtil.versionCompare(versionCode, version) < 0) {
					showUpdateDia(R.string.current_no_latest_version, R.string.update, app_url);
					SharedPrefHelper.putString("is_news_version", true);
				}else {
					showUpdateDia(R.string.current_is_latest_version, R.string.ok, "");
					SharedPrefHelper.putString("is_news_version", false);
				}
				// Refreshes the indicator from the flag just written.
				showNewVersion() ;
			}
		}
	}

	public void showInputDialog() {
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		// The other dialog methods use the same guard.
		if(mInputDialog == null || !mInputDialog.isShowing())
		{
			mInputDialog = InputDialog.createInputDialog(this, R.string.submit, R.string.change_nickname, new InputDialog.OnSelectListener() {
				
				@Override
				public void onSelect(String input) {
					// Empty input is dropped without sending a request.
					if(input != null && input.length() > 0)
					{
						ApiClient.modifyUserName(TAG_MODIFY_USERNAME, SettingActivity.this, input);
						inputName = input ;
					}
				}
				
				@Override
				public void onCancel() {
				}
			});
		}
		
	}
	public void showDeleteCacheDia() {
		if(deleteCacheDia == null || !deleteCacheDia.isShowing())
		{
			deleteCacheDia = ConfirmDialog.createExitDialog(this, R.string.ok, R.string.cancel, R.string.want_to_delete_cache, new ConfirmDialog.OnSelectListener() {
				
				@Override
				public void onSelect() {
					// On success, setCacheSize measures the directories again and updates both
					// mTvCache and dirSize.
					boolean deleteStatus = deleteFile();
					if(deleteStatus)
					{
						setCacheSize();
					}
				}
				
				@Override
				public void onCancel() {
					
				}
			});
		}
		
	}
	
	private boolean deleteFile() {
		  FileUtils.deleteAllFileInDirectory(new File(FileUtils.getVideoFileDir()));
		  FileUtils.deleteAllFileInDirectory(new File(FileUtils.getTempFileDir()));
		  // Only the audio directory's result is returned; the results for the video and temp
		  // directories are not used.
		  return  FileUtils.deleteAllFileInDirectory(new File(FileUtils.getAudioFileDir()));
	}
	public void showUpdateDia(int message, int positive, final String url) {
		if(updateDia == null || !updateDia.isShowing())
		{
			updateDia = ConfirmDialog.createExitDialog(this,positive, R.string.cancel, message, new ConfirmDialog.OnSelectListener() {
				@Override
				public void onSelect() {
					loadApp(url);
				}
				@Override
				public void onCancel() {
					
				}
			});
		}
	}
	public void hasNoCacheDia() {
		// This shares the deleteCacheDia field with showDeleteCacheDia, so only one of the two
		// cache dialogs is open at a time.
		if(deleteCacheDia == null || !deleteCacheDia.isShowing())
		{
			deleteCacheDia = ConfirmDialog.createConfirmDialog(this, R.string.ok, R.string.no_delete_cache, new ConfirmDialog.OnSelectListener() {
				
				@Override
				public void onSelect() {
					// OK in this dialog still clears the video directory, and re-measures the
					// cache when that call succeeds.
					boolean deleteStatus = FileUtils.deleteAllFileInDirectory(new File(FileUtils.getVideoFileDir()));
					if(deleteStatus)
					{
						setCacheSize();
					}
				}
				
				@Override
				public void onCancel() {
					
				}
			});
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// A field here may still be null if its dialog was never opened.
		cancelDialog(mInputDialog);
		cancelDialog(deleteCacheDia);
		cancelDialog(updateDia);
		super.onDestroy();
	}
	
	private void loadApp(String url) {
		// An empty url comes from the "latest version" dialog, so this return is what makes its OK
		// do nothing.
		if(url == null || url.length() <= 0){
			return ;
		}
		// The download runs in UpdateService, which receives the url as the "url" extra.
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("url", url);
		startService(intent);
	}
	
	private void setBgMusic() {
    	if(!musicSwitch)
    	{
    		MusicCeontrol.pauseBGmusic(this);
    	}else
    	{
    		MusicCeontrol.playBGmusic(this);
    	}
    }
	
	@Override
	protected void onResume() {
		DebugLog.loge(TAG, "----onResume");
		// Each resume calls playBGmusic. In this class, musicSwitch is applied only by setBgMusic
		// when the switch is toggled.
		MusicCeontrol.playBGmusic(this);
		super.onResume();
		
	}
}
