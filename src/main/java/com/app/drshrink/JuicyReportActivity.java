/*
 * Shows a locked teaser for a named report and lets the user unlock it either by spending stored
 * credits or through an in-app purchase. onCreate reads the report name, id and gender from the
 * launching intent and fills two teaser lines. The unlock button opens a language chooser (Popup),
 * which either starts a billing purchase or offers to spend credits. Both paths end in
 * onTranslateClick, which posts the purchase on a background thread and reports back through two
 * Handlers that open ReportActivity or show an alert. selectedLang and isPurchased are shared
 * between the dialog, the billing callbacks and that thread.
 */
package com.app.drshrink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.drshrink.Util.Fonts;
import com.app.drshrink.Util.Logger;
import com.app.drshrink.Util.WebServiceRequest;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.json.JSONObject;

public class JuicyReportActivity extends Activity {

	String msgResponse;


	/**
	 * Shared progress dialog: onTranslateClick shows it, and whichever Handler receives the result
	 * dismisses it on the UI thread.
	 */
	ProgressDialog pd;

	private static final String TAG = "Dr.Shrink";

	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 1;
	private AlertDialog.Builder myAlertDialog;
	private String reportName;
	int juicyflag = 0, unlimited = 0;
	String balance, module, reportID;
	private String gender;
	/**
	 * Language value sent to the server and passed to the report: "0" is the paid English option,
	 * otherwise Popup copies in the saved prefLanguage before a purchase starts.
	 */
	String selectedLang = "0";
	/**
	 * Becomes "1" once credits are spent or a purchase succeeds, and is handed to ReportActivity
	 * as a string flag.
	 */
	String isPurchased = "0";
	/**
	 * Forwards billing library callbacks to this activity's same-named methods; it is created here
	 * so that onResume can register it.
	 */
	private AbstractBillingObserver mBillingObserver;
	TextView txtJuicyBoxText1, txtJuicyBoxText2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBillingObserver = new AbstractBillingObserver(this) {

			@Override
			public void onBillingChecked(boolean supported) {
				JuicyReportActivity.this.onBillingChecked(supported);
			}

			@Override
			public void onPurchaseStateChanged(String itemId,
					Transaction.PurchaseState state) {
				JuicyReportActivity.this.onPurchaseStateChanged(itemId, state);
			}

			@Override
			public void onRequestPurchaseResponse(String itemId,
					BillingRequest.ResponseCode response) {
				JuicyReportActivity.this.onRequestPurchaseResponse(itemId,
						response);
			}

			@Override
			public void onSubscriptionChecked(boolean supported) {
				JuicyReportActivity.this.onSubscriptionChecked(supported);
			}

		};

		setContentView(R.layout.activity_juicy_report);

		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// ReportName, reportID and Gender are expected as extras; a missing Gender leaves gender
		// null, and the equals call below then throws.
		Bundle b = getIntent().getExtras();
		reportName = b.getString("ReportName");
		reportID = b.getString("reportID");
		gender = b.getString("Gender");

		Fonts.setButtonTextFont((Button) findViewById(R.id.btnJuicyReportHome),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnJuicyReporUnlock),
				getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtJuicyReportTitle),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtJuicyReportBoxTitle),
				getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtJuicyBoxText1),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtJuicyBoxText2),
				getApplicationContext(), "HelveticaNeueBD.otf");
		// Only the exact value "M" selects the he-texts; any other value, including lowercase,
		// gets the she-variants. Each line is the report name in quotes followed by the resource
		// text, e.g. "X" plus the string.
		if (gender.equals("M")) {

			((TextView) findViewById(R.id.txtJuicyBoxText1)).setText("\""
					+ reportName
					+ "\" "
					+ getResources()
							.getString(
									R.string._private_self_what_he_would_only_tell_dr_shrink));
			((TextView) findViewById(R.id.txtJuicyBoxText2)).setText("\""
					+ reportName
					+ "\" "
					+ getResources()
							.getString(
									R.string._top_secret_sex_fantasies_what_he_is_sure_to_deny));

		} else {

			((TextView) findViewById(R.id.txtJuicyBoxText1)).setText("\""
					+ reportName
					+ "\" "
					+ getResources()
							.getString(
									R.string._private_self_what_he_would_only_tell_dr_shrink_she));
			((TextView) findViewById(R.id.txtJuicyBoxText2)).setText("\""
					+ reportName
					+ "\" "
					+ getResources()
							.getString(
									R.string._top_secret_sex_fantasies_what_he_is_sure_to_deny_she));

		}

	}

	/**
	 * Asks the billing library to replay earlier purchases only while the observer reports they
	 * have not yet been restored, so repeated calls do not restore twice.
	 */
	private void restoreTransactions() {
		// This checks if transactions have already been restored
		if (!mBillingObserver.isTransactionsRestored()) {
			BillingController.restoreTransactions(this);
		}
	}

	/**
	 * Passed to WebServiceRequest.getData so that network failures reach the UI thread. msg.what
	 * chooses the text: 0 is a network error, 1 is no internet, 2 is a server error. Any other
	 * value shows a titled dialog with no message.
	 */
	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder adb = new AlertDialog.Builder(JuicyReportActivity.this);
			adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			adb.setTitle("Dr. Shrink");
			if (msg.what == 0) {
				adb.setMessage(getString(R.string.MSG_NETWORK_ERROR));
			} else if (msg.what == 1) {
				adb.setMessage(getString(R.string.MSG_NETWORK_NO_INTERNET));
			} else if (msg.what == 2) {
				adb.setMessage(getString(R.string.MSG_SERVER_ERROR));
			}
			adb.create().show();
		}
	};

	/**
	 * Receives the outcome of onTranslateClick on the UI thread: 0 opens the unlocked report and 1
	 * shows msgResponse. Any other code only dismisses the progress dialog.
	 */
	Handler handReportList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder adb = new AlertDialog.Builder(JuicyReportActivity.this);
			switch (msg.what) {

			case 0:
				Intent i = new Intent();
				i.setClass(getApplicationContext(), ReportActivity.class);

				i.putExtra("ReportName", reportName);

				i.putExtra("isPurchased", isPurchased);
				i.putExtra("reportid", reportID);

					i.putExtra("language_id", selectedLang);
				i.putExtra("purchasedFromJuicyReport", "");

				startActivityForResult(i, 101);
				

				
				// Finishing removes the locked teaser, so going back from the report does not
				// return to it.
				finish();

				break;

			case 1:
				adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				adb.setTitle("Dr. Shrink");
				adb.setMessage(msgResponse);
				adb.create().show();
				break;

			}
		}
	};

	/**
	 * Builds the chooser list: one entry (paid English) when prefLanguage is "0", otherwise two
	 * entries, the second being the name at that index in _arr_new_langauge. For prefLanguage "3"
	 * the list is {English, array[3]}.
	 */
	void Popup() {
		String flangs[];
		if(DSConfig.pref.getString("prefLanguage", "0").equals("0"))
			flangs =new String[1];			
		else
			flangs = new String[2];
		flangs[0] = getString(R.string._English_Paid);

		if (!DSConfig.pref.getString("prefLanguage", "0").equals("0")) {

			int x = Integer.parseInt(DSConfig.pref.getString(
					"prefLanguage", "0"));

			flangs[flangs.length - 1] = (getResources().getStringArray(
					R.array._arr_new_langauge)[x]);

		}

		AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		builder3.setTitle(getString(R.string._unlock_the_juicy_detail))
				.setItems(flangs, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// which is the list position, not the language id: position 0 is English,
						// and position 1 is mapped back to the saved language through
						// prefLanguage.
						switch (which) {
						case 0:
							selectedLang = "" + which;
							// With no stored credits, English is bought through billing. Otherwise
							// the user is asked to spend a credit, and no billing request is made.
							if (DSConfig.pref.getString("credits", "0").equals(
									"0")) {
								// Test mode requests the library's static test product, so the
								// purchase flow runs without a real charge.
								if (DSConfig.isTestMode) {
									BillingController.requestPurchase(
											JuicyReportActivity.this,
											"android.test.purchased",
											true, null);
								} else {
									BillingController
											.requestPurchase(
													JuicyReportActivity.this,
													DSConfig.INAPP_REPORT[which],
													true, null);
								}
							} else {

								AlertDialog.Builder adb1 = new AlertDialog.Builder(
										JuicyReportActivity.this);
								// The stored credit count replaces the %@ placeholder in the
								// message.
								adb1.setMessage(getString(
										R.string.VAILABLE_CREDIT).replace(
										"%@",
										""
												+ DSConfig.pref.getString(
														"credits", "0")));
								adb1.setTitle("Dr. Shrink");
								adb1.setCancelable(true);
								adb1.setNegativeButton(
										getString(R.string._no),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
											}
										});
								adb1.setPositiveButton(
										getString(R.string._yes),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												isPurchased = "1";

												// Spending credits sends purchase flag "0", while
												// both billing callbacks send "1", so the two unlock
												// paths reach the server distinguishably.
												onTranslateClick(
														reportID,
														selectedLang + "", "0");

											}
										});
								adb1.create().show();
							}
							break;

						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							selectedLang = DSConfig.pref.getString(
									"prefLanguage", "0");
							Logger.debugE("Selected Language"
									+ selectedLang);

							if (DSConfig.isTestMode) {
								BillingController.requestPurchase(
										JuicyReportActivity.this,
										"android.test.purchased",
										true, null);
							} else {
								// The product id is looked up by the saved language index, so
								// INAPP_REPORT needs an entry for every value prefLanguage can
								// hold.
								int x = Integer
										.parseInt(DSConfig.pref.getString(
												"prefLanguage", "0"));
								BillingController.requestPurchase(
										JuicyReportActivity.this,
										DSConfig.INAPP_REPORT[x], true, null);
							}
							break;

						}
						dialog.dismiss();

					}
				});
		builder3.show();
	}

	/**
	 * Shows the progress dialog, then, on a new thread, sends device id, report id, language and
	 * purchase flag to the reportpurchased service. On success it refreshes credits, requires the
	 * reply to parse as a JSON object and then signals handReportList with 0. Any exception,
	 * including a parse failure, is caught and printed, so no report opens.
	 */
	public void onTranslateClick(final String reportID,
			final String language, final String purchaseFlag) {

		pd.show();
		Thread thread = new Thread() {
			public void run() {
				try {
					String str = "&device_id="
							+ DSConfig.pref.getString("device_id", "0")
							+ "&report_id=" + reportID + "&language="
							+ language + "&mydevice=1" + "&purchasedflag="
							+ purchaseFlag;
					String response = WebServiceRequest.getData(
							getApplicationContext(), "?data=reportpurchased",
							str, handNWerror);
					if (WebServiceRequest.isSuccess) {
						((ApplicationClass) getApplication()).updateCredits();
						// Parsing validates the response before opening the report
						new JSONObject(response);
						handReportList.sendEmptyMessage(0);

					} else {
						if (response.equals(""
								+ WebServiceRequest.CONNECTION_TIMEOUT)
								|| response
										.equals(""
												+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handReportList.sendEmptyMessage(-1);
						} else {
							handReportList.sendEmptyMessage(-1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		thread.start();
	}

	public void onClickHome(View v) {
		// Returning EXIT_HOME lets a caller that checks it close in turn, as onActivityResult
		// below does for this screen.
		setResult(DSConfig.EXIT_HOME);
		finish();
	}

	public void onClickUnlockReport(View v) {
		Popup();

	}

	public void onBillingChecked(boolean supported) {
	}

	public void onPurchaseStateChanged(final String itemId,
			final Transaction.PurchaseState state) {

		// A completed purchase unlocks the report with flag "1"; a cancelled one reopens the
		// language chooser so the user can choose again.
		if (state == Transaction.PurchaseState.PURCHASED) {

			isPurchased = "1";
			onTranslateClick(reportID, selectedLang + "", "1");

		} else if (state == Transaction.PurchaseState.CANCELLED) {
			Popup();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so billing callbacks are delivered only while
		// this screen is in front.
		BillingController.unregisterObserver(mBillingObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BillingController.registerObserver(mBillingObserver);
		// Checked on every resume; the result arrives through onBillingChecked, which takes no
		// action.
		BillingController.checkBillingSupported(this);
	}

	public void onRequestPurchaseResponse(final String itemId,
			final BillingRequest.ResponseCode response) {
		// Mirrors onPurchaseStateChanged: an accepted request unlocks the report with flag "1",
		// and a user cancel reopens the chooser.
		if (response == BillingRequest.ResponseCode.RESULT_OK) {

			isPurchased = "1";
			onTranslateClick(reportID,  selectedLang + "", "1");

		} else if (response == BillingRequest.ResponseCode.RESULT_USER_CANCELED) {
			Popup();
		}
	}

	public void onSubscriptionChecked(boolean supported) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes EXIT_HOME further up, so a home request from the report closes this screen too.
		if (resultCode == DSConfig.EXIT_HOME) {
			
			setResult(DSConfig.EXIT_HOME);
			finish();
		}
	}

}
