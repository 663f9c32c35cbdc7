/*
 * Stand-in for the TV payment service that AliPay talks to, which can't be had here. It answers
 * unpaid; only a test's own call to setPaid makes it paid, and that completes the payments that
 * are waiting.
 */
package com.lanvelor.tv.stubs;

import java.util.ArrayList;
import java.util.List;

public final class BillingStandIn {
	private static boolean paid;
	private static final List<Runnable> orders = new ArrayList<Runnable>();

	private BillingStandIn() {
	}

	public static synchronized boolean isPaid() {
		return paid;
	}

	/** Opens a payment; onPaid runs once it is paid. */
	public static void order(Runnable onPaid) {
		synchronized (BillingStandIn.class) {
			if (!paid) {
				orders.add(onPaid);
				return;
			}
		}
		onPaid.run();
	}

	/** Drops the payments that are waiting. */
	public static synchronized void close() {
		orders.clear();
	}

	/** For tests only: the user pays (or the purchase is withdrawn). */
	public static void setPaid(boolean isPaid) {
		List<Runnable> done = new ArrayList<Runnable>();
		synchronized (BillingStandIn.class) {
			paid = isPaid;
			if (isPaid) {
				done.addAll(orders);
				orders.clear();
			}
		}
		for (Runnable onPaid : done) {
			onPaid.run();
		}
	}
}
