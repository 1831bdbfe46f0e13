package net.robotmedia.billing;

import android.content.Context;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing library's controller: the store can't be had here, so every purchase
 * request answers unpaid (the user cancelled) and nothing is owned. Only a test's own call to
 * {@link #completePurchase} makes a purchase. See README.md.
 */
public class BillingController {

	public static final List<AbstractBillingObserver> observers = new ArrayList<AbstractBillingObserver>();
	public static final List<Transaction> transactions = new ArrayList<Transaction>();
	public static boolean transactionsRestored = false;

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	public static void checkBillingSupported(Context context) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers)) {
			o.onBillingChecked(true);
		}
	}

	public static void checkSubscriptionSupported(Context context) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers)) {
			o.onSubscriptionChecked(false);
		}
	}

	public static void requestPurchase(Context context, String itemId, boolean confirm,
			String developerPayload) {
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers)) {
			o.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
		}
	}

	public static boolean isPurchased(Context context, String itemId) {
		for (Transaction t : transactions) {
			if (t.productId.equals(itemId) && t.purchaseState == Transaction.PurchaseState.PURCHASED) {
				return true;
			}
		}
		return false;
	}

	public static List<Transaction> getTransactions(Context context) {
		return new ArrayList<Transaction>(transactions);
	}

	/** Tells the observers again of every purchase recorded; with none, there is nothing to tell. */
	public static void restoreTransactions(Context context) {
		for (Transaction t : getTransactions(context)) {
			for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers)) {
				o.onPurchaseStateChanged(t.productId, t.purchaseState);
			}
		}
		transactionsRestored = true;
	}

	/** For tests only: the store accepts a purchase of itemId, as a paying user would make it. */
	public static void completePurchase(String itemId) {
		transactions.add(new Transaction(itemId, Transaction.PurchaseState.PURCHASED));
		for (AbstractBillingObserver o : new ArrayList<AbstractBillingObserver>(observers)) {
			o.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_OK);
			o.onPurchaseStateChanged(itemId, Transaction.PurchaseState.PURCHASED);
		}
	}
}
