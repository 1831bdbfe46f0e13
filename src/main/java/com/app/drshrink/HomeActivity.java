/*
 * Runs the home screen: at creation it starts a server access check, then leads the user through a
 * chain of dialogs (language choice, GPS prompt, email-setup prompt), while the menu buttons open
 * the other screens. Three more worker threads call the web service through WebServiceRequest: one
 * registers the device and saves the returned id and balance in preferences, one loads
 * advertisements into DSConfig.adv, and one asks whether an email is set. Worker threads never
 * touch views; they post to Handlers built with the activity, which show dialogs on the main
 * thread. Every menu screen is started with request code 101, and onActivityResult restarts this
 * activity when LANG_UPDATE is set so the locale applied in onResume reaches the whole layout.
 */
package com.app.drshrink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.drshrink.Util.Fonts;
import com.app.drshrink.Util.Logger;
import com.app.drshrink.Util.WebServiceRequest;
import com.app.drshrink.model.Advertisment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class HomeActivity extends Activity{
	
	
	LocationManager manager;
	String msg="";
	/**
	 * Advertisement attempt budget: advCall runs while it is zero or more and decrements it first,
	 * so starting from 5 at most six requests run (at 5, 4, 3, 2, 1, 0) before it reaches -1 and
	 * calls stop.
	 */
	int NoOfTries=5;
	/**
	 * Every getData call in this class passes this handler for network errors, so a failure in
	 * InitializeCall or CheckEmail also triggers another advertisement attempt while tries remain.
	 */
	Handler handNWerror1 = new Handler(){
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(NoOfTries>0)
				advCall();
		}
	};
	/**
	 * Receives CheckEmail's result on the main thread; 0 means the server reported no email, so
	 * the setup dialog is offered, and 1 is ignored.
	 */
	Handler handEmailConfiguration = new Handler(){
		public void handleMessage(Message msg)
		{
		
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0:
					ConfigurationPopup();
					break;
			}
		}
		
	};
	
	/**
	 * Shared editor over DSConfig.pref, created in onCreate; the language dialog writes through it
	 * and onDestroy commits it once more.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Checked whenever a screen started with request 101 returns; when true, it is cleared and
	 * this activity relaunches.
	 */
	public static boolean LANG_UPDATE=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Runs before everything else; its verdict arrives later through handShut and may close
		// the activity.
		checkAccess();
		editor=DSConfig.pref.edit();
		manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
		// The language prompt appears only until either of its buttons stores prefLanguageStatus;
		// after that the flow starts at the GPS check.
		Boolean status = DSConfig.pref.getBoolean("prefLanguageStatus", false);
		if(!status)
		{
			LanguagePopup();
		}else
		{
			if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
				GPSEnablePopup();				    
			}else
			{
				CheckEmail();
			}
			
		}
			Fonts.setButtonTextFont((Button) findViewById(R.id.btnHomeInviteFriends), getApplicationContext(), "HelveticaRounded.otf");
			Fonts.setButtonTextFont((Button) findViewById(R.id.btnHomeOptions), getApplicationContext(), "HelveticaRounded.otf");
			Fonts.setButtonTextFont((Button) findViewById(R.id.btnHomeNew), getApplicationContext(), "HelveticaNeueBD.otf");
			Fonts.setButtonTextFont((Button) findViewById(R.id.btnHomeReport), getApplicationContext(), "HelveticaNeueBD.otf");
			Fonts.setTextViewFont((TextView) findViewById(R.id.txtHomeAnalyzeYourself), getApplicationContext(), "trebuc.ttf");
			// Must precede InitializeCall, whose request sends DSConfig.DEVICE_IMEI.
			setDeviceID();
			InitializeCall();
			advCall();
	}
	
	/**
	 * All four menu handlers use request code 101, so a pending language change is applied
	 * whichever screen returns.
	 */
	public void onClickNew(View v)
	{
		Intent i = new Intent();
		i.setClass(getApplicationContext(), StartScreenActivity.class);
		startActivityForResult(i, 101);
	}
	
	public void onClickReport(View v)
	{
		Intent i = new Intent();
		i.setClass(getApplicationContext(), ReportListingActivity.class);
		startActivityForResult(i, 101);		
	}
	
	public void onClickOption(View v)
	{
		Intent i = new Intent();
		i.setClass(getApplicationContext(), OptionActivity.class);
		startActivityForResult(i, 101);		
	}
	
	public void onClickInviteFriend(View v)
	{
		Intent i = new Intent();
		i.setClass(getApplicationContext(), InviteFriendActivity.class);
		startActivityForResult(i, 101);		
	}
	
	/**
	 * Loads advertisements on a worker thread and parses them into DSConfig.adv; any non-success
	 * response calls advCall again, so a failing server is retried until NoOfTries drops below
	 * zero.
	 */
	public void advCall()	
	{
		if(NoOfTries>=0)		
			new Thread()
			{
				public void run()
				{
					try
					{
						NoOfTries--;
						String resp = WebServiceRequest.getData(getApplicationContext(), "?data=advertisement&flag=0","", handNWerror1);
					    if(WebServiceRequest.isSuccess)
					    {						    	
					    	try
					    	{					    		
					    		DSConfig.adv = new Advertisment(getApplicationContext());
					    		DSConfig.adv.parse(resp);
					    	}catch(Exception e)
					    	{
					    		Logger.debugE("CAtab, category listing "+e.getMessage().toString());
					    	}
					    }else
					    {
					    	// Timeout, server-not-responding and every other failure all retry the
					    	// same way.
					    	if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT))
					    	{
					    		advCall();
					    	}else if(resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING))
					    	{
					    		advCall();
					    	}else
					    	advCall();
					    	    	
					    }
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();		
	}
	
	/**
	 * Registers the device on a worker thread; the returned applicaion_id and balance become
	 * DSConfig.DEVICE_ID and DSConfig.Balance and are saved as device_id and credits, which
	 * CheckEmail and the invite screen read back from preferences.
	 */
	public void InitializeCall()	
	{
			
		new Thread()
		{
			public void run()
			{
				try
				{
					String str="&device_id="+DSConfig.DEVICE_IMEI;
					String resp = WebServiceRequest.getData(getApplicationContext(), "?data=application_initialize",str, handNWerror1);
				    if(WebServiceRequest.isSuccess)
				    {						    	
				    	try
				    	{
				    		JSONObject jobj = new JSONObject(resp);				    		
				    		DSConfig.DEVICE_ID=""+jobj.getString("applicaion_id");
				    		DSConfig.Balance=""+jobj.getString("balance");
				    		SharedPreferences.Editor edit=DSConfig.pref.edit();			    		
				    		edit.putString("device_id", ""+DSConfig.DEVICE_ID);
				    		edit.putString("credits", ""+DSConfig.Balance);
				    		edit.commit();
				    	}catch(Exception e)
				    	{
				    		Logger.debugE("CAtab, "+e.getMessage().toString());
				    	}
				    }
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();		
	}
	
	@SuppressLint("NewApi")
	public void setDeviceID()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);        
		
		// Uses the telephony device id, or Build.SERIAL when that returns null.
		DSConfig.DEVICE_IMEI= telephonyManager.getDeviceId() == null ? Build.SERIAL : telephonyManager.getDeviceId();
	}
	
	String isset;
	/**
	 * Sends the device_id saved by InitializeCall, or "0" while none is saved; onCreate can call
	 * this before InitializeCall has stored one. Posts 0 to handEmailConfiguration when isset is
	 * "0", otherwise 1.
	 */
	public void CheckEmail()	
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					String str="&device_id="+DSConfig.pref.getString("device_id", "0");
					String resp = WebServiceRequest.getData(getApplicationContext(), "?data=checksetemail",str, handNWerror1);
				    if(WebServiceRequest.isSuccess)
				    {						    	
				    	try
				    	{
				    		JSONObject jobj = new JSONObject(resp);				    		
				    		isset=jobj.getString("isset");
				    		if(isset.equals("0"))
				    		{
				    			handEmailConfiguration.sendEmptyMessage(0);
				    		}else
				    		{
				    			handEmailConfiguration.sendEmptyMessage(1);
				    		}
				    		
				    	}catch(Exception e)
				    	{
				    		Logger.debugE("CAtab, "+e.getMessage().toString());
				    	}
				    }
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();		
	}	
	
	/**
	 * The positive button, labelled with the no string, goes straight to CheckEmail; the negative
	 * one, labelled enable, opens location settings in a new task, and that path does not run
	 * CheckEmail.
	 */
	void GPSEnablePopup() {
		final AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(getString(R.string.alert_meesage_gpsstatus));
		build.setTitle("Dr. Shrink");
		build.setPositiveButton(R.string._no,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CheckEmail();
			}
		});
		
		build.setNegativeButton(R.string._enable, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(i);
			}
		});
		build.create().show();
	}
	
	/**
	 * The negative button, labelled yes, opens OptionActivity with request 101 so a language
	 * change made there is applied on return; the positive, labelled no, only closes.
	 */
	void ConfigurationPopup() {
		
		final AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(getString(R.string.alert_meesage_configuration));
		build.setTitle("Dr. Shrink");
		build.setPositiveButton(R.string._no,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	
		build.setNegativeButton(R.string._yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i = new Intent(HomeActivity.this, OptionActivity.class);
				startActivityForResult(i, 101);
			}
		});
		build.create().show();
	}
	
	/**
	 * Not cancelable, so one button must be pressed; both store prefLanguageStatus=true so the
	 * prompt never returns. Yes opens the options screen; No continues to CheckEmail when GPS is
	 * on, otherwise to the GPS prompt.
	 */
	void LanguagePopup() {
		final AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(getString(R.string.Alert_Would_you_like_to_change_language));
		build.setTitle("Dr. Shrink");
		build.setCancelable(false);
		build.setPositiveButton(R.string._yes,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onClickOption(null);
				dialog.dismiss();
				editor.putBoolean("prefLanguageStatus", true);
				editor.commit();
			}
		});
		
		build.setNegativeButton(R.string._no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				editor.putBoolean("prefLanguageStatus", true);
				editor.commit();
				if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
					CheckEmail();
				}
				else
				{
					GPSEnablePopup();
					
				}
			}
		});
		build.create().show();
	}

	@Override
	protected void onDestroy() {
		editor.commit();
		super.onDestroy();
	}
	
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Check which request we're responding to
	        
		 super.onActivityResult(requestCode, resultCode, data);
		 // A set LANG_UPDATE makes the activity finish and relaunch with its own intent, so views
		 // are rebuilt under the new locale.
		 if (requestCode == 101) {
			 if(LANG_UPDATE)
			 {
				 LANG_UPDATE=false;
				 Intent i = getIntent();
		            finish();
		            startActivity(i);
			 }
		 }
	}
	 
	 @Override
	protected void onResume() {
		super.onResume();
		// prefLanguage holds an index into DSConfig.LOCALE as a string, e.g. "2" selects
		// DSConfig.LOCALE[2]. Updating the base context's configuration affects only resources
		// loaded afterwards, which is why a language change also needs the relaunch in
		// onActivityResult.
		int x = Integer.parseInt(DSConfig.pref.getString("prefLanguage", "0"));
		Locale locale = new Locale(DSConfig.LOCALE[x]);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	
	String respCode;
	 String code;
	  Date date,date1,date2,date3,date4;
	  SimpleDateFormat df;
	  String formattedDate;
	  /**
	   * Access check budget, decremented per request; handShut case 1 repeats the check only while
	   * it is positive.
	   */
	  int NoOfAccess=15;
	  /**
	   * Passed to postData for the access request; takes no action on its messages.
	   */
	  Handler hand = new Handler(){
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				
			}
		};
	  
	  /**
	   * Chooses the access code expected for today, then fetches the server's accessCodes on a
	   * worker thread; handShut compares the two on the main thread.
	   */
	  public void checkAccess()	
		{
		  		if(NoOfAccess>=0)		
		  			{
		  				code="";
		  				Calendar c = Calendar.getInstance();
		  				df = new SimpleDateFormat("yyyy-MM-dd");
		  				// Formatting today and parsing it back with the same pattern drops the
		  				// time of day, so the cutoff comparisons work on whole days.
		  				formattedDate = df.format(c.getTime());		  		
		  				try {					
					 		date = df.parse(formattedDate);
					 		date1 = df.parse("2014-02-28");
					 		date2 = df.parse("2014-04-30");
					 		date3 = df.parse("2014-09-30");
					 		date4 = df.parse("2014-12-31");				 		
					 		
					 	} catch (Exception e1) {
					 		e1.printStackTrace();
					 	}
					 	
					 	// The expected access code depends on the current date period
				 		if(date.compareTo(date1) < 0)
				 		{
				 			// Reached only before the first cutoff; each later branch needs today
				 			// to be before its cutoff and on or after the previous one, and the
				 			// final else covers dates on or after the last cutoff.
				 			code="ZnliTB9VNN";
				 		}else if(date.compareTo(date2) < 0)
					 	{
				 			code="d0sB2QCp1Z";
					 	}else if(date.compareTo(date3) < 0)
					 	{
					 		code="6hFWG2Qz9n";
					 	}else if(date.compareTo(date4) < 0)
					 	{
					 		code="5iEXG2Rz9n";
					 	}else{
					 		code="J3PAsmTYJs";
					 	}
					new Thread()
					{
						public void run()
						{
							try
							{
								
								NoOfAccess--;
								// Posts an empty JSON object; if the response is not JSON or lacks
								// accessCodes, no message is sent and the activity carries on.
								String resp = WebServiceRequest.postData(getApplicationContext(),"http://api.example/facebook/webservice/access.php", new JSONObject(), hand);
								
							    if(WebServiceRequest.isSuccess)
							    {
							    	
							    	JSONObject jobj = new JSONObject(resp);							    
							    	
							    	if(jobj.has("accessCodes"))
							    	{
							    		respCode = jobj.getString("accessCodes");
							    		// respCode is set before the message is sent, so the
							    		// handler reads the value from this response.
							    		handShut.sendEmptyMessage(0);
							    	}
							    	
							    	Logger.debugE("success "+resp);
							    }
							}catch(Exception e)
							{
								Logger.debugE(""+e.getMessage().toString());
							}
						}
					}.start();		
				}
	  }
	  
	  /**
	   * Case 0 shows a dialog only when the server's code differs from the one chosen for today,
	   * and its OK button finishes the activity; a match shows nothing.
	   */
	  Handler handShut = new Handler(){
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 0:
					if(!respCode.equals(code))
			  		{
						final AlertDialog.Builder builders;
			  			builders = new AlertDialog.Builder(HomeActivity.this);
			  			builders.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});			  			
			  			builders.setMessage("Your authorization has expired to use this applicaiton. Please contact your Admin to use application.");
			  			builders.create().show();
			  		}
					break;
				case 1:
					if(NoOfAccess>0)
						checkAccess();
					break;
				}
				
			}
		};	  
}
