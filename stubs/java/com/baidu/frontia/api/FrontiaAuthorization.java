/*
 * Stand-in for the Baidu Frontia SDK's authorization class (the SDK is not to be had here): only
 * the names of the share targets.
 */
package com.baidu.frontia.api;

public class FrontiaAuthorization {

	public enum MediaType {
		SINAWEIBO("sinaweibo"), WEIXIN("weixin"), WEIXIN_FRIEND("weixin_friend"), WEIXIN_TIMELINE("weixin_timeline");

		private String name;

		MediaType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
