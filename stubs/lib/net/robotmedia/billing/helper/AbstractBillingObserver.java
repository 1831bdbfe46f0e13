package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

/**
 * Stand-in for the billing library's observer that a screen registers with BillingController
 * (the store can't be had here). See README.md.
 */
public abstract class AbstractBillingObserver {

	public AbstractBillingObserver(Activity activity) {
	}

	public boolean isTransactionsRestored() {
		return BillingController.transactionsRestored;
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onSubscriptionChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response);
}
