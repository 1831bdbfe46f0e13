/*
 * Shows six personality scores for one report, fetched from a web service, and lets the user post
 * them to Facebook. onCreate reads the report id, name, purchase flag and language from the intent
 * extras, sets up the shared Facebook object and calls reportRating. reportRating queries the
 * server on a worker thread, stores the six score strings in fields and signals handReportList,
 * which runs on the main thread to draw the score images and build FBmessageData. Sharing posts at
 * once when the session is valid; otherwise it logs in first, and FbAPIsAuthListener calls shareFB
 * when login succeeds.
 */
package com.app.drshrink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.drshrink.Util.Fonts;
import com.app.drshrink.Util.Logger;
import com.app.drshrink.Util.WebServiceRequest;
import com.app.drshrink.facebooknew.SessionEvents;
import com.app.drshrink.facebooknew.SessionStore;
import com.app.drshrink.facebooknew.Utility;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.ArrayList;

import org.json.JSONObject;

public class RatingActivity extends Activity {
	ProgressDialog pd;
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 777;
	ProgressDialog fbProgress;
	FbAPIsAuthListener fbAuthList;
	/**
	 * Post description text. It is set only in handReportList case 0 and read by UiAsyncTask as
	 * the "description" parameter.
	 */
	StringBuilder FBmessageData;
	/**
	 * Raw score strings from the server. The worker thread writes them before it sends message 0,
	 * and handReportList reads them after.
	 */
	String Drive, Reliability, Sociability, Cleverness, Emotionality,
			Aggressiveness;
	ArrayList<Integer> rating = new ArrayList<Integer>();
	ImageView r1, r2, r3, r4, r5, r6;
	/**
	 * Drawables for scores 1 to 10, so score n is shown as Rating[n - 1]; for example, score "7"
	 * gives index 6, which is R.drawable.r7.
	 */
	int Rating[] = { R.drawable.r1, R.drawable.r2, R.drawable.r3, R.drawable.r4, R.drawable.r5, R.drawable.r6, R.drawable.r7, R.drawable.r8, R.drawable.r9, R.drawable.r10 };
	String Reportid = "";   
	String ReportName = "";
	TextView txtRatingUsername = null;
	String personality;
	String isPurchased = "";
	String LanguageID = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rating);
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		// The launching intent must carry extras, because getExtras returns null when there are
		// none. The keys read here must match what the caller put in.
		Bundle b = getIntent().getExtras();
		Reportid = b.getString("Reportid");
		ReportName = b.getString("ReportName");
		isPurchased = b.getString("isPurchased");
		
		LanguageID = b.getString("language_id");
		
		facebookSetup();
		
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnRatingNext),
				getApplicationContext(), "HelveticaNeueBD.otf");
		
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnRatingShareFB),
				getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtRating1),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtRating2),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtRating3),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtRating4),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtRating5),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtRating6),
				getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont(
				(TextView) findViewById(R.id.txtRatingPersonality),
				getApplicationContext(), "HelveticaNeueBD.otf");

		Fonts.setTextViewFont(
				(TextView) findViewById(R.id.txtRatingUsername),
				getApplicationContext(), "HelveticaNeueBD.otf");
		/* Font setting ends */
		txtRatingUsername = (TextView)findViewById(R.id.txtRatingUsername);
		txtRatingUsername.setText(ReportName);
		
		r1 = (ImageView) findViewById(R.id.imgRating1);
		r2 = (ImageView) findViewById(R.id.imgRating2);
		r3 = (ImageView) findViewById(R.id.imgRating3);
		r4 = (ImageView) findViewById(R.id.imgRating4);
		r5 = (ImageView) findViewById(R.id.imgRating5);
		r6 = (ImageView) findViewById(R.id.imgRating6);
		
		/* advertisement */
		if(DSConfig.adv==null){}
		else if(DSConfig.adv.getImage()!=null && DSConfig.adv.getImage().size() >0)
		{
			((LinearLayout)findViewById(R.id.llRatingAdvertisment)).setBackgroundDrawable(new BitmapDrawable(DSConfig.adv.getImage().get(0)));
		}	
		/* advertisement */
		
		reportRating();
	}
	
	/**
	 * Shows the loading dialog, then does the network call off the main thread. The result always
	 * comes back through handReportList with what = 0 (loaded), 1 (no report) or -1 (failure).
	 */
	public void reportRating() {
		pd.show();
		Thread t = new Thread() {
			
			String module;

			public void run() {
				try {

					String str = "&report_id=" + Reportid + "&flag=8";

					// handNWerror is handed to WebServiceRequest so it can show its own network
					// dialog. Success is then read from the static isSuccess flag, not from resp.
					String resp = WebServiceRequest.getData(
							getApplicationContext(), "?data=reportdetails", str,
							handNWerror);
					if (WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);
						module = jobj.getString("msg");
						// getString returns the JSON text of the "report" value, so the "false"
						// check works whether the server sent a flag or an object.
						if(jobj.getString("report").contains("false"))
						{
							handReportList.sendEmptyMessage(1);
						}
						else
						{
							JSONObject personality = jobj.getJSONObject("report");
							Aggressiveness= personality.getString("Aggressiveness");
							Cleverness = personality.getString("Cleverness");
							Drive = personality.getString("Drive");
							Emotionality = personality.getString("Emotionality");
							Reliability = personality.getString("Reliability");
							Sociability = personality.getString("Sociability");
							handReportList.sendEmptyMessage(0);
						}
					} else {
						// A timeout, a server that does not answer and any other failure all send
						// -1, which only dismisses the loading dialog.
						if (resp.equals("" + WebServiceRequest.CONNECTION_TIMEOUT)
								|| resp.equals(""
										+ WebServiceRequest.SERVER_NOT_RESPONDING)) {
							handReportList.sendEmptyMessage(-1);					
						} else {
							handReportList.sendEmptyMessage(-1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handReportList.sendEmptyMessage(-1);
				}

			}

		};
		t.start();

	}

	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread and may touch
	 * views. Each case dismisses pd first.
	 */
	Handler handReportList = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(RatingActivity.this);
			
			switch (msg.what) {
			case 0:
				// From API
				// Drive
				if(Drive.equals("0"))
					r1.setImageResource(R.drawable.unselected);
				else
					r1.setImageResource(Rating[Integer.parseInt(Drive)-1]);
					
				// Reliability
				if(Reliability.equals("0"))
					r2.setImageResource(R.drawable.unselected);
				else
					r2.setImageResource(Rating[Integer.parseInt(Reliability)-1]);
				
				// Sociability
				if(Sociability.equals("0"))
					r3.setImageResource(R.drawable.unselected);
				else
					r3.setImageResource(Rating[Integer.parseInt(Sociability)-1]);
				
				// Cleverness
				if(Cleverness.equals("0"))
					r4.setImageResource(R.drawable.unselected);
				else
					r4.setImageResource(Rating[Integer.parseInt(Cleverness)-1]);
				
				// Emotionality
				if(Emotionality.equals("0"))
					r5.setImageResource(R.drawable.unselected);
				else
					r5.setImageResource(Rating[Integer.parseInt(Emotionality)-1]);
				
				// Aggressiveness
				if(Aggressiveness.equals("0"))
					r6.setImageResource(R.drawable.unselected);
				else
					r6.setImageResource(Rating[Integer.parseInt(Aggressiveness)-1]);
				
				// Builds one line per trait from the on-screen label, such as "Drive : 7 out of
				// 10," with a newline between lines. The last line has no trailing comma.
				FBmessageData = new StringBuilder(""+
			(	(TextView)findViewById(R.id.txtRating1)).getText() + " : " + Drive +
				" out "+"of 10,").append('\n').append(""+
			((TextView)findViewById(R.id.txtRating2)).getText() + " : " + Reliability +
				" out of 10,").append('\n').append(""+
			((TextView)findViewById(R.id.txtRating3)).getText() + " : " + Sociability +
				" out of 10,").append('\n').append(""+
			((TextView)findViewById(R.id.txtRating4)).getText() + " : " + Cleverness +
				" out of 10,").append('\n').append(""+
			((TextView)findViewById(R.id.txtRating5)).getText() + " : " + Emotionality +
				" out of 10,").append('\n').append(""+
			((TextView)findViewById(R.id.txtRating6)).getText() + " : " + Aggressiveness +
				" out of 10");
				break;
			case 1:
				// No report exists. Yes closes this screen and opens StartScreenActivity; No only
				// closes it.
				builder.setPositiveButton(getString(R.string._yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								finish();
								Intent i = new Intent();
								i.setClass(getApplicationContext(),
										StartScreenActivity.class);
								startActivityForResult(i, 101);
							}
						});
				builder.setNegativeButton(getString(R.string._no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {

								finish();
							}
						});
				builder.setTitle("Dr. Shrink");
				builder.setMessage(
							getString(R.string._report_error));
				builder.create().show();
				break;
			case -1:
				break;
			}
		}
	};

	String respMsg = "";
	/**
	 * Shows WebServiceRequest's network errors: 0 for a general network error, 1 for no internet,
	 * 2 for a server error. Any other code shows a dialog with only the title. OK just closes the
	 * dialog.
	 */
	Handler handNWerror = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();

			AlertDialog.Builder builder = new AlertDialog.Builder(RatingActivity.this);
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
			return;
		}
	};

	/**
	 * Passes the same report on to ReportActivity. Note that the key here is "reportid", not the
	 * "Reportid" key read in onCreate.
	 */
	public void onClickNext(View v) {
		Intent i = new Intent();
		i.setClass(getApplicationContext(), ReportActivity.class);
		i.putExtra("ReportName", ReportName);
		i.putExtra("isPurchased", isPurchased);
		i.putExtra("reportid", Reportid);
		
		i.putExtra("language_id", LanguageID);
		
		// Uses request code 101, so an EXIT_HOME result from ReportActivity comes back to
		// onActivityResult.
		startActivityForResult(i, 101);
	}

	public void onClickShareOnFB(View v) {
		if (Utility.mFacebook.isSessionValid()) {
			shareFB();
		} else {
			// This request code is routed back to the SDK by authorizeCallback in
			// onActivityResult.
			Utility.mFacebook.authorize(this, Utility.permissions,
					DSConfig.AUTHORIZE_ACTIVITY_RESULT_CODE, new LoginDialogListener());
		}
	}
	
	/**
	 * On Click of Advertisment
	 */
	public void onClickAdvertisment(View v){
		// Opens the first video URL of the advertisement in a browser. This is guarded by the same
		// image check as the banner in onCreate, so a click does nothing when no banner was shown.
		if(DSConfig.adv==null){}
		else if(DSConfig.adv.getImage()!=null && DSConfig.adv.getImage().size() >0)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(DSConfig.adv.getVideoUrl().get(0)));
			startActivity(browserIntent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// EXIT_HOME is passed up to the caller and closes this screen, so the whole chain of
		// screens unwinds.
		if (resultCode == DSConfig.EXIT_HOME) {
			setResult(DSConfig.EXIT_HOME);
			finish();

		}
		// Forwarding every result lets the Facebook SDK finish a pending authorize call. That
		// result comes before onResume adds the listener back, so it is added around the call.
		SessionEvents.addAuthListener(fbAuthList);
		Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
		SessionEvents.removeAuthListener(fbAuthList);
	}
	
	/**
	 * Method is to configure and authorise FB account
	 */
	void facebookSetup() {
		// The Facebook object and its async runner live in static fields of Utility and are
		// created only once. The saved session is restored into them each time this screen opens.
		if (Utility.mFacebook == null) {
			Utility.mFacebook = new Facebook(DSConfig.FB_APP_KEY);
			Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		}
		SessionStore.restore(Utility.mFacebook, this);
		fbAuthList = new FbAPIsAuthListener();
	}
	
	/**
	 * Listener class for FB AuthListener
	 */
	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
			// Saves the new session so the next screen restores it, then posts right away, so one
			// tap on Share finishes after login.
			SessionStore.save(Utility.mFacebook, RatingActivity.this);
			shareFB();
		}

		@Override
		public void onAuthFail(String error) {
			Toast.makeText(getApplicationContext(), "Facebook Error: " + error,
					Toast.LENGTH_SHORT).show();

		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The listener is registered only while the activity is in the foreground, and while
		// onActivityResult hands a login result on, so that result still triggers a share.
		SessionEvents.removeAuthListener(fbAuthList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SessionEvents.addAuthListener(fbAuthList);
	}
	
	/* dialog listener class */
	private final class LoginDialogListener implements
			Facebook.DialogListener {

		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			SessionStore.save(Utility.mFacebook, RatingActivity.this);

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
			// A cancelled login is reported as an error, so the user sees a "Facebook Error" toast
			// instead of nothing.
			SessionEvents.onLoginError("Action Canceled");
		}
	}
	
	/* Facebook Sharing Async Task Class */
	public class UiAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * True only when the feed post returns a non-empty response other than "false". An
		 * exception thrown by either request leaves it false.
		 */
		boolean posted = false;

		@Override
		public void onPreExecute() {

			// create a progress dialog while posting
			fbProgress = new ProgressDialog(RatingActivity.this);
			fbProgress.setMessage("Posting...");
			fbProgress.show();

		}

		@Override
		public Void doInBackground(Void... unused) {
			try {
				String response = Utility.mFacebook.request("me");
				Bundle parameters = new Bundle();
				
				// Fields of the feed post: fixed caption, picture and link, the report name in the
				// message, and the score lines as the description.
				parameters.putString("caption", "www.app.example");
				parameters.putString("message", "This is what Dr. Shrink said about "+ReportName);
				parameters.putString("description", FBmessageData+"");

				parameters.putString("picture",
						"https://cdn.example/apps-icon2.png");
				// The link carries this report's id, so the post points to this report.
				parameters.putString("link",
						"http://api.app.example/facebook/webservice/point.php?data=fbsharereport&report_id="
								+ Reportid + "&flag=8");
				parameters.putString("name", ((TextView)findViewById(R.id.txtRatingPersonality)).getText().toString());
				// Posts to the signed-in user's own feed, using the session restored or saved
				// earlier.
				response = Utility.mFacebook.request("me" + "/feed", parameters,
						"POST");
				Logger.debugE("Tests", "got response: " + response);
				posted = true;
				if (response == null || response.equals("")
						|| response.equals("false")) {
					Logger.debugE("Error", "Blank response");
					posted = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void unused) {
			if (posted) {
				Toast.makeText(getApplicationContext(), "Posted on facebook",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Posted unsuccessful",
						Toast.LENGTH_SHORT).show();
			}

			// The progress dialog is closed on both outcomes, and also in onCancelled, so it never
			// stays on screen.
			fbProgress.dismiss();

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			fbProgress.dismiss();
		}
	}
	
	/**
	 * Facebook Share
	 */
	void shareFB() {

		// An AsyncTask instance can run only once, so each share makes a new task.
		UiAsyncTask ui = new UiAsyncTask();
		ui.execute();

	}
}
