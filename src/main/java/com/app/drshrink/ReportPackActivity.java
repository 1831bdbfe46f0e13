/*
 * Screen for buying and restoring the unlimited report pack through in-app billing, then reporting
 * the purchase to the app's server. onCreate builds a billing observer that forwards its callbacks
 * to this activity. onResume registers the observer and checks billing support, and onPause
 * unregisters it. A successful purchase response or a purchased transaction leads to
 * InAPPUnlimited. That method shows pd, calls the web service on a worker thread, saves the
 * returned balance as credits, and posts to handReportList, which shows the server message on the
 * UI thread.
 */
package com.app.drshrink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.drshrink.Util.Fonts;
import com.app.drshrink.Util.Logger;
import com.app.drshrink.Util.WebServiceRequest;

import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.json.JSONObject;

public class ReportPackActivity extends Activity {
		
	/**
	 * Shown by InAPPUnlimited and dismissed only inside the two handlers below.
	 */
	ProgressDialog pd;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 1;
	private static final String TAG = "Dr.Shrink";
	
	int reportpack = 0;
	int restore=0;
		
	String msgResponse,module,balance;
	
	/**
	 * Built with the activity on the UI thread, so its messages are handled there; it is passed to
	 * WebServiceRequest.getData, and what 0, 1 and 2 pick the network error, no internet and
	 * server error strings.
	 */
	Handler handNWerror = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(ReportPackActivity.this);
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {}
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
	
/**
 * Receives the outcome of InAPPUnlimited: what 0 shows msgResponse, which the worker sets before
 * sending; any other code, such as -1, only dismisses pd.
 */
Handler handReportList= new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(ReportPackActivity.this);
			
			switch (msg.what) {
			case 0:
				
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {}
				});
				builder.setTitle("Dr. Shrink");
				builder.setMessage(msgResponse);
				builder.create().show();				
				break;
			default:
				break;
			}				
		}
	};
	
	 /**
	  * Created in onCreate and registered only between onResume and onPause, so billing callbacks
	  * reach this activity only while it is in the foreground.
	  */
	 private AbstractBillingObserver mBillingObserver;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	        mBillingObserver = new AbstractBillingObserver(this) {
	            public void onBillingChecked(boolean supported) {
	            	ReportPackActivity.this.onBillingChecked(supported);
	            }
	            public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
	            	Logger.debugE("onPurchaseStateChanged "+itemId+"  "+state);
	            	ReportPackActivity.this.onPurchaseStateChanged(itemId, state);
	            }
	            public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
	            	Logger.debugE("onRequestPurchaseResponse "+itemId+"  "+response);
	            	// Only RESULT_OK reports the purchase to the server; other codes are logged
	            	// and dropped.
	            	if(response.equals(BillingRequest.ResponseCode.RESULT_OK)) {
	            		InAPPUnlimited();	            		
	            	}
	            	
	            }
	            public void onSubscriptionChecked(boolean supported) {
	            	ReportPackActivity.this.onSubscriptionChecked(supported);	            	
	            }
	        };
			
		    setContentView(R.layout.activity_report_pack);
			pd = new ProgressDialog(this);
			pd.setMessage("Loading...");
			pd.setCanceledOnTouchOutside(false);
			
			Fonts.setButtonTextFont((Button)findViewById(R.id.btnReportPackHelp), getApplicationContext(), Fonts.FONT_HELVETICA_ROUNDED);
			Fonts.setButtonTextFont((Button)findViewById(R.id.btnReportPackHome), getApplicationContext(), Fonts.FONT_HELVETICA_BOLD);
			Fonts.setButtonTextFont((Button)findViewById(R.id.btnReportPackRestorePurchase), getApplicationContext(), Fonts.FONT_HELVETICA_ROUNDED);
			Fonts.setButtonTextFont((Button)findViewById(R.id.btnReportPackUnlimitedReport), getApplicationContext(), Fonts.FONT_HELVETICA_ROUNDED);
			Fonts.setTextViewFont((TextView)findViewById(R.id.txtReportPackBuyFullReport), getApplicationContext(), Fonts.FONT_HELVETICA_BOLD);
			Fonts.setTextViewFont((TextView)findViewById(R.id.txtReportPackJuicyDetail), getApplicationContext(), Fonts.FONT_HELVETICA_BOLD);
			Fonts.setTextViewFont((TextView)findViewById(R.id.txtReportPackTitle), getApplicationContext(), Fonts.FONT_HELVETICA_BOLD);

			
	}
    
	/**
	 * Checks the billing library's own record of unlimited_en first: when it shows the item as
	 * purchased, the library is asked to restore transactions, with results coming back through
	 * the observer; otherwise a dialog says there is nothing to restore.
	 */
	private void restoreTransactions() {

		if (BillingController.isPurchased(this, "unlimited_en")) {
			Logger.debugE("true");
			BillingController.restoreTransactions(this);
		} else {
			Logger.debugE("false");
			AlertDialog.Builder build=new AlertDialog.Builder(this);
			build.setTitle("Dr. Shrink");
			build.setMessage(getString(R.string.NO_PRODUCT_RESTORE));
			build.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			build.create().show();
		}
	}

	/**
	 * Reached through the observer after checkBillingSupported in onResume; only an unsupported
	 * result shows a dialog.
	 */
	public void onBillingChecked(boolean supported) {
		if (!supported) {
			AlertDialog.Builder build=new AlertDialog.Builder(this);
			build.setTitle("Dr. Shrink");
			build.setMessage("InApp Billing Not Supported");
			build.setPositiveButton("",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			build.create().show();
		}
	}
	/**
	 * Asks for confirmation before starting a purchase; with DSConfig.isTestMode set it requests
	 * the platform's reserved test product android.test.purchased instead of unlimited_en.
	 */
	void ReportPopup() {
		AlertDialog.Builder build=new AlertDialog.Builder(this);
		build.setMessage(getString(R.string._report_pack));
		build.setTitle("Dr.Shrink UNLIMITED..!");
		build.setPositiveButton(R.string._yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(DSConfig.isTestMode) {
					BillingController.requestPurchase(ReportPackActivity.this, "android.test.purchased", true,null);
				}else {
					BillingController.requestPurchase(ReportPackActivity.this, "unlimited_en", true,null);
				}
				
				dialog.dismiss();
			}
		});
		
		build.setNegativeButton(R.string._no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		build.create().show();
	}
    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		updateOwnedItems();
	}
    @Override
    protected void onDestroy() {
   		super.onDestroy();
  	}

    @Override
    protected void onPause() {
        super.onPause();
        BillingController.unregisterObserver(mBillingObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingController.registerObserver(mBillingObserver);
        BillingController.checkBillingSupported(this);
        BillingController.checkSubscriptionSupported(this);
    }
    
    public void onSubscriptionChecked(boolean supported) {
	}
    /**
     * Calls InAPPUnlimited once for each transaction in PURCHASED state, so two purchased
     * transactions start two server requests; an empty list does nothing.
     */
    public void updateOwnedItems() {
		List<Transaction> transactions = BillingController
				.getTransactions(this);

		for (Transaction t : transactions) {
			if (t.purchaseState == Transaction.PurchaseState.PURCHASED) {
				InAPPUnlimited();
			}
		}

	}
    
	/**
	 * Runs on the UI thread because pd.show comes before the worker starts; the worker fills
	 * module, msgResponse and DSConfig.Balance before posting what 0.
	 */
	void InAPPUnlimited(){
 		pd.show();
 		new Thread(){
 			public void run(){
 				try{
 					 // Sends the stored device_id, or "0" when none is stored, with pack_id 8.
 					 String adddata="&device_id="+DSConfig.pref.getString("device_id", "0")+"&pack_id=8";
					 String resp=WebServiceRequest.getData(getApplicationContext(),"?data=innerpurchase",adddata, handNWerror);
					 		     						   	 
				    // On success the reply must be JSON holding msg and balance strings; a missing
				    // key throws JSONException into the catch below, and no message is posted.
				    if(WebServiceRequest.isSuccess) {
						JSONObject jobj = new JSONObject(resp);				 					 		
				 		module=jobj.getString("msg");
				 		DSConfig.Balance = jobj.getString("balance");
				 		SharedPreferences.Editor edit=DSConfig.pref.edit();
				 		// The balance is stored as text under credits, the key
				 		// onClickUnlimitedReport parses.
				 		edit.putString("credits", DSConfig.Balance+"");
				 		edit.commit();
				 		msgResponse=jobj.getString("msg");
				 		handReportList.sendEmptyMessage(0);				 		
				    }else if(resp.equals(""+WebServiceRequest.CONNECTION_TIMEOUT) || resp.equals(""+WebServiceRequest.SERVER_NOT_RESPONDING)){
						handReportList.sendEmptyMessage(-1);
					}else{
						handReportList.sendEmptyMessage(-1);					
					}							       
 								 					 	 
 			 	 }catch(Exception e){e.printStackTrace();}
 			 	}
 				}.start();
 	}
	 /**
	  * Started without a request code, so HelpActivity's result never reaches onActivityResult.
	  */
	 public void onClickHelp(View v) {		   
	   		Intent i=new Intent();
	    	i.putExtra("data", HelpActivity.REPORT_PACK);
	    	i.setClass(getApplicationContext(), HelpActivity.class);
	    	startActivity(i);
	    	
	 }
	 public void onClickUnlimitedReport(View v){
			// Stored credits must parse as an int, or parseInt throws; below 1000 the purchase
			// prompt opens, and at 1000 or more the _already_purchased_unlimited message is shown.
			if (Integer.parseInt(DSConfig.pref.getString("credits", "0")) < 1000) {
				ReportPopup();
			}else{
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
					AlertDialog alert = builder1.create();
					alert.show();
			}
		
	 }
	 public void onClickRestorePurchase(View v){
		 restoreTransactions();
	 }
	 /**
	  * Returns EXIT_HOME so a caller that handles it like onActivityResult below also finishes.
	  */
	 public void onClickHome(View v){
		 setResult(DSConfig.EXIT_HOME);
		 finish();
	 }
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Forwards EXIT_HOME from an activity started for a result and finishes, so each screen
		 // in the chain closes until one stops forwarding it.
		 if (resultCode == DSConfig.EXIT_HOME) {
			 setResult(DSConfig.EXIT_HOME);
			 finish();	   
		}
	}
			
}
