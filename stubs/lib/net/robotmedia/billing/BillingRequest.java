package net.robotmedia.billing;

/**
 * Stand-in for the billing library's request answers (the store can't be had here). See README.md.
 */
public class BillingRequest {

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED
	}
}
