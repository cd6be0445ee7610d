/*
 * Shows an image in a dialog built from R.layout.dialog_announcement, with a dismiss icon and a
 * clickable content image. Views are looked up in onCreate, which Android runs during the first
 * show(), so createDialog calls show() before any setter; a setter called earlier would hit null
 * fields. createDialog turns off cancelable, so the back key cannot close the dialog and only the
 * icon or the image can.
 */
package com.soldador.lovepoetry.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.soldador.lovepoetry.R;

public class AnnouncementDialog extends Dialog {

	private ImageView mIvContent;
	private ImageView mIvDismiss;
	private View mRlBg;

	private Context mContext;

	private int mStyle;

	public AnnouncementDialog(Context context) {
		super(context, R.style.custom_dialog_style);
		mContext = context;
	}

	public AnnouncementDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public AnnouncementDialog(Context context, int theme, int style) {
		super(context, theme);
		mContext = context;
		mStyle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_announcement);
		init();
	}

	private void init() {

		mIvContent = (ImageView) findViewById(R.id.iv_gonggao);
		mIvDismiss = (ImageView) findViewById(R.id.iv_dismiss);

		mRlBg = findViewById(R.id.rl_dialog);
	}

	
	public void setContentImage(Bitmap bm){
		mIvContent.setImageBitmap(bm);
	}

	/**
	 * A null listener makes the icon just cancel the dialog. A non-null listener replaces that
	 * default, and closing the dialog is then up to the caller.
	 */
	public void setCancel( View.OnClickListener listener) {
		if (listener == null) {
			mIvDismiss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		} else {
			mIvDismiss.setOnClickListener(listener);
		}
	}

	/**
	 * The caller's listener runs before cancel(). With a null listener, image taps do nothing and
	 * the dialog stays open.
	 */
	private void setContentIVClickListener( final OnContentIVClickListener listener) {
		mIvContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onClick();
					cancel();
				}
				
			}
		});
	}

	public static AnnouncementDialog createDialog(Activity context, Bitmap bm,
			final OnContentIVClickListener listener) {
		final AnnouncementDialog dialog = new AnnouncementDialog(context);
		dialog.show();
		dialog.setCancel(null);
		dialog.setCancelable(false);
		dialog.setContentImage(bm);
		dialog.setContentIVClickListener(listener);

		return dialog;

	}

	public interface OnSelectListener {
		public void onCancel();
	}
	
	public interface OnContentIVClickListener{
		public void onClick();
	}
	
	
}
