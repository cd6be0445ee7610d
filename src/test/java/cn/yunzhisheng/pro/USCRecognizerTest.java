package cn.yunzhisheng.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import cn.yunzhisheng.common.USCError;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The order and threading the read-aloud screen relies on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class USCRecognizerTest {
	private Activity activity;
	private USCRecognizer recognizer;
	private final List<String> events = new ArrayList<String>();
	private boolean cancelOnResult;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		recognizer = new USCRecognizer(activity, "key");
		recognizer.setBandwidth(16000);
		recognizer.setOption(20, true);
		recognizer.setRecordingDataEnable(true);
		recognizer.setListener(new USCRecognizerListener() {
			public void onResult(String result, boolean isLast) {
				events.add("result:" + result + ":" + isLast);
				if (cancelOnResult) {
					recognizer.stop();
					recognizer.cancel();
				}
			}
			public void onEnd(USCError error) { events.add("end:" + error); }
			public void onVADTimeout() { events.add("vad"); }
			public void onUpdateVolume(int volume) { events.add("volume:" + volume); }
			public void onUploadUserData(USCError error) { events.add("upload"); }
			public void onRecognizerStart() { events.add("start"); }
			public void onRecordingStop(List<byte[]> data) {
				int n = 0;
				for (byte[] b : data) n += b.length;
				events.add("recordingStop:" + n + ":" + (recognizer.getOption(20) == data));
			}
			public void onSpeechStart() { events.add("speech"); }
		});
	}

	@After
	public void tearDown() {
		System.clearProperty(USCRecognizer.HEARD_TEXT_PROPERTY);
	}

	private void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void heardTextArrivesAfterStopInOrder() {
		System.setProperty(USCRecognizer.HEARD_TEXT_PROPERTY, "床前明月光");
		recognizer.start();
		idleFor(300);
		recognizer.stop();
		recognizer.stop();
		assertEquals(Arrays.asList("start", "speech", "volume:70", "volume:70", "volume:70"), events);
		events.clear();
		idleFor(1000);
		// 300 ms of 16 kHz 16-bit mono silence
		assertEquals(Arrays.asList("recordingStop:9600:true", "result:床前明月光:true", "end:null"), events);
	}

	@Test
	public void hearsNothingWithoutTheProperty() {
		recognizer.start();
		idleFor(200);
		recognizer.stop();
		idleFor(1000);
		assertEquals(Arrays.asList("start", "volume:0", "volume:0", "recordingStop:6400:true",
				"result::true", "end:null"), events);
	}

	@Test
	public void nothingAfterCancelFromInsideOnResult() {
		cancelOnResult = true;
		recognizer.start();
		idleFor(100);
		recognizer.stop();
		idleFor(1000);
		assertEquals(Arrays.asList("start", "volume:0", "recordingStop:3200:true", "result::true"), events);
	}

	@Test
	public void nothingOnceTheActivityIsFinishing() {
		recognizer.start();
		idleFor(100);
		activity.finish();
		idleFor(500);
		recognizer.stop();
		idleFor(1000);
		assertEquals(Arrays.asList("start", "volume:0"), events);
	}
}
