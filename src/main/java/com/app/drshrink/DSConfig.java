/*
 * Holds settings and runtime state in public static fields that other classes read and write
 * directly. These cover web-service addresses and query strings, preference keys, in-app product
 * ids, and values filled at startup by ApplicationClass. pref is null until
 * ApplicationClass.onCreate assigns it, so nothing may read preferences through it before then.
 */
package com.app.drshrink;

import android.content.SharedPreferences;

import com.app.drshrink.model.Advertisment;

public class DSConfig {

	public static SharedPreferences pref;

	public static final String Pref_File = "prefDS";

	/**
	 * These are complete addresses; the other URL_ constants hold only a query string.
	 */
	public static final String URL_CHECK_ACCESS = "https://service.example/facebook/webservice/access.php";
	public static final String URL_POST_FRIEND_LIST = "https://service.example/facebook/webservice/point_friend.php";
	public static final String BASEURL = "https://service.example/facebook/webservice/point.php";

	/**
	 * Query strings passed as the url argument of WebServiceRequest.getData. Some share one value,
	 * such as URL_REPORT with URL_REPORTSHARE and URL_CHECKEMAIL with URL_EMAIL_CONFIRMATION.
	 */
	public static final String URL_INITILIZE = "?data=application_initialize";
	public static final String URL_CHECKEMAIL = "?data=checksetemail";
	public static final String URL_REPORTDELETE = "?data=deletereport";
	public static final String URL_REPORTLIST = "?data=report";
	public static final String URL_REPORT = "?data=fullreport";
	public static final String URL_FRIEND_REPORT = "?data=friendreport";
	public static final String URL_REPORTRATINGS = "?data=reportdetails";
	public static final String URL_REPORTSHARE = "?data=fullreport";
	public static final String URL_QUESTION = "?data=answer";
	public static final String URL_SET_EMAIL = "?data=setdevicemail";
	public static final String URL_EMAIL_CONFIRMATION = "?data=checksetemail";
	public static final String URL_SET_LANGUAGE = "?data=setlanguage";
	public static final String URL_SET_LOCATION = "?data=location";
	public static final String URL_START_INCOMPLETE = "?data=startincomplete";
	public static final String URL_START = "?data=start";
	public static final String URL_IN_APP_PUR = "?data=reportpurchased";
	public static final String URL_LANG_RESET = "?data=initialresetlanguage";
	public static final String URL_TEMPLATE_EMAIL = "?data=template&tid=2";
	public static final String URL_TEMPLATE_SMS = "?data=template&tid=3";
	public static final String URL_TEMPLATE_FACEBOOK = "?data=template&tid=1";
	/**
	 * HelpActivity picks one of these from its screen code: HELP uses id 1, LEARN id 2,
	 * REPORT_PACK id 5.
	 */
	public static final String URL_HELP = "?data=cms&id=1";
	public static final String URL_HELP_LEARN = "?data=cms&id=2";
	public static final String URL_HELP_REPORT_PACK = "?data=cms&id=5";
	public static final String URL_ADV = "?data=advertisement&flag=0";

	public static final String URL_JUICY_IN_APP = "?data=innerpurchase";
	public static final String URL_PUSH_NOTIFICATION = "?data=pushnotificationon";

	/**
	 * Keys into pref. pref_Language holds the LOCALE index as a string. pref_device_id and
	 * pref_credits are written by ApplicationClass.updateCredits. pref_LangReset becomes true once
	 * the language reset succeeds.
	 */
	public static final String pref_Language = "prefLanguage";
	public static final String pref_LanguageStatus = "prefLanguageStatus";
	public static final String pref_LocationSet = "prefLocationSet";
	public static final String pref_email = "email";
	public static final String pref_device_id = "device_id";
	public static final String pref_credits = "credits";
	public static final String pref_LangReset = "prefLangReset";

	public static final String MSG_ALERT_TITLE = "Dr. Shrink";

	public static final int EXIT_HOME = 4234;

	/**
	 * Request code that every screen passes to Facebook's authorize.
	 */
	public static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 101010;

	/**
	 * Display density, set in ApplicationClass.onCreate.
	 */
	public static float GraphicThreshold;
	public static Advertisment adv;

	/**
	 * Used to build the shared Facebook object in both facebookSetup methods.
	 */
	public static String FB_APP_KEY = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Telephony device ID or Build.SERIAL, set at startup before any request sends it.
	 */
	public static String DEVICE_IMEI = "";
	/**
	 * Server-assigned id and credit balance as strings. They are loaded from preferences at
	 * startup ("0" if absent) and replaced by updateCredits.
	 */
	public static String DEVICE_ID = "";
	public static String Balance = "";
	/**
	 * Indexed by the stored language number. The order matches the product arrays below, English
	 * first and Italian last.
	 */
	public static String[] LOCALE = { "en", "es", "de", "pt", "fr", "it" };
	/**
	 * Filled only when pref_LocationSet is true; otherwise both stay 0.
	 */
	public static double lati = 0, longi = 0;
	public static String position = "";
	public static String id;
	/**
	 * GCM registration id, set only when GCMRegistrar already had one at startup.
	 */
	public static String DEVICE_TOKEN;

	/**
	 * Same language order as LOCALE, plus one extra entry at index 6.
	 */
	public static final String[] INAPP_JUICY_REPORT = { "lang_english",
			"lang_spanish", "lang_german", "lang_portuguese", "lang_french",
			"lang_italian", "unlimited_en" };

	public static final String[] INAPP_REPORT = { "lang_english",
			"lang_spanish", "lang_german", "lang_portuguese", "lang_french",
			"lang_italian" };

	public static final String[] INAPP_FRIENDS_REPORT = {
			"lang_friend_english", "lang_friend_spanish",
			"lang_friend_german", "lang_friend_portuguese",
			"lang_friend_french", "lang_friend_italian" };

	public static boolean isTestMode = false;
}
