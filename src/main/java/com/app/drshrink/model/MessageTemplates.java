/*
 * Holds one invitation's subject and message, read from a JSON response. On a parse failure the
 * fields read so far stay and the rest keep their earlier values.
 */
package com.app.drshrink.model;

import com.app.drshrink.Util.Logger;

import org.json.JSONObject;

/**
 * An invitation text: tid 1 Facebook, 2 e-mail, 3 SMS.
 */
public class MessageTemplates {
	int tid;
	String subject = "", message = "";

	public MessageTemplates(int tid) {
		this.tid = tid;
	}

	/**
	 * Each successful parse overwrites both fields.
	 */
	public void parse(String resp) {
		try {
			JSONObject jobj = new JSONObject(resp);
			subject = jobj.getString("subject");
			message = jobj.getString("message");
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage());
		}
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}
}
