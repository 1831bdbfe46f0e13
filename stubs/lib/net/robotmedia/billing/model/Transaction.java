package net.robotmedia.billing.model;

/**
 * Stand-in for the billing library's record of a purchase (the store can't be had here). See
 * README.md.
 */
public class Transaction {

	public enum PurchaseState {
		PURCHASED, CANCELLED
	}

	public String productId;
	public PurchaseState purchaseState;

	public Transaction(String productId, PurchaseState purchaseState) {
		this.productId = productId;
		this.purchaseState = purchaseState;
	}
}
