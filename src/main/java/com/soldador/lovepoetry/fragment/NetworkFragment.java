/*
 * Base fragment giving subclasses a main-thread Handler for network replies, toasts and a single
 * progress dialog. showNetLoading, dismissNetLoading and showToastInThread only post messages, and
 * the handler then acts on the UI. A RESPONSE_SUCCESS message carrying a Request is checked by
 * processError and passed to parseResponse, which subclasses override, only when that check
 * returns true. m_progressDialog is the one dialog that every show and dismiss method works on,
 * and onResume and onPause report page start and end under the subclass's simple name.
 */
package com.soldador.lovepoetry.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.constant.NetConsts;
import com.soldador.lovepoetry.net.Request;
import com.soldador.lovepoetry.tool.DebugLog;
import com.soldador.lovepoetry.tool.MobclickAgentTool;

import java.net.HttpURLConnection;

public class NetworkFragment extends Fragment {
    private static final String TAG = "NetworkFragment";
    public Handler getHandler() {
        return mBaseHandler;
    }

    /**
     * After this, messages posted through the fragment go to the given handler instead of the
     * switch built in onCreate.
     */
    public void setHandler(Handler handler) {
        this.mBaseHandler = handler;
    }

    protected Handler mBaseHandler;
    private ProgressDialog m_progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.loge(TAG, "onCreate..");
        // Built in onCreate, so the posting methods below need onCreate to have run first; the
        // no-argument Handler binds to the looper of the thread running onCreate, the main thread.
        mBaseHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A reply or message that arrives once the fragment has left its activity has no
                // screen to show on, and is dropped.
                if (getActivity() == null) {
                    return;
                }
                switch (msg.what) {
                    case NetConsts.TOAST:
                        // arg1 carries the string resource id, as showToastInThread puts it there.
                        showToast(msg.arg1);
                        break;
                    case NetConsts.NET_ERROR:
                        try {
                            // Any exception from showing is printed and swallowed, so
                            // dismissProgressDialog below still runs.
                            showProgressDialog(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissProgressDialog();
                        break;
                    case NetConsts.RESPONSE_SUCCESS:
                        Request m_request = (Request) msg.obj;
                        if (m_request != null) {
                            DebugLog.logi(TAG, "BaseActivity--->url: "+m_request.getUrl()+",m_requestTag: "+m_request.getRequestTag());
                            boolean m_success = processError(m_request);
                            if (m_success) {
                                parseResponse(m_request);
                            }
                        }
                        break;
                    case NetConsts.LOAD:
                        // LOAD shows a cancelable loading dialog, SYNCLOAD shows a non-cancelable
                        // one, and DISMISS dismisses it.
                        showLoading(true);
                        break;
                    case NetConsts.SYNCLOAD:
                        showLoading(false);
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

    /**
     * Empty hook; the handler calls it only for a request with no error and a 200 response code.
     */
    public void parseResponse(Request m_request) {

    }

    public void showProgressDialog(int stringId) {
        showProgressDialog(getString(stringId));
    }

    public void showLoading(boolean cancelable) {
        showProgressDialog(R.string.netLoading, cancelable);
    }

    public void showLoading() {
        showProgressDialog(R.string.netLoading);
    }

    public void showProgressDialog(String message) {
        // A dialog already showing is reused with the new message and keeps its old cancelable
        // setting; otherwise a new indeterminate, cancelable dialog is shown.
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.setMessage(message);
        } else {
            m_progressDialog = null;
            m_progressDialog = ProgressDialog.show(getActivity(), "", message, true, true);
        }
    }

    public void showProgressDialog(int resid, boolean cancelable) {
        showProgressDialog(getString(resid), cancelable);
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // Any showing dialog is always replaced, so the requested cancelable flag takes effect on
        // the new one.
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        m_progressDialog = null;
        m_progressDialog = ProgressDialog.show(getActivity(), "", message, true,
                cancelable);
    }

    public void dismissProgressDialog() {
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
        // Cleared even when nothing was showing, so the next show call builds a fresh dialog.
        m_progressDialog = null;
    }

    public boolean processError(Request request) {
        boolean result = false;
        // DISMISS is only posted, so the loading dialog closes after the message now being handled
        // has finished.
        dismissNetLoading();
        // A transport error is checked before the status code. Example: no error with code 404
        // gives the networkError toast and false; no error with 200 gives true and no toast.
        if (request.getError() != null) {
			showToast(R.string.networkUnavailable);
        } else if (HttpURLConnection.HTTP_OK != request.getResponseCode()) {
            showToast(R.string.networkError);
        } else {
            result = true;
        }

        return result;
    }

    public void showNetLoading() {
        mBaseHandler.sendEmptyMessage(NetConsts.LOAD);

    }

    public void showSyncNetLoading() {
        mBaseHandler.sendEmptyMessage(NetConsts.SYNCLOAD);
    }

    public void dismissNetLoading() {
        mBaseHandler.sendEmptyMessage(NetConsts.DISMISS);
    }

    public void showToastInThread(int toast) {
        // The resource id is put in both arg1 and arg2; the TOAST case reads arg1.
        mBaseHandler.obtainMessage(NetConsts.TOAST, toast, toast).sendToTarget();
    }

    public void showToast(int toast) {
        Toast.makeText(getActivity(), getString(toast), Toast.LENGTH_SHORT).show();
    }


    public void showToast(String toast) {
        Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logd("..onDestroy: " + getClass().getName());
        // Closes a dialog still open when the fragment is destroyed.
        dismissProgressDialog();
    }

    public void notifyUpdate() {
        DebugLog.logd("..update: " + getClass().getName());
    }

    @Override
    public void onResume() {
        // Page start is recorded before super.onResume and page end before super.onPause, keyed by
        // the simple class name, so each subclass is reported under its own name.
        MobclickAgentTool.setOnPageStart(getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgentTool.setonPageEnd(getClass().getSimpleName());
        super.onPause();
    }
}
