/*
 * Shows one report as a series of pages, fetched from a web service, and lets the user page
 * through it and share the current page on Facebook. getData fills three parallel lists on a
 * worker thread: a first heading, a gender-specific second heading and a description per page. It
 * then signals handReportList, which binds the first page on the UI thread. Counter is the current
 * page index; the Back and Next handlers, BindView and the share task all read it. Sharing either
 * posts at once with a valid session or logs in first, and fbAuthList posts once login succeeds.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportActivity extends Activity {

	/**
	 * Shared loading dialog: getData shows it, and both handlers dismiss it.
	 */
	ProgressDialog pd;
	String reportId="",reportName="";
	String gender="";
	String isPurchased="";
	String LanguageID="";
	/**
	 * Index of the page on screen; also selects the share flag from FBLinkID.
	 */
	int Counter=0;
	
	TextView txtReportTitle=null;
	TextView txtReportTitle3=null;
	TextView txtReportTitle1=null;
	TextView txtReportTitle2=null;
	TextView txtReportDescription=null;
	ArrayList<String> listTitle1 = new ArrayList<String>(),
			listTitle2 = new ArrayList<String>(),
			listDescription = new ArrayList<String>();
	/**
	 * Maps a page index to the flag sent in the share link; filled with seven entries only after a
	 * successful fetch.
	 */
	ArrayList<String> FBLinkID;
	
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 777;
	FbAPIsAuthListener fbAuthList;
	 ProgressDialog fbProgress;
	
	/**
	 * Handed to WebServiceRequest.getData as its error handler. what 0, 1 and 2 pick the network,
	 * no-internet and server messages; OK closes the screen.
	 */
	Handler handNWerror = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			builder.setTitle("Dr. Shrink");
			if (msg.what == 0)
				builder.setMessage(getString(R.string.MSG_NETWORK_ERROR));
			else if (msg.what == 1)
				builder.setMessage(getString(R.string.MSG_NETWORK_NO_INTERNET));
			else if (msg.what == 2)
				builder.setMessage(getString(R.string.MSG_SERVER_ERROR));

			builder.create().show();
		}
	};
	
	
	/**
	 * Runs on the UI thread after the worker has filled the lists, so the lists are only read
	 * after message 0 arrives.
	 */
	Handler handReportList = new Handler()
	{
		
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			pd.dismiss();
			
			switch (msg.what) {
			case 0:
				// Coming back from the purchase screen opens page 5 and sets Counter to match;
				// otherwise page 0 is shown and Counter keeps its current value.
				if(getIntent().hasExtra("purchasedFromJuicyReport"))
				{
					Counter=5;
					BindView(Counter);
				}
				else
				{
					BindView(0);
				}
				break;
 
			
			// A failed fetch only dismisses the dialog, so no page is bound.
			case -1:
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		
		Bundle b = getIntent().getExtras();
		reportId = b.getString("reportid");
		reportName = b.getString("ReportName");
		isPurchased=b.getString("isPurchased");
		LanguageID=b.getString("language_id");
		// An empty language id from the caller is sent to the server as "0".
		if(LanguageID.equals(""))
		{
			LanguageID="0";	
		}
		 
		txtReportTitle=(TextView)findViewById(R.id.txtReportTitle);
		txtReportTitle1=(TextView)findViewById(R.id.txtReportTitle1);
		txtReportTitle2=(TextView)findViewById(R.id.txtReportTitle2);
		txtReportTitle3=(TextView)findViewById(R.id.txtReportTitle3);
		txtReportDescription=(TextView)findViewById(R.id.txtReportDescription);
		
		///////Set Fonts//////////////
		Fonts.setButtonTextFont((Button)findViewById(R.id.btnReportBack), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setButtonTextFont((Button)findViewById(R.id.btnReportNext), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setButtonTextFont((Button)findViewById(R.id.btnReportShareFB), getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setTextViewFont((TextView)findViewById(R.id.txtReportDescription), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView)findViewById(R.id.txtReportTitle), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView)findViewById(R.id.txtReportTitle1), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView)findViewById(R.id.txtReportTitle2), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView)findViewById(R.id.txtReportTitle3), getApplicationContext(), "HelveticaNeueBD.otf");
		
		/////////Set Advertisment////////////
		if(DSConfig.adv != null && DSConfig.adv.getImage() != null  && DSConfig.adv.getImage().size() > 0 ){
			((LinearLayout)findViewById(R.id.llRatingAdvertisment)).setBackgroundDrawable(new BitmapDrawable(DSConfig.adv.getImage().get(0)));
		}
		
		// The session must be restored before getData, so a share tap can find a valid session.
		facebookSetup();
		
		getData();
	}

	public void onClickBack(View v)
	{
		// On the first page, Back leaves the screen instead of paging.
		if(Counter==0)
		{
			finish();
			return;
		}
		
		if(Counter>0)
			Counter--;
		 // Next is hidden only when Back lands on the last page. With 7 pages, going from 6 to 5
		 // compares 5 with 6 and shows Next.
		 if(Counter==listTitle1.size()-1)
		 {
			 ((Button)findViewById(R.id.btnReportNext)).setVisibility(View.GONE);
		 }
		 else
		 {
			 ((Button)findViewById(R.id.btnReportNext)).setVisibility(View.VISIBLE);
		 }
		BindView(Counter);
	}
	
	public void onClickNext(View v)
	{
		// On the last page of an unpurchased report, Next opens the purchase screen with the
		// report's name, id and gender, and closes this one.
		if(Counter==listTitle1.size()-1 && isPurchased.contains("0"))
		{
			Intent i = new Intent();
			i.setClass(getApplicationContext(), JuicyReportActivity.class);
			i.putExtra("ReportName", reportName);
			i.putExtra("reportID", reportId);
			i.putExtra("Gender", gender);
			startActivityForResult(i,101);
			finish();
			
		}	
		else
		{
			Counter++;
			BindView(Counter);
		}
		// For a purchased report, Next hides itself at the last page. With 7 pages, advancing from
		// 5 to 6 meets 6 >= 6.
		if(Counter>=listTitle1.size()-1 && isPurchased.contains("1"))
			v.setVisibility(View.GONE);
		
	}
	
	void facebookSetup()
	{
		// The Facebook client and its async runner are static in Utility and created once, then
		// reused by later screens.
		if(Utility.mFacebook == null)
    	{
			Utility.mFacebook = new Facebook(DSConfig.FB_APP_KEY);
			Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
    	}
		SessionStore.restore(Utility.mFacebook,this);
		fbAuthList=new FbAPIsAuthListener();
	}
	public void onClickShareFB(View v)
	{
		// With a valid session the post goes out directly; otherwise login runs first, and its
		// outcome reaches fbAuthList through SessionEvents.
		if(Utility.mFacebook.isSessionValid())
			shareFB();
		else
    		Utility.mFacebook.authorize(this, Utility.permissions, DSConfig.AUTHORIZE_ACTIVITY_RESULT_CODE, new LoginDialogListener());
	}
	
	public void onClickAdvertisment(View v)
	{
		// Opens the first video URL of the advert, using the same guard as the banner set in
		// onCreate.
		if(DSConfig.adv != null && DSConfig.adv.getImage()!=null && DSConfig.adv.getImage().size()>0)
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DSConfig.adv.getVideoUrl().get(0)));
			startActivity(browserIntent);
		}
	}
	
	
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // EXIT_HOME is passed on to the caller and this screen closes as well.
        if(resultCode ==DSConfig.EXIT_HOME)
        {
        	// finish does not return, so the Facebook handling below still runs for this result.
        	setResult(DSConfig.EXIT_HOME);
        	finish();
        }
        // A login ended in another screen arrives here, before onResume adds the listener back.
        SessionEvents.addAuthListener(fbAuthList);
        switch (requestCode) {
        case AUTHORIZE_ACTIVITY_RESULT_CODE: {
            Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
            break;
        }
        default:
            break;
        }
        
        // Every result is handed to authorizeCallback, whatever its request code; the listener is
        // removed afterward because onResume adds it again.
        Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
        SessionEvents.removeAuthListener(fbAuthList);
    }
	
	void getData(){
		
		pd.show();
		
		new Thread()
		{
			String module;
			
		
			public void run() {
				try{
					
					 // Query string for the fullreport call. The device id falls back to "0" when
					 // none is stored.
					 String str ="&report_id="+reportId+
								 "&device_id="+DSConfig.pref.getString("device_id", "0")+
								 "&language_id="+LanguageID;
					
					 
					 String resp = WebServiceRequest.getData(getApplicationContext(),"?data=fullreport", str, handNWerror);
					 if(WebServiceRequest.isSuccess) {
						 
						 JSONObject jobj = new JSONObject(resp);
						 JSONObject user = jobj.getJSONObject("user");
						 // Written on the worker thread; later read by onClickNext when opening
						 // the purchase screen.
						 gender = user.getString("gender");
						 
						 JSONArray jArray = jobj.getJSONArray("details");
						 // Page i takes its headings from string arrays by position, so each array
						 // needs at least as many entries as details. Otherwise the lookup throws,
						 // and the catch reports failure.
						 for(int i =0; i <jArray.length(); i++)
						 {
							 JSONObject c = jArray.getJSONObject(i);
							 
							 listTitle1.add(getResources().getStringArray(R.array._arr_report_heading1)[i].toUpperCase(getResources().getConfiguration().locale));
							 // Any gender other than "M" uses the female headings.
							 if(gender.equals("M"))
								 listTitle2.add(getResources().getStringArray(R.array._arr_report_male_heading2)[i].toUpperCase(getResources().getConfiguration().locale));
							 else
								 listTitle2.add(getResources().getStringArray(R.array._arr_report_female_heading2)[i].toUpperCase(getResources().getConfiguration().locale));
							 String desc = c.getString("description") ;
							 // An optional second text is joined to the first with a blank line.
							 if(c.has("description1"))
								 desc += ("\n\n"+ c.getString("description1")); 
							 
							 listDescription.add(desc);
						 }
						 
						 FBLinkID=new ArrayList<String>();
						 
						 
						 FBLinkID.add("0");
						 FBLinkID.add("2");
						 FBLinkID.add("3"); 
						 FBLinkID.add("6");
						 FBLinkID.add("7");
						 FBLinkID.add("1");
						 FBLinkID.add("4");
						
						 // Reordering needs index 4 to exist, so it runs only with six or more
						 // descriptions.
						 if(listDescription!=null && listDescription.size() > 5)
						 {
							 reorderReports();
						 
						 }
						 
						 // Sent only after all lists are complete, so the handler binds finished
						 // data.
						 handReportList.sendEmptyMessage(0);
					 } 
					 else if(resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+"") || resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+""))
					 handReportList.sendEmptyMessage(-1);
					else
						handReportList.sendEmptyMessage(-1);
				}
				catch (Exception e) {
					// Parse errors, missing keys and array overruns all end as -1.
					e.printStackTrace();
					handReportList.sendEmptyMessage(-1);
				}
			};
		}.start();
	}

	
	
	
	
	
	/**
	 * Fills the headings and description for one page. Callers must keep position within the list
	 * sizes.
	 */
	void BindView(int position){
		
		txtReportTitle.setText(""+reportName);
		txtReportTitle1.setText(listTitle1.get(position));
		txtReportTitle2.setText(listTitle2.get(position));
		txtReportDescription.setText(listDescription.get(position));
	
		// A page with an empty second heading shows the report name in txtReportTitle3 instead,
		// hiding both the main title and the second heading.
		if(listTitle2.get(position).length()==0)
		{
			txtReportTitle.setVisibility(View.INVISIBLE);
			txtReportTitle3.setVisibility(View.VISIBLE);
			txtReportTitle2.setVisibility(View.GONE);
			txtReportTitle3.setText(""+reportName);
		}
		else
		{
			txtReportTitle2.setVisibility(View.VISIBLE);
			txtReportTitle3.setVisibility(View.GONE);
			txtReportTitle.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The auth listener is registered only while the activity is in the foreground or hands
		// a login result on in onActivityResult, and onResume adds it back.
		SessionEvents.removeAuthListener(fbAuthList);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		SessionEvents.addAuthListener(fbAuthList);

	}
/**
 * Receives login results while registered; on success it saves the session, then posts the current
 * page.
 */
public class FbAPIsAuthListener implements SessionEvents.AuthListener {

		
		public void onAuthSucceed() {
	    	SessionStore.save(Utility.mFacebook, ReportActivity.this);
	    	shareFB();
			
		}

		
		public void onAuthFail(String error) {
			
			Toast.makeText(getApplicationContext(), "Facebook Error: "+error, Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Turns the login dialog's outcomes into SessionEvents calls; a cancel is reported as an error
	 * with a fixed message.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {

		
        public void onComplete(Bundle values) {
        	SessionEvents.onLoginSuccess();
	    	// Saving here lets facebookSetup restore the session on a later visit.
	    	SessionStore.save(Utility.mFacebook, ReportActivity.this);  
	
			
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
	
	
	void shareFB()
	{
		UiAsyncTask ui = new UiAsyncTask();
		ui.execute();
		
	}
	
	/**
	 * Posts the current page to the user's feed off the UI thread. A progress dialog is shown from
	 * onPreExecute until onPostExecute or onCancelled.
	 */
	public class UiAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays false if any step throws, so the final toast reports failure.
		 */
		boolean posted = false;
		
		public void onPreExecute()
		{
			fbProgress = new ProgressDialog(ReportActivity.this);
	        fbProgress.setMessage("Posting...");
	        fbProgress.show();
		}
		
		
		public Void doInBackground(Void... unused) {
			try
			{
	        // The result of this call is not used; only the feed post below decides posted.
	        Utility.mFacebook.request("me");
			Bundle parameters = new Bundle();
			parameters.putString("caption", "www.reports.example");
			parameters.putString("message", "This is what Dr. Shrink said about "+reportName);
			
			// The description and name are read from the views, so the post matches what is on
			// screen.
			parameters.putString("description", txtReportDescription.getText().toString());
			parameters.putString("picture", "https://files.example/apps-icon2.png");
			// FBLinkID has seven entries. With Counter at 7 or more, or FBLinkID still null, this
			// line throws inside the try and the post counts as failed.
			String link="http://share.reports.example/facebook/webservice/point.php?data=fbsharereport&report_id="+reportId+"&flag="+FBLinkID.get(Counter)+"&language="+LanguageID;
			parameters.putString("link", link);
			parameters.putString("name", txtReportTitle1.getText().toString());
			
					 
			String response = Utility.mFacebook.request("me/feed", parameters, "POST");
			Logger.debugE("Tests", "got response: " + response);
			posted = true;
			
			// A null, empty or "false" reply counts as a failed post.
			if (response == null || response.equals("") || response.equals("false")) 
			{
				Logger.debugE("Error", "Blank response");
				posted = false;
			}
							

	         
			}
	         catch(Exception e)
	         {
	        	 e.printStackTrace();
	         }
	         return null;
		}
		
		public void onPostExecute(Void unused)
		{
			if (posted)
			{
				Toast.makeText(getApplicationContext(), "Posted on facebook", Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(getApplicationContext(), "Posted unsuccessful", Toast.LENGTH_SHORT).show();
			
			fbProgress.dismiss();
		}
		
		@Override
		 protected void onCancelled() {

		   super.onCancelled();
		   // Without this the posting dialog would stay up after a cancel.
		   fbProgress.dismiss();

		  }
	}
	
	/**
	 * Moves the descriptions at indexes 1 and 4 to the end and keeps the others in order. For
	 * example, [d0..d6] becomes [d0,d2,d3,d5,d6,d1,d4]; the heading lists are left unchanged.
	 */
	public void reorderReports()
	{
		 ArrayList<String> tempDescription = new ArrayList<String>();
		 
		for(int i = 0; i < listDescription.size(); i++)
		{
			if(!(i == 1 || i == 4))
				tempDescription .add( listDescription.get(i) );
		}
		tempDescription .add(listDescription.get(1));
		tempDescription .add(listDescription.get(4));
		// Replaces the list reference rather than editing it in place.
		listDescription  = tempDescription;
	}
	
}
