/*
 * Shows the user's Facebook friends in a list, logging in first when no valid session exists.
 * Control runs from onCreate, through a restored or new session, to callFriendListing, whose async
 * request lands in FriendsRequestListener. FBShare parses the response on a worker thread, and
 * handFriendList fills the ListView on the main thread. With callType 1, tapping a friend returns
 * that friend's names, gender, birthday and id to the caller and closes the screen. onResume and
 * onPause add and remove the auth listener, so session events reach it only while the screen is in
 * front.
 */
package com.app.drshrink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.drshrink.Util.Logger;
import com.app.drshrink.adapter.FriendListAdapter;
import com.app.drshrink.facebooknew.BaseRequestListener;
import com.app.drshrink.facebooknew.SessionEvents;
import com.app.drshrink.facebooknew.SessionStore;
import com.app.drshrink.facebooknew.Utility;
import com.app.drshrink.model.FriendList;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FBFriendListActivity extends Activity {

	FriendList fl;
	final static int AUTHORIZE_ACTIVITY_RESULT_CODE = 777;
	FbAPIsAuthListener fbAuthList;

	FriendListAdapter fla;
	ProgressDialog pd;
	int callType = 0;// 1 when a single friend's details are picked and returned

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendlist);
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// A missing extra gives 0, the plain listing mode.
		callType = getIntent().getIntExtra("callType", 0);

		// Row positions index FriendList's parallel lists, so every list must be filled at the
		// same indexes or another friend's data is returned.
		if (callType == 1) {
			((TextView) findViewById(R.id.txtOptionTitle)).setText("");
			((ListView) findViewById(R.id.lvFriendlist))
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent i = new Intent();
							i.putExtra("Fname",
									"" + fl.getFName().get(position));
							i.putExtra("Lname",
									"" + fl.getLName().get(position));
							i.putExtra("gender",
									"" + fl.getGender().get(position));
							i.putExtra("dob", "" + fl.getBDAY().get(position));
							i.putExtra("FB_ID",
									"" + fl.getFB_ID().get(position));
							// Result code 123, not RESULT_OK; the calling activity has to test for
							// this value.
							setResult(123, i);
							finish();
						}
					});
		}

		facebookSetup();

		// facebookSetup must run first, so that Utility.mFacebook exists and holds any saved
		// session.
		if (Utility.mFacebook.isSessionValid()) {
			// Start Friend Listing
			callFriendListing();
		} else {
			// Start LoginDialogListener
			Utility.mFacebook.authorize(this, Utility.permissions,
					DSConfig.AUTHORIZE_ACTIVITY_RESULT_CODE,
					new LoginDialogListener());
		}
	}

	/**
	 * Only on success is the session saved and the friend list loaded. Errors and cancel are just
	 * reported to SessionEvents, so the list stays empty.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			SessionStore.save(Utility.mFacebook, FBFriendListActivity.this);
			callFriendListing();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * Parsing runs off the main thread. The message's what carries callType, but the handler does
	 * not read it.
	 */
	public void FBShare(final String resp) {
		fl = new FriendList(this, callType);
		new Thread() {
			@Override
			public void run() {
				super.run();
				fl.parse(resp);
				handFriendList.sendEmptyMessage(callType);
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so the ListView is touched only there. It also
	 * dismisses the dialog that callFriendListing showed.
	 */
	Handler handFriendList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			fla = new FriendListAdapter(FBFriendListActivity.this, fl,
					callType);
			if (fla != null) {
				((ListView) findViewById(R.id.lvFriendlist)).setAdapter(fla);
				fla.notifyDataSetChanged();
				((ListView) findViewById(R.id.lvFriendlist)).invalidate();
			}
		}
	};

	public void onClickBack(View v) {
		finish();
	}

	/**
	 * Walks every phone contact but only logs mobile numbers; other phone types match no case and
	 * are skipped.
	 */
	public void getPhoneList() {
		Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,
				null, null, null);
		while (phones.moveToNext()) {
			int phoneType = phones.getInt(phones
					.getColumnIndex(Phone.TYPE));
			switch (phoneType) {
			case Phone.TYPE_MOBILE:
				String name = phones.getString(phones
						.getColumnIndex(Phone.DISPLAY_NAME));
				String number = phones.getString(phones
						.getColumnIndex(Phone.DATA1));
				Logger.debugE(name + "  " + number);
				break;
			}
		}
		phones.close();
	}

	void facebookSetup() {
		if (Utility.mFacebook == null) {
			Utility.mFacebook = new Facebook(DSConfig.FB_APP_KEY);
			Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		}
		SessionStore.restore(Utility.mFacebook, this);
		// A new listener is made each time, and onResume registers whichever instance is current.
		fbAuthList = new FbAPIsAuthListener();
	}

	public class FbAPIsAuthListener implements SessionEvents.AuthListener {
		@Override
		public void onAuthSucceed() {
			SessionStore.save(Utility.mFacebook, FBFriendListActivity.this);
		}

		@Override
		public void onAuthFail(String error) {
			Toast.makeText(getApplicationContext(),
					"Facebook Error: " + error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SessionEvents.removeAuthListener(fbAuthList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SessionEvents.addAuthListener(fbAuthList);
	}

	/**
	 * Only the listed fields are requested, and they are what FriendList.parse receives.
	 */
	void callFriendListing() {
		pd.setMessage("Fetching data from Facebook");
		pd.show();
		Bundle params = new Bundle();
		params.putString("fields",
				"name,id,first_name,last_name,gender,birthday");
		Utility.mAsyncRunner.request("me/friends", params,
				new FriendsRequestListener());
	}

	public class FriendsRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(final String response, final Object state) {
			FBShare(response);
		}

		/**
		 * Dismisses the dialog, which would otherwise stay up after a failed request.
		 */
		public void onFacebookError(FacebookError error, Object state) {
			pd.dismiss();
			Toast.makeText(getApplicationContext(),
					"Facebook Error: " + error.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/* Override Method */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the Facebook login activity's result back to the SDK so that LoginDialogListener
		// gets its callback.
		Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

}
