/*
 * Keeps one process-wide list of login listeners; onLoginSuccess and onLoginError call them in the
 * order they were added.
 */
package com.app.drshrink.facebooknew;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered listener how a Facebook login ended.
 */
public class SessionEvents {

	private static final List<AuthListener> mAuthListeners = new ArrayList<AuthListener>();

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	/**
	 * Adding the same listener twice gets it called twice; remove takes out one entry.
	 */
	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		// Loops over a copy, so a listener can remove itself or add another during the callback
		// without a ConcurrentModificationException. A listener added mid-loop is not called this
		// time.
		for (AuthListener listener : new ArrayList<AuthListener>(mAuthListeners)) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : new ArrayList<AuthListener>(mAuthListeners)) {
			listener.onAuthFail(error);
		}
	}
}
