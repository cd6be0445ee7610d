/*
 * Shows a message with one positive button and a cancel icon, laid out by
 * R.layout.dialog_device_type_mis, and reports the outcome through OnSelectListener. Views are
 * looked up in onCreate, which runs during the first show(), so both showDialog factories call
 * show() before filling the content and wiring the button, the icon and the cancel listener. The
 * dialog keeps its default cancelable state, so the back key, the cancel icon and the positive
 * button all end in cancel().
 */
package com.soldador.lovepoetry.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.lovepoetry.R;

public class DeviceTypeMismatchingDialog extends Dialog {

    private TextView mTvTitle, mTvContent;
    private Button mBtnPositive;
    private ImageView mIvCancel;

    private Context mContext;

    private int mStyle;

    private View mRlBg;

    public DeviceTypeMismatchingDialog(Context context) {
        super(context, R.style.custom_dialog_style);
        mContext = context;
    }

    public DeviceTypeMismatchingDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public DeviceTypeMismatchingDialog(Context context, int theme, int style) {
        super(context, theme);
        mContext = context;
        mStyle = style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_type_mis);
        init();
    }

    private void init() {
        mTvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        mBtnPositive = (Button) findViewById(R.id.btn_dialog_positive);
        mIvCancel = (ImageView) findViewById(R.id.iv_dialog_cancel);
        // The content text comes from the view with id et_input, read here as a TextView;
        // setContent fills it.
        mTvContent = (TextView) findViewById(R.id.et_input);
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

    public void setContent(int resid) {
        mTvContent.setVisibility(View.VISIBLE);
        mTvContent.setText(resid);
    }

    public void setContent(String text) {
        mTvContent.setVisibility(View.VISIBLE);
        mTvContent.setText(text);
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
     * A null listener makes the icon call cancel(), which reaches the OnCancelListener registered
     * by showDialog. A non-null listener replaces that path.
     */
    public void setCancel( View.OnClickListener listener) {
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

    /**
     * The positive button closes the dialog and calls onSelect(null), since this dialog has no
     * input to pass.
     */
    public static DeviceTypeMismatchingDialog showDialog(Context context, String positive, String content, final OnSelectListener listener) {
        final DeviceTypeMismatchingDialog dialog = new DeviceTypeMismatchingDialog(context);
        dialog.show();
        dialog.setContent(content);
        dialog.setPositiveBtn(positive, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes with cancel() rather than dismiss(), so the OnCancelListener
                // below also fires. A positive tap therefore reaches the caller as both
                // onSelect(null) and onCancel.
                dialog.cancel();
                listener.onSelect(null);
            }
        });
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
        // This call must come after show(), since mIvCancel stays null until onCreate has run.
        dialog.setCancel(null);

        return dialog;

    }

    /**
     * Same flow as the String version, with the labels and content given as resource ids.
     */
    public static DeviceTypeMismatchingDialog showDialog(Context context, int positive, int content, final OnSelectListener listener) {
        final DeviceTypeMismatchingDialog dialog = new DeviceTypeMismatchingDialog(context);
        dialog.show();
        dialog.setContent(content);
        dialog.setPositiveBtn(positive, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                listener.onSelect(null);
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

    /**
     * Both factories here pass null as the argument to onSelect.
     */
    public interface OnSelectListener {
        public void onSelect(String input);

        public void onCancel();
    }
}
