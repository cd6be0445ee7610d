/*
 * Base for the app's activities: it supplies shared dialog and toast helpers, a Handler that turns
 * message codes into UI actions, and a hook for network responses. Worker code posts LOAD,
 * SYNCLOAD, DISMISS, TOAST or RESPONSE_SUCCESS to mBaseHandler. A response first passes through
 * processError, which dismisses the loading dialog and toasts failures, and only then reaches
 * parseResponse, which subclasses override. onResume and onPause pair analytics calls with
 * starting and stopping a home-key watcher. A receiver registered in onCreate finishes the
 * activity on a "finish" broadcast until onDestroy unregisters it.
 */
package com.soldador.lovepoetry.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.constant.NetConsts;
import com.soldador.lovepoetry.net.Request;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.HomeKeyListener;
import com.soldador.lovepoetry.tool.MobclickAgentTool;
import com.soldador.lovepoetry.tool.NetworkChecker;
import com.soldador.lovepoetry.video.MusicCeontrol;

import java.net.HttpURLConnection;

public class BaseActivity extends FragmentActivity {
	protected static final String TAG = "BaseActivity";

	/**
	 * Created in onCreate, so the post-based helpers below work only after onCreate has run;
	 * setHandler can replace it.
	 */
	protected Handler mBaseHandler;
	/**
	 * Holds at most one progress dialog; each show method either updates it or replaces it.
	 */
	private ProgressDialog mProgressDialog = null;
	private AlertDialog mAlertdialog;
	protected View.OnClickListener mBtnClickListener;

	public Handler getHandler() {
		return mBaseHandler;
	}

	public void setHandler(Handler handler) {
		this.mBaseHandler = handler;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		MobclickAgentTool.setOnResume(this);
		registerHomeListener();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgentTool.setOnPause(this);
		stopHomeListener();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		DebugLog.logd("..onStop: " + getClass().getName());
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Read through isActDestroyed; setActDestroyed and actFinish can also set it earlier.
		mDestroyed = true;
		DebugLog.logd("..onDestroy: " + getClass().getName());
		dismissAlertDialog();
		dismissProgressDialog();
		// Pairs with the registration in onCreate on the same application context.
		getApplicationContext().unregisterReceiver(mFinishReceiver);
	}

	private boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logd("....onCreate: " + getClass().getName());

		final IntentFilter viewFilter = new IntentFilter();
		viewFilter.addAction("finish");
		// Registered on the application context, so a broadcast with action "finish" reaches every
		// live activity derived from this class.
		getApplicationContext().registerReceiver(mFinishReceiver, viewFilter);

		// Message codes: TOAST toasts the string id in arg1, NET_ERROR opens and then dismisses a
		// progress dialog, RESPONSE_SUCCESS handles the Request in obj, LOAD shows a cancelable
		// loading dialog, SYNCLOAD shows a non-cancelable one, and DISMISS dismisses it. The
		// handler is bound to the looper of the thread that runs onCreate.
		mBaseHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case NetConsts.TOAST:
					showToast(msg.arg1);
					break;
				case NetConsts.NET_ERROR:
					try {
						showProgressDialog(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					dismissProgressDialog();
					break;
				case NetConsts.RESPONSE_SUCCESS: {
					Request request = (Request) msg.obj;
					if (request != null) {
						DebugLog.logi("BaseActivity--->url: "
								+ request.getUrl() + ",m_requestTag: "
								+ request.getRequestTag());
						// parseResponse runs only when there was no error and the status was
						// 200.
						boolean success = processError(request);
						if (success) {
							parseResponse(request);
						}
					}
				}
					break;
				case NetConsts.LOAD:
					showLoading(true);
					break;
				case NetConsts.SYNCLOAD: {
					showLoading(false);
				}
					break;
				case NetConsts.DISMISS:
					dismissProgressDialog();
					break;
				default:
					break;
				}
			}
		};

	}

	public void alertDialog(int msgId) {
		alertDialog(msgId, R.string.common_ok);
	}

	public void alertDialog(String msgStr) {
		alertDialog(msgStr, getString(R.string.common_ok));
	}

	public void alertDialog(int msgId, int positiveButtonStrId) {
		alertDialog(getString(msgId), getString(positiveButtonStrId));
	}

	public void alertDialog(String msgStr, String positiveButtonStr) {
		// Only one alert at a time: while one is showing, a new message is dropped rather than
		// queued.
		if (mAlertdialog == null || !mAlertdialog.isShowing()) {
			mAlertdialog = new AlertDialog.Builder(this).setMessage(msgStr)
					.setPositiveButton(positiveButtonStr,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			// While the activity is finishing, the dialog is built but never shown.
			if (!isFinishing())
				mAlertdialog.show();
		}
	}

	public void dismissAlertDialog() {
		if (mAlertdialog != null && mAlertdialog.isShowing()) {
			mAlertdialog.dismiss();
		}
		// The field is not cleared, so a later alertDialog call finds it not showing and builds a
		// fresh one.
		cancelDialog(mAlertdialog);
	}

	public void showProgressDialog(int messageId) {
		showProgressDialog(getString(messageId));
	}

	public void showProgressDialog(String message) {
		// If a dialog is already showing, only its message changes and its cancelable setting
		// stays as it was; otherwise a new cancelable, indeterminate dialog is shown.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(message);
		} else {
			mProgressDialog = null;
			mProgressDialog = ProgressDialog.show(BaseActivity.this, "",
					message, true, true);
		}
	}

	public void showProgressDialog(int messageId, boolean cancelable) {
		showProgressDialog(getString(messageId), cancelable);
	}

	/**
	 * @param cancelable
	 *            by press back,whether ProgressDialog could be dismiss
	 */
	public void showProgressDialog(String message, boolean cancelable) {
		// Unlike the one-argument version, this always replaces the dialog, so the new cancelable
		// flag takes effect.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		mProgressDialog = ProgressDialog.show(BaseActivity.this, "", message,
				true, cancelable);
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	public void showLoading(boolean cancelable) {
		showProgressDialog(R.string.netLoading, cancelable);
	}

	public void showLoading() {
		showProgressDialog(R.string.netLoading);
	}

	/**
	 * Posting instead of showing directly lets this be called from a worker thread; the dialog
	 * appears on the handler's thread.
	 */
	public void showNetLoading() {
		/* 异步后台显示进度 */
		mBaseHandler.sendEmptyMessage(NetConsts.LOAD);
	}

	public void showSyncNetLoading() {
		/* 同步后台显示进度 */
		mBaseHandler.sendEmptyMessage(NetConsts.SYNCLOAD);
	}
	
	public void dismissNetLoading(){
		mBaseHandler.sendEmptyMessage(NetConsts.DISMISS);
	}

	/**
	 * showToast in Thread,Handler method wrapper Use mBaseHandler to execute
	 * showToastInThread in Thread.
	 */
	public void showToastInThread(int messageId) {
		// The TOAST case reads the string id from arg1; arg2 carries the same value.
		mBaseHandler.obtainMessage(NetConsts.TOAST, messageId, messageId).sendToTarget();
	}

	public void showToast(int messageId) {
		Toast.makeText(BaseActivity.this, getString(messageId),
				Toast.LENGTH_SHORT).show();
	}

	public void showToast(String message) {
		Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	public void showToast2long(int messageId) {
		Toast.makeText(BaseActivity.this, getString(messageId),
				Toast.LENGTH_LONG).show();
	}

	public void parseResponse(Request request) {

	}

	/**
	 * Loading is dismissed first in every case, by posting DISMISS. A non-null error gives the
	 * unavailable toast; otherwise any status other than 200 gives the error toast. For example, a
	 * 404 toasts networkError and returns false.
	 */
	public boolean processError(Request request) {
		boolean success = false;
		dismissNetLoading();
		if (request.getError() != null) {
			showToast(R.string.networkUnavailable);
		} else if (HttpURLConnection.HTTP_OK != request.getResponseCode()) {
			showToast(R.string.networkError);
		} else {
			success = true;
		}
		return success;
	}

	/**
	 * True only for the exact string "0"; a null code gives false.
	 */
	public boolean isSuccess(Request request) {
		final String code = request.getCode();
		return "0".equals(code);
	}

	public boolean isActDestroyed() {
		return mDestroyed;
	}

	public void setActDestroyed() {
		mDestroyed = true;
	}

	public void actFinish() {
		mDestroyed = true;
		finish();
	}

	/**
	 * With no connection it shows an alert and drops any progress dialog, so callers can simply
	 * return false.
	 */
	public boolean checkInternet() {

		if (!NetworkChecker.isNetworkConnected(this)) {
			alertDialog(R.string.networkUnavailable);
			dismissProgressDialog();

			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Subclasses get a back-press callback, and the default back handling still runs
		// afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onKeycodeBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onKeycodeBack() {
	}

	public void cancelDialog(final Dialog dialog) {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * 监听通知指定Activity关闭
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("finish".equals(intent.getAction())) {
				finish();
			}
		}
	};

	private HomeKeyListener mHomeWatcher;

	/**
	 * 注册Home键监听
	 */
	private void registerHomeListener() {
		// A new watcher is made on every resume. onPause stops the previous one, so only one is
		// active at a time.
		mHomeWatcher = new HomeKeyListener(this);
		mHomeWatcher
				.setOnHomePressedListener(new HomeKeyListener.OnHomePressedListener() {
					@Override
					public void onHomePressed() {
						DebugLog.logd("BaseActivity", "onHomePressed");
						// Pauses background music when the user leaves with Home; activities
						// restart it in their own onResume.
						MusicCeontrol.pauseBGmusic(BaseActivity.this);
					}

					@Override
					public void onHomeLongPressed() {
						DebugLog.logd("BaseActivity", "onHomeLongPressed");
					}
				});
		mHomeWatcher.startWatch();
	}

	/**
	 * 停止监听
	 */
	private void stopHomeListener() {
		DebugLog.logd("BaseActivity", "stopHomeListener");
		if (mHomeWatcher != null) {
			mHomeWatcher.stopWatch();
		}
	}

}
