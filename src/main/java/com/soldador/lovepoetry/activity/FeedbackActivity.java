/*
 * Lets a user send a feedback message with an optional phone number, tagged with the nickname
 * stored in shared preferences. The nickname is read once in onCreate and checked again before
 * sending, and an empty message opens a notice dialog instead. ApiClient.feedback sends the
 * request, and its result comes back through the base class's handler into parseResponse. When the
 * error field is "0", a thank-you dialog opens whose confirm button closes the screen.
 */
package com.soldador.lovepoetry.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.net.ApiClient;
import com.soldador.lovepoetry.net.Request;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.SharedPrefHelper;
import com.soldador.lovepoetry.tool.ToastFactory;
import com.soldador.lovepoetry.video.MusicCeontrol;
import com.soldador.lovepoetry.view.ConfirmDialog;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	private static final String TAG = "FeedbackActivity";
	/**
	 * One field holds both the empty-content notice and the thank-you dialog, so only one of them
	 * is shown at a time.
	 */
	private Dialog mConfirmDialog;
	// title
	private TextView mTvTitle;
	private ImageButton mBtback;
	private View mSend;
	private EditText mEtContent;
	private EditText mEtphoneNumber;
	private String nickName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		this.init();
		// Read only here, so a nickname set while this screen is open is not seen until the
		// activity is created again.
		nickName = SharedPrefHelper.getString("key_user_nickname", "");
		if (nickName == null || nickName.length() <= 0) {
			showToast(R.string.please_set_username);
		}
	}

	private void init() {
		mTvTitle = (TextView) findViewById(R.id.tv_center);
		mBtback = (ImageButton) findViewById(R.id.btn_back);
		mTvTitle.setText(R.string.my_setting);
		mBtback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mEtContent = (EditText) findViewById(R.id.et_content);
		mEtphoneNumber = (EditText) findViewById(R.id.et_phone_number);
		mSend = findViewById(R.id.bt_send);
		mSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendFeedback();
			}
		});
	}
	
	public void sendFeedback() {
		if (nickName != null && nickName.length() > 0) {
			String content = mEtContent.getText().toString();
			String phoneNumber = mEtphoneNumber.getText().toString();
			// Only emptiness is checked, so a message of spaces is sent; the phone number may be
			// empty.
			if (content != null && content.length() > 0) {
				ApiClient.feedback(this, nickName, content, phoneNumber);
			} else {
				showNullDialog();
			}

		} else {
			showToast(R.string.please_set_username);
		}
	}
	
	@Override
	public void parseResponse(Request request){
		// Reached only after processError found no error and a 200 status; a null JSON body is
		// ignored with no message.
		JSONObject json = request.getJSONObject();
		if (json != null) {
			String error = json.optString("error");
			// Any other value toasts the server's message text, which optString returns as an
			// empty string when the field is missing.
			if ("0".equals(error)) {
				succeedAlert();
			} else {
				String message = json.optString("message");
				ToastFactory.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
				DebugLog.logi(TAG, message);
			}
			super.parseResponse(request);
		}
	}
	
	public void succeedAlert() {
		if (mConfirmDialog == null || !mConfirmDialog.isShowing()) {
			mConfirmDialog = ConfirmDialog
					.createConfirmDialog(this, R.string.ok,
							R.string.thank_you_for_your_feedback,
							new ConfirmDialog.OnSelectListener() {

								@Override
								public void onSelect() {
									FeedbackActivity.this.finish();
								}

								@Override
								public void onCancel() {

								}
							});
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels whichever dialog the field currently holds before the base class tears down its
		// own.
		cancelDialog(mConfirmDialog);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		DebugLog.loge(TAG, "----onResume");
		MusicCeontrol.playBGmusic(this);
		super.onResume();
	}

	public void showNullDialog() {
		if (mConfirmDialog == null || !mConfirmDialog.isShowing()) {
			mConfirmDialog = ConfirmDialog
					.createConfirmDialog(this, R.string.ok,
							R.string.content_is_not_null,
							new ConfirmDialog.OnSelectListener() {

								@Override
								public void onSelect() {

								}

								@Override
								public void onCancel() {

								}
							});
			// Unlike the thank-you dialog, this one can also be closed by tapping outside it.
			mConfirmDialog.setCanceledOnTouchOutside(true);
		}
	}

}
