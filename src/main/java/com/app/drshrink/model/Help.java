/*
 * Reads the title and description from a JSON response. A missing field or bad JSON is logged, and
 * a field read before the failure keeps its value.
 */
package com.app.drshrink.model;

import com.app.drshrink.Util.Logger;

import org.json.JSONObject;

/**
 * A help page: its title and its description, HTML with the markup escaped.
 */
public class Help {
	/**
	 * Empty until parse succeeds, so the getters never return null.
	 */
	String title = "", description = "";

	public void parse(String resp) {
		try {
			JSONObject jobj = new JSONObject(resp);
			title = jobj.getString("title");
			description = jobj.getString("description");
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage());
		}
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
