/*
 * Stand-in for a billing service (none is to be had here): every order is answered "unpaid",
 * later on the main thread as a real service would answer. Only a test's own call to
 * answerForTest may change that answer.
 */
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingStandIn {

	public interface Callback {
		void onResult(String result);
	}

	private static String answer = "unpaid";

	public static void answerForTest(String result) {
		answer = result;
	}

	public static void pay(Context context, String money, String subject, final Callback callback) {
		final String result = answer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
