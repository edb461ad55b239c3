/*
 * Stand-in for the Baidu Frontia SDK's share listener (the SDK is not to be had here).
 */
package com.baidu.frontia.api;

public interface FrontiaSocialShareListener {

	void onSuccess();

	void onFailure(int errCode, String errMsg);

	void onCancel();
}
