/*
 * A dialog that shows a task reward: a rotating halo and the gold and experience gained. onCreate
 * inflates the layout, finds the views, sizes the window and sets its show animation. showDialog
 * then shows it, starts the halo rotation and fills in both amounts. Any touch dismisses it.
 */
package com.soldador.lovepoetry.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.DeviceUtil;

public class TaskAwardDialog extends Dialog{
	private static final String TAG = TaskAwardDialog.class.getSimpleName();
	private Context mContext;
	private ImageView mIvHalo, mIvBox;
	private TextView mTvGold,mTvExp;
	private int mStyle;
	
	public TaskAwardDialog(Context context) {
		super(context, R.style.custom_dialog_style);
		mContext = context;
	}
	
	public TaskAwardDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	public TaskAwardDialog(Context context, int theme, int style) {
		super(context, theme);
		mContext = context;
		mStyle = style;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_task_award);
		init();
		setParams();
	}
	
	private void init(){
		mIvHalo = (ImageView) findViewById(R.id.iv_halo);
		mIvBox = (ImageView) findViewById(R.id.iv_treasure_box);
		mTvGold = (TextView) findViewById(R.id.tv_award_gold);
		mTvExp = (TextView) findViewById(R.id.tv_award_exp);
	}
	
	/**
	 * @Description:获取屏幕宽度，高度
	 */
	private void setParams() {
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		int screenHeight = DeviceUtil.getScreenHeight(mContext);
		int screenWidth = DeviceUtil.getScreenWidth(mContext);
		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// The height leaves out the area above the visible frame, e.g. a 1920 px screen with a
		// frame top of 72 gives 1848.
		lay.height = screenHeight - rect.top;
		lay.width = screenWidth;
		setWindowDeploy();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		DebugLog.logd(TAG, "dispatchTouchEvent");
		// A touch anywhere dismisses the dialog, and the event is still passed on to super.
		if (isShowing()) {
			dismiss();
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setWindowDeploy() {
		getWindow().setWindowAnimations(R.style.task_show_award_animation);
	}
	
	public void showDialog(Activity context,int exp,int gold) {
		
		this.setCancelable(true);
		// show must come first: onCreate runs on the first show, and only then are mIvHalo and the
		// text views found.
		this.show();
		Animation operatingAnim = AnimationUtils.loadAnimation(context,
				R.anim.task_award_rotate);
		mIvHalo.startAnimation(operatingAnim);
		
		// e.g. exp 20 shows "+ 20".
		mTvExp.setText("+ "+exp);
		mTvGold.setText("+ "+gold);
	}
}
