/*
 * Lists the reports saved for this device and lets the user select one to delete, open, share or
 * buy a translation for, and also sells an unlimited pack through in-app billing. Every network
 * action runs on its own background Thread, which calls WebServiceRequest.getData, stores what it
 * parsed in activity fields and then posts a `what` code to a Handler; the Handler dismisses the
 * shared progress dialog and updates the UI on the main thread. Tapping a list row copies that
 * row's values into the selection fields, and the buttons read them later. The billing observer is
 * registered in onResume and unregistered in onPause. Its callbacks lead to either
 * onTranslateClick or InAPPUnlimited.
 */
package com.app.drshrink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.app.drshrink.adapter.ReportListAdapter;
import com.app.drshrink.model.ReportListing;

import java.util.ArrayList;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportListingActivity extends Activity {

	/**
	 * One progress dialog is reused for every request: each request method shows it, and each
	 * Handler dismisses it first thing.
	 */
	private ProgressDialog pd;

	public View row;

	ReportListing rl;
	ReportListAdapter rla;
	private AbstractBillingObserver mBillingObserver;
	/**
	 * Holds the language index that onTranslateClick sends after a purchase. Popup sets it; it
	 * defaults to "0".
	 */
	String selectedLang = "0", module, user, Aggressiveness, Cleverness,
			Discription, Drive, Emotionality, Reliability, Sociability, Title;
	public String reportID;
	String age, fname, lname, gender, personality;
	/**
	 * Selection marker. 0 means no row is chosen and the open, share and delete actions show a
	 * prompt instead; a row tap sets it to 1.
	 */
	int flag = 0;
	/**
	 * Parallel lists filled by setReportShare and joined pairwise by handReportList case 4, so
	 * index i of title goes with index i of description.
	 */
	ArrayList<String> title = new ArrayList<String>();
	ArrayList<String> description = new ArrayList<String>();
	String ReportName = "";
	String ReportStatus = "";
	String LanguageID = "";
	/**
	 * Decides whether Open resumes the questionnaire (false) or shows the rating screen (true).
	 */
	Boolean isComplete = false;
	String isPurchased = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The observer only forwards each billing callback to the activity method of the same
		// name. It is built here but is not registered until onResume.
		mBillingObserver = new AbstractBillingObserver(this) {

			@Override
			public void onBillingChecked(boolean supported) {
				ReportListingActivity.this.onBillingChecked(supported);
			}

			@Override
			public void onPurchaseStateChanged(String itemId,
					Transaction.PurchaseState state) {
				ReportListingActivity.this.onPurchaseStateChanged(itemId, state);
			}

			@Override
			public void onRequestPurchaseResponse(String itemId,
					BillingRequest.ResponseCode response) {
				ReportListingActivity.this.onRequestPurchaseResponse(itemId,
						response);
			}

			@Override
			public void onSubscriptionChecked(boolean supported) {
				ReportListingActivity.this.onSubscriptionChecked(supported);

			}
		};

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_listing);
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnReportListBack),
				getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnReportListDelete),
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
		// The advert background is set only when the first advert image exists; otherwise the
		// layout keeps its own background.
		if (DSConfig.adv != null) {
			if (DSConfig.adv.getImage() != null) {
				if (DSConfig.adv.getImage().size() > 0)
					((LinearLayout) findViewById(
							R.id.llRatingAdvertisment))
							.setBackgroundDrawable(new BitmapDrawable(
									DSConfig.adv.getImage()
											.get(0)));
			}
		}
		// The report list loads asynchronously. The ListView gets no adapter until handReportList
		// case 0, so rows cannot be tapped before rl and rla are set.
		setReportWebservice();
		((ListView) findViewById(R.id.lvReportListing))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						Log.e("Click", "fdfdfdfdf");
						flag = 1;
						// Stores the row as "reportID,position"; for example, report id 17 at row
						// 3 gives "17,3". The adapter is then told to rebind its rows after the
						// value changes.
						DSConfig.position = rl.getReportID().get(pos)
								+ "," + (pos);
						rla.notifyDataSetChanged();

						// Every getter of rl is indexed by the same row position, so these lists
						// must stay aligned with the rows the adapter shows.
						reportID = rl.getReportID().get(pos);
						ReportName = rl.getName().get(pos);
						ReportStatus = rl.getStatus().get(pos);
						isPurchased = rl.getPurchased().get(pos);
						isComplete = rl.getIsComplete().get(pos);
						LanguageID = rl.getLanguage().get(pos);
					}
				});
		((Button) findViewById(R.id.btnReportListDelete))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no selection only a prompt is shown. Otherwise flag is reset before
						// the request, so a second delete needs a new row tap.
						if (flag == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ReportListingActivity.this);
							builder.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
							builder.setTitle("Dr. Shrink");
							builder.setMessage(getString(R.string._Please_select_report_delete));
							builder.create().show();
						} else {
							flag = 0;
							reportDelete();
						}
					}
				});

	}

	/**
	 * Sends the selected reportID to the deletereport endpoint. On success the server's "msg" goes
	 * into module and what=2 shows it; pressing OK there reloads the list.
	 */
	public void reportDelete() {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					String putData = "&report_id=" + reportID;
					final String resp = WebServiceRequest.getData(
							getApplicationContext(),
							"?data=deletereport", putData,
							handNWerror);
					// isSuccess is a static flag on WebServiceRequest, read right after getData on
					// the same thread, so it reflects this call's outcome.
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						module = jobj.getString("msg");
						handReportList.sendEmptyMessage(2);
					} else if (resp
							.equals(""
									+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handReportList.sendEmptyMessage(-1);
					} else {
						handReportList.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handReportList.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Clears the shared row selection before leaving, so a later listing starts with nothing
	 * chosen.
	 */
	public void onClickBack(View v) {
		DSConfig.position = "";
		flag = 0;
		finish();
	}

	public void onClickNew(View v) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), StartScreenActivity.class);
		startActivityForResult(i, 101);
		finish();
	}

	/**
	 * An incomplete report is resumed by asking the server to restart it. A complete one opens
	 * RatingActivity with the selection fields as extras.
	 */
	public void onClickOpen(View v) {
		Intent i = new Intent();
		if (flag == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ReportListingActivity.this);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			builder.setTitle("Dr. Shrink");
			builder.setMessage(getString(R.string._Please_select_report_open));
			builder.create().show();
		} else {
			if (!isComplete) {
				setStartIncompleteWebservice();
			} else {

				i.setClass(getApplicationContext(), RatingActivity.class);
				i.putExtra("Reportid", reportID);
				i.putExtra("ReportName", ReportName);
				i.putExtra("isPurchased", isPurchased);
				i.putExtra("language_id", LanguageID);
				startActivityForResult(i, 101);
			}
		}

	}

	/**
	 * Only complete reports can be shared; for incomplete ones a toast shows the Error_Share text
	 * without any network call.
	 */
	public void onClickShare(View v) {
		if (flag == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ReportListingActivity.this);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			builder.setTitle("Dr. Shrink");
			builder.setMessage(getString(R.string._Please_select_report_open_share));
			builder.create().show();
		} else {
			if (isComplete) {
				setReportShare();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.Error_Share), Toast.LENGTH_LONG)
						.show();
			}
		}

	}

	public void onClickDelete(View v) {

	}

	public void onClickFindAFriend(View v) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), FriendsReportListingActivity.class);
		startActivityForResult(i, 101);
	}

	public void onClickUnlimitedReport(View v) {
		// The stored credits must be a decimal integer string; when absent it defaults to "0". A
		// count of 1000 or more shows the _already_purchased_unlimited message instead of offering
		// the pack.
		if (Integer
				.parseInt(DSConfig.pref.getString("credits", "0")) < 1000) {
			ReportPopup();
		} else {

			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(getString(R.string._already_purchased_unlimited));
			builder1.setTitle("Dr. Shrink");
			builder1.setCancelable(true);
			builder1.setPositiveButton(getString(R.string._OK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder1.create().show();

		}
	}

	/**
	 * In app purchase code
	 */

	void ReportPopup() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(getString(R.string._report_pack));
		build.setTitle("Dr.Shrink UNLIMITED..!");
		build.setPositiveButton(R.string._yes,

		new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DSConfig.isTestMode)
					BillingController
							.requestPurchase(ReportListingActivity.this,
									"android.test.purchased", true, null);
				else
					BillingController.requestPurchase(ReportListingActivity.this, "unlimited_en", true, null);

				dialog.dismiss();
			}
		});

		build.setNegativeButton(R.string._no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		build.create().show();
	}

	/**
	 * Opens the first entry of the advert's video URL list in a viewer for ACTION_VIEW. Nothing
	 * happens unless an advert image is present.
	 */
	public void onClickAdvertisment(View v) {
		if (DSConfig.adv != null) {
			if (DSConfig.adv.getImage() != null) {
				if (DSConfig.adv.getImage().size() > 0) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(DSConfig.adv.getVideoUrl()
									.get(0)));
					startActivity(browserIntent);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes EXIT_HOME up to the caller and finishes, so a child that returns it closes every
		// activity in the chain.
		if (resultCode == DSConfig.EXIT_HOME) {
			setResult(DSConfig.EXIT_HOME);
			finish();
		}
	}

	/**
	 * Fetches the report list for the stored device_id, or "0" when none is stored. It parses the
	 * response and builds the adapter off the main thread; only the setAdapter call waits for case
	 * 0 on the UI thread.
	 */
	public void setReportWebservice() {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					String putData = "&device_id="
							+ DSConfig.pref.getString("device_id",
									"0");
					String resp = WebServiceRequest.getData(
							getApplicationContext(),
							"?data=report", putData,
							handNWerror);
					if (WebServiceRequest.isSuccess) {
						rl = new ReportListing();
						rl.parse(resp);

						rla = new ReportListAdapter(ReportListingActivity.this,
								rl, ReportListingActivity.this);
						handReportList.sendEmptyMessage(0);

					} else if (resp
							.equals(""
									+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handReportList.sendEmptyMessage(-1);
					} else {
						handReportList.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handReportList.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Requests the full report in the chosen language. A "msg" of "Incomplete" sends what=3, a
	 * boolean "personality" value sends what=6, and otherwise the six scores and the detail list
	 * are stored and what=4 builds the share intent.
	 */
	public void setReportShare() {

		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// An empty language id, as left by a row without one, is sent as "0".
					if (LanguageID.length() == 0) {
						LanguageID = "0";
					}
					String putData = "&report_id=" + reportID + "&language_id="
							+ LanguageID + "&device_id="
							+ DSConfig.pref.getString("device_id",
									"0");

					final String resp = WebServiceRequest.getData(
							getApplicationContext(),
							"?data=fullreport", putData,
							handNWerror);
					if (WebServiceRequest.isSuccess) {

						JSONObject jobj = new JSONObject(resp);
						module = jobj.getString("msg");

						if (module.equals("Incomplete")) {
							handReportList.sendEmptyMessage(3);

						} else {
							user = jobj.getString("user");

							// The server sends a boolean in place of the personality object when
							// it has no scores, so the type is checked before getJSONObject, which
							// would throw on a boolean.
							if (jobj.get("personality") instanceof Boolean) {
								handReportList.sendEmptyMessage(6);
							} else {
								JSONObject personality = jobj
										.getJSONObject("personality");
								Aggressiveness = personality
										.getString("Aggressiveness");
								Cleverness = personality
										.getString("Cleverness");
								Drive = personality.getString("Drive");
								Emotionality = personality
										.getString("Emotionality");
								Reliability = personality
										.getString("Reliability");
								Sociability = personality
										.getString("Sociability");

								JSONArray detail = jobj.getJSONArray("details");
								// New lists are built on each share so that repeated shares do not
								// pile up earlier details.
								title = new ArrayList<String>();
								description = new ArrayList<String>();
								for (int i = 0; i < detail.length(); i++) {
									JSONObject cs = detail.getJSONObject(i);
									Title = cs.getString("title");
									Discription = cs.getString("description");
									title.add(Title);
									description.add(Discription);
								}

								handReportList.sendEmptyMessage(4);
							}
						}
					} else if (resp
							.equals(""
									+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handReportList.sendEmptyMessage(-1);
					} else {
						handReportList.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handReportList.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Asks the server to restart the selected incomplete report. The raw response is kept in
	 * respMsg for handStartResponse case 0, which opens the questionnaire with it.
	 */
	public void setStartIncompleteWebservice() {

		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					String putData = "&report_id=" + reportID;

					final String resp = WebServiceRequest.getData(
							getApplicationContext(),
							"?data=startincomplete",
							putData, handNWerror);
					if (WebServiceRequest.isSuccess) {
						try {
							// respMsg is written on this worker thread and read later by the
							// Handler on the main thread, after sendEmptyMessage.
							respMsg = resp;
							handStartResponse.sendEmptyMessage(0);
						} catch (Exception e) {
							Logger.debugE("CAtab, " + e.getMessage().toString());
						}
					} else if (resp
							.equals(""
									+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handStartResponse.sendEmptyMessage(-1);
					} else {
						handStartResponse.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Records a translation purchase for the given report and language; purchaseFlag is "0" when
	 * credits are spent from Popup and "1" after a billing callback. The parameters shadow the
	 * reportID field, so the value captured at call time is sent. On success the application
	 * refreshes its credits and what=5 reloads the list once OK is pressed.
	 */
	public void onTranslateClick(final String reportID,
			final String language, final String purchaseFlag) {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					String putData = "&device_id="
							+ DSConfig.pref.getString("device_id",
									"0")
							+ "&report_id="
							+ reportID
							+ "&language="
							+ language
							+ "&mydevice=1&purchasedflag="
							+ purchaseFlag;
					final String resp = WebServiceRequest.getData(
							getApplicationContext(),
							"?data=reportpurchased", putData,
							handNWerror);
					if (WebServiceRequest.isSuccess) {
						((ApplicationClass) getApplication()).updateCredits();
						JSONObject jobj = new JSONObject(resp);
						module = jobj.getString("msg");
						handReportList.sendEmptyMessage(5);
					} else if (resp
							.equals(""
									+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handReportList.sendEmptyMessage(-1);
					} else {
						handReportList.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handReportList.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Builds the language choice: English is always item 0, and a second item is added when
	 * prefLanguage is not "0". For example, prefLanguage "3" gives [English,
	 * _arr_new_langauge[3]]; picking the second item gives which=1, so selectedLang becomes "3"
	 * and product INAPP_REPORT[3] is bought.
	 */
	public void Popup(int position) {
		String english = getString(R.string._English_Paid);
		String[] alertItems;

		if (DSConfig.pref.getString("prefLanguage", "0")
				.equals("0")) {
			alertItems = new String[1];

			alertItems[0] = english;
		} else {

			int x = Integer.parseInt(DSConfig.pref.getString(
					"prefLanguage", "0"));
			alertItems = new String[2];

			alertItems[0] = english;
			alertItems[1] = getResources().getStringArray(
					R.array._arr_new_langauge)[x];
		}
		String Buy = getString(R.string._unlock_the_juicy_detail);
		AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		builder3.setTitle(Buy).setItems(alertItems,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:

							selectedLang = "" + which;
							Logger.debugE("Selected Language" + selectedLang);
							// The check is an exact string match with "0". With no credits the
							// English report is bought through billing; otherwise a dialog offers
							// to spend credits and calls onTranslateClick with purchase flag "0".
							if (DSConfig.pref.getString(
									"credits", "0").equals("0")) {

								if (DSConfig.isTestMode)
									BillingController
											.requestPurchase(
													ReportListingActivity.this,
													"android.test.purchased",
													true, null);
								else
									BillingController
											.requestPurchase(
													ReportListingActivity.this,
													DSConfig.INAPP_REPORT[which],
													true, null);
							} else {
								AlertDialog.Builder builder1 = new AlertDialog.Builder(
										ReportListingActivity.this);
								builder1.setMessage(getString(
										R.string.VAILABLE_CREDIT).replace(
										"%@",
										""
												+ DSConfig.pref
														.getString(
																"credits",
																"0")));
								builder1.setTitle("Dr.Shrink");
								builder1.setCancelable(true);
								builder1.setNegativeButton(
										getString(R.string._no),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {

												dialog.dismiss();
											}
										});
								builder1.setPositiveButton(
										getString(R.string._yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												isPurchased = "1";
												onTranslateClick(
														reportID, ""
																+ selectedLang,
														"0");
											}
										});
								builder1.create().show();

							}
							break;

						// Only index 1 can occur here because the list has at most two items.
						// Cases 2 to 6 would take the same path, always using prefLanguage instead
						// of which.
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
							selectedLang = ""
									+ DSConfig.pref.getString(
											"prefLanguage", "0");

							Logger.debugE("Selected Language" + selectedLang);

							if (DSConfig.isTestMode)
								BillingController
										.requestPurchase(
												ReportListingActivity.this,
												"android.test.purchased",
												true, null);
							else {

								// prefLanguage must parse as an integer within the range of
								// INAPP_REPORT, or the lookup throws.
								int x = Integer
										.parseInt(DSConfig.pref
												.getString(
														"prefLanguage",
														"0"));

								BillingController
										.requestPurchase(
												ReportListingActivity.this,
												DSConfig.INAPP_REPORT[x],
												true, null);
							}
							break;

						}
						dialog.dismiss();

					}

				});

		builder3.show();
	}

	/**
	 * Passed to every getData call for network-level failures. what 0, 1 and 2 choose the message;
	 * any other value shows the dialog with only a title.
	 */
	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ReportListingActivity.this);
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

	String respMsg = "";

	/**
	 * The request threads send these codes: 0 attaches the adapter, 2 and 5 confirm and reload, 3
	 * and 6 report that sharing cannot go on, and 4 starts sharing. Case 1 shows respMsg.
	 */
	Handler handReportList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					ReportListingActivity.this);
			switch (msg.what) {

			case 0:
				// The null check covers a code 0 that arrives before the adapter was built.
				if (rla != null) {
					((ListView) findViewById(R.id.lvReportListing))
							.setAdapter(rla);
				}
				break;
			case 1:
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.setTitle("Dr. Shrink");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			case 2:
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								DSConfig.position = "";
								// Clears the stored row selection and reloads the list, so the
								// view matches the server after a delete.
								setReportWebservice();
							}
						});
				builder.setTitle("Dr. Shrink");
				builder.setMessage(module);
				builder.create().show();
				break;

			case 3:
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.setTitle("Sorry..!!");
				builder.setMessage(getString(R.string.Error_Share));
				builder.create().show();
				break;

			case 4:

				// Builds a mail-style share with an empty recipient. The text holds the six scores
				// as "N out of 10" lines, then each title and description separated by blank
				// lines; two details give "T1\n\nD1\n\nT2\n\nD2\n\n".
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "" });
				intent.putExtra(Intent.EXTRA_SUBJECT,
						"Dr.Shrink Report");
				String desctiption = "";
				for (int i = 0; i < title.size(); i++) {
					desctiption = desctiption + title.get(i) + "\n\n"
							+ description.get(i) + "\n\n";
				}
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"Personality X-Ray Report\n\n" + "Drive:" + Drive
								+ " out of 10\n" + "Reliability:" + Reliability
								+ " out of 10\n" + "Sociability:" + Sociability
								+ " out of 10\n" + "Cleverness:" + Cleverness
								+ " out of 10\n" + "Emotionality:"
								+ Emotionality + " out of 10\n"
								+ "Aggressiveness:" + Aggressiveness
								+ " out of 10\n\n" + desctiption);
				startActivity(Intent.createChooser(intent, "Dr.Shrink Report"));
				break;

			case 5:
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								DSConfig.position = "";
								setReportWebservice();
							}
						});
				builder.setTitle("Dr. Shrink");
				builder.setMessage("Report Purchased");
				builder.create().show();
				break;
			case 6:
				builder.setPositiveButton(getString(R.string._yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Yes closes this screen and starts StartScreenActivity, where a
								// new report can be made.
								finish();
								Intent i = new Intent();
								i.setClass(getApplicationContext(),
										StartScreenActivity.class);
								startActivityForResult(i, 101);

							}
						});
				builder.setNegativeButton(getString(R.string._no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				builder.setTitle("Dr. Shrink");
				builder.setMessage(getString(R.string._report_error));
				builder.create().show();
			}
		}
	};

	/**
	 * Case 0 adds the selected ReportName to the restart response under "Name" and hands it to
	 * QuestionActivity, then finishes. If the response is not a JSON object, the exception is
	 * printed and nothing opens.
	 */
	Handler handStartResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ReportListingActivity.this);
			switch (msg.what) {
			case 0:
				Intent i = new Intent();
				i.setClass(getApplicationContext(), QuestionActivity.class);
				try {
					JSONObject object = new JSONObject(respMsg);
					object.put("Name", ReportName);
					i.putExtra("resp", object.toString());
					startActivityForResult(i, 101);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.setTitle("Dr. Shrink");
				builder.setMessage(respMsg);
				builder.create().show();
				break;
			}
		}
	};
	/**
	 * The server message from InAPPUnlimited, written on its worker thread and shown by
	 * handUnlimitedResponse case 0.
	 */
	String msgResponse = "";
	Handler handUnlimitedResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ReportListingActivity.this);
			switch (msg.what) {
			case 0:
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				builder.setTitle("Dr. Shrink");
				builder.setMessage(msgResponse);
				builder.create().show();
				break;

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared selection so another screen does not see a stale row of this list.
		DSConfig.position = "";
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Billing callbacks are forwarded only while this activity is in the foreground.
		// Unregistering here pairs with the register call in onResume.
		BillingController.unregisterObserver(mBillingObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BillingController.registerObserver(mBillingObserver);
		// The support check answers through the observer's onBillingChecked.
		BillingController.checkBillingSupported(this);
	}

	public void onBillingChecked(boolean supported) {

		// Only an unsupported result is reported to the user. A supported result does nothing.
		if (!supported) {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle("Dr. Shrink");
			build.setMessage("InApp Billing Not Supported");
			build.setPositiveButton("",

			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			build.create().show();
		}

	}

	/**
	 * A PURCHASED state for "unlimited_en" credits the unlimited pack. Any other purchased item is
	 * treated as a translation of the currently selected reportID in selectedLang, sent with
	 * purchase flag "1".
	 */
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {

		if (itemId.equals("unlimited_en")
				&& state == Transaction.PurchaseState.PURCHASED) {

			InAPPUnlimited();

		} else if (state == Transaction.PurchaseState.PURCHASED) {

			onTranslateClick(reportID, "" + selectedLang, "1");
		}

	}

	/**
	 * Uses the same routing as onPurchaseStateChanged, keyed on a RESULT_OK response instead of
	 * the PURCHASED state.
	 */
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {

		if (itemId.equals("unlimited_en")
				&& response == BillingRequest.ResponseCode.RESULT_OK) {
			InAPPUnlimited();
		} else if (response == BillingRequest.ResponseCode.RESULT_OK) {
			onTranslateClick(reportID, "" + selectedLang, "1");
		}

	}

	public void onSubscriptionChecked(boolean supported) {

	}

	/**
	 * Registers the unlimited pack with the server for this device. The returned balance is stored
	 * in DSConfig.Balance and in the "credits" preference, which onClickUnlimitedReport and Popup
	 * read later. commit writes the preference before the message is posted.
	 */
	void InAPPUnlimited() {
		pd.show();

		new Thread() {
			@Override
			public void run() {
				try {
					String putData = "&device_id="
							+ DSConfig.pref.getString("device_id",
									"0") + "&pack_id=8";
					final String resp = WebServiceRequest.getData(
							getApplicationContext(),
							"?data=innerpurchase", putData,
							handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						module = jobj.getString("msg");
						DSConfig.Balance = jobj.getString("balance");
						SharedPreferences.Editor edit = DSConfig.pref.edit();
						edit.putString("credits", ""
								+ DSConfig.Balance);
						edit.commit();
						msgResponse = jobj.getString("msg");

						handUnlimitedResponse.sendEmptyMessage(0);

					} else if (resp
							.equals(""
									+ WebServiceRequest.CONNECTION_TIMEOUT)
							|| resp.equals(""
									+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handUnlimitedResponse.sendEmptyMessage(-1);
					} else {
						handUnlimitedResponse.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handUnlimitedResponse.sendEmptyMessage(-1);
				}
			}
		}.start();

	}
}
