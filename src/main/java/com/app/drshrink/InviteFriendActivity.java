/*
 * Lets the user invite friends by Facebook, email or SMS using a message template fetched from the
 * server. Each button calls getInviteMsg with a channel number (1 Facebook, 2 email, 3 SMS), which
 * shows a progress dialog, loads that template on a worker thread into msgTemp, and posts the
 * channel number, or -1 on any failure, to handMsgResponse on the main thread. The handler
 * dismisses the progress dialog and opens the Facebook app-requests dialog (logging in first when
 * the stored session is not valid), an email chooser, or the SMS composer. facebookSetup must run
 * in onCreate before onResume, because onResume registers the fbAuthList that facebookSetup
 * creates.
 */
package com.app.drshrink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.drshrink.Util.Fonts;
import com.app.drshrink.Util.Logger;
import com.app.drshrink.Util.WebServiceRequest;
import com.app.drshrink.facebooknew.BaseDialogListener;
import com.app.drshrink.facebooknew.SessionEvents;
import com.app.drshrink.facebooknew.SessionStore;
import com.app.drshrink.facebooknew.Utility;
import com.app.drshrink.model.MessageTemplates;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class InviteFriendActivity extends Activity {
	ProgressDialog pd;
	/**
	 * Passed to getData as the error handler but ignores its messages; the user only sees failures
	 * through the -1 posted to handMsgResponse.
	 */
	Handler handNWerror1 = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
		}
	};
	
	/**
	 * EXIT_HOME tells the caller to close as well; this class's onActivityResult answers it the
	 * same way, so the result chains back through such screens.
	 */
	public void onClickHome(View v)
	{
		setResult(DSConfig.EXIT_HOME);
		finish();
	}
	
	public void onClickFacebook(View v)
	{
		getInviteMsg(1);
		
	}
	
	public void onClickSMS(View v)
	{
		getInviteMsg(3);
	}
	
	public void onClickEmail(View v)
	{
		getInviteMsg(2);
	}
	
	
	
	 /**
	  * Every result also goes to the Facebook authorize callback so a login started by this screen
	  * can complete; an EXIT_HOME result from a child closes this screen and passes EXIT_HOME on.
	  */
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 if(resultCode==DSConfig.EXIT_HOME)
		 {
			 setResult(DSConfig.EXIT_HOME);
			 finish();
		 }
		 Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * x picks the template id sent to the server, e.g. onClickEmail gives 2, requests tid=2 and on
	 * success posts 2, which opens the email chooser. Any other x leaves resp empty. Sends the
	 * device_id saved at app start, or "0" if none is saved.
	 */
	public void getInviteMsg(final int x)	
	{
		pd.show();
		new Thread()
		{
			public void run()
			{
				try
				{
					String str="&device_id="+DSConfig.pref.getString("device_id", "0");
					String resp="";
					switch(x)
					{
					case 1:
						resp = WebServiceRequest.getData(getApplicationContext(), "?data=template&tid=1",str, handNWerror1);
						break;
					case 2:
						resp = WebServiceRequest.getData(getApplicationContext(), "?data=template&tid=2",str, handNWerror1);
						break;
					case 3:
						resp = WebServiceRequest.getData(getApplicationContext(), "?data=template&tid=3",str, handNWerror1);
						break;
						
					}
				    if(WebServiceRequest.isSuccess)
				    {						    	
				    	try
				    	{
				    		// msgTemp is assigned before the message is posted, so the handler
				    		// reads the template just parsed.
				    		msgTemp = new MessageTemplates(x);
				    		msgTemp.parse(resp);
				    		handMsgResponse.sendEmptyMessage(x);
				    		
				    	}catch(Exception e)
				    	{
				    		handMsgResponse.sendEmptyMessage(-1);
				    		Logger.debugE("CAtab, "+e.getMessage());
				    	}
				    }else
				    {
				    	// Every failure kind ends alike: -1 matches no handler case, so only the
				    	// progress dialog closes.
				    	if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT))
				    	{
				    		handMsgResponse.sendEmptyMessage(-1);
				    	}else if(resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING))
				    	{
				    		handMsgResponse.sendEmptyMessage(-1);
				    	}else
				    		handMsgResponse.sendEmptyMessage(-1);
				    	    	
				    }
				}catch(Exception e)
				{
					e.printStackTrace();
					handMsgResponse.sendEmptyMessage(-1);
				}
			}
		}.start();		
	}
	
	Handler handMsgResponse = new Handler(){
		public void handleMessage(Message msg)
		{
			// Dismissed first so every outcome, including -1, clears the progress dialog.
			pd.dismiss();
			switch(msg.what)
			{
			case 1:
				if(Utility.mFacebook.isSessionValid())
				{
					shareFB();
				}else
				{
					// Sharing waits for login: LoginDialogListener reports the outcome to
					// SessionEvents, and FbAPIsAuthListener.onAuthSucceed is what calls shareFB.
					Utility.mFacebook.authorize(InviteFriendActivity.this, 
							Utility.permissions, 
							DSConfig.AUTHORIZE_ACTIVITY_RESULT_CODE, 
							new LoginDialogListener());
				}
				
				break;
			case 2:
				try
				{
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");        
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, ""+msgTemp.getSubject()+" ");
					// The template message is HTML and is converted to styled text for the mail
					// body.
					sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(msgTemp.getMessage()));
					startActivityForResult(Intent.createChooser(sendIntent,getString(R.string._send_mail)), 0);
					
				}catch(Exception e)
				{
					Toast.makeText(InviteFriendActivity.this, getString(R.string._no_activity_found), Toast.LENGTH_SHORT).show();
				}				
				break;
			case 3:
				try
				{
					 // An empty smsto: address opens the SMS composer with no recipient, prefilled
					 // with the template text.
					 Uri smsUri = Uri.parse("smsto:");
					    Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
					    intent.putExtra("sms_body", ""+msgTemp.getMessage());
					    startActivity(intent);		
				}catch(Exception e)
				{
					Toast.makeText(InviteFriendActivity.this, getString(R.string._no_activity_found), Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		}
	};
	
	////////FaceBook
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 777;	
	
	/**
	 * The Facebook client and async runner are statics on Utility, created only on first use; each
	 * call restores the saved session into that client and builds a new fbAuthList.
	 */
	void facebookSetup()
	{
		if(Utility.mFacebook == null) {
            Utility.mFacebook = new Facebook(DSConfig.FB_APP_KEY);
            Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		}
        
        SessionStore.restore(Utility.mFacebook, this);   
        
        fbAuthList = new FbAPIsAuthListener();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnInviteFrndFacebook), getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnInviteFrndOption), getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnInviteFrndSMS), getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnInviteFrndHome), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtInviteFrndTitle), getApplicationContext(), "HelveticaNeueBD.otf");
		facebookSetup();	
	}
	 /**
	  * Reports the app-requests dialog outcome with a toast; cancelling shows nothing.
	  */
	 public class AppRequestsListener extends BaseDialogListener {

		 public void onComplete(Bundle values) {
			 
			 Toast toast=Toast.makeText(getApplicationContext(), getString(R.string._req_sent), Toast.LENGTH_SHORT);
			 toast.show();
		 }
		 public void onFacebookError(FacebookError e) {
			 Toast.makeText(getApplicationContext(), "Facebook Error: " +e.getMessage(), Toast.LENGTH_SHORT).show();
		 }	

		 public void onCancel() {}
	 }
	 

	 
	 FbAPIsAuthListener fbAuthList;
	 /**
	  * Forwards the login outcome to SessionEvents and saves the session only on success.
	  */
	 private final class LoginDialogListener implements Facebook.DialogListener {

		 public void onComplete(Bundle values) {
			 	SessionEvents.onLoginSuccess();
	            SessionStore.save(Utility.mFacebook, InviteFriendActivity.this);
		 }

		 public void onFacebookError(FacebookError error) {
			 SessionEvents.onLoginError(error.getMessage());
		 }

		 public void onCancel() {
			 SessionEvents.onLoginError("Action Canceled");
		 }

		 public void onError(DialogError error) {
			 SessionEvents.onLoginError(error.getMessage());
		 }
	 }
	 /**
	  * Added to SessionEvents in onResume and removed in onPause; on success it saves the session
	  * and shares the invite.
	  */
	 public class FbAPIsAuthListener implements SessionEvents.AuthListener {

		 public void onAuthSucceed() {
			 SessionStore.save(Utility.mFacebook, InviteFriendActivity.this);
			 shareFB();
		 }

		 public void onAuthFail(String error) {
			 Toast.makeText(getApplicationContext(), "Facebook Error: "+error, Toast.LENGTH_SHORT).show();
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
	MessageTemplates msgTemp;
	/**
	 * Needs msgTemp to hold a loaded template, which holds on both call paths: channel 1 success
	 * or a login that follows it. The template text becomes the message of the apprequests dialog.
	 */
	void shareFB()
	{
		Bundle params = new Bundle();
		params.putString("message",  msgTemp.getMessage());
		Utility.mFacebook.dialog(InviteFriendActivity.this, "apprequests", params, 
				new AppRequestsListener());
	}
}
