/*
 * Drives the feedback form from the settings screen and checks what reaches the server. A complete
 * send is stored with the device's id as its user. A missing nickname, empty content, or content
 * the server refuses each stop it. The send helper stores the nickname in the preferences before
 * opening the settings screen, so each case starts from that stored value.
 */
package com.soldador.lovepoetry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.soldador.lovepoetry.AppTestBase;
import com.soldador.lovepoetry.R;
import com.soldador.lovepoetry.tool.DeviceUtil;
import com.soldador.lovepoetry.tool.SharedPrefHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

public class FeedbackTest extends AppTestBase {

	/** Opens the screen from the settings' feedback row and sends. */
	private static FeedbackActivity send(String nickname, String content, String phone) {
		// The form's nickname check reads this stored preference rather than a field on the form,
		// so it must be set before the screens open.
		SharedPrefHelper.putString("key_user_nickname", nickname);
		SettingActivity s = launch(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		s.findViewById(R.id.rl_setting_suggest).performClick();
		FeedbackActivity f = follow(s, FeedbackActivity.class);
		((EditText) f.findViewById(R.id.et_content)).setText(content);
		((EditText) f.findViewById(R.id.et_phone_number)).setText(phone);
		f.findViewById(R.id.bt_send).performClick();
		return f;
	}

	/** The server stores the content and phone number; confirming the thanks closes the screen. */
	@Test
	public void feedbackIsSent() {
		FeedbackActivity f = send("诗迷", "字太小", "13800000000");
		waitFor("thanks", () -> ShadowDialog.getLatestDialog() != null);
		// The thanks dialog is found by its message text; its positive button closes the feedback
		// screen.
		SettingTest.dialogSaying(R.string.thank_you_for_your_feedback).findViewById(R.id.btn_dialog_positive).performClick();
		assertTrue(f.isFinishing());
		AppServer.Feedback sent = server.feedback().get(0);
		assertEquals("字太小", sent.content());
		assertEquals("13800000000", sent.mobile());
		assertEquals(DeviceUtil.getIMEI(), sent.user());
	}

	/** Without a nickname nothing is sent; empty content shows its dialog; a refusal toasts the server's message. */
	@Test
	public void sendingNeedsNicknameAndContent() {
		send("", "字太小", "");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_set_username), ShadowToast.getTextOfLatestToast());

		send("诗迷", "", "");
		SettingTest.dialogSaying(R.string.content_is_not_null);

		// Cleared so the waitFor below sees only the toast from this third send, not the one left
		// by the first.
		ShadowToast.reset();
		// A single space gets past the app's own empty-content dialog but is refused by the
		// server, whose message is then toasted.
		send("诗迷", " ", "");
		waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedback().isEmpty());
	}
}
