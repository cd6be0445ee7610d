// Stands in for the umeng social SDK's share platform enum (only the platforms a share uses).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, GENERIC
}
