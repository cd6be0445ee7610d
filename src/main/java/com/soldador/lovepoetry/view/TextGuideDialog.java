/*
 * A full-screen guide dialog that closes on any touch. onCreate inflates the guide layout, keeps
 * its root view for setBackground and sizes the window to the whole screen. showDialog builds and
 * shows a separate TextGuideDialog with the default style and returns it, rather than showing this
 * instance.
 */
package com.soldador.lovepoetry.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.db.MeBean;
import com.soldador.lovepoetry.tool.DeviceUtil;

public class TextGuideDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private View mRlBg;
	private int mStyle;

	public TextGuideDialog(Context context) {
		super(context, R.style.custom_dialog_style);
		mContext = context;
	}

	public TextGuideDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public TextGuideDialog(Context context, int theme, int style) {
		super(context, theme);
		mContext = context;
		mStyle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_text_guide);
		mRlBg = findViewById(R.id.rl_dialog);
		setParams();
	}

	/**
	 * @Description:获取屏幕宽度，高度
	 */
	private void setParams() {
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		int screenHeight = DeviceUtil.getScreenHeight(mContext);
		int screenWidth = DeviceUtil.getScreenWidth(mContext);
		// Full screen height, with no part left out for the area above the visible frame.
		lay.height = screenHeight;
		lay.width = screenWidth;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch dismisses it, and the event still reaches super.
		if (isShowing()) {
			dismiss();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * @Description:设置不同背景图片
	 */
	public void setBackground(int resid) {
		// Needs onCreate to have run, since mRlBg is found there.
		mRlBg.setBackgroundDrawable(mContext.getResources().getDrawable(resid));
	}

	public TextGuideDialog showDialog(Context context, MeBean me,
			final View.OnClickListener showLevelClickListener) {
		TextGuideDialog dialog = new TextGuideDialog(context);
		dialog.show();
		return dialog;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {

		default:
			break;
		}

	}

}
