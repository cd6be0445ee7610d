// Stands in for the yunzhisheng speech SDK's recognizer listener interface.
package cn.yunzhisheng.pro;

import cn.yunzhisheng.common.USCError;

import java.util.List;

public interface USCRecognizerListener {
	void onResult(String result, boolean isLast);

	void onEnd(USCError error);

	void onVADTimeout();

	void onUpdateVolume(int volume);

	void onUploadUserData(USCError error);

	void onRecognizerStart();

	void onRecordingStop(List<byte[]> data);

	void onSpeechStart();
}
