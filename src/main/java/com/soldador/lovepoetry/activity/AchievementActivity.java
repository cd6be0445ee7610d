/*
 * Shows a grid of poets with per-poet totals built from the cached poem list, and opens a detail
 * dialog for a tapped poet. onCreate runs initData before initUi because the grid adapter is built
 * from poetList, which initData fills and annotates with each poet's poem count, star sum and read
 * flag. The dialog is kept in a field so onDestroy can cancel it, and onResume restarts the
 * background music.
 */
package com.soldador.lovepoetry.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldador.lovepoetry.AppApplication;
import com.soldador.lovepoetry.AppDataCache;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.adapter.AchievenmentGRAdapter;
import com.soldador.lovepoetry.db.Poet;
import com.soldador.lovepoetry.db.Poetry;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.UIHelper;
import com.soldador.lovepoetry.video.MusicCeontrol;
import com.soldador.lovepoetry.view.PoetInfoDialog;

import java.util.ArrayList;

public class AchievementActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "AchievementActivity";

	private ArrayList<Poet> poetList;
	private ArrayList<Poetry> poetryList;
	private PoetInfoDialog poetInfoDialog;

	// title
	private TextView mTvTitle;
	private ImageButton mBtback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievement);
		initData();
		initUi();
	}

	/**
	 * Takes both lists from the application's data cache and writes three totals onto each Poet in
	 * place, scanning every poem once per poet. For example, a poet with two poems whose highest
	 * stars are 2 and 3, one of them read, ends with hasPoetryNum 2, hasStar 5 and isRead true. If
	 * the cache is null, both lists stay null.
	 */
	private void initData() {
		DebugLog.loge(TAG, "----initData");

		AppDataCache appDataCache = AppApplication.getInstance()
				.getAppDataCache();
		if (appDataCache != null) {
			poetList = appDataCache.getPoetList();
			poetryList = appDataCache.getPoetryList();

			// count each poet's poems, stars and read state
			for (Poet poet : poetList) {
				int poetHasPoetry = 0;
				int poetHasStar = 0;
				// Once any matching poem is read this stays true; a later unread poem never resets
				// it.
				boolean isRead = false;
				for (Poetry poetry : poetryList) {
					if (poet.poetId == poetry.poetId) {
						poetHasPoetry += 1;
						poetHasStar += poetry.highestStar;
						if (!isRead) {
							if(poetry.isRead){
								isRead = poetry.isRead;
							}
						}
					}
				}
				poet.hasPoetryNum = poetHasPoetry;
				poet.hasStar = poetHasStar;
				poet.isRead = isRead;
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		DebugLog.logd(TAG, "----onStart");
	}

	private void initUi() {
		mTvTitle = (TextView) findViewById(R.id.tv_center);
		mBtback = (ImageButton) findViewById(R.id.btn_back);
		mTvTitle.setText(R.string.my_achievement);
		mBtback.setOnClickListener(this);

		GridView gridView = (GridView) findViewById(R.id.gv_achievement);
		// The adapter gets the same list the click handler indexes, so a grid position maps
		// directly to a poetList index.
		AchievenmentGRAdapter<Poet> achievenmentGRAdapter = new AchievenmentGRAdapter<Poet>(
				getApplicationContext(), poetList);
		gridView.setAdapter(achievenmentGRAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Poet poet = poetList.get(position);
				showPoetDialog(poet);
			}
		});
	}

	private void showPoetDialog(Poet poet) {
		// A new dialog is built only when no earlier one is showing, so taps made while it is open
		// are ignored.
		if (poetInfoDialog == null || !poetInfoDialog.isShowing()) {
			poetInfoDialog = PoetInfoDialog.createDialog(this, poet);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting_suggest:
			UIHelper.startActivity(this, FeedbackActivity.class);
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The poet dialog is cancelled before the base class dismisses its own dialogs and
		// unregisters its receiver.
		if (poetInfoDialog != null) {
			cancelDialog(poetInfoDialog);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		DebugLog.loge(TAG, "----onResume");
		// Music starts here because the base class pauses it when Home is pressed.
		MusicCeontrol.playBGmusic(this);
		super.onResume();
	}

}
