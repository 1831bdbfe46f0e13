/*
 * Gives graph request listeners default handlers for the four failure callbacks. Each handler logs
 * the exception's message under the Facebook tag, and the completion callback is left to
 * subclasses.
 */
package com.app.drshrink.facebooknew;

import com.app.drshrink.Util.Logger;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * A graph request listener whose error callbacks only log, so subclasses write what they need.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	/**
	 * None of these handlers reads the state object.
	 */
	public void onFacebookError(FacebookError e, Object state) {
		Logger.debugE("Facebook", e.getMessage());
	}

	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Logger.debugE("Facebook", e.getMessage());
	}

	public void onIOException(IOException e, Object state) {
		Logger.debugE("Facebook", e.getMessage());
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Logger.debugE("Facebook", e.getMessage());
	}
}
