/*
 * Runs a question-and-answer screen. setQuestion parses the "resp" extra into the Question model,
 * fills the text views from the newest entry and resets the four star buttons. Choosing a star
 * sets selectedAnswer, and Next or Display Report posts it from getQuestionWebservice on a worker
 * thread. handStartResponse then passes the reply back to setQuestion on the UI thread. When the
 * model reports completion, Popup offers free or paid report choices. Paid choices go through
 * billing observer callbacks into onTranslateClick, after which handReportResponse opens
 * RatingActivity and finishes this screen.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.app.drshrink.Util.Fonts;
import com.app.drshrink.Util.Logger;
import com.app.drshrink.Util.WebServiceRequest;
import com.app.drshrink.model.Question;

import java.io.UnsupportedEncodingException;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class QuestionActivity extends Activity {
	/**
	 * Question history shared by every handler; the current question is always read at index
	 * getQID().size() - 1 of the model's per-question lists.
	 */
	Question question;
	TextView txtDesc, txtFirstName, txtQuestion;
	ImageButton imgBtnOption1, imgBtnOption2, imgBtnOption3, imgBtnOption4;
	/**
	 * 1 to 4 for the chosen star, -1 for none; setQuestion resets it, and Next and Display Report
	 * refuse to go on while it is -1.
	 */
	int selectedAnswer = -1;
	String resp;
	/**
	 * Shared progress dialog, shown before each background request and dismissed by
	 * handStartResponse or handNWerror.
	 */
	ProgressDialog pd;
	/**
	 * Written by the worker thread in getQuestionWebservice before it posts message 0, and read by
	 * handStartResponse when that message arrives.
	 */
	String respMsg = "";
	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause.
	 */
	private AbstractBillingObserver mBillingObserver;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each callback only delegates to the public method of the same name below, so the billing
		// logic lives in the activity.
		mBillingObserver = new AbstractBillingObserver(this) {
			public void onBillingChecked(boolean supported) {
				QuestionActivity.this.onBillingChecked(supported);
			}

			public void onSubscriptionChecked(boolean supported) {
				QuestionActivity.this.onSubscriptionChecked(supported);
			}

			public void onPurchaseStateChanged(String itemId,
					Transaction.PurchaseState state) {
				QuestionActivity.this.onPurchaseStateChanged(itemId, state);
			}

			public void onRequestPurchaseResponse(String itemId,
					BillingRequest.ResponseCode response) {
				QuestionActivity.this.onRequestPurchaseResponse(itemId,
						response);
			}
		};
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		question = new Question();
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnQuestionBack),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setButtonTextFont(
				(Button) findViewById(R.id.btnQuestionDisplayReport),
				getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnQuestionHome),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnQuestionNext),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtQuestionDesc),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont(
				(TextView) findViewById(R.id.txtQuestionFirstName),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtQuestionOpt1),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtQuestionOpt2),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtQuestionOpt3),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtQuestionOpt4),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont(
				(TextView) findViewById(R.id.txtQuestionQuestion),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtQuestionTitle),
				getApplicationContext(), "HelveticaNeueBD.otf");

		// A missing extra becomes an empty string, so setQuestion never receives null from here.
		if (getIntent().getStringExtra("resp") != null)
			resp = getIntent().getStringExtra("resp");
		else
			resp = "";

		imgBtnOption1 = (ImageButton) findViewById(R.id.imgQuestionOpt1);
		imgBtnOption2 = (ImageButton) findViewById(R.id.imgQuestionOpt2);
		imgBtnOption3 = (ImageButton) findViewById(R.id.imgQuestionOpt3);
		imgBtnOption4 = (ImageButton) findViewById(R.id.imgQuestionOpt4);
		txtDesc = (TextView) findViewById(R.id.txtQuestionDesc);
		txtFirstName = (TextView) findViewById(R.id.txtQuestionFirstName);
		txtQuestion = (TextView) findViewById(R.id.txtQuestionQuestion);
		((Button) findViewById(R.id.btnQuestionBack)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.btnQuestionDisplayReport)).setVisibility(View.INVISIBLE);
		// Must run after the findViewById calls above, because setQuestion writes to those views
		// and buttons.
		setQuestion(resp);
		// The alert appears only when the parsed module text lacks "Incomplete"; its OK button
		// only dismisses it.
		if (!question.getModule().contains("Incomplete")) {
			AlertDialog.Builder build = new AlertDialog.Builder(
					QuestionActivity.this);
			build.setTitle("Dr. Shrink");
			build.setPositiveButton(getString(R.string._OK),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			build.setMessage(getString(R.string._great_shrink_is_ready));
			build.create().show();
		}
	}

	/**
	 * Called by back button listener
	 * 
	 * @param v
	 */
	public void onClickBack(View v) {
		// Steps back only when more than one question is held. For example, with three QIDs,
		// removeLastItem leaves two, so the views read index 1. setButtonClick then re-highlights
		// the answer saved there and restores selectedAnswer.
		if (question.getQID().size() > 1) {
			v.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btnQuestionNext))
					.setVisibility(View.VISIBLE);
			question.removeLastItem();
			txtDesc.setText("" + question.getDescription().get(
					question.getQID().size() - 1));
			txtFirstName.setText(getString(R.string._is) + " "
					+ question.getName());
			txtQuestion.setText(""
					+ question.getTitle().get(question.getQID().size() - 1));
			// A saved option outside 1 to 4 matches no case, so the stars and selectedAnswer keep
			// their current state.
			switch (question.getSelectedOption().get(
					question.getQID().size() - 1)) {
			case 1:
				setButtonClick(R.id.imgQuestionOpt1);
				break;
			case 2:
				setButtonClick(R.id.imgQuestionOpt2);
				break;
			case 3:
				setButtonClick(R.id.imgQuestionOpt3);
				break;
			case 4:
				setButtonClick(R.id.imgQuestionOpt4);
				break;
			}
		}
		// On reaching the first question, the Back button passed in as v hides itself.
		if (question.getQID().size() == 1) {
			v.setVisibility(View.INVISIBLE);
		}
		// Uses the same rule as setQuestion and onClickNext: the report button shows when the last
		// seq number contains "52".
		if (question.getSeqNo().get(question.getSeqNo().size() - 1)
				.contains("52")) {
			((Button) findViewById(R.id.btnQuestionDisplayReport))
					.setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.btnQuestionDisplayReport))
					.setVisibility(View.INVISIBLE);
		}
	}

	public void onClickNext(View v) {

		// Blocks with an alert until an option is chosen.
		if (selectedAnswer == -1) {
			AlertDialog.Builder build = new AlertDialog.Builder(
					QuestionActivity.this);
			build.setTitle("Dr. Shrink");
			build.setPositiveButton(getString(R.string._OK),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			build.setMessage(getString(R.string._Please_select_answer));
			build.create().show();
		} else {
			// For a seq number containing "52", no request is sent here; Next is swapped for the
			// report button, and onClickDisplayReport posts the answer later.
			if (question.getSeqNo().get(question.getSeqNo().size() - 1)
					.contains("52")) {
				// are you ready for report
				((Button) findViewById(R.id.btnQuestionNext))
						.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.btnQuestionDisplayReport))
						.setVisibility(View.VISIBLE);

			} else {
				((Button) findViewById(R.id.btnQuestionNext))
						.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btnQuestionDisplayReport))
						.setVisibility(View.INVISIBLE);
				// Every other question posts its answer at once, and the reply redraws the screen
				// through handStartResponse.
				getQuestionWebservice();
			}
		}

	}

	public void onClickHome(View v) {
		// Passes EXIT_HOME back so a caller handling it, as onActivityResult below does, can
		// finish in turn.
		setResult(DSConfig.EXIT_HOME);
		this.finish();
	}

	/**
	 * it set Current question to text views and options
	 * 
	 * @param resp
	 */
	public void setQuestion(String resp) {
		// A newly parsed question starts unanswered; onClickBack restores saved choices through
		// setButtonClick instead.
		selectedAnswer = -1;
		question.parse(resp);
		// Popup is shown before the views are filled, so the next question still renders beneath
		// the dialog.
		if (question.isCompleted()) {
			Popup();
		}
		// Description and title are taken from the newest index and passed through utf8RoundTrip;
		// onClickBack sets them without it.
		txtDesc.setText("" + utf8RoundTrip(question.getDescription().get(
				question.getQID().size() - 1)));
		txtFirstName.setText(getString(R.string._is) + " " + question.getName());
		txtQuestion.setText(""
				+ utf8RoundTrip(question.getTitle().get(
						question.getQID().size() - 1)));
		// All stars show star_1 to match selectedAnswer being -1.
		imgBtnOption1.setImageResource(R.drawable.star_1);
		imgBtnOption2.setImageResource(R.drawable.star_1);
		imgBtnOption3.setImageResource(R.drawable.star_1);
		imgBtnOption4.setImageResource(R.drawable.star_1);

		// Back is offered only when a previous question exists.
		if (question.getQID().size() > 1) {
			((Button) findViewById(R.id.btnQuestionBack))
					.setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.btnQuestionBack))
					.setVisibility(View.INVISIBLE);
		}
		if (question.getSeqNo().get(question.getSeqNo().size() - 1)
				.contains("52")) {
			((Button) findViewById(R.id.btnQuestionNext))
					.setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.btnQuestionDisplayReport))
					.setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.btnQuestionDisplayReport))
					.setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.btnQuestionNext))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Round-trips the text through UTF-8 bytes.
	 */
	String utf8RoundTrip(String original) {
		// Encodes to UTF-8 and decodes with the same charset, so text without unpaired surrogates
		// comes back equal to the input. On UnsupportedEncodingException the empty string is
		// returned, and each call also prints to standard output.
		String roundTrip = "";

		try {
			byte[] utf8 = original.getBytes("UTF8");
			roundTrip = new String(utf8, "UTF8");
			System.out.println("roundTrip = " + roundTrip);
			System.out.println();
			System.out.println();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return roundTrip;

	}

	public void onClickOptionList(View v) {
		// Shared click handler for all four option buttons; the view id decides which star is
		// chosen.
		this.setButtonClick(v.getId());
	}

	/**
	 * it marks the chosen option as selected and resets all others
	 * 
	 * @param id
	 */
	public void setButtonClick(int id) {
		// Every star is reset first so at most one shows star_2; an unknown id leaves all reset
		// and selectedAnswer unchanged.
		imgBtnOption1.setImageResource(R.drawable.star_1);
		imgBtnOption2.setImageResource(R.drawable.star_1);
		imgBtnOption3.setImageResource(R.drawable.star_1);
		imgBtnOption4.setImageResource(R.drawable.star_1);
		if (id == R.id.imgQuestionOpt1) {
			imgBtnOption1.setImageResource(R.drawable.star_2);
			selectedAnswer = 1;
		} else if (id == R.id.imgQuestionOpt2) {
			imgBtnOption2.setImageResource(R.drawable.star_2);
			selectedAnswer = 2;
		} else if (id == R.id.imgQuestionOpt3) {
			imgBtnOption3.setImageResource(R.drawable.star_2);
			selectedAnswer = 3;
		} else if (id == R.id.imgQuestionOpt4) {
			imgBtnOption4.setImageResource(R.drawable.star_2);
			selectedAnswer = 4;
		}
	}

	public void onClickDisplayReport(View v) {
		// Same empty-selection guard as onClickNext.
		if (selectedAnswer == -1) {
			AlertDialog.Builder build = new AlertDialog.Builder(
					QuestionActivity.this);
			build.setTitle("Dr. Shrink");
			build.setPositiveButton(getString(R.string._OK),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			build.setMessage(getString(R.string._Please_select_answer));
			build.create().show();
		} else {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle("Dr. Shrink");
			build.setMessage(getString(R.string._report_ready));
			// The positive button, labelled cancel, only dismisses; the negative button, labelled
			// OK, sends the final answer.
			build.setPositiveButton(getString(R.string._cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			build.setNegativeButton(getString(R.string._OK),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The reply reaches setQuestion through handStartResponse, which shows
							// Popup when the model reports completion.
							getQuestionWebservice();
						}
					});

			build.create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child finishing with EXIT_HOME makes this activity set the same result and finish as
		// well.
		if (resultCode == DSConfig.EXIT_HOME) {
			setResult(DSConfig.EXIT_HOME);
			this.finish();
		}
	}

	public void getQuestionWebservice() {
		// pd is shown on the UI thread before the worker starts; a response or network-error
		// handler dismisses it.
		pd.show();
		new Thread() {
			public void run() {
				try {
					String retSrc = "";
					String data = "";
					// Builds the query from the device id (default "0"), report id, current
					// question id, chosen answer and seq number. For example, answer 3 with two
					// QIDs sends the entries at index 1 with answer=3.
					data += "&device_id="
							+ DSConfig.pref.getString("device_id", "0");
					data += "&report_id=" + question.getReportID();
					data += "&question_id=" + question.getQID().get(question.getQID().size() - 1);
					data += "&answer=" + selectedAnswer;
					// Saves the answer in the model before the request, whatever its outcome, so
					// onClickBack can re-highlight it.
					question.getSelectedOption().set(question.getQID().size() - 1, selectedAnswer);
					data += "&seq_no=" + question.getSeqNo().get(question.getQID().size() - 1);
					// handNWerror is handed to the request, and its messages 0, 1 and 2 map to
					// network, no-internet and server alerts. WebServiceRequest.isSuccess and the
					// returned text decide what goes to handStartResponse.
					retSrc = WebServiceRequest.getData(getApplicationContext(),
							"?data=answer", data, handNWerror);
					if (WebServiceRequest.isSuccess) {
						try {
							// respMsg must be set before the message is posted, because the
							// handler reads it on another thread.
							respMsg = retSrc;
							handStartResponse.sendEmptyMessage(0);
						} catch (Exception e) {
							Logger.debugE("CAtab, " + e.getMessage().toString());
						}
					} else if (retSrc
							.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							|| retSrc
									.equals(""
											+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
						// Timeout, no response and any other failure all post -1, which
						// handStartResponse handles by dismissing pd only.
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
	 * handler
	 */
	Handler handStartResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is created with the activity on the UI thread, so setQuestion may touch
			// views here; pd is dismissed for every message.
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(QuestionActivity.this);
			// 0 shows the next question, 1 shows respMsg in an alert, and any other value shows
			// nothing.
			switch (msg.what) {
			case 0:
				setQuestion(respMsg);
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

	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(QuestionActivity.this);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setTitle("Dr. Shrink");
			// Values other than 0, 1 and 2 still show an alert, with only the title and OK.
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

	/**
	 * 
	 * 
	 * function to translate report
	 */

	String selectedLang = "0";
	/**
	 * Both strings go to RatingActivity as extras, and selectedLang is also sent as the language.
	 */
	String isPurchased = "0";

	/**
	 * Sends the report request on a worker thread. On success it calls updateCredits and posts 0
	 * to handReportResponse; otherwise it posts -1, which that handler ignores.
	 */
	public void onTranslateClick(final String reportID,
			final String selectedLanguage, final String purchaseFlag) {
		pd.show();
		new Thread() {
			public void run() {
				try {
					String retSrc = "";
					String data = "";
					data += "&device_id="
							+ DSConfig.pref.getString("device_id", "0");
					data += "&report_id=" + reportID;
					// purchaseFlag is "1" after a billing purchase and "0" when a stored credit is
					// spent; mydevice is always 1.
					data += "&language=" + selectedLanguage
							+ "&mydevice=1&purchasedflag=" + purchaseFlag;

					retSrc = WebServiceRequest.getData(getApplicationContext(),
							"?data=reportpurchased", data, handNWerror);
					if (WebServiceRequest.isSuccess) {
						((ApplicationClass) getApplication()).updateCredits();
						handReportResponse.sendEmptyMessage(0);
					} else if (retSrc
							.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
							|| retSrc
									.equals(""
											+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
						handReportResponse.sendEmptyMessage(-1);
					} else {
						handReportResponse.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	Handler handReportResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 opens RatingActivity, with report id, name, isPurchased and
			// selectedLang, and then finishes this activity.
			if (msg.what == 0) {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), RatingActivity.class);
				i.putExtra("Reportid", question.getReportID());
				i.putExtra("ReportName", question.getName());
				i.putExtra("isPurchased", isPurchased);
				i.putExtra("language_id", selectedLang);
				startActivityForResult(i, 101);
				QuestionActivity.this.finish();
			}
		}
	};

	void Popup() {
		String[] alertItems;
		// With prefLanguage "0", only the two English entries are listed. Otherwise a third entry
		// comes from _arr_new_langauge at that index; for example, prefLanguage "2" adds element 2
		// as item 2.
		if (DSConfig.pref.getString("prefLanguage", "0").equals("0")) {
			alertItems = new String[] { getString(R.string._English_Free),
					getString(R.string._English_Paid) };
		} else {
			int x = Integer.parseInt(DSConfig.pref.getString("prefLanguage",
					"0"));
			alertItems = new String[] { getString(R.string._English_Free),
					getString(R.string._English_Paid),
					getResources().getStringArray(R.array._arr_new_langauge)[x] };
		}
		AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick one of the entries.
		builder3.setCancelable(false);
		builder3.setTitle(getString(R.string._unlock_the_juicy_detail))
				.setItems(alertItems,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// The free choice opens RatingActivity at once with
									// isPurchased "0" and sends no request.
									isPurchased = "0";
									handReportResponse.sendEmptyMessage(0);
									break;

								case 1:
									selectedLang = "0";
									Logger.debugE("Selected Language"
											+ selectedLang);

									// With stored credits "0", the paid English report is bought
									// through billing: a test product in test mode, else
									// INAPP_REPORT[0]. Otherwise a dialog offers to spend a
									// credit, and yes calls onTranslateClick with flag "0".
									if (DSConfig.pref.getString("credits", "0")
											.equals("0")) {
										if (DSConfig.isTestMode) {
											BillingController.requestPurchase(
													QuestionActivity.this,
													"android.test.purchased",
													true, null);
										} else {
											BillingController
													.requestPurchase(
															QuestionActivity.this,
															DSConfig.INAPP_REPORT[0],
															true, null);
										}
									} else {
										AlertDialog.Builder builder1 = new AlertDialog.Builder(
												QuestionActivity.this);
										// "%@" in the message is replaced by the stored credit
										// count.
										builder1.setMessage(getString(R.string.VAILABLE_CREDIT)
												.replace(
														"%@",
														DSConfig.pref
																.getString(
																		"credits",
																		"0")));
										builder1.setTitle("Dr. Shrink");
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
																question.getReportID(),
																selectedLang
																		+ "",
																"0");
													}
												});
										builder1.create().show();
									}
									break;
								// The list holds at most three entries, so index 2 is the one
								// reached. selectedLang becomes the stored language, and outside
								// test mode the product is INAPP_REPORT at that language index.
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
									selectedLang = DSConfig.pref.getString(
											"prefLanguage", "0");
									Logger.debugE("Selected Language"
											+ selectedLang);
									if (DSConfig.isTestMode) {
										BillingController.requestPurchase(
												QuestionActivity.this,
												"android.test.purchased", true,
												null);
									} else {
										int x = Integer.parseInt(DSConfig.pref
												.getString("prefLanguage", "0"));
										BillingController.requestPurchase(
												QuestionActivity.this,
												DSConfig.INAPP_REPORT[x], true,
												null);
									}
									break;
								}
								// The list dialog is dismissed after every choice.
								dialog.dismiss();
							}

						});
		builder3.create().show();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		// Billing callbacks reach this activity only between onResume and onPause.
		BillingController.unregisterObserver(mBillingObserver);
	}

	protected void onResume() {
		super.onResume();
		BillingController.registerObserver(mBillingObserver);
		// The result arrives through the observer in onBillingChecked.
		BillingController.checkBillingSupported(this);
	}

	public void onBillingChecked(boolean supported) {
		if (!supported) {
			// Billing is unavailable, so the dialog registered under
			// DIALOG_BILLING_NOT_SUPPORTED_ID is shown.
			showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}

	public void onPurchaseStateChanged(String itemId,
			Transaction.PurchaseState state) {
		// PURCHASED sends the paid request with flag "1" and the selectedLang chosen in Popup;
		// CANCELLED reopens Popup so the user can choose again; other states are ignored.
		if (state == Transaction.PurchaseState.PURCHASED) {
			// Order confirm
			isPurchased = "1";
			onTranslateClick(question.getReportID(), selectedLang + "", "1");
		} else if (state == Transaction.PurchaseState.CANCELLED) {
			// Order Fail or Cancel
			Popup();
		}
	}

	public void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response) {
		// Handles the request response codes the same way as onPurchaseStateChanged handles
		// states: RESULT_OK sends the paid request, and RESULT_USER_CANCELED reopens Popup.
		if (response == BillingRequest.ResponseCode.RESULT_OK) {
			// Order confirm
			isPurchased = "1";
			onTranslateClick(question.getReportID(), selectedLang + "", "1");
		} else if (response == BillingRequest.ResponseCode.RESULT_USER_CANCELED) {
			// Order Fail or Cancel
			Popup();
		}
	}

	public void onSubscriptionChecked(boolean supported) {
	}

	private void restoreTransactions() {
	}
}
