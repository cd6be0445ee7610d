/*
 * Runs the home screen of the poetry app, and it is where the app's data and account checks begin.
 * On creation it starts the bulk data download, reads poets, poetry and labels from the
 * application cache, and sets up the buttons and looping animations. It also fires requests for
 * the daily update check, any announcement, the user alias and past scores. Every answer comes
 * back through parseResponse, which picks a branch by request tag and may write to the database
 * and then refresh the cache. The study and achievement buttons open their screens only once all
 * three cached lists hold data; otherwise they retry the download.
 */
package com.soldador.lovepoetry.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.soldador.lovepoetry.AppApplication;
import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.PoetTable;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.db.PoetryLabel;
import com.soldador.lovepoetry.db.PoetryLabelTable;
import com.soldador.lovepoetry.db.PoetryTable;
import com.soldador.lovepoetry.image.ImageDownLoad;
import com.soldador.lovepoetry.net.ApiClient;
import com.soldador.lovepoetry.net.Request;
import com.soldador.lovepoetry.serverce.PushService;
import com.soldador.lovepoetry.serverce.UpdateService;
import com.soldador.lovepoetry.tool.AppUtil;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.MobclickAgentTool;
import com.soldador.lovepoetry.tool.ShareUtil;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.tool.UIHelper;
import com.soldador.lovepoetry.video.MusicCeontrol;
import com.soldador.lovepoetry.view.AnnouncementDialog;
import com.soldador.lovepoetry.view.ConfirmDialog;
import com.soldador.lovepoetry.view.DeviceTypeMismatchingDialog;
import com.soldador.lovepoetry.view.InputDialog;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MainActivity";
	
	/**
	 * Request tags route each network answer to its branch in parseResponse; any tag not listed
	 * here falls into the bulk data-load branch.
	 */
	private static final int TAG_CHECK_UPDATES = 1129;
	private static final int TAG_GET_ANNOUNCEMENT = 1138;
	protected static final int TAG_MODIFY_USERNAME = 1139;
	protected static final int TAG_GET_HISTORIES = 1140;
	protected static final int TAG_GET_USER_ALIAS = 1141;

	/**
	 * Set when the bulk load is sent and cleared only by processError, so repeated taps on study
	 * or achievements cannot start a second load while one is pending.
	 */
	private boolean isLoaded=false;

	private AppDataCache appDataCache;

	/**
	 * The three lists are taken from the application cache by getSdCache and stay null if that
	 * cache is null; every screen change checks all three for data.
	 */
	private ArrayList<PoetryLabel> labelList;

	private ArrayList<Poet> poetList;

	private ArrayList<Poetry> poetryList;
	private Button mBtStudyMode;
	private Button mBtAchievement;
	private Button mBtshare;
	private Button mBtSetting;
	private ImageView iv_yun1,iv_yun2;
	private AnimationDrawable animationDrawable;
	private InputDialog mInputDialog;
	private ConfirmDialog mConfirmDialog;
	private ConfirmDialog updateDia;
	private ImageView ivSettingLight;
	
	/**
	 * Time of the last back press, compared in onKeyDown to detect a quick double press.
	 */
	private long mExitTime;    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The load is sent before getData reads the cache, so a first start may read empty lists;
		// the load's answer refreshes them later through parseResponse.
		loadData4Net();
		getData();
		initView();
		getNetVersion();
		startPush();
		showDeviceType();
		getAnnouncement();
		getUserAlias();
		ApiClient.getHistories(TAG_GET_HISTORIES, this);
	}

	/**
	 * Asks the server for an alias only when no nickname is stored; parseResponse saves a
	 * non-empty alias as the nickname, so the name dialog is skipped on later study taps.
	 */
	private void getUserAlias() {
		String nickName = SharedPrefHelper.getString("key_user_nickname", "");
		if(nickName == null || nickName.length() <= 0) {
			ApiClient.getUserAlias(TAG_GET_USER_ALIAS, this);
		}
	}

	private void getAnnouncement() {
		// The time of the last announcement shown is sent with the request (0 if none); it is
		// saved only after an announcement image downloads.
		long announcementTime = SharedPrefHelper.getLong("announcement_time", 0);
		ApiClient.getAnnouncement(TAG_GET_ANNOUNCEMENT, this, announcementTime);
	}

	private void startPush() {
		Intent intent = new Intent(getApplicationContext(), PushService.class); 
		startService(intent);
	}

	private void getData() {
		getSdCache();
	}

	/**
	 * Shows the loading dialog with the request; the else branch of parseResponse dismisses it
	 * when the data arrives.
	 */
	private void loadData4Net() {
		if(!isLoaded){		
			ApiClient.loadData(this);
			showProgressDialog(R.string.loading);	
			isLoaded=true;
		}
	}

	/**
	 * Re-reads the lists from the application cache so the fields follow whatever it holds after a
	 * refresh.
	 */
	private void getSdCache() {
		appDataCache = AppApplication.getInstance().getAppDataCache();
		if(appDataCache!=null){
			poetList=appDataCache.getPoetList();
			labelList=appDataCache.getPoetryLabelList();
			poetryList=appDataCache.getPoetryList();
		}
	}

	private void initView() {
		mBtStudyMode = (Button) findViewById(R.id.bt_study_mode);
		mBtAchievement = (Button) findViewById(R.id.bt_achievement);
		ivSettingLight = (ImageView) findViewById(R.id.bt_setting_light);
		mBtshare = (Button) findViewById(R.id.bt_share);
		mBtSetting = (Button) findViewById(R.id.bt_setting);
		iv_yun1=(ImageView) findViewById(R.id.iv_yun1);
		iv_yun2=(ImageView) findViewById(R.id.iv_yun2);
		
		mBtStudyMode.setOnClickListener(this);
		mBtAchievement.setOnClickListener(this);
		mBtshare.setOnClickListener(this);
		mBtSetting.setOnClickListener(this);
		
		Animation translate=AnimationUtils.loadAnimation(this, R.anim.yun_yidong);  
		iv_yun1.startAnimation(translate);
		
		Animation translate2=AnimationUtils.loadAnimation(this, R.anim.yun_yidong2);  
		iv_yun2.startAnimation(translate2);
		//获取动画 
		ImageView animationIV=(ImageView) findViewById(R.id.iv_logo_person);
		// The logo drawable is set here so it can be cast to AnimationDrawable and started; the
		// cast fails if the resource is not an animation list.
		animationIV.setImageResource(R.drawable.main_logo_p);
		animationDrawable=(AnimationDrawable) animationIV.getDrawable();
		animationDrawable.start();//开始动画
		
		showSetLight();
		
	}

	/**
	 * Shows a rotating highlight on the settings button while the stored new-version flag is true;
	 * parseResponse sets that flag after each update check and calls this again.
	 */
	private void showSetLight() {
		boolean isNewVersion = SharedPrefHelper.getBoolean("is_news_version", false);
		if(isNewVersion) {
			ivSettingLight.setVisibility(View.VISIBLE);
			Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.main_rotate_animation);
			ivSettingLight.setAnimation(rotateAnim);
			rotateAnim.start();
		} else {
			ivSettingLight.setVisibility(View.GONE);
			ivSettingLight.clearAnimation();
		}
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) 
		{
		case R.id.bt_study_mode:
			// With no nickname the user is asked for one first and study does not open; the next
			// tap proceeds.
			String nickName = SharedPrefHelper.getString("key_user_nickname", "");
			if(nickName == null || nickName.length() <= 0) {
				//如果名称为空
				showInputDialog();
			} else {
				// 如果已经输入
				SharedPrefHelper.putString("study_poetrylabel_key","");
				SharedPrefHelper.putString("study_selectedindex", 0);
				//点击学习
				if(poetList!=null&&poetList.size()>0&&poetryList!=null&&poetryList.size()>0&&labelList!=null&&labelList.size()>0){
					UIHelper.startActivity(this, StudyActivity.class);
				}else{
					loadData4Net();
				}
			}
			break;
		case R.id.bt_achievement:
			//点击成绩
			if(poetList!=null&&poetList.size()>0&&poetryList!=null&&poetryList.size()>0&&labelList!=null&&labelList.size()>0){
				UIHelper.startActivity(this, AchievementActivity.class);
			}else{
				loadData4Net();
			}
			break;
		case R.id.bt_share:
			// 点击分享
			if(!AppUtil.isFastDoubleClick(v,3000)) {
				ShareUtil.getInstance().shareWx4Main(this);
			}
			break;
		case R.id.bt_setting:
			//点击设置
			UIHelper.startActivity(this, SettingActivity.class);
			break;
		default:
			break;
		}	
	}
	
	public void showTestDialog() {
		// A new dialog is built only when none exists or the old one is not showing, so repeated
		// calls never stack dialogs.
		if(mConfirmDialog == null || !mConfirmDialog.isShowing()) {
			mConfirmDialog = ConfirmDialog.createConfirmDialog(this, R.string.ok, R.string.test_is_is_being_built, new ConfirmDialog.OnSelectListener() {
				@Override
				public void onSelect() {
					
				}

				@Override
				public void onCancel() {

				}
			});
			mConfirmDialog.setCanceledOnTouchOutside(true);
		}
	}
	
	public void showExitDialog() {
		if(mConfirmDialog == null || !mConfirmDialog.isShowing()) {
			mConfirmDialog = ConfirmDialog.createExitDialog(this, R.string.ok, R.string.cancel, R.string.sure_you_want_to_exit, new ConfirmDialog.OnSelectListener() {
				@Override
				public void onSelect() {
					AppApplication.getInstance().appExit();
				}

				@Override
				public void onCancel() {

				}
			});
			mConfirmDialog.setCanceledOnTouchOutside(true);
		}
	}
	
	/**
	 * On submit the nickname is saved locally before the server is told, so it counts as set even
	 * if the modify request fails.
	 */
	public void showInputDialog() {
		if(mInputDialog == null || !mInputDialog.isShowing()) {
			mInputDialog = InputDialog.createInputDialog(this, R.string.submit, R.string.change_nickname, new InputDialog.OnSelectListener() {
				@Override
				public void onCancel() {
					
				}
				
				@Override
				public void onSelect(String input) {
					// Clears the study selection, as the study button does, so the next study
					// session starts fresh for the new name.
					SharedPrefHelper.putString("study_poetrylabel_key","");
					SharedPrefHelper.putString("study_selectedindex", 0);
					SharedPrefHelper.putString("key_user_nickname", input);
					//修改用户名
					ApiClient.modifyUserName(TAG_MODIFY_USERNAME, MainActivity.this, input);
				}
			});
		}
	}
	
	@Override
	protected void onStop() {
		DebugLog.logd(TAG, "onStop");
		// Open dialogs are cancelled when the screen stops so they don't stay tied to a hidden
		// window.
		cancelDialog(mConfirmDialog);
		cancelDialog(mInputDialog);
		cancelDialog(updateDia);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DebugLog.logd(TAG, "onDestroy");
		cancelDialog(mConfirmDialog);
		cancelDialog(mInputDialog);
		MusicCeontrol.closeBGmusic(this);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		DebugLog.loge(TAG, "----onResume");
    	// Background music plays on each resume and is closed on destroy or when an announcement
    	// opens a poetry screen.
    	MusicCeontrol.playBGmusic(this);
		super.onResume();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is always consumed here, so it never closes the activity directly. Example: presses
		// at 10000 ms and 11000 ms differ by 1000, at most 1500, so the exit dialog opens; a
		// single press only records the time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 短时间内连按两次返回键时弹出退出确认框
			if (System.currentTimeMillis() - mExitTime <= 1500) {
				showExitDialog();
				mExitTime = 0;
			}
			mExitTime = System.currentTimeMillis();
			result = true;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void getNetVersion() {
		// Checks at most once per day: -1 means never checked. The time is saved when the request
		// is sent, so a failed check is not retried until another day.
		long checkTime = SharedPrefHelper.getLong("check_updates_time", -1);
		long currentTimeMillis = System.currentTimeMillis();
		if(checkTime == -1|| !AppUtil.isSameDate(checkTime, currentTimeMillis)) {
			String versionCode = AppUtil.getVersionName(getApplicationContext());
			ApiClient.checkUpdates(TAG_CHECK_UPDATES,this, versionCode, "3");
			SharedPrefHelper.putString("check_updates_time", currentTimeMillis);
		}
	}
	
	private void showDeviceType() {
		// On a device AppUtil reports as a pad, a dialog offers the phone build; its download
		// button sends an update check with version "1.0", and the reply's app_url is then
		// downloaded directly because the pad path skips the confirm dialog.
		boolean pad = AppUtil.isPad(this);
		if(pad) {
			DeviceTypeMismatchingDialog.showDialog(this, R.string.download, R.string.pad_device_install_phone_hint, new DeviceTypeMismatchingDialog.OnSelectListener() {
				@Override
				public void onCancel() {
					
				}

				@Override
				public void onSelect(String input) {
					ApiClient.checkUpdates(TAG_CHECK_UPDATES,MainActivity.this, "1.0", "4");
				} 
			});
		}
	}
	
	@Override
	public boolean processError(Request request) {
		// The data load (tag 0) has answered, well or not: a tap on study or achievements may load it again.
		if(request.getRequestTag() == 0){
			isLoaded=false;
		}
		return super.processError(request);
	}

	@Override
	public void parseResponse(final Request request) {
		int requestTag = request.getRequestTag();
		// Stores the alias only when the response has error 0 and a non-empty userAlias; a missing
		// data object or field throws JSONException, which is only printed.
		if(TAG_GET_USER_ALIAS == requestTag) {
			JSONObject json = request.getJSONObject();
			int error = json.optInt("error");
			if(error == 0) {
				try {
					String userAlias = json.getJSONObject("data").getString("userAlias");
					if(userAlias != null && userAlias.length() > 0) {
						// 已经设置过userAlias
						SharedPrefHelper.putString("key_user_nickname", userAlias);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if(TAG_MODIFY_USERNAME == requestTag) {
			request.getJSONObject();
		} else if(TAG_GET_HISTORIES == requestTag) {
			JSONObject json = request.getJSONObject();
			int error = json.optInt("error");
			if(error == 0) {
				// A missing data array makes optJSONArray return null, which parseHistory does not
				// guard against.
				JSONArray dataArr = json.optJSONArray("data");
				parseHistory(dataArr);
			} else {
				showToast(json.optString("message"));
			}
		} else if(TAG_CHECK_UPDATES == requestTag) {
			JSONObject json = request.getJSONObject();
			if(json != null) {
				final String version = json.optString("version");
				int flag = json.optInt("flag");
				final String app_url = json.optString("app_url");
				json.optString("upgrade_desc");//升级描述
				
				String versionCode = AppUtil.getVersionName(getApplicationContext());
				
				DebugLog.logd(TAG, "MainPersonActivity flag = " + flag + " url = " + app_url);
				// A negative compare means the installed version is older than the server's. Pads
				// start the download at once; phones first get a confirm dialog. Either way the
				// new-version flag is stored for showSetLight.
				if (AppUtil.versionCompare(versionCode, version)<0) {
					boolean isPad = AppUtil.isPad(this);
					// 有新版本
					SharedPrefHelper.putString("is_news_version", true);
					if(isPad) {
						loadApp(app_url);
					} else {
						showUpdateDia(R.string.current_no_latest_version,R.string.update,app_url);
					}
				} else {
					SharedPrefHelper.putString("is_news_version", false);
				}
				showSetLight();
			}
		} else if(TAG_GET_ANNOUNCEMENT == requestTag) {
			final JSONObject json = request.getJSONObject();
			if(json != null) {
				final long requestTime = json.optLong("requestTime");
				final String contentUrl = json.optString("contentUrl");
				// openWay defaults to -1, so an announcement without it, or without contentUrl, is
				// ignored. Once the image loads, 1 opens an in-app screen from targetUrl, 2 opens
				// the browser, and any other value makes the image inert.
				final int openWay = json.optInt("openWay", -1);
				final String targetUrl = json.optString("targetUrl");
				if(contentUrl != null && contentUrl.length() > 0 && openWay > 0) {
					ImageDownLoad imageDownLoad = new ImageDownLoad();
					imageDownLoad.downLoadImage(contentUrl, new ImageDownLoad.ImageCallBack() {
						@Override
						public void getCallBack(Bitmap bitmap) {
							if(bitmap != null) {
								//下载图片成功 显示图片
								SharedPrefHelper.putString("announcement_time", requestTime);
								AnnouncementDialog.createDialog(MainActivity.this, bitmap, new AnnouncementDialog.OnContentIVClickListener() {
									@Override
									public void onClick() {
										switch(openWay) {
										case 1:
											jumpInternal(targetUrl);
											break;
										case 2:
											UIHelper.openBrowser(MainActivity.this, targetUrl);
											break;
										default:
											break;
										}
									}
								});
							}
						}
					});
				}
			}
		} else {
			// The remaining tags carry the bulk load: its three sections are parsed, poets sorted,
			// each non-empty list written to its table, and then the application cache and this
			// activity's lists are reloaded.
			dismissProgressDialog();
			JSONObject jsonObject = request.getJSONObject();
			if(jsonObject != null) {
				JSONObject labelJson = jsonObject.optJSONObject("cond_list");
				JSONObject poetJson = jsonObject.optJSONObject("poet_list");
				JSONObject poetryJson = jsonObject.optJSONObject("poetry_list");
				ArrayList<PoetryLabel> poetLabelList = PoetryLabel.parseLabel(labelJson);
				ArrayList<Poet> poetList = Poet.parsePoet(poetJson);
				Collections.sort(poetList);
				ArrayList<Poetry> poetryList = Poetry.parsePoetry(poetryJson);
				if (poetryList != null&& poetryList.size()>0) {
					PoetryTable.insertUpdatePoetryList(getApplicationContext(), poetryList);
				}
				if (poetList != null&& poetList.size()>0) {
					PoetTable.insertUpdatePoetList(getApplicationContext(), poetList);
				}
				if (poetLabelList != null&& poetLabelList.size()>0) {
					PoetryLabelTable.insertUpdatePoetryLabelList(getApplicationContext(), poetLabelList);
				}
				AppApplication.getInstance().getSdCache();
				getData();
			}
		}
	}
	
	/**
	 * Copies best scores from the server into matching poems in memory and in the table. takeTime
	 * is multiplied by 1000, so 42 is stored as 42000, and a missing value stays 0. Each entry
	 * scans the whole poetry list, and the cache is reloaded afterwards.
	 */
	private void parseHistory(JSONArray dataArr) {
		for(int i = 0; i < dataArr.length(); i++) {
			JSONObject data = dataArr.optJSONObject(i);
			int poetryId = data.optInt("poetryId");
			if(poetryList != null && poetryList.size() > 0) {
				for(int j = 0; j < poetryList.size(); j++) {
					Poetry poetry = poetryList.get(j);
					if(poetry.poetryId == poetryId) {
						poetry.highestReadScore = data.optInt("score");
						poetry.highestStar = data.optInt("star");
						poetry.highestCup = data.optInt("medal");
						poetry.highestTestTimes = data.optInt("takeTime",0)*1000;
						PoetryTable.updatePoetryStatus(getApplicationContext(), poetry);
					}
				}
			}
		}
		AppApplication.getInstance().getSdCache();
		getData();
	}

	private void jumpInternal(String targetUrl) {
		// Only acts once all three lists hold data; otherwise the tap does nothing.
		if(poetList!=null&&poetList.size()>0&&poetryList!=null&&poetryList.size()>0&&labelList!=null&&labelList.size()>0){
			// targetUrl has the form tag/id, as in "poetry/12"; a non-numeric id makes
			// Integer.valueOf throw NumberFormatException.
			String[] split = targetUrl.split("/");
			if(split != null && split.length >= 2) {
				String targetTag = split[0];
				int poetryId = Integer.valueOf(split[1]);
				if("puzzle".equals(targetTag)) {
					//点击背诗
					Bundle bundle = new Bundle();
					bundle.putInt("poetry_id", poetryId);
					UIHelper.startActivity(this, PoetryTestActivity.class, bundle, -1);
					MobclickAgentTool.setOnEvent(this, "event_study_poetry_text");
				} else if("repeat".equals(targetTag)) {
					//跟读
					Bundle bundle = new Bundle();
					bundle.putInt("poetry_id", poetryId);
					UIHelper.startActivity(this, PoetryReadActivity.class, bundle, -1);
					MobclickAgentTool.setOnEvent(this, "event_study_poetry_read");
				} else if("poetry".equals(targetTag)) {
					//学习古诗
					Bundle bundle = new Bundle();
					bundle.putInt("poetry_id", poetryId);
					int poetId = -1;
					// The poet is found by scanning every poem, so the last match wins; with no
					// match poetId stays -1 and no screen opens.
					for(int i = 0; i < poetryList.size(); i++) {
						Poetry poetry = poetryList.get(i);
						if(poetry.poetryId == poetryId) {
							poetId = poetry.poetId;
						}
					}
					if(poetId >= 0) {
						bundle.putInt("poet_id", poetId);
						bundle.putBoolean("isRead", true);
						UIHelper.startActivity(this, PoetryStudyActivity.class, bundle, -1);
					}
				}
			}
			// Music is closed whenever the lists hold data, even when the tag matched no screen.
			MusicCeontrol.closeBGmusic(this);
		}
	}

	public void showUpdateDia(int message,int positive,final String url){
		// As with the other dialogs, a new one is built only when the previous one is not showing;
		// confirming passes the URL to loadApp.
		if(updateDia==null||!updateDia.isShowing()){
			updateDia=ConfirmDialog.createExitDialog(this, positive, R.string.cancel,message , new ConfirmDialog.OnSelectListener() {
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

	private void loadApp(String url) {
		// An empty or null URL starts nothing; otherwise UpdateService gets the URL as the "url"
		// extra.
		if(url != null && url.length() > 0) {
			Intent intent = new Intent(this, UpdateService.class); 
			intent.putExtra("url", url);
			startService(intent);
		}
	}
}
