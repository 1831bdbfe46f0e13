/*
 * Loads one of three help texts from the web service and shows it, chosen by the "data" intent
 * extra (HELP, LEARN or REPORT_PACK). getHelpTextWebservice shows a progress dialog and fetches on
 * a worker thread. The parsed Help model goes to handHelpResponse on the main thread, while
 * network failures reported by WebServiceRequest reach handNWerror. Both handlers dismiss the
 * dialog.
 */
package com.app.drshrink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.drshrink.Util.Fonts;
import com.app.drshrink.Util.Logger;
import com.app.drshrink.Util.WebServiceRequest;
import com.app.drshrink.model.Help;

public class HelpActivity extends Activity {

	/**
	 * Used as values of the "data" extra and as the message codes that handHelpResponse switches
	 * on.
	 */
	public static final int HELP = 0;
	public static final int LEARN = 1;
	public static final int REPORT_PACK = 2;

	Help help;
	ProgressDialog pd;
	String respMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		pd = new ProgressDialog(HelpActivity.this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// Without a "data" extra no request is made, and the screen shows only its layout.
		if (getIntent().getIntExtra("data", -1) != -1)
			getHelpTextWebservice(getIntent().getIntExtra("data", HELP));

		Fonts.setButtonTextFont(((Button) findViewById(R.id.btnHelpBack)),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont(
				((TextView) findViewById(R.id.txtHelpAnalyzeYourself)),
				getApplicationContext(), "trebuc.ttf");
		Fonts.setTextViewFont(((TextView) findViewById(R.id.txtHelpTitle)),
				getApplicationContext(), "HelveticaNeueBD.otf");
	}

	public void onClickBack(View v) {
		finish();
	}

	public void getHelpTextWebservice(final int id) {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					String Params = "";
					// The device id comes from preferences, or "0" if updateCredits never stored
					// one.
					Params += "&"
							+ "device_id"
							+ "="
							+ DSConfig.pref.getString(DSConfig.pref_device_id,
									"0");

					String url = "";

					String Responsed = "";

					// Any value other than 0, 1 or 2 sends no request and leaves Responsed empty.
					switch (getIntent().getIntExtra("data", HELP)) {
					case HELP:
						url = DSConfig.URL_HELP;
						Responsed = WebServiceRequest.getData(
								getApplicationContext(), url, Params, handNWerror);
						break;
					case LEARN:
						url = DSConfig.URL_HELP_LEARN;
						Responsed = WebServiceRequest.getData(
								getApplicationContext(), url, Params, handNWerror);
						break;
					case REPORT_PACK:
						url = DSConfig.URL_HELP_REPORT_PACK;
						Responsed = WebServiceRequest.getData(
								getApplicationContext(), url, Params, handNWerror);
						break;
					}

					// Success sends 0, which matches case HELP. Every failure sends -1, which
					// matches no case, so the user only sees the progress dialog close.
					if (WebServiceRequest.isSuccess) {
						/* help text received */
						try {
							help = new Help();
							help.parse(Responsed);
							handHelpResponse.sendEmptyMessage(0);
						} catch (Exception e) {
							handHelpResponse.sendEmptyMessage(-1);
							Logger.debugE("CAtab, " + e.getMessage());
						}
					} else if (Responsed
							.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)) {
						/* connection timeout */
						handHelpResponse.sendEmptyMessage(-1);
					} else if (Responsed
							.equals("" + WebServiceRequest.SERVER_NOT_RESPONDING)) {
						/* server not responding */
						handHelpResponse.sendEmptyMessage(-1);
					} else {
						/* error */
						handHelpResponse.sendEmptyMessage(-1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handHelpResponse.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	Handler handHelpResponse = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(HelpActivity.this);
			switch (msg.what) {
			// The description is passed through Html.fromHtml twice. The first pass decodes
			// entities, the second strips tags, for example "&lt;b&gt;Hi&lt;/b&gt;" → "<b>Hi</b>"
			// → "Hi". Any "\r\n" left as text is then removed.
			case HELP:
				((TextView) findViewById(R.id.txtHelpTitle)).setText(help
						.getTitle());
				((TextView) findViewById(R.id.txtHelpDescription))
						.setText(Html.fromHtml(
								Html.fromHtml(help.getDescription()).toString())
								.toString().replace("\\r\\n", ""));
				break;
			case LEARN:
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.setTitle(DSConfig.MSG_ALERT_TITLE);
				builder.setMessage(respMsg);
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}
		}
	};

	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			// A screen closed while loading shows nothing.
			if (isFinishing())
				return;
			AlertDialog.Builder builder = new AlertDialog.Builder(HelpActivity.this);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder.setTitle(DSConfig.MSG_ALERT_TITLE);

			// what 0, 1 and 2 select the network, no-connection and server messages; any other
			// value shows the title with no message.
			if (msg.what == 0)
				builder.setMessage(getString(R.string.MSG_NETWORK_ERROR));
			else if (msg.what == 1)
				builder.setMessage(getString(R.string.MSG_NETWORK_NO_INTERNET));
			else if (msg.what == 2)
				builder.setMessage(getString(R.string.MSG_SERVER_ERROR));

			AlertDialog alert = builder.create();
			alert.show();
		}
	};

}
