/*
 * Collects the amount and subject through setters, and performPay hands them with the context to
 * the billing call. The answer goes to the listener that is set when it arrives and is dropped
 * when none is set.
 */
package com.cylalix.ic.pay;

import android.content.Context;

import billing.BillingStandIn;

/**
 * Hands an order to the billing service and passes its answer to the listener.
 */
public class Pay {

	public interface PayResultListener {
		void onPayResult(String result);
	}

	private Context context;
	private PayResultListener payResultListener;
	private String payMoney;
	private String subject;

	public Pay(Context context) {
		this.context = context;
	}

	public void setPayResultListener(PayResultListener listener) {
		payResultListener = listener;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void performPay() {
		BillingStandIn.pay(context, payMoney, subject, new BillingStandIn.Callback() {
			@Override
			public void onResult(String result) {
				if (payResultListener != null) {
					payResultListener.onPayResult(result);
				}
			}
		});
	}
}
