package com.lanvelor.tv.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.lanvelor.tv.stubs.BillingStandIn;

/**
 * The purchase of the courses through the TV payment service; on this machine that service is
 * the billing stand-in in stubs/.
 */
public class AliPay {

	public interface ordleredCallback {
		void ordlered(boolean isOrdler);
	}

	/** The billing stand-in keeps no session, so there is nothing to bind to the activity. */
	public static void initAliSdk(Activity activity) {
	}

	/** Tells the callback whether the user has bought the courses. */
	public static void isOrdler(ordleredCallback callback) {
		// The callback runs on the caller's thread, before isOrdler returns.
		callback.ordlered(BillingStandIn.isPaid());
	}

	/** Starts a payment; once it completes, the adapter's views are rebuilt on the UI thread. */
	public static void Pay(final BaseAdapter adapter, Context context) {
		// The handler is bound to the main looper, so whichever thread BillingStandIn runs the
		// runnable on, notifyDataSetChanged runs only on the UI thread.
		final Handler handler = new Handler(context.getMainLooper());
		BillingStandIn.order(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/** Drops the payments still open. */
	public static void Destroy() {
		BillingStandIn.close();
	}
}
