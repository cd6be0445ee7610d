// Stands in for the umeng social SDK's share entity; the app only passes it through.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
