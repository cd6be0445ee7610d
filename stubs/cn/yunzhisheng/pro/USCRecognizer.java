// Stands in for the yunzhisheng speech recognizer (the device microphone plus the outside
// recognition service), which is not rebuilt here. It "hears" only the text a run gives it in the
// system property usc.heard.text (nothing when unset), never the poem itself. Between start() and
// stop() it reports a speaking volume every 100 ms (70 while it has text to hear, else 0); after
// stop() it posts onRecordingStop, one final onResult(text, true) and onEnd(null). When the run
// sets the system property usc.error (the service failing), onRecordingStop is followed by
// onEnd(error) alone, with no result. The recording is silence (16-bit mono PCM at the bandwidth)
// for the time it listened. All callbacks run on the main thread; none arrive after cancel() or
// once the Activity it was made with is finishing.
package cn.yunzhisheng.pro;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.yunzhisheng.common.USCError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class USCRecognizer {
	public static final String HEARD_TEXT_PROPERTY = "usc.heard.text";
	public static final String ERROR_PROPERTY = "usc.error";
	private static final int OPTION_RECORDING_DATA = 20;
	private static final int VOLUME_PERIOD_MS = 100;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HashMap<Integer, Object> mOptions = new HashMap<Integer, Object>();
	private USCRecognizerListener mListener;
	private int mBandwidth = 16000;
	private boolean mRecordingDataEnable;
	private boolean mRunning;
	private boolean mSpeaking;
	private int mSession;
	private long mStartTime;
	private String mHeard;
	private List<byte[]> mRecording;

	public USCRecognizer(Context context, String appKey) {
		mContext = context;
	}

	public void setBandwidth(int bandwidth) {
		mBandwidth = bandwidth;
	}

	/** No voice detection here: the stand-in hears no audio, so it never times out. */
	public void setVADTimeout(int frontMs, int backMs) {
	}

	public void setEngine(String engine) {
	}

	public void setLanguage(String language) {
	}

	public void setOption(int key, Object value) {
		mOptions.put(key, value);
	}

	/** Option 20 gives the last recording as a List of byte[] (null when recording data is off). */
	public Object getOption(int key) {
		return key == OPTION_RECORDING_DATA ? mRecording : mOptions.get(key);
	}

	public void setRecordingDataEnable(boolean enable) {
		mRecordingDataEnable = enable;
	}

	public void setListener(USCRecognizerListener listener) {
		mListener = listener;
	}

	public void start() {
		if (mRunning) return;
		mRunning = true;
		mSpeaking = false;
		mStartTime = SystemClock.elapsedRealtime();
		mHeard = System.getProperty(HEARD_TEXT_PROPERTY, "");
		final int session = mSession;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (alive(session)) mListener.onRecognizerStart();
			}
		});
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mRunning || !alive(session)) return;
				if (mHeard.length() > 0 && !mSpeaking) {
					mSpeaking = true;
					mListener.onSpeechStart();
				}
				if (!mRunning || !alive(session)) return;
				mListener.onUpdateVolume(mHeard.length() > 0 ? 70 : 0);
				mHandler.postDelayed(this, VOLUME_PERIOD_MS);
			}
		}, VOLUME_PERIOD_MS);
	}

	/** Ends listening; the results follow asynchronously on the main thread. */
	public void stop() {
		if (!mRunning) return;
		mRunning = false;
		final String heard = mHeard;
		final boolean failed = System.getProperty(ERROR_PROPERTY, "").length() > 0;
		mRecording = mRecordingDataEnable ? silence(SystemClock.elapsedRealtime() - mStartTime) : null;
		final List<byte[]> recording = mRecording;
		final int session = mSession;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (alive(session)) mListener.onRecordingStop(recording);
				if (alive(session) && !failed) mListener.onResult(heard, true);
				if (alive(session)) mListener.onEnd(failed ? new USCError() : null);
			}
		});
	}

	/** Ends listening and drops every callback still to come. */
	public void cancel() {
		mRunning = false;
		mSession++;
		mHandler.removeCallbacksAndMessages(null);
	}

	private boolean alive(int session) {
		return session == mSession && mListener != null
				&& !(mContext instanceof Activity && ((Activity) mContext).isFinishing());
	}

	/** 16-bit mono zero samples for the listening time, in 100 ms chunks. */
	private List<byte[]> silence(long ms) {
		List<byte[]> chunks = new ArrayList<byte[]>();
		long bytes = ms * mBandwidth / 1000 * 2;
		int chunk = mBandwidth / 10 * 2;
		for (long left = bytes; left > 0; left -= chunk) {
			chunks.add(new byte[(int) Math.min(chunk, left)]);
		}
		return chunks;
	}
}
