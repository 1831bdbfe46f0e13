/*
 * Collects a user's name, age, date of birth, gender and optional email on a start screen, checks
 * them, and sends them to the "start" web service on a background thread. The request also carries
 * the device id, a Facebook id or phone number, and the saved location. Handlers on the main
 * thread then open QuestionActivity with the response, show the server's message, or show a
 * network alert. The form can be prefilled from the user's own Facebook profile, from a friend
 * picked in FBFriendListActivity, or from a phone contact. Facebook session state lives in the
 * shared Utility.mFacebook. The auth listener is attached only between onResume and onPause.
 */
package com.app.drshrink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONObject;

public class StartScreenActivity extends Activity{
	/**
	 * Request code for the system contact picker; onActivityResult matches it to read the chosen
	 * contact's phone and email.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	EditText edFName , edLName , edAGE , edDOB , edEmail;
	ProgressDialog pd;
	/**
	 * Filled from a picked contact; number is sent as phone_no and is cleared whenever Facebook
	 * data fills the form, so a request carries either a phone number or a Facebook id from the
	 * latest source.
	 */
	String number = "" , name = "" , emails = "" ;
	/**
	 * True only while the login started automatically in onCreate is pending; both auth listeners
	 * skip the profile fetch while it is set, and reset it to false on every outcome.
	 */
	boolean isOnLoadLogin=false;
	
	/**
	 * Replaced by a new runner on every getProfileInformation call.
	 */
	AsyncFacebookRunner mAsyncRunner;
	/**
	 * Created in facebookSetup, registered with SessionEvents in onResume and removed in onPause.
	 */
	FbAPIsAuthListener fbAuthList ; 	

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startscreen);
		// One progress dialog is shared by the web service call and the profile fetch; the
		// handlers and the profile callback dismiss it.
		pd = new ProgressDialog(StartScreenActivity.this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnStartBack), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnStartCredits), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnStartFBConnect), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnGenerateSelfReport), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnStartGetStarted), getApplicationContext(), "HelveticaRounded.otf");
		Fonts.setButtonTextFont((Button) findViewById(R.id.btnStartLearMore), getApplicationContext(), "HelveticaNeueBD.otf");
		
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtStart1), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtStart2), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtStart3), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtStart4), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtStart5), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtStart6), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtStart7), getApplicationContext(), "HelveticaNeueBD.otf");
		Fonts.setTextViewFont((TextView) findViewById(R.id.txtStartWhoDoYou), getApplicationContext(), "HelveticaNeueBD.otf");

		// Seeds the date picker with today's date; onDateSet overwrites these with each accepted
		// choice.
		day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		month = Calendar.getInstance().get(Calendar.MONTH);
		year = Calendar.getInstance().get(Calendar.YEAR);

		edFName=(EditText) findViewById(R.id.edStartFN);
		edLName=(EditText) findViewById(R.id.edStartLN);
		edAGE=(EditText) findViewById(R.id.edStartAge);
		edDOB=(EditText) findViewById(R.id.edStartDOB);
		edEmail=(EditText) findViewById(R.id.edStartEmail);
		
		// Must run before isSessionValid, because it creates Utility.mFacebook when it is null and
		// restores any saved session into it.
		facebookSetup();
		if(!Utility.mFacebook.isSessionValid())
		{
			isOnLoadLogin=true;
			// The login result comes back through onActivityResult, which hands it to
			// authorizeCallback.
			Utility.mFacebook.authorize(this, Utility.permissions, DSConfig.AUTHORIZE_ACTIVITY_RESULT_CODE, new LoginDialogListener());
		}
		
		// The ad banner background is set only when at least one ad image exists; the first image
		// is used.
		if(DSConfig.adv!=null && DSConfig.adv.getImage()!=null && DSConfig.adv.getImage().size()>0)
		{
			LinearLayout lnr=(LinearLayout) findViewById(R.id.llRatingAdvertisment);
			
			Bitmap bit=DSConfig.adv.getImage().get(0);
			lnr.setBackgroundDrawable(new BitmapDrawable(bit));
		}
	}
	public void onClickBack(View v)
	{
		finish();
	}
	/**
	 * Checks run in a fixed order, and only the first failure is reported: a gender is chosen;
	 * first name, last name and age are non-blank; age is digits and under 10 characters; age is
	 * 18 to 120; the email is empty or well formed. Only when every check passes is
	 * setStartWebservice called. For example, "17" gives the under-18 message, "121" gives the age
	 * message, and "25" with an empty email sends the request.
	 */
	public void onClickGetStarted(View v)
	{
		AlertDialog.Builder build=new AlertDialog.Builder(this);
		build.setTitle("Dr. Shrink");
		
		build.setPositiveButton(getString(R.string._OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		if(((RadioButton) findViewById(R.id.rbStartFemale)).isChecked() || ((RadioButton) findViewById(R.id.rbStartMale)).isChecked())
		{
		if(edFName.getText().toString().trim().length()>0 && edLName.getText().toString().trim().length()>0 && edAGE.getText().toString().trim().length()>0)
		{
					// The digit check reads the untrimmed text, so an age with spaces around it, or
					// too many digits for a number, is reported as an inappropriate age.
					if(TextUtils.isDigitsOnly(edAGE.getText().toString()) && edAGE.getText().length()<10)
					{
						// At most nine digits means the value is at most 999999999, so parseInt
						// stays within int range.
						if(Integer.parseInt(edAGE.getText().toString())<18)
						{
							build.setMessage(getString(R.string._less_then_18));
							build.create().show();
						}
						else if(Integer.parseInt(edAGE.getText().toString())>120)
						{
							build.setMessage(getString(R.string._please_enter_appriate_age));
							build.create().show();
						}
						else if(!TextUtils.isEmpty(edEmail.getText().toString()) && !Patterns.EMAIL_ADDRESS.matcher(edEmail.getText().toString()).matches())
						{
							build.setMessage(getString(R.string._enter_correct_email));
							build.create().show();
						}
						else
						{
							setStartWebservice();
						}
					}
					else
					{
						build.setMessage(getString(R.string._please_enter_appriate_age));
						build.create().show();
					}
		}else{
			
			build.setMessage(getString(R.string._please_fill_out_fields));
			build.setPositiveButton(getString(R.string._OK), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			build.create().show();
		}		
		}else{
			
			
			build.setMessage(getString(R.string._please_fill_out_fields));
			build.create().show();
		}
		
	}
	
	/**
	 * The self-report button fills the form from the user's own Facebook profile, logging in first
	 * when there is no valid session. Any other id offers a choice between a Facebook friend
	 * (FBFriendListActivity, request 102) and a phone contact (the contact picker).
	 */
	void Alert(final int id)
	{
		if(id==R.id.btnGenerateSelfReport){
			if(Utility.mFacebook.isSessionValid()){
				getProfileInformation();
			}
			else
			{
				// isOnLoadLogin is false here, so a successful login makes LoginDialogListener
				// fetch the profile.
				Utility.mFacebook.authorize(this, Utility.permissions, DSConfig.AUTHORIZE_ACTIVITY_RESULT_CODE, new LoginDialogListener());
			}
		}
		else{
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(StartScreenActivity.this);
			builder1.setMessage(getString(R.string._pick_up_frd));
			builder1.setTitle("Dr. Shrink");
			builder1.setCancelable(true);
			builder1.setPositiveButton("Facebook",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent i=new Intent();
					// The friend list reports back with result code 123, which onActivityResult
					// reads for name, birthday, gender and Facebook id.
					i.putExtra("callType", 1);
					i.setClass(getApplicationContext(), FBFriendListActivity.class);
					startActivityForResult(i, 102);
				}
			});
			builder1.setNegativeButton("Contact",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent contactPickerIntent = new Intent(
							Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
				}
			});
			AlertDialog alert11 = builder1.create();
			alert11.show();
		}
	}
	public void onClickFBConnect(View v)
	{
		Alert(v.getId());
	}
	/**
	 * Credits are stored as a string preference that defaults to "0". Below 1000, the count
	 * replaces #CR# in a message that offers to buy more. At 1000 or above, the unlimited message
	 * is shown instead. For example, "250" shows the buy dialog.
	 */
	public void onClickCredits(View v)
	{
		if(Integer.parseInt(DSConfig.pref.getString("credits", "0"))<1000){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(getString(R.string.CREDIT).replace("#CR#", DSConfig.pref.getString("credits", "0")));
			builder1.setTitle("Dr. Shrink");
			builder1.setCancelable(true);
			builder1.setPositiveButton(getString(R.string._cancel),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder1.setNegativeButton(getString(R.string._buy_credits),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent i=new Intent();
					i.setClass(getApplicationContext(), ReportPackActivity.class);
					startActivityForResult(i, 102);
					// The start screen closes as soon as the report pack screen is opened.
					finish();
				}
			});

			AlertDialog alert11 = builder1.create();
			alert11.show();
		}
		else{
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(getString(R.string.CREDIT_Unlimited).replace("#CR#", DSConfig.pref.getString("credits", "0")));
			builder1.setTitle("Dr. Shrink");
			builder1.setCancelable(true);
			builder1.setPositiveButton(getString(R.string._OK),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert11 = builder1.create();
			alert11.show();
		}
		
	}
	
	public void onClickLearnMore(View v)
	{
		Intent i=new Intent();
		i.putExtra("data", HelpActivity.LEARN);
		i.setClass(getApplicationContext(), HelpActivity.class);
		startActivity(i);
	}
	
	String FB_ID = "";
	String PhoneNo = "";
	
	
	/**
	 * Builds the form-encoded parameter string and posts it off the main thread. Names and email
	 * are URL-encoded, while age and date of birth are sent as typed after trimming. The progress
	 * dialog shown here is dismissed by handStartResponse or handNWerror.
	 */
	public void setStartWebservice(){
		pd.show();
		Thread th=new Thread(){
			
			
			
			@Override
			public void run() {
				try {
					
					
					String param = "&device_id=" + DSConfig.pref.getString("device_id", "0");
					
					param+= "&first_name=" + URLEncoder.encode(edFName.getText().toString().trim());
					param+= "&last_name=" + URLEncoder.encode(edLName.getText().toString().trim());
					param+= "&age=" +edAGE.getText().toString().trim();
					param+= "&email=" +URLEncoder.encode(edEmail.getText().toString());
					
					if(((RadioButton) findViewById(R.id.rbStartMale)).isChecked()){
						
						// Female is sent whenever male is not checked; onClickGetStarted already
						// ensures one of the two is checked.
						param+= "&gender=M";
					}else{
						
						param+= "&gender=F";
					}
					
					
					param+= "&dob=" + edDOB.getText().toString().trim();
					param+= "&facebook_id=" + FB_ID;
					param+= "&phone_no=" + number;
					
					
					
					if(!DSConfig.pref.getBoolean("prefLocationSet",false))
					{
						// The latitude and longitude keys are always sent, empty when no location
						// has been saved.
						param+= "&latitude=" + "&longitude=";
					}else
					{
						param+= "&latitude=" + DSConfig.lati + "&longitude=" +DSConfig.longi;
						
					}
					
					// handNWerror is handed to the request; its messages 0, 1 and 2 show network,
					// no-internet and server alerts and dismiss the progress dialog.
					String resp = WebServiceRequest.getData(getApplicationContext(), "?data=start", param, handNWerror);
					
					// isSuccess is a static flag read right after the call. A body containing
					// "Success" anywhere gives message 0. Any other body is parsed as JSON and its
					// "msg" gives message 1. A parse failure or an unsuccessful call gives -1,
					// which only dismisses the progress dialog.
					if (WebServiceRequest.isSuccess) {
						
						try {
							// respMsg is written on this worker thread before the message is sent,
							// so the handler reads the value set here.
							respMsg = resp;
							
							if (respMsg.contains("Success")) {
								handStartResponse.sendEmptyMessage(0);
							}else{
								
								JSONObject obj=new JSONObject(resp);
								respMsg = obj.getString("msg");
								handStartResponse.sendEmptyMessage(1);
							}
							
						} catch (Exception e) {
							handStartResponse.sendEmptyMessage(-1);
							Logger.debugE("CAtab, " + e.getMessage());
						}
					}
					else if (resp.equals(WebServiceRequest.CONNECTION_TIMEOUT+"")
							|| resp.equals(WebServiceRequest.SERVER_NOT_RESPONDING+"")) {
						
						handStartResponse.sendEmptyMessage(-1);
					}
					else
					{
						handStartResponse.sendEmptyMessage(-1);
					}
					
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		th.start();
	}
	
	
	/**
	 * Holds the raw response after success, which is passed to QuestionActivity as "resp", or the
	 * server's "msg" text after a refusal.
	 */
	String respMsg = "";
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views.
	 */
	Handler handStartResponse = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			pd.dismiss();
			
			AlertDialog.Builder builder1 = new AlertDialog.Builder(StartScreenActivity.this);
			
			
			// Case 0 opens QuestionActivity and closes this screen; case 1 shows the server
			// message; -1 ends after the progress dialog is dismissed.
			switch (msg.what) {
			
			case 0:
				Intent i=new Intent();
				i.setClass(getApplicationContext(), QuestionActivity.class);
				i.putExtra("resp", respMsg);
				startActivityForResult(i, 101);
				finish();
				break;
				
			case 1:
				builder1.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								
							}
						});
				builder1.setTitle("Dr. Shrink");
				builder1.setMessage( respMsg);
				AlertDialog alert11 = builder1.create();
				alert11.show();
				break;
			default:
				break;
			}
		}
	};
	
	//Date Picker
	
    static final int DATE_DIALOG_ID = 999;
    /**
     * The month is zero-based, as with Calendar.MONTH.
     */
    private int year , month , day;  
    
    
    
    public void onClickDateEditText(View v)
    {
    	showDialog(DATE_DIALOG_ID);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
    	switch (id) {
    	case DATE_DIALOG_ID:
    		// open the picker on the last chosen date
    		return new DatePickerDialog(this, datePickerListener, 
    				year, month,day);
    	}
    	return null;
    }
    private DatePickerDialog.OnDateSetListener datePickerListener 
    = new DatePickerDialog.OnDateSetListener() {

    	// dob keeps the current time of day and is created after c, so choosing today is not
    	// earlier than c and is rejected; yesterday is the latest accepted date.
    	public void onDateSet(DatePicker view, int selectedYear,
    			int selectedMonth, int selectedDay) {
    		
    		Calendar c = Calendar.getInstance();
    		
    		Calendar dob=Calendar.getInstance();
    		dob.set(selectedYear, selectedMonth, selectedDay);
    		// only dates in the past are accepted
    		if(dob.getTimeInMillis() < c.getTimeInMillis()){
    			
    			year = selectedYear;
    			month = selectedMonth;
    			day = selectedDay;

    			// Written as month/day/year with the month made one-based; for example,
    			// selectedMonth 0, day 5, year 1990 gives "1/5/1990", which is later sent
    			// unencoded as dob.
    			edDOB.setText(new StringBuilder().append(selectedMonth + 1)
    					.append("/").append(selectedDay).append("/").append(selectedYear)
    					);
    		}
    		else{
    			Toast.makeText(getApplicationContext(), getString(R.string._please_select_proper_date), Toast.LENGTH_SHORT).show();
    		}
    	}
    };
    
    /**
     * Counts whole years from the given date to today, then subtracts one if this year's
     * anniversary has not yet come. For example, a date 30 years back in a later month gives 29. A
     * future date throws IllegalArgumentException.
     */
    public int getAge(int _year, int _month, int _day) {
        Calendar cal = Calendar.getInstance();
        int y, m, d, a;
        
        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);
        // The same Calendar is reused, so today's fields must be read before this set overwrites
        // them.
        cal.set(_year, _month, _day);
        a = y - cal.get(Calendar.YEAR);
        if ((m < cal.get(Calendar.MONTH)) || ((m == cal.get(Calendar.MONTH)) && (d < cal.get(Calendar.DAY_OF_MONTH)))) {
            --a;
        }
        if(a < 0)
            throw new IllegalArgumentException("Age < 0");
        return a;
    }
	/**
	 * Result code 123 (friend list) fills the form from extras. RESULT_OK for the contact picker
	 * reads the contact. Every other path ends by passing the result to authorizeCallback so a
	 * pending Facebook login can complete.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		
		
		if(resultCode==123){
			edFName.setText(data.getExtras().getString("Fname"));
			edLName.setText(data.getExtras().getString("Lname"));
			edDOB.setText(data.getExtras().getString("dob"));
			FB_ID = data.getExtras().getString("FB_ID");
			
			
			// Only the exact value "male" selects male; any other gender value selects female.
			if(data.getExtras().getString("gender").equals("male"))
			{
				((RadioButton) findViewById(R.id.rbStartMale)).setChecked(true);
			}else{
				((RadioButton) findViewById(R.id.rbStartFemale)).setChecked(true);
			}
			
			// Cleared so a request made after choosing a friend carries the Facebook id and no
			// earlier phone number.
			number ="";
		}
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CONTACT_PICKER_RESULT:
				Cursor cursor = null;
				Cursor cursor1 = null;
				try {

					number = "";
					name = "";
					emails = "";
					// Cleared so a picked contact is sent with its phone number and no earlier
					// Facebook id.
					FB_ID="";
					Uri result = data.getData();
					//Get the contact id from the Uri
					String id = result.getLastPathSegment();


					//First query will be to get all the contact details whose id is selected

					cursor = getContentResolver().query(Phone.CONTENT_URI,
							null, Phone.CONTACT_ID + "=?", new String[] { id },
							null);
					cursor1 = getContentResolver().query(Email.CONTENT_URI, null,
							Email.CONTACT_ID + "=?", new String[] { id }, null);


					// The name and number come from the same phone row; the email is looked up
					// separately by the same contact id.
					int nameId = cursor.getColumnIndex(Phone.DISPLAY_NAME);
					int numberIdx = cursor.getColumnIndex(Phone.DATA);
					int emailIdx = cursor1.getColumnIndex(Email.ADDRESS);

					if (cursor.moveToFirst()) {
						//this is the phone number

						number = cursor.getString(numberIdx).replaceAll("[()+ ]", "").replace("-", "");

						Logger.debugE("Number "+number);
						name= cursor.getString(nameId);
						FB_ID="";

						if (cursor1 != null) {

							if (cursor1.moveToFirst()) {

								// Only the contact's first email row is used.
								emails = cursor1.getString(emailIdx); 
							}
						}
					}
					// A contact with no phone number is rejected and the form values are reset;
					// the finally block still runs and, with an empty name, clears the name and
					// email fields.
					if(TextUtils.isEmpty(number))
					{
						number = "";
						name = "";
						emails = "";
						Toast.makeText(getApplicationContext(), getString(R.string._no_phone_found), Toast.LENGTH_LONG).show();
						return;
					}
				} catch (Exception e) {
					Logger.debugE(""+e.getMessage().toString());
				}
				finally{
					if (cursor != null) {
						cursor.close();
					}
					if (cursor1 != null) {
						cursor1.close();
					}
					// Runs in finally, so the form is updated even after a logged exception. A
					// trimmed name of three characters or fewer clears all three fields. Otherwise
					// the text before the first space becomes the first name and the rest becomes
					// the last name.
					if(name.trim().length()>3){

						if(name.indexOf(" ")!=-1){

							edFName.setText(name.trim().substring(0, name.indexOf(" ")));
							edLName.setText(name.trim().substring(name.indexOf(" ")));
						}else{

							edFName.setText(name);
						}

						edEmail.setText(emails);
					}else{

						edFName.setText("");
						edLName.setText("");
						edEmail.setText("");
					}
				}
				break;
			}
		} 
		Logger.debugE("facebook login *-*-*-*-*-*--*-*-*-*- result code" + resultCode + " requestcode" + requestCode);
		// Passes every result on, including the login started with AUTHORIZE_ACTIVITY_RESULT_CODE,
		// so the Facebook object can finish its login flow.
		Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	
	
	/**
	 * The shared Facebook object and runner are created only once, when absent, but the saved
	 * session is restored on every call.
	 */
	void facebookSetup() {
		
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
		SessionEvents.removeAuthListener(fbAuthList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SessionEvents.addAuthListener(fbAuthList);
	}
	
	/**
	 * Requests the "me" profile asynchronously; onComplete runs on the runner's thread, so the
	 * form is filled inside runOnUiThread. A missing first_name, last_name, birthday, id or gender
	 * throws a JSONException that is logged, and fields set before the missing one keep their new
	 * values.
	 */
	public void getProfileInformation() {
		pd.show();
		mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
		mAsyncRunner.request("me", new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(final String response, Object state) {
				StartScreenActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							pd.dismiss();
							JSONObject profile = new JSONObject(response);

							edFName.setText(profile.getString("first_name"));
							edLName.setText(profile.getString("last_name"));
							edDOB.setText(profile.getString("birthday"));
							FB_ID = profile.getString("id");
							if(profile.getString("gender").equals("male"))
							{
								((RadioButton) findViewById(R.id.rbStartMale)).setChecked(true);
							}else{
								((RadioButton) findViewById(R.id.rbStartFemale)).setChecked(true);
							}

							number ="";


						} catch (Exception e) {
							Logger.debugE("Facebook===== "+e.getMessage().toString());
						}

					}
				});
			}

			@Override
			public void onIOException(IOException e, Object state) {

			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e,
					Object state) {

			}

			@Override
			public void onMalformedURLException(MalformedURLException e,
					Object state) {

			}

			@Override
			public void onFacebookError(FacebookError e, Object state) {

			}
		});

	}
	
	/**
	 * Message 0 means network error, 1 means no internet, and 2 means server error; any other code
	 * shows an alert with only the title.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder1 = new AlertDialog.Builder(StartScreenActivity.this);
			builder1.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
						}
					});
			builder1.setTitle("Dr. Shrink");
			if (msg.what == 0)
				builder1.setMessage(getString(R.string.MSG_NETWORK_ERROR));
			else if (msg.what == 1)
				builder1.setMessage(getString(R.string.MSG_NETWORK_NO_INTERNET));
			else if (msg.what == 2)
				builder1.setMessage(getString(R.string.MSG_SERVER_ERROR));
			AlertDialog alert11 = builder1.create();
			alert11.show();
		}
	};
	/**
	 * Serves the authorize calls made here. On success it saves the session and fetches the
	 * profile unless this was the automatic onCreate login. Failures and cancel are forwarded to
	 * SessionEvents.onLoginError, and every outcome clears isOnLoadLogin.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionStore.save(Utility.mFacebook, StartScreenActivity.this);
			if(!isOnLoadLogin){
				getProfileInformation();
			}
			isOnLoadLogin=false;
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
			isOnLoadLogin=false;
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
			isOnLoadLogin=false;
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
			isOnLoadLogin=false;
		}
	}

	/**
	 * Reacts to session events while the screen is resumed, with the same save-then-fetch rule as
	 * LoginDialogListener; a failure is shown as a toast.
	 */
	public class FbAPIsAuthListener implements SessionEvents.AuthListener {

		public void onAuthSucceed() {
			SessionStore.save(Utility.mFacebook, StartScreenActivity.this);
			if(!isOnLoadLogin){
				getProfileInformation();
			}
			isOnLoadLogin=false;
		}

		public void onAuthFail(String error) {
			Toast.makeText(getApplicationContext(), "Facebook Error: " + error,Toast.LENGTH_SHORT).show();
			isOnLoadLogin=false;
		}
	}
	
	/**
	 * Opens the first video URL in a browser, but only when the ad has at least one image; the
	 * check covers the image list, not the URL list.
	 */
	public void onClickAdvertisment(View v)
	{
		if(DSConfig.adv!=null){
			if(DSConfig.adv!=null && DSConfig.adv.getImage()!=null && DSConfig.adv.getImage().size()>0)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DSConfig.adv.getVideoUrl().get(0)));
				startActivity(browserIntent);
			}
		}
	}
	
	
	
}
