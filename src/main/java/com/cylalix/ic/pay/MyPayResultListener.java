/*
 * Forwards a payment result to the page's JavaScript. All three setters must be called before the
 * payment ends, because onPayResult reads every field.
 */
package com.cylalix.ic.pay;

import com.cylalix.ic.view.AnimationViewFlipper;
import com.cylalix.ic.view.WebPage;

/**
 * Tells the page on top of the current tab how the payment of its order ended.
 */
public class MyPayResultListener implements Pay.PayResultListener {

	private AnimationViewFlipper animationViewFlipper;
	private String callBackMethodName;
	private String orderID;

	public void setAnimationViewFlipper(AnimationViewFlipper animationViewFlipper) {
		this.animationViewFlipper = animationViewFlipper;
	}

	public void setCallBackMethodName(String callBackMethodName) {
		this.callBackMethodName = callBackMethodName;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	@Override
	public void onPayResult(String result) {
		// The page is looked up when the result arrives, and with no page the result is dropped;
		// the named JavaScript function receives the order id and the result string.
		WebPage page = animationViewFlipper.getCurrentWebPage(animationViewFlipper.getCurrentTag());
		if (page != null) {
			page.invokeJavascript(callBackMethodName, new String[] { orderID, result }, false);
		}
	}
}
