/*
 * Shows a full-screen sequence of guide images as the background of one view, moving to the next
 * image on each tap and closing after the last. showGuideDialog shows image 0 and stores the
 * array. resIndex starts at 1 because that first image is already on screen, and each click moves
 * to residArr[resIndex]. dispatchTouchEvent checks every touch and dismisses the dialog once the
 * index has passed the end. With the single-image factory no array is stored, so the first touch
 * dismisses the dialog.
 */
package com.soldador.lovepoetry.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.DeviceUtil;

public class GuideDialog extends Dialog implements View.OnClickListener {

	private View mRlBg;

	private Context mContext;

	private int mStyle;
	private int[] residArr;
	
	private int resIndex = 1;

	public GuideDialog(Context context) {
		super(context, R.style.guide_dialog_style);
		mContext = context;
	}

	public GuideDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public GuideDialog(Context context, int theme, int style) {
		super(context, theme);
		mContext = context;
		mStyle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_guide);
		init();
		setParams();
	}

	private void setParams() {
		// Make the dialog window cover the whole screen
		WindowManager.LayoutParams lay = getWindow().getAttributes();

		// The sizes come from DeviceUtil and are written into the window's LayoutParams object.
		int screenHeight = DeviceUtil.getScreenHeight(mContext);
		int screenWidth = DeviceUtil.getScreenWidth(mContext);

		lay.height = screenHeight;
		lay.width = screenWidth;
	}

	private void init() {

		mRlBg = findViewById(R.id.rl_dialog);
		mRlBg.setOnClickListener(this);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		DebugLog.logd("dispatchTouchEvent", "----dispatchTouchEvent");
		if (isShowing()) {
			// Example with three images: taps show images 1 and 2, which leaves resIndex at 3, and
			// the next touch sees 3 >= 3 and dismisses the dialog.
			if (residArr == null || residArr.length <= 0 || resIndex >= residArr.length) {
				dismiss();
			} 
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private void showNext(){
		if (residArr != null && residArr.length > resIndex) {
			setBackground(residArr[resIndex]);
			resIndex++;
		} else {
			dismiss();
		}
	}

	public void setBackground(int resid) {
		mRlBg.setBackgroundDrawable(mContext.getResources().getDrawable(resid));
	}

	public static GuideDialog showGuideDialog(Context context, int resid) {
		final GuideDialog dialog = new GuideDialog(context);
		dialog.show();
		dialog.setBackground(resid);

		return dialog;

	}

	public static GuideDialog showGuideDialog(Context context, int[] resid) {
		final GuideDialog dialog = new GuideDialog(context);
		dialog.show();
		// resid must hold at least one entry, because index 0 is read without a check.
		dialog.setBackground(resid[0]);
		dialog.setResourcesArr(resid);
		return dialog;

	}

	private void setResourcesArr(int[] resid) {
		residArr = resid;

	}

	@Override
	public void onClick(View v) {
		showNext();
	}

}
