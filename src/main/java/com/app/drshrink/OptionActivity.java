/*
 * Android settings screen that lets the user set an email, a language and location sharing for
 * this device. Each change shows the shared progress dialog `pd` and sends a query string to
 * `WebServiceRequest.getData` on a new thread. The thread then posts a `what` code to a `Handler`,
 * which on the main thread dismisses `pd` and either shows the reply or reverts the control. The
 * fields `selectedLang`, `oldSelected`, `isAutoCall` and `isFirstRun` link the language spinner's
 * listener to the handlers that reset it. Child screens are started with request code 101, so an
 * `EXIT_HOME` result coming back up closes this screen as well.
 */
package com.app.drshrink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.app.drshrink.Util.Fonts;
import com.app.drshrink.Util.LocationUtil;
import com.app.drshrink.Util.Logger;
import com.app.drshrink.Util.MyLocation;
import com.app.drshrink.Util.WebServiceRequest;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class OptionActivity extends Activity {
	Button done;
	EditText editTextEmail;
	ToggleButton location;
	/**
	 * Stays true only until the spinner listener first runs, so the selection event that follows
	 * attaching the listener sends no request.
	 */
	boolean isFirstRun = true;
	ProgressDialog pd;
	/**
	 * Index into `DSConfig.LOCALE`. The worker thread sets it on a successful reply, and
	 * `handLanguageResponse` case 0 then reads it.
	 */
	int selectedLang=0;
	/**
	 * Set just before a programmatic `setSelection` so that the listener skips the callback it
	 * causes; the listener clears it again on every call.
	 */
	boolean isAutoCall=false;
	/**
	 * Handles codes 0, 1 and 2 with a network, no-internet or server error message. In each case
	 * the language spinner is put back to `oldSelected`, even when the failed request was for
	 * email or location.
	 */
	Handler handNWerror = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					OptionActivity.this);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			builder.setTitle("Dr. Shrink");

			if (msg.what == 0) {
				// Set before resetting the spinner, and only when it shows another language (only
				// then does setSelection trigger onItemSelected), so that call is swallowed and the
				// old language is not sent back to the server.
				Spinner spn = (Spinner) findViewById(R.id.spnOptionLanguage);
				if (spn.getSelectedItemPosition() != oldSelected) isAutoCall = true;
				spn.setSelection(oldSelected);
				builder.setMessage(getString(R.string.MSG_NETWORK_ERROR));
			} else if (msg.what == 1) {
				Spinner spn = (Spinner) findViewById(R.id.spnOptionLanguage);
				if (spn.getSelectedItemPosition() != oldSelected) isAutoCall = true;
				spn.setSelection(oldSelected);
				builder.setMessage(getString(R.string.MSG_NETWORK_NO_INTERNET));
			} else if (msg.what == 2) {
				Spinner spn = (Spinner) findViewById(R.id.spnOptionLanguage);
				if (spn.getSelectedItemPosition() != oldSelected) isAutoCall = true;
				spn.setSelection(oldSelected);
				builder.setMessage(getString(R.string.MSG_SERVER_ERROR));
			}
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};
	/**
	 * `respMsg` holds the language reply, `msgLocation` the city text or an empty string, and
	 * `msgs` the email reply. Worker threads write them before posting to the handlers that read
	 * them.
	 */
	String respMsg = "", msgLocation, msgs;
	/**
	 * Last language index loaded from prefs or accepted by the server; it is the value the spinner
	 * returns to after a failure.
	 */
	int oldSelected = 0;
	/**
	 * Code 0 means the language was accepted and 1 means the reply could not be parsed. Code -1
	 * matches no case, so it only dismisses `pd`.
	 */
	Handler handLanguageResponse = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					OptionActivity.this);
			switch (msg.what) {

			case 0:
				// For example, if spinner position 1 was accepted, `selectedLang` is 1 and the
				// locale is built from `DSConfig.LOCALE[1]`.
				Locale locale = new Locale(DSConfig.LOCALE[selectedLang]);
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;

				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());

				// restart this screen so the new locale is applied
				Intent i = getIntent();
				finish();
				
				HomeActivity.LANG_UPDATE=true;
				startActivityForResult(i, 101);
				
				oldSelected = selectedLang;
				break;
			case 1:
				// The spinner still shows the newly chosen language here, so the reset below does
				// fire `onItemSelected`, and that call clears this flag.
				isAutoCall=true;
				Spinner spn = (Spinner) findViewById(R.id.spnOptionLanguage);
				spn.setSelection(oldSelected);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				builder.setTitle("Dr. Shrink");
				builder.setMessage(respMsg);
				AlertDialog dialog = builder.create();
				dialog.show();

				break;
			}
		}
	};	
	/**
	 * Request code 101 makes an `EXIT_HOME` result from the report screen reach
	 * `onActivityResult`.
	 */
	public void onClickReportPack(View v) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), ReportPackActivity.class);
		startActivityForResult(i, 101);
	}

	public void onClickHelp(View v) {
		Intent i = new Intent();
		i.putExtra("data", HelpActivity.HELP);
		i.setClass(getApplicationContext(), HelpActivity.class);
		startActivityForResult(i, 101);
	}

	public void onClickHome(View v) {
		// EXIT_HOME tells the caller to unwind to home; onActivityResult passes the same code up
		// whenever a child returns it.
		setResult(DSConfig.EXIT_HOME);
		finish();
	}

	/**
	 * `requestCode` is not checked, so any child that returns `EXIT_HOME` closes this screen too
	 * and passes the code on to the caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == DSConfig.EXIT_HOME) {
			setResult(DSConfig.EXIT_HOME);
			finish();
		}
	}

	/**
	 * Sends the spinner position as the language code, for example "&device_id=<id>&language=2".
	 * Timeout, not-responding and other failures all post -1, which `handLanguageResponse` only
	 * uses to dismiss `pd`.
	 */
	public void setLanguageWebservice(final int pos) {
		pd.show();
		new Thread() {
			public void run() {
				try {

					// If no device id has been stored yet, "0" is sent.
					String str = "&device_id="
							+ DSConfig.pref.getString("device_id", "0");
					str = str + "&language=" + pos;

					String resp = WebServiceRequest.getData(
							getApplicationContext(), "?data=setlanguage", str,
							handNWerror);

					if (WebServiceRequest.isSuccess) {
						try {
							// This is assigned before the JSON is parsed, so it changes even when
							// parsing then fails and case 1 is posted.
							selectedLang = pos;
							JSONObject jobj = new JSONObject(resp);

							respMsg = jobj.getString("msg");

							SharedPreferences.Editor edit = DSConfig.pref
									.edit();
							// Stored as a string because `onCreate` reads it back with `getString`
							// and `Integer.parseInt`.
							edit.putString("prefLanguage", pos + "");
							edit.commit();

							handLanguageResponse.sendEmptyMessage(0);

						} catch (Exception e) {
							handLanguageResponse.sendEmptyMessage(1);
							Logger.debugE("CAtab, " + e.getMessage());
						}
					} else {
						if (resp.equals(""
								+ WebServiceRequest.CONNECTION_TIMEOUT)) {
							handLanguageResponse.sendEmptyMessage(-1);
						} else if (resp
								.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handLanguageResponse.sendEmptyMessage(-1);
						} else {
							handLanguageResponse.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * A location fix is taken synchronously with `LocationUtil` first. `MyLocation` may later
	 * overwrite `DSConfig.lati` and `DSConfig.longi` through `locationResult`.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);
		LocationUtil ct=new LocationUtil();		
		ct.getLocation(getApplicationContext(), false);
		DSConfig.lati=ct.lat;
		DSConfig.longi=ct.lng;		
		pd = new ProgressDialog(OptionActivity.this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnOptionHome),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setButtonTextFont(
				(Button) findViewById(R.id.btnOptionQuestionMark),
				getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setButtonTextFont(
				(Button) findViewById(R.id.btnOptionReportPack),
				getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtOptionEmail),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtOptionLanguage),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtOptionLocation),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtOptionTitle),
				getApplicationContext(), "HelveticaNeueBD.otf");
		editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		done = (Button) findViewById(R.id.done);
		location=(ToggleButton)findViewById(R.id.toggleButtonLocation);
		// When a fix arrives, the callback replaces the coordinates taken above and dismisses
		// `pd`.
		MyLocation.getLocation(getBaseContext(), locationResult);
		
		Spinner spn = (Spinner) findViewById(R.id.spnOptionLanguage);
		// If nothing is stored, the default "0" selects the first language.
		spn.setSelection(Integer.parseInt(DSConfig.pref.getString(
				"prefLanguage", "0")));
		
		// `selectedLang` and `oldSelected` both start at the stored index, so a later failure
		// reverts to the language the screen opened with.
		selectedLang = spn.getSelectedItemPosition();
		oldSelected = selectedLang;
		spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				// ignore the initial selection and programmatic resets
				if (!isAutoCall && !isFirstRun) {
					setLanguageWebservice(pos);
				}
				isFirstRun = false;
				isAutoCall = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// The toggle shows the saved choice and is off when no choice has been saved.
		location.setChecked(DSConfig.pref.getBoolean("prefLocationSet", false));
		
		location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A latitude of 0 is treated as no fix yet; switching on, one more synchronous lookup
				// is tried before giving up. Switching off needs no fix.
				if(DSConfig.lati==0 && location.isChecked())
				{
					
					LocationUtil ct=new LocationUtil();		
					ct.getLocation(getApplicationContext(), false);
					DSConfig.lati=ct.lat;
					DSConfig.longi=ct.lng;
					
					if(DSConfig.lati==0)
					{
					
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OptionActivity.this);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				builder.setTitle("Dr. Shrink");
				builder.setMessage(getString(R.string._No_Location_Found));

				AlertDialog dialog = builder.create();
				dialog.show();
				msgLocation = "";
				// revert the toggle state
				handLocationResponse.sendEmptyMessage(1);
				
					return;				
					}
					
				}
				if (location.isChecked()) setLocation(); else setLocationOff();
				
			}
		});
		
		// On first use there is no `prefLocationSet` key, so the toggle is switched on and
		// `setLocation` is called, because `isChecked` is then true. The key is only written by
		// `handLocationResponse` cases 0 and 2, so if the request fails the same thing happens the
		// next time the screen opens.
		if(!DSConfig.pref.contains("prefLocationSet"))
		{
			location.setChecked(true);
							if (location.isChecked()) setLocation(); else setLocationOff();
			
		}
		

		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field gets its own message. Only non-empty text is checked against the
				// email pattern.
				if (TextUtils.isEmpty(editTextEmail.getText())) {
					Popup(getString(R.string.MSG_EMAIL));

				} else if (!isEmailValid(editTextEmail.getText().toString())) {

					Popup(getString(R.string.MSG_EMAIL_CHECK));

				} else {

					setEmail();
				}
			}
		});

	}

	/**
	 * Shows a dialog with the app title, the given message and an OK button that only closes it.
	 */
	void Popup(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				OptionActivity.this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		builder.setTitle("Dr. Shrink");
		builder.setMessage(msg);
		AlertDialog dialog = builder.create();
		dialog.show();

	}
	
	
	/**
	 * Only code 0 shows the server's message. The -1 failure codes just dismiss `pd`.
	 */
	Handler handsetemail = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					OptionActivity.this);

			switch (msg.what) {
			case 0:
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});

				builder.setTitle("Dr. Shrink");
				builder.setMessage(msgs);

				AlertDialog dialog = builder.create();
				dialog.show();
				break;

			}

		}
	};
	void setEmail() {
		pd.show();
		new Thread() {
			public void run() {
				try {

					String str = "&device_id="
							+ DSConfig.pref.getString("device_id", "0")
							+ "&email=" + URLEncoder.encode(editTextEmail.getText().toString());
					String resp = WebServiceRequest.getData(
							getApplicationContext(), "?data=setdevicemail",
							str, handNWerror);

					if (WebServiceRequest.isSuccess) {

						JSONObject jobj = new JSONObject(resp);

						msgs = jobj.getString("msg");
						handsetemail.sendEmptyMessage(0);
					} else {
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)) {
							handsetemail.sendEmptyMessage(-1);
						} else if (resp
								.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handsetemail.sendEmptyMessage(-1);
						} else {
							handsetemail.sendEmptyMessage(-1);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Sends the current `DSConfig` coordinates. On success the reply's "city" goes into
	 * `msgLocation` and code 0 is posted. Timeouts and not-responding post -1, so the toggle keeps
	 * its new state and nothing is saved. Other failures and exceptions post 1, which flips the
	 * toggle back.
	 */
	void setLocation() {
		pd.show();
		new Thread() {
			public void run() {
				try {
					String str = "&device_id="
							+ DSConfig.pref.getString("device_id", "0")
							+ "&location=1"
							+ "&latitude="
							+ DSConfig.lati + "&longitude=" + DSConfig.longi;
					String resp = WebServiceRequest.getData(
							getApplicationContext(), "?data=location", str,
							handNWerror);

					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);

						msgLocation = jobj.getString("city");
						handLocationResponse.sendEmptyMessage(0);
					} else {
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)) {
							handLocationResponse.sendEmptyMessage(-1);
						} else if (resp
								.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handLocationResponse.sendEmptyMessage(-1);
						} else {
							handLocationResponse.sendEmptyMessage(1);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					handLocationResponse.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Sends `location=0` with zero coordinates. On success code 2 saves the unchecked state, and
	 * failures post the same -1 or 1 codes as `setLocation`.
	 */
	void setLocationOff() {
		pd.show();
		new Thread() {
			public void run() {
				try {
					String str = "&device_id="
							+ DSConfig.pref.getString("device_id", "0")
							+ "&location=0&latitude=0.0&longitude=0.0";
					String resp = WebServiceRequest.getData(
							getApplicationContext(), "?data=location", str,
							handNWerror);

					if (WebServiceRequest.isSuccess) {
						msgLocation = "";
						handLocationResponse.sendEmptyMessage(2);
					} else {
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)) {
							handLocationResponse.sendEmptyMessage(-1);
						} else if (resp
								.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handLocationResponse.sendEmptyMessage(-1);
						} else {
							handLocationResponse.sendEmptyMessage(1);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * A null location leaves the coordinates unchanged and only shows a toast; `pd` is dismissed
	 * only when a fix arrives.
	 */
	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
		@Override
		public void gotLocation(Location location) {

			if (location != null) {

				DSConfig.lati = location.getLatitude();
				DSConfig.longi = location.getLongitude();

				pd.dismiss();
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Sorry! Cannot find current location. Please try after some time.",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Checks against Android's built-in `Patterns.EMAIL_ADDRESS`; the whole string must match, not
	 * just part of it.
	 */
	boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	/**
	 * Codes 0 and 2 save the toggle's current state as `prefLocationSet`. Code 0 also shows the
	 * city, and code 1 undoes the toggle.
	 */
	Handler handLocationResponse = new Handler()
	{

		public void handleMessage(Message msg)
		{
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(OptionActivity.this);
			switch (msg.what)
			{
			
			case 0:
			
				SharedPreferences.Editor locationPrefered = DSConfig.pref.edit();
				locationPrefered.putBoolean("prefLocationSet", location.isChecked());
				locationPrefered.commit();


				// An empty city still keeps the saved preference and only skips the dialog.
				if(msgLocation.length()==0) return;
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						
					}
				});
				builder.setTitle("Dr. Shrink");
				builder.setMessage(msgLocation);
				builder.create().show();
				
				return;
			
			case 1:
				// request failed: undo the toggle change
				location.setChecked(!location.isChecked());				
				return;
			case 2:
				
				SharedPreferences.Editor locationPrefered1 = DSConfig.pref.edit();
				locationPrefered1.putBoolean("prefLocationSet", location.isChecked());
				locationPrefered1.commit();
				
				return;
			}
			
		}
	};
	
}
