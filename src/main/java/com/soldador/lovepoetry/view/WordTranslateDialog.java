/*
 * A dialog that shows one message and closes on any touch. onCreate inflates the layout and finds
 * the message view. Each setMessage overload makes that view visible and sets its text, and the
 * Spanned one also lets link spans react to taps. The static factories create a dialog with the
 * default style and show it before setting the message or title, since the message view only
 * exists after onCreate runs on first show.
 */
package com.soldador.lovepoetry.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soldador.lovepoetry.R;

public class WordTranslateDialog extends Dialog {
	private Context mContext;
	private int mStyle;
	private TextView mTvMessage;

	public WordTranslateDialog(Context context) {
		super(context, R.style.custom_dialog_style);
		mContext = context;
	}

	public WordTranslateDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public WordTranslateDialog(Context context, int theme, int style) {
		super(context, theme);
		mContext = context;
		mStyle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_word_translate);
		init();
	}

	private void init() {
		mTvMessage = (TextView) findViewById(R.id.tv_dialog_message);
	}
	public void setMessage(int resid) {
		mTvMessage.setVisibility(View.VISIBLE);
		mTvMessage.setText(resid);
	}
	
	public void setMessage(String text) {
		mTvMessage.setVisibility(View.VISIBLE);
		mTvMessage.setText(text);
	}
	
	public void setMessage(Spanned text) {
		mTvMessage.setVisibility(View.VISIBLE);
		mTvMessage.setText(text);
		// LinkMovementMethod makes clickable spans in the text respond to taps.
		mTvMessage.setMovementMethod(LinkMovementMethod.getInstance());
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isShowing()) {
			dismiss();
		}
		return super.dispatchTouchEvent(ev);
	}
	public static WordTranslateDialog createConfirmDialog(
            Context context, String message) {
        WordTranslateDialog dialog = new WordTranslateDialog(context);
        dialog.show();
           // Called after show, once onCreate has found mTvMessage.
           dialog.setMessage(message);
        return dialog;
    }
	
	public static void createExitDialog(
            Context context, int title) {
        WordTranslateDialog dialog = new WordTranslateDialog(context);
        dialog.show();
        // title is a string resource id.
        dialog.setTitle(title);
    }
	public interface OnSelectListener{
		public void onSelect();
		public void onCancel();
	} 	
}
