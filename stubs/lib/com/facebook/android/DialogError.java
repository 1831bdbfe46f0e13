/*
 * Only a message; the SDK's also carries an error code and failing URL.
 */
package com.facebook.android;

/**
 * Stand-in for the Facebook SDK's error of a dialog that could not be shown (the real service
 * can't be had here). See README.md.
 */
public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
