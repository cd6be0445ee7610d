/*
 * Full-screen dialog showing the user's profile: name, level, gold, medal counts, experience and
 * star progress bars, a rank icon and a head picture. The views are looked up in onCreate, which
 * runs during show(). For that reason showDialog builds a fresh dialog, shows it, and only then
 * fills its views from a MeBean. showDialog also compares the level with the one last stored in
 * shared preferences to mark a rise with an arrow, then stores the current level. Only the close
 * icon is wired to onClick, while the head picture gets the caller's listener.
 */
package com.soldador.lovepoetry.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.MeBean;
import com.soldador.lovepoetry.tool.DeviceUtil;
import com.soldador.lovepoetry.tool.SharedPrefHelper;

public class MeDialog extends Dialog implements android.view.View.OnClickListener {
	private Context mContext;
	private View mRlBg;
	private int mStyle;
	private ImageView mIvHead;
	private TextView mTvName, mTvGold, mTvLevel;
	private ImageView mIvClose;
	private TextView mTvLvProBar;
	private TextView mTvStarProBar;
	private TextView mTvAwardGold, mTvAwardSilver, mTvAwardMedallists;
	private ProgressBar mPbLvProBar,mPbStarProBar;
	private ImageView mIvLvIcon;

	public MeDialog(Context context) {
		super(context, R.style.custom_dialog_style);
		this.mContext = context;
	}

	public MeDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public MeDialog(Context context, int theme, int style) {
		super(context, theme);
		this.mContext = context;
		this.mStyle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_me);
		init();
		setParams();

	}
	
	private void setParams() {
		// 获取窗口属性
		WindowManager.LayoutParams lay = getWindow().getAttributes();

		// 宽高铺满屏幕
		int screenHeight = DeviceUtil.getScreenHeight(mContext);
		int screenWidth = DeviceUtil.getScreenWidth(mContext);

		// Writes the full screen size into the window's attributes object before the window
		// animation style is applied.
		lay.height = screenHeight;
		lay.width = screenWidth;
		setWindowDeploy();
	}

	public void setWindowDeploy() {
		this.getWindow().setWindowAnimations(
				R.style.task_show_animation);
	}

	private void init() {
		mRlBg = findViewById(R.id.rl_dialog);
		mTvLevel=(TextView) findViewById(R.id.tv_level);
		
		mIvClose=(ImageView) findViewById(R.id.iv_close);
		mIvHead=(ImageView) findViewById(R.id.iv_head_icon);
		mTvName=(TextView) findViewById(R.id.tv_name);
		mTvGold=(TextView) findViewById(R.id.tv_gold);
		mIvLvIcon=(ImageView) findViewById(R.id.iv_level_icon);
		mTvLvProBar =(TextView) findViewById(R.id.tv_level_progress);
		mPbLvProBar =(ProgressBar) findViewById(R.id.pb_level_progress);
		
		mTvStarProBar =(TextView) findViewById(R.id.tv_star_progress);
		mPbStarProBar =(ProgressBar) findViewById(R.id.pb_star_progress);
		mTvAwardGold =(TextView) findViewById(R.id.tv_gold_award);
		mTvAwardSilver =(TextView) findViewById(R.id.tv_silver_award);
		mTvAwardMedallists =(TextView) findViewById(R.id.tv_medallists);
		
		mPbLvProBar.setIndeterminate(false);
		mPbStarProBar.setIndeterminate(false);
		
		mIvClose.setOnClickListener(this);
	}

	private void setRiseLv(TextView view) {
		// setCompoundDrawables draws only within the bounds already set on the drawable, so they
		// are set to its minimum size first; zero-sized bounds would show nothing.
		Drawable drArrowRise = mContext.getResources().getDrawable(R.drawable.myinfo_arrow_rise);
		drArrowRise.setBounds(0, 0, drArrowRise.getMinimumWidth(),
				 drArrowRise.getMinimumHeight());
		view.setCompoundDrawables(drArrowRise, null, null, null);
	 }
	
	public void setBackground(int resid) {
		mRlBg.setBackgroundDrawable(mContext.getResources().getDrawable(resid));
	}
	
	/**
	 * Builds and returns a separate dialog. The receiver only supplies its mContext to setRiseLv,
	 * which uses it to load the arrow drawable.
	 */
	public  MeDialog showDialog(Context context,MeBean me,View.OnClickListener showLevelClickListener) {
		MeDialog dialog=new MeDialog(context);
		
		dialog.show();
		int[] arrLvIcon={R.drawable.person_rank_01,R.drawable.person_rank_02,R.drawable.person_rank_03,R.drawable.person_rank_04,R.drawable.person_rank_05,R.drawable.person_rank_06};
		int[] arrLvHead={R.drawable.person_rank_head01,R.drawable.person_rank_head02,R.drawable.person_rank_head03,R.drawable.person_rank_head04,R.drawable.person_rank_head05,R.drawable.person_rank_head06};
		dialog.mTvName.setText(me.userAlias);
		dialog.mTvLevel.setText("LV."+me.expLevel);
		dialog.mTvGold.setText(me.goldenAmount+"");
		dialog.mTvAwardGold.setText(me.goldMedal+"");
		dialog.mTvAwardSilver.setText(me.silverMedal+"");
		dialog.mTvAwardMedallists.setText(me.copperMedal+"");
		
		dialog.mTvLvProBar.setText(me.upgradeExp+"  /  "+me.poetLevelUpgradeExp);
		dialog.mTvStarProBar.setText(me.myStarTotal+"  /  "+me.starTotal);
		// poetLevel indexes both six-entry arrays starting from 1, so it must lie between 1 and 6.
		// For example, level 1 maps to person_rank_head01 and person_rank_01.
		dialog.mIvHead.setImageResource(arrLvHead[me.poetLevel-1]);
		dialog.mIvLvIcon.setImageResource(arrLvIcon[me.poetLevel-1]);
		// Both bars are capped at 100: an expRate of 130 shows as 100, and any value at or below
		// 100 passes through unchanged.
		dialog.mPbLvProBar.setProgress(me.expRate>100?100:me.expRate);
		dialog.mPbStarProBar.setProgress(me.starRate<=100?me.starRate:100);
		dialog.mIvHead.setOnClickListener(showLevelClickListener);

		// The stored level defaults to 0, so the first time the dialog runs, any level above 0
		// shows the rise arrow. A stored 3 against a current 4 also shows it.
		int  expLevel=SharedPrefHelper.getInt("me_explevel", 0);
		
		if (expLevel<me.expLevel) {
			setRiseLv(dialog.mTvLevel);
		}
		SharedPrefHelper.putString("me_explevel", me.expLevel);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_close:
			this.dismiss();
			break;
		default:
			break;
		}
	}

}
