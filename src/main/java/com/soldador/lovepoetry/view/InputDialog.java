/*
 * Asks for a line of text in a dialog built from R.layout.dialog_input, with a title, a positive
 * button and a cancel icon, and passes the text to OnSelectListener. Views are fetched in onCreate
 * during the first show(), so both factories call show() before setting the title or wiring
 * listeners. A positive tap with empty text is ignored and the dialog stays open. Non-empty text
 * closes the dialog and is passed on.
 */
package com.soldador.lovepoetry.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.lovepoetry.R;

public class InputDialog extends Dialog {

	private TextView mTvTitle;
	private EditText mEtInput;
	private Button mBtnPositive;
	private ImageView mIvCancel;

	private Context mContext;

	private int mStyle;

	private View mRlBg;

	public InputDialog(Context context) {
		super(context, R.style.custom_dialog_style);
		mContext = context;
	}

	public InputDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public InputDialog(Context context, int theme, int style) {
		super(context, theme);
		mContext = context;
		mStyle = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input);
		init();
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tv_dialog_title);
		mBtnPositive = (Button) findViewById(R.id.btn_dialog_positive);
		mIvCancel = (ImageView) findViewById(R.id.iv_dialog_cancel);
		mEtInput = (EditText) findViewById(R.id.et_input);
		mRlBg = findViewById(R.id.rl_dialog);
	}

	public void setTitle(int resid) {
		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText(resid);
	}

	public void setTitle(String text) {
		mTvTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText(text);
	}

	/**
	 * Reads the EditText's current text as a String. The factories treat a zero-length result as
	 * no input.
	 */
	public String getInput() {
		Editable ed = mEtInput.getText();
		return ed.toString();
	}

	public void setBackground(int resid) {
		mRlBg.setBackgroundDrawable(mContext.getResources().getDrawable(resid));
	}

	public void setPositiveBtn(String text, View.OnClickListener listener) {
		mBtnPositive.setVisibility(View.VISIBLE);
		mBtnPositive.setText(text);
		mBtnPositive.setOnClickListener(listener);
	}

	public void setPositiveBtn(int resid, View.OnClickListener listener) {
		mBtnPositive.setVisibility(View.VISIBLE);
		mBtnPositive.setText(resid);
		mBtnPositive.setOnClickListener(listener);
	}

	public void message(String text, View.OnClickListener listener) {
		mBtnPositive.setVisibility(View.VISIBLE);
		mBtnPositive.setText(text);
		mBtnPositive.setOnClickListener(listener);
	}

	/**
	 * A non-null listener replaces the default cancel(), which leaves closing the dialog to the
	 * caller.
	 */
	public void setCancel(View.OnClickListener listener) {
		if (listener == null) {
			mIvCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancel();
				}
			});
		} else {
			mIvCancel.setOnClickListener(listener);
		}
	}

	public void setTitleBg(int resid) {
		mTvTitle.setBackgroundResource(resid);
	}

	public void setTitleTextColor(int color) {
		mTvTitle.setTextColor(color);
	}

	public static InputDialog createInputDialog(Context context, String positive, String title, final OnSelectListener listener) {
		final InputDialog dialog = new InputDialog(context);
		dialog.show();
		dialog.setTitle(title);
		dialog.setPositiveBtn(positive, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String input = dialog.getInput();
				// Zero-length input leaves the dialog open with no callback. Example: tapping with
				// an empty field does nothing, while typing "a" and then tapping cancels the
				// dialog and calls onSelect("a").
				if (input != null && input.length() > 0) {
					// cancel() also fires the OnCancelListener set below, so a successful entry
					// reaches the caller as both onSelect(input) and onCancel.
					dialog.cancel();
					listener.onSelect(input);
				}
			}
		});
		// This listener catches every cancel path: the back key, the cancel icon through
		// setCancel(null), and the cancel() above.
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		// With a null listener, the icon's click calls cancel(), which ends in the
		// OnCancelListener above.
		dialog.setCancel(null);

		return dialog;

	}

	/**
	 * Resource-id twin of the factory above, with the same empty-input check and cancel flow.
	 */
	public static InputDialog createInputDialog(Context context, int positive, int title, final OnSelectListener listener) {
		final InputDialog dialog = new InputDialog(context);
		dialog.show();
		dialog.setTitle(title);
		dialog.setPositiveBtn(positive, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String input = dialog.getInput();
				if (input != null && input.length() > 0) {
					dialog.cancel();
					listener.onSelect(input);
				}
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		dialog.setCancel(null);

		return dialog;
	}

	public interface OnSelectListener {
		public void onSelect(String input);

		public void onCancel();
	}
}
