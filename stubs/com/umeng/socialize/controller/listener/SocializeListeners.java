// Stands in for the umeng social SDK's listener holder (only the share-post listener).
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
	public interface SnsPostListener {
		void onStart();

		/** eCode 200 means the share succeeded. */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
