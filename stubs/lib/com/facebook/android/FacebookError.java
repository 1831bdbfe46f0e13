package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's error of a graph request or dialog (the real service can't be
 * had here). See README.md.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
