/*
 * Gives Facebook dialog listeners default error, Facebook-error and cancel callbacks that log
 * under the Facebook tag, leaving completion to subclasses.
 */
package com.app.drshrink.facebooknew;

import com.app.drshrink.Util.Logger;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

/**
 * A dialog listener whose error callbacks only log, so subclasses write what they need.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

	public void onFacebookError(FacebookError e) {
		Logger.debugE("Facebook", e.getMessage());
	}

	public void onError(DialogError e) {
		Logger.debugE("Facebook", e.getMessage());
	}

	/**
	 * A cancel is logged at error level too.
	 */
	public void onCancel() {
		Logger.debugE("Facebook", "cancelled");
	}
}
