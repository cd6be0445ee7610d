/*
 * Builds message dialogs with up to two buttons from R.layout.dialog_confirm and reports the
 * choice through OnSelectListener. init() fetches views in onCreate, which runs during the first
 * show(), so every factory calls show() before setMessage or the button setters. The title,
 * message and buttons become visible only when a setter fills them, and the button row appears as
 * soon as either button is set. The factories differ in which buttons they add, whether the back
 * key can close the dialog, and whether a cancel reaches the caller.
 */
package com.soldador.lovepoetry.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldador.lovepoetry.R;

public class ConfirmDialog extends Dialog {

    private TextView mTvTitle, mTvMessage;
    private Button mBtnPositive, mBtnNegative;
    private LinearLayout mCenterLayout;

    private Context mContext;

    private int mStyle;

    private View mRlBg, mLlBtn;

    public ConfirmDialog(Context context) {
        super(context, R.style.custom_dialog_style);
        mContext = context;
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public ConfirmDialog(Context context, int theme, int style) {
        super(context, theme);
        mContext = context;
        mStyle = style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        init();
    }

    private void init() {
        mTvTitle = (TextView) findViewById(R.id.tv_dialog_title);

        mTvMessage = (TextView) findViewById(R.id.tv_dialog_message);
        mBtnNegative = (Button) findViewById(R.id.btn_dialog_negative);
        mBtnPositive = (Button) findViewById(R.id.btn_dialog_positive);
        mLlBtn = findViewById(R.id.ll_dialog_btn);
        mRlBg = findViewById(R.id.rl_dialog);
        mCenterLayout = (LinearLayout) findViewById(R.id.layout_dialog_content);

    }

    /**
     * Appends rather than replaces, so each call adds one more child below the earlier ones in the
     * content layout.
     */
    public void setCenterContent(View item) {
        mCenterLayout.addView(item);
    }

    public void setTitle(int resid) {
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(resid);
    }

    public void setTitle(String text) {
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(text);
    }

    public void setMessage(int resid) {
        mTvMessage.setVisibility(View.VISIBLE);
        mTvMessage.setText(resid);
    }

    public void setMessage(String text) {
        mTvMessage.setVisibility(View.VISIBLE);
        mTvMessage.setText(text);
    }

    /**
     * LinkMovementMethod makes link spans in the text respond to taps. The String and resource
     * overloads do not set it.
     */
    public void setMessage(Spanned text) {
        mTvMessage.setVisibility(View.VISIBLE);
        mTvMessage.setText(text);
        mTvMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Loads the drawable for resid through the stored context and sets it as the background of the
     * rl_dialog view.
     */
    public void setBackground(int resid) {
        mRlBg.setBackgroundDrawable(mContext.getResources().getDrawable(resid));
    }

    public void setPositiveBtn(String text, View.OnClickListener listener) {
        mLlBtn.setVisibility(View.VISIBLE);
        mBtnPositive.setVisibility(View.VISIBLE);
        mBtnPositive.setText(text);
        mBtnPositive.setOnClickListener(listener);
    }

    public void setPositiveBtn(int resid, View.OnClickListener listener) {
        mLlBtn.setVisibility(View.VISIBLE);
        mBtnPositive.setVisibility(View.VISIBLE);
        mBtnPositive.setText(resid);
        mBtnPositive.setOnClickListener(listener);
    }

    /**
     * Has the same effect as setPositiveBtn(String, ...): it shows the button row and the positive
     * button with this label and listener.
     */
    public void message(String text, View.OnClickListener listener) {
        mLlBtn.setVisibility(View.VISIBLE);
        mBtnPositive.setVisibility(View.VISIBLE);
        mBtnPositive.setText(text);
        mBtnPositive.setOnClickListener(listener);
    }

    /**
     * A null listener gives the button a default that calls cancel(), which also fires any
     * OnCancelListener set on the dialog.
     */
    public void setNegativeBtn(int resid, View.OnClickListener listener) {
        mLlBtn.setVisibility(View.VISIBLE);
        mBtnNegative.setVisibility(View.VISIBLE);
        mBtnNegative.setText(resid);
        if (listener == null) {
            mBtnNegative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        } else {
            mBtnNegative.setOnClickListener(listener);
        }
    }

    public void setNegativeBtn(String text, View.OnClickListener listener) {
        mLlBtn.setVisibility(View.VISIBLE);
        mBtnNegative.setVisibility(View.VISIBLE);
        mBtnNegative.setText(text);
        if (listener == null) {
            mBtnNegative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        } else {
            mBtnNegative.setOnClickListener(listener);
        }
    }

    public void setTitleBg(int resid) {
        mTvTitle.setBackgroundResource(resid);
    }

    public void setTitleTextColor(int color) {
        mTvTitle.setTextColor(color);
    }

    /**
     * Adds one positive button and no negative one. The dialog stays cancelable, so the back key
     * cancels it, and that path reports onCancel. The listener must not be null, because both
     * callbacks call it directly.
     */
    public static ConfirmDialog createConfirmDialog(Context context, String positive, String message, final OnSelectListener listener) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.show();
        dialog.setMessage(message);
        dialog.setPositiveBtn(positive, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss(), not cancel(), so the cancel listener set below stays silent.
                dialog.dismiss();
                listener.onSelect();
            }
        });
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        return dialog;

    }

    /**
     * No title is set. The dialog is not cancelable, so only the two buttons close it. The
     * negative button just cancels, and with no cancel listener the caller hears nothing.
     */
    public static ConfirmDialog createExitDialog(Context context, int positive, int negative, int message, final OnSelectListener listener) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setPositiveBtn(positive, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This factory sets no OnCancelListener, so cancel() closes the dialog without a
                // second callback and only onSelect reaches the caller.
                dialog.cancel();
                listener.onSelect();
            }
        });
        dialog.setNegativeBtn(negative, null);
        return dialog;

    }

    /**
     * Resource-id twin of the String factory above, with the same positive-button and cancel
     * callbacks.
     */
    public static ConfirmDialog createConfirmDialog(Context context, int positive, int message, final OnSelectListener listener) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.show();
        dialog.setMessage(message);
        dialog.setPositiveBtn(positive, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onSelect();
            }
        });
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        return dialog;
    }

    /**
     * Adds a single positive button and is not cancelable, so that button is the only way out. The
     * button cancels the dialog and calls onSelect. This factory registers no OnCancelListener, so
     * onCancel is not called.
     */
    public static ConfirmDialog createOldAwardsDialog(Context context, int positive, int message, final OnSelectListener listener) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setPositiveBtn(positive, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.onSelect();
            }
        });
        return dialog;
    }

    /**
     * onSelect follows a positive-button tap. onCancel is called only where a factory registers an
     * OnCancelListener, which the createConfirmDialog factories do and the others do not.
     */
    public interface OnSelectListener {
        public void onSelect();

        public void onCancel();
    }

}
