/*
 * Loads typefaces from font files in the app's assets and applies them to buttons, text views and
 * edit texts. Each setter passes its file name to getFont, which builds a new Typeface on every
 * call without caching.
 */
package com.app.drshrink.Util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Fonts {
	public static final String FONT_HELVETICA_ROUNDED = "HelveticaRounded.otf";
	public static final String FONT_HELVETICA_BOLD = "HelveticaNeueBD.otf";

	public static final String FONT_TREBUCH_MS = "trebuc.ttf";
	public static final String FONT_ARIEL = "arial.ttf";

	/**
	 * @param mContext
	 *            - Application Context
	 * @param type
	 *            - type of the font use
	 * @return - return font associated with specified font file.
	 */
	public static Typeface getFont(Context mContext, String type) {
		// The name is a path inside assets, as in the FONT_ constants; a missing or unreadable
		// file makes createFromAsset throw a RuntimeException.
		Typeface mType = Typeface.createFromAsset(mContext.getAssets(),
				type);
		return mType;
	}
	/**
	 * @param tv - object of TextView
	 * @param context - Application Context
	 * @param type - type of the font use
	 * This function set the specified font in text for TextView.  
	 */
	public static void setTextViewFont(TextView tv, Context context, String type) {
		tv.setTypeface(getFont(context, type));
	}
	/**
	 * @param tv - object of EditText 
	 * @param context - Application Context
	 * @param type - type of the font use
	 * This function set the specified font in text of EditText. 
	 */
	public static void setEditTextFont(EditText tv, Context context, String type) {
		tv.setTypeface(getFont(context, type));
	}
	
	/**
	 * @param btn - object of Button
	 * @param context - Application Context
	 * @param type - type of the font use
	 * This function set the specified font in text of button. 
	 */
	public static void setButtonTextFont(Button btn, Context context, String type) {
		// ReportPackActivity calls this several times in onCreate, and each call reads the font
		// file again.
		btn.setTypeface(getFont(context, type));
	}
}
