/*
 * Lets the user pick friends from Facebook or the device address book, sends that list to a web
 * service, and shows the returned friends in one ListView. Tapping a friend then loads that
 * friend's reports into the same ListView, where a report can be opened or bought. Every network
 * call runs on a new background thread and posts a message to a Handler, which dismisses the
 * shared progress dialog and swaps the list's adapter on the UI thread. The fields fb, phone,
 * selectedOption, responseTOFB and isOnFirstView record which list is showing and which source is
 * active, so row clicks, the back button and purchase completion act on the right data. Purchases
 * go through BillingController: a RESULT_OK response calls onTranslateClick to record the purchase
 * on the server, and then handPurchaseResponse reloads the friend's reports.
 */
package com.app.drshrink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.app.drshrink.Util.Fonts;
import com.app.drshrink.Util.Logger;
import com.app.drshrink.Util.WebServiceRequest;
import com.app.drshrink.adapter.FacebookFriendListAdapter;
import com.app.drshrink.adapter.ReportListAdapter;
import com.app.drshrink.facebooknew.SessionEvents;
import com.app.drshrink.facebooknew.SessionStore;
import com.app.drshrink.facebooknew.Utility;
import com.app.drshrink.model.FacebookFriendList;
import com.app.drshrink.model.ReportListing;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.ArrayList;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsReportListingActivity extends Activity {

	ProgressDialog pd;

	/**
	 * Message code and call type for a friend list built from Facebook; handFriendList treats it
	 * the same as GET_FRIENDS_LIST.
	 */
	public static final int GET_FRIENDS_LIST_FB = 30;

	/**
	 * Call type given to FacebookFriendList for address-book lists; getCallType later returns it
	 * as the message code to post.
	 */
	public static final int GET_FRIENDS_LIST = 33;
	public static final int GET_FRIEND_REPORT = 43;

	/**
	 * Posted after a friend's reports have been parsed into rl and rla.
	 */
	public static final int GET_REPORT = 53;

	/**
	 * Built in onCreate, registered in onResume and unregistered in onPause, so billing callbacks
	 * only arrive while the screen is in the foreground.
	 */
	private AbstractBillingObserver mBillingObserver;

	/* facebook - declaration */
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 777;

	FbAPIsAuthListener fbAuthList;

	int callType = 0;

	/**
	 * Last parsed friend list, or null until one loads; a tapped row position indexes its getFB_ID
	 * or getPhone_ID lists to find the friend whose reports to fetch.
	 */
	FacebookFriendList selectedFriendList;

	/**
	 * Parallel lists filled by PhoneNumber: index i of names and index i of numbers describe the
	 * same contact.
	 */
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<String> numbers = new ArrayList<String>();

	FacebookFriendListAdapter fla;

	ReportListAdapter rla;

	/**
	 * Reports of the selected friend; its per-row lists (getReport_id, getName, getPurchase,
	 * getLanguage) are indexed by SelectedFriendPosition.
	 */
	ReportListing rl;

	/**
	 * 1 after the Facebook source was chosen, 2 after the address book; onClickBack uses it to
	 * restore fb or phone.
	 */
	int selectedOption;

	/**
	 * fb or phone is 1 while a friend list is showing, so a row tap is read as a friend; both 0
	 * means the report list is showing and a tap selects a report.
	 */
	int fb = 0;
	int phone = 0;
	int Report = 0;

	/**
	 * Report id chosen in Popup, kept until the billing response arrives and
	 * onRequestPurchaseResponse passes it to onTranslateClick.
	 */
	public String reportId = "";

	String num;
	/**
	 * Language sent when recording a purchase: "0" for the English option, otherwise the stored
	 * prefLanguage value.
	 */
	String selectedLang = "0";

	/**
	 * True while the friend list is showing; the back button finishes the activity in that state
	 * and otherwise returns to the friend list.
	 */
	boolean isOnFirstView = true;

	/**
	 * Set to 1 only when a report row is tapped; onClickOpen refuses to open anything while it is
	 * 0.
	 */
	int reportSelected = 0;

	String respMsg = "";

	/**
	 * Created on the main thread, so its messages run there and it may touch views. Both lists
	 * share lvReportListing and only the adapter is swapped. Any other what, such as the -1 sent
	 * on failure, only dismisses the progress dialog.
	 */
	Handler handFriendList = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {

			case GET_REPORT:
				if (rla != null) {
					ListView lvTemp = (ListView) findViewById(R.id.lvReportListing);
					lvTemp.setAdapter(rla);
					rla.notifyDataSetChanged();
				}
				break;
			case GET_FRIENDS_LIST:
			case GET_FRIENDS_LIST_FB:

				if (selectedFriendList.getMsg().contains("Successful")) {

				}
				if (fla != null) {
					ListView lvTemp = (ListView) findViewById(R.id.lvReportListing);
					lvTemp.setAdapter(fla);
					fla.notifyDataSetChanged();
				}

				break;

			}
		}
	};

	/**
	 * Given to WebServiceRequest on every call; what 0, 1 and 2 choose the network, no-internet or
	 * server error text, and any other value shows the dialog without a message.
	 */
	Handler handNWerror = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();

			AlertDialog.Builder builder = new AlertDialog.Builder(
					FriendsReportListingActivity.this);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setTitle("Dr. Shrink");

			if (msg.what == 0) {
				builder.setMessage(getString(R.string.MSG_NETWORK_ERROR));
			} else if (msg.what == 1) {
				builder.setMessage(getString(R.string.MSG_NETWORK_NO_INTERNET));
			} else if (msg.what == 2) {
				builder.setMessage(getString(R.string.MSG_SERVER_ERROR));
			}
			builder.create().show();
		}
	};

	String isPurchased = "0";

	/**
	 * Row index of the tapped report in rl, set by the item click and again in Popup.
	 */
	int SelectedFriendPosition = 0;

	/**
	 * Friend row position used by the last report request from either source, so
	 * handPurchaseResponse can reload that same friend.
	 */
	int purchasedFacebookID = 0;

	// After a purchase is registered, reload the reports of the selected friend
	Handler handPurchaseResponse = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == 0) {
				// responseTOFB picks the id list: with 1 the position is looked up in the Facebook
				// ids, otherwise in the phone ids.
				if (responseTOFB == 1) {
					setReportWebserviceFacebook(purchasedFacebookID);
				} else {
					setReportWebservicePhone(purchasedFacebookID);
				}
			}
		}
	};

	// Opens the selected report as purchased
	Handler handReportResponse = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			if (msg.what == 0) {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), RatingActivity.class);
				i.putExtra("Reportid",
						(String) rl.getReport_id().get(SelectedFriendPosition));
				i.putExtra("ReportName",
						(String) rl.getName().get(SelectedFriendPosition));
				i.putExtra("language_id",
						(String) rl.getLanguage().get(SelectedFriendPosition));
				// Always "1" here, unlike onClickOpen, which passes the purchase value from the
				// server.
				i.putExtra("isPurchased", "1");
				startActivityForResult(i, 101);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each billing callback is forwarded to the activity method of the same name; subscription
		// checks are ignored.
		mBillingObserver = new AbstractBillingObserver(this) {

			@Override
			public void onBillingChecked(boolean supported) {
				FriendsReportListingActivity.this.onBillingChecked(supported);
			}

			@Override
			public void onPurchaseStateChanged(String itemId,
					Transaction.PurchaseState state) {
				FriendsReportListingActivity.this.onPurchaseStateChanged(
						itemId, state);
			}

			@Override
			public void onRequestPurchaseResponse(String itemId,
					BillingRequest.ResponseCode response) {
				FriendsReportListingActivity.this.onRequestPurchaseResponse(
						itemId, response);
			}

			@Override
			public void onSubscriptionChecked(boolean supported) {
			}

		};

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_listing);

		// One progress dialog is reused for every request; each Handler dismisses it when the
		// result arrives.
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		callType = GET_FRIENDS_LIST;

		// Asks for the friend source at once, because nothing fills the list until Facebook or the
		// address book is chosen.
		Alert();

		Fonts.setButtonTextFont((Button) findViewById(R.id.btnReportListBack),
				getApplicationContext(), "HelveticaRounded.otf");

		Fonts.setButtonTextFont(
				(Button) findViewById(R.id.btnReportListDelete),
				getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setButtonTextFont(
				(Button) findViewById(R.id.btnReportListFindAFriendReport),
				getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnReportListNew),
				getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnReportListOpen),
				getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnReportListShare),
				getApplicationContext(), "HelveticaRounded.otf");
		// The first image of the loaded advertisement, if any, becomes the banner background.
		if (DSConfig.adv != null && DSConfig.adv.getImage() != null
				&& DSConfig.adv.getImage().size() > 0) {
			LinearLayout llAdd = (LinearLayout) findViewById(R.id.llRatingAdvertisment);
			llAdd.setBackgroundDrawable(new BitmapDrawable(
					DSConfig.adv.getImage().get(0)));
		}

		((Button) findViewById(R.id.btnReportListShare)).setVisibility(View.GONE);
		((Button) findViewById(R.id.btnReportListFindAFriendReport))
				.setVisibility(View.GONE);
		((Button) findViewById(R.id.btnJuicyDetailReport))
				.setVisibility(View.GONE);
		((Button) findViewById(R.id.btnReportListDelete)).setVisibility(View.GONE);

		ListView lv = (ListView) findViewById(R.id.lvReportListing);
		// What a row stands for depends on the mode. For example, with fb == 1 a tap on row 3
		// fetches the reports of getFB_ID().get(3). With both flags at 0 it stores "reportId,pos"
		// in DSConfig.position, redraws the list and remembers the row for onClickOpen.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				isOnFirstView = false;

				if (fb == 1) {
					reportSelected = 0;
					setReportWebserviceFacebook(pos);
				} else if (phone == 1) {
					reportSelected = 0;
					setReportWebservicePhone(pos);
				} else {
					DSConfig.position = rl.getReportID().get(pos)
							+ "," + pos;
					rla.notifyDataSetChanged();

					SelectedFriendPosition = pos;

					reportSelected = 1;
				}

			}
		});

		facebookSetup();
	}

	/**
	 * Fetches the reports of the friend at pos in the Facebook id list with a GET of
	 * ?data=friendreport&device_id=…&id=…&type=facebook. The position is stored first so a later
	 * purchase can reload the same friend.
	 */
	public void setReportWebserviceFacebook(final int pos) {
		purchasedFacebookID = pos;
		pd.show();
		Thread t = new Thread() {
			public void run() {
				try {
					String data = "?data=friendreport";

					String str = "&device_id="
							+ DSConfig.pref.getString("device_id", "0") + "&id="
							+ selectedFriendList.getFB_ID().get(pos)
							+ "&type=facebook";

					String resp = WebServiceRequest.getData(
							getApplicationContext(), data, str, handNWerror);
					// isSuccess is a static field read just after getData returns, so it describes
					// the most recent call made through WebServiceRequest.
					if (WebServiceRequest.isSuccess) {

						// Clearing fb and phone switches row taps to report selection before
						// GET_REPORT shows the new list.
						phone = 0;
						fb = 0;
						Report = 1;
						rl = new ReportListing();

						rl.parse(resp);
						rla = new ReportListAdapter(
								FriendsReportListingActivity.this, rl,
								FriendsReportListingActivity.this);

						handFriendList.sendEmptyMessage(GET_REPORT);

					} else {
						// On failure -1 is posted, which only closes the progress dialog; any
						// error dialog comes through handNWerror, which was passed to getData.
						String serverErr = "" + WebServiceRequest.CONNECTION_TIMEOUT;
						if (resp.equals(serverErr)
								|| resp.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handFriendList.sendEmptyMessage(-1);
						} else {
							handFriendList.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handFriendList.sendEmptyMessage(-1);
				}
			}
		};
		t.start();
	}

	/**
	 * Same flow as setReportWebserviceFacebook, but the id comes from getPhone_ID and the type is
	 * phone.
	 */
	public void setReportWebservicePhone(final int pos) {
		purchasedFacebookID = pos;
		pd.show();
		Thread t = new Thread() {
			public void run() {
				try {
					String data = "?data=friendreport";

					String str = "&device_id="
							+ DSConfig.pref.getString("device_id", "0") + "&id="
							+ selectedFriendList.getPhone_ID().get(pos)
							+ "&type=phone";

					String resp = WebServiceRequest.getData(
							getApplicationContext(), data, str, handNWerror);
					if (WebServiceRequest.isSuccess) {
						phone = 0;
						fb = 0;
						Report = 1;
						rl = new ReportListing();

						rl.parse(resp);
						rla = new ReportListAdapter(
								FriendsReportListingActivity.this, rl,
								FriendsReportListingActivity.this);
						handFriendList.sendEmptyMessage(GET_REPORT);

					} else {
						String serverErr = "" + WebServiceRequest.CONNECTION_TIMEOUT;
						if (resp.equals(serverErr)
								|| resp.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handFriendList.sendEmptyMessage(-1);
						} else {
							handFriendList.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handFriendList.sendEmptyMessage(-1);
				}
			}
		};
		t.start();

	}

	/**
	 * Reads every phone row from the contacts provider, keeps the name and number, and posts them
	 * as a phone friend list. The cursor is closed at the end whether or not rows were found.
	 */
	void PhoneNumber() {
		phone = 1;
		fb = 0;
		responseTOFB = 0;
		selectedOption = 2;
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };

		Cursor people = FriendsReportListingActivity.this
				.getContentResolver().query(uri, projection, null, null, null);
		numbers = new ArrayList<String>();
		names = new ArrayList<String>();
		if (people != null && people.getCount() > 0) {
			int indexName = people
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int indexNumber = people
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			people.moveToFirst();
			do {
				// String.valueOf turns a null column into "null", so the check below drops rows
				// missing a name or number, along with any whose text contains "null".
				String name = new StringBuilder(String.valueOf(people.getString(indexName)))
						.toString();
				String number = new StringBuilder(String.valueOf(people.getString(indexNumber)))
						.toString();

				if (!number.contains("null") && !name.contains("null")) {
					// Strips parentheses, plus signs, spaces and hyphens; "+1 (555) 123-4567"
					// becomes "15551234567".
					num = number.replaceAll("[()+ ]", "").replace("-", "");
					names.add(name);
					numbers.add(num);
					Log.e("Name", names.toString());
					Log.e("Number", numbers.toString());

				}

			} while (people.moveToNext());
			// The progress dialog and request start only after the whole cursor has been read, so
			// the thread sees complete names and numbers lists.
			pd.show();
			Thread t = new Thread() {
				public void run() {
					try {
						JSONObject frndList = new JSONObject();

						if (names != null) {

							// Keyed by number, so a number shared by two contacts keeps only the
							// later name, because JSONObject.put replaces the earlier value.
							for (int i = 0; i < names.size(); i++) {
								frndList.put(numbers.get(i), names.get(i));
							}

						}

						// POST body: data=friendlist, the device id, type phone, an empty token
						// and the number-to-name map.
						JSONObject req = new JSONObject();
						req.put("data", "friendlist");
						req.put("device_id",
								"" + DSConfig.pref.getString("device_id", ""));
						req.put("type", "phone");
						req.put("token", "");
						req.put("phone", frndList);

						String resp = WebServiceRequest
								.postData(
										getApplicationContext(),
										"http://service.example/facebook/webservice/point_friend.php",
										req, handNWerror);
						if (WebServiceRequest.isSuccess) {

							try {
								// Parsed with GET_FRIENDS_LIST as call type, so getCallType makes
								// handFriendList attach fla.
								selectedFriendList = new FacebookFriendList(
										FriendsReportListingActivity.this,
										FriendsReportListingActivity.GET_FRIENDS_LIST);
								selectedFriendList.parse(resp);
								fla = new FacebookFriendListAdapter(
										FriendsReportListingActivity.this,
										selectedFriendList,
										selectedFriendList.getCallType());
								handFriendList.sendEmptyMessage(selectedFriendList
										.getCallType());
							} catch (Exception ex) {
								Logger.debugE("CAtab, " + ex.getMessage());
							}

						} else {
							String serverErr = "" + WebServiceRequest.CONNECTION_TIMEOUT;
							if (resp.equals(serverErr)
									|| resp.equals(""
											+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
								handFriendList.sendEmptyMessage(-1);
							} else {
								handFriendList.sendEmptyMessage(-1);
							}
						}
					} catch (Exception ex) {
						Logger.debugE("" + ex.getMessage());
					}
				}
			};
			t.start();

		} else {
			// Runs only when the query returned no rows at all.
			AlertPhone();
		}
		if (people != null)
			people.close();
	}

	/**
	 * The Facebook button loads friends at once with a valid saved session; otherwise it starts
	 * authorization, and LoginDialogListener loads the friends on success.
	 */
	void Alert() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(getString(R.string._pick_up_frd));
		builder1.setTitle("Dr. Shrink");
		builder1.setCancelable(true);

		builder1.setPositiveButton("Facebook Connect",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						if (Utility.mFacebook.isSessionValid()) {
							FBShare();
						} else {
							Utility.mFacebook.authorize(
									FriendsReportListingActivity.this,
									Utility.permissions, DSConfig.AUTHORIZE_ACTIVITY_RESULT_CODE,
									new LoginDialogListener());
						}

					}
				});

		builder1.setNegativeButton("Address Book",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						PhoneNumber();
					}
				});

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	void AlertPhone() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(getString(R.string._no_report));
		builder1.setTitle("Dr. Shrink");
		builder1.setCancelable(true);
		builder1.setPositiveButton(getString(R.string._OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	/**
	 * Two levels: on the friend list, back clears the mode flags and closes the screen. On a
	 * report list it restores fb or phone from selectedOption and reposts the friend list's call
	 * type, which reattaches fla without a new request. For example, with selectedOption 1 it sets
	 * fb and responseTOFB to 1. That branch reads selectedFriendList, which a report list implies
	 * was loaded.
	 */
	public void onClickBack(View v) {

		reportSelected = 0;
		DSConfig.position = "";
		if (isOnFirstView) {
			phone = 0;
			fb = 0;
			Report = 0;
			responseTOFB = 0;
			finish();
		} else {
			fb = 0;
			phone = 0;
			if (selectedOption == 1) {
				fb = 1;
				responseTOFB = 1;
			} else {
				responseTOFB = 0;
				phone = 1;
			}
			isOnFirstView = true;
			handFriendList.sendEmptyMessage(selectedFriendList.getCallType());
		}
	}

	public void onClickNew(View v) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), StartScreenActivity.class);
		startActivityForResult(i, 101);
	}

	/**
	 * With no report tapped it shows a prompt. A purchase value containing "0" counts as not
	 * bought and opens the buy menu; otherwise RatingActivity opens with the report's id, name,
	 * purchase flag and language.
	 */
	public void onClickOpen(View v) {
		Intent i = new Intent();
		pd.dismiss();

		if (reportSelected == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setTitle("Dr. Shrink");
			builder
					.setMessage(getString(R.string._Please_select_report_open));
			builder.create().show();
		} else if (((String) rl.getPurchase().get(SelectedFriendPosition)).contains("0")) { // not purchased
			reportId = (String) rl.getReport_id().get(SelectedFriendPosition);
			Popup(SelectedFriendPosition);
		} else {
			i.setClass(getApplicationContext(), RatingActivity.class);
			i.putExtra("Reportid",
					(String) rl.getReport_id().get(SelectedFriendPosition));
			i.putExtra("ReportName",
					(String) rl.getName().get(SelectedFriendPosition));
			i.putExtra("isPurchased",
					(String) rl.getPurchase().get(SelectedFriendPosition));
			i.putExtra("language_id",
					(String) rl.getLanguage().get(SelectedFriendPosition));
			startActivityForResult(i, 101);

		}

	}

	public void onClickShare(View v) {
	}

	public void onClickDelete(View v) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), InviteFriendActivity.class);
		startActivityForResult(i, 101);
	}

	public void onClickFindAFriend(View v) {
	}

	
	/**
	 * Opens the first video URL in a viewer; the guard checks the image list, so getVideoUrl is
	 * expected to have an entry whenever an image exists.
	 */
	public void onClickAdvertisment(View v) {
		if (DSConfig.adv != null && DSConfig.adv.getImage() != null
				&& DSConfig.adv.getImage().size() > 0) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(DSConfig.adv.getVideoUrl().get(0)));
			startActivity(browserIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// EXIT_HOME is passed on as this activity's own result so each screen in the chain closes
		// in turn.
		if (resultCode == DSConfig.EXIT_HOME) {
			setResult(DSConfig.EXIT_HOME);
			finish();
		}

		// Called for every request code, so the Facebook library sees the authorization result
		// when it returns through this activity.
		Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * Marks Facebook as the active source and POSTs data=friendlist, the device id, type facebook
	 * and the current access token. The parsed list is posted with GET_FRIENDS_LIST_FB as call
	 * type.
	 */
	public void FBShare() {
		fb = 1;
		phone = 0;
		selectedOption = 1;
		responseTOFB = 1;

		pd.show();

		Thread t = new Thread() {
			public void run() {
				super.run();

				JSONObject req = new JSONObject();
				try {
					req.put("data", "friendlist");
					req.put("device_id",
							"" + DSConfig.pref.getString("device_id", ""));
					req.put("type", "facebook");
					req.put("token", "" + Utility.mFacebook.getAccessToken());

					String resp = WebServiceRequest
							.postData(
									getApplicationContext(),
									"http://service.example/facebook/webservice/point_friend.php",
									req, handNWerror);
					if (WebServiceRequest.isSuccess) {

						try {
							selectedFriendList = new FacebookFriendList(
									FriendsReportListingActivity.this,
									FriendsReportListingActivity.GET_FRIENDS_LIST_FB);

							selectedFriendList.parse(resp);
							fla = new FacebookFriendListAdapter(
									FriendsReportListingActivity.this,
									selectedFriendList,
									selectedFriendList.getCallType());

							handFriendList.sendEmptyMessage(selectedFriendList
									.getCallType());
						} catch (Exception ex) {
							Logger.debugE("CAtab, " + ex.getMessage());
						}

					} else {
						
						String serverErr = "" + WebServiceRequest.CONNECTION_TIMEOUT;
						if (resp.equals(serverErr)
								|| resp.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handFriendList.sendEmptyMessage(-1);
						} else {
							handFriendList.sendEmptyMessage(-1);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		t.start();
	}

	/**
	 * Records a bought report on the server with a GET of ?data=reportpurchased carrying
	 * report_id, language, mydevice=0 and purchasedflag=1. Success posts 0 to
	 * handPurchaseResponse, which reloads the friend's reports so the new purchase state shows.
	 */
	public void onTranslateClick(final String reportID, final String language) {
		pd.show();

		Thread t = new Thread() {
			public void run() {
				try {
					String data = "?data=reportpurchased";

					String str = "&device_id=" + DSConfig.pref.getString("device_id", "0")
							+ "&report_id=" + reportID + "&language="
							+ language + "&mydevice=0&purchasedflag=1";

					String resp = WebServiceRequest.getData(
							getApplicationContext(), data, str, handNWerror);

					if (WebServiceRequest.isSuccess) {
						handPurchaseResponse.sendEmptyMessage(0);
					} else {
						String serverErr = "" + WebServiceRequest.CONNECTION_TIMEOUT;
						if (resp.equals(serverErr)
								|| resp.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handPurchaseResponse.sendEmptyMessage(-1);
						} else {
							handPurchaseResponse.sendEmptyMessage(-1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();

	}

	/**
	 * English is always the first item; when prefLanguage is not "0" a second item names that
	 * language from _arr_new_langauge. For example, with prefLanguage "3" item 0 buys
	 * INAPP_REPORT[0] with selectedLang "0", and item 1 buys INAPP_REPORT[3] with selectedLang
	 * "3".
	 */
	public void Popup(final int position) {

		String items[];

		if (DSConfig.pref.getString("prefLanguage", "0").equals("0")) {
			items = new String[] { getString(R.string._English_Paid) };
		} else {

			final int x = Integer.parseInt(DSConfig.pref.getString(
					"prefLanguage", "0"));
			items = new String[] { getString(R.string._English_Paid),
					getResources().getStringArray(R.array._arr_new_langauge)[x] };
		}
		AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		builder3.setTitle(getString(R.string._Buy_report))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {

						// reportId and the position are stored before the purchase starts, because
						// the billing result arrives later through onRequestPurchaseResponse.
						reportId = (String) rl.getReport_id().get(position);
						SelectedFriendPosition = position;
						switch (which) {
						case 0:
							selectedLang = new StringBuilder(String.valueOf(which)).toString();
							Logger.debugE("Selected Language" + selectedLang);
							// In test mode the platform's reserved test product id is bought in
							// place of the real item.
							if (DSConfig.isTestMode) {
								BillingController
										.requestPurchase(
												FriendsReportListingActivity.this,
												"android.test.purchased", true, null);
							} else {
								BillingController.requestPurchase(
										FriendsReportListingActivity.this,
										DSConfig.INAPP_REPORT[which], true, null);
							}

							break;
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
							selectedLang = DSConfig.pref.getString(
									"prefLanguage", "0");
							Logger.debugE("Selected Language" + selectedLang);
							if (DSConfig.isTestMode) {
								BillingController
										.requestPurchase(
												FriendsReportListingActivity.this,
												"android.test.purchased", true, null);
							} else {
								final int x = Integer.parseInt(DSConfig.pref
										.getString("prefLanguage", "0"));
								BillingController.requestPurchase(
										FriendsReportListingActivity.this,
										DSConfig.INAPP_REPORT[x], true, null);
							}
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});
		builder3.show();
	}

	/*****
	 * BILLING
	 ********/

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Result of checkBillingSupported, which runs on every resume; a dialog appears only when
	 * billing is not supported.
	 */
	public void onBillingChecked(boolean supported) {
		if (!supported) {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle("Dr. Shrink");
			build.setMessage("InApp Billing Not Supported");
			build.setPositiveButton("", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			build.create().show();
		}
	}

	public void onPurchaseStateChanged(String itemId,
			Transaction.PurchaseState state) {
	}

	/**
	 * 1 when the Facebook source is active and 0 for the address book; set by FBShare, PhoneNumber
	 * and onClickBack, and read by handPurchaseResponse.
	 */
	int responseTOFB = 0;

	/**
	 * Only RESULT_OK goes on to record the purchase, using the reportId and selectedLang stored in
	 * Popup; other response codes are ignored.
	 */
	public void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response) {

		if (response == BillingRequest.ResponseCode.RESULT_OK) {
			Logger.debugE("Purcahse response called");
			onTranslateClick(reportId, "" + selectedLang);
		}
	}

	/****** END BILLING ********/

	
	/***Facebook****/

	void facebookSetup() {
		// The Facebook client lives in static Utility fields and is created only once; restoring
		// the saved session lets isSessionValid succeed without a new login.
		if (Utility.mFacebook == null) {
			Utility.mFacebook = new Facebook(DSConfig.FB_APP_KEY);
			Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		}
		SessionStore.restore(Utility.mFacebook, this);
		fbAuthList = new FbAPIsAuthListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removes what onResume added, so listeners are never registered twice across pause and
		// resume cycles.
		SessionEvents.removeAuthListener(fbAuthList);
		BillingController.unregisterObserver(mBillingObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SessionEvents.addAuthListener(fbAuthList);
		BillingController.registerObserver(mBillingObserver);
		BillingController.checkBillingSupported(this);
	}

	/**
	 * Registered while resumed; a successful authorization saves the session and loads the
	 * Facebook friend list.
	 */
	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {

			SessionStore.save(Utility.mFacebook, FriendsReportListingActivity.this);
			FBShare();
		}

		public void onAuthFail(String error) {
			Toast.makeText(getApplicationContext(), "Facebook Error: " + error,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles the authorize call from Alert: completion saves the session and loads friends, while
	 * errors and cancel are passed to SessionEvents as login errors.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionStore.save(Utility.mFacebook, FriendsReportListingActivity.this);
			FBShare();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

}
