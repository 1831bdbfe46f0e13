/*
 * Turns a JSON report-list response into parallel lists with one entry per report: name, id,
 * purchased value, language id, status and completion flag. parse reads the module, empties the
 * lists, then adds to every list once per report. The getters and setters hand these lists over
 * directly rather than copies.
 */
package com.app.drshrink.model;

import android.content.Context;

import com.app.drshrink.Util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportListing {

    String module;
    String msg;
    /**
     * Parallel lists: after a full parse, index i in each list describes the same report.
     */
    ArrayList<String> language;
    ArrayList<String> name;
    ArrayList<String> report_id;
    ArrayList<String> purchase;
    ArrayList<String> status;
    ArrayList<Boolean> isComplete;
    Context mContext;

    /**
     * Creates new empty lists instead of clearing the old ones, so lists obtained earlier from the
     * getters keep their former contents.
     */
    void reset() {
        name = new ArrayList<>();
        report_id = new ArrayList<>();
        status = new ArrayList<>();
        purchase = new ArrayList<>();
        language = new ArrayList<>();
        isComplete = new ArrayList<>();
    }

    // Reports without an "isComplete" flag count as complete
    public void parse(String resp) {
        try {
            JSONObject jobj = new JSONObject(resp);
            module = jobj.getString("module");
            // Runs only after "module" is read, so a response without "module" leaves the previous
            // lists in place.
            reset();
            // The list is fetched as text and parsed again; getString also renders a nested JSON
            // array as text, so either form is accepted.
            JSONArray jArray = new JSONArray(jobj.getString("report_list"));
            for (int i = 0; i < jArray.length(); i++) {
                this.name.add(jArray.getJSONObject(i).getString("name"));
                this.report_id.add(jArray.getJSONObject(i).getString("report_id"));
                this.purchase.add(jArray.getJSONObject(i).getString("purchased"));
                this.language.add(jArray.getJSONObject(i).getString("language_id"));
                this.status.add(jArray.getJSONObject(i).getString("status"));
                // getBoolean also accepts the strings "true" and "false".
                if (jArray.getJSONObject(i).has("isComplete"))
                    this.isComplete.add(jArray.getJSONObject(i).getBoolean("isComplete"));
                else
                    this.isComplete.add(true);
            }
        } catch (Exception e) {
            // Errors are only logged, so entries added before a failing report stay in the lists.
            Logger.debugE("" + e.getMessage().toString());
        }
    }

    public String getModule() {
        return module;
    }

    public void setModule(String mod) {
        this.module = mod;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<String> getName() {
        return this.name;
    }

    public void setName(ArrayList<String> n) {
        this.name = n;
    }

    public ArrayList<String> getReportID() {
        return this.report_id;
    }

    public void setReportID(ArrayList<String> report_id) {
        this.report_id = report_id;
    }

    public ArrayList<String> getStatus() {
        return this.status;
    }

    public void setStatus(ArrayList<String> status) {
        this.status = status;
    }

    /**
     * Returns the same list as getPurchase.
     */
    public ArrayList<String> getPurchased() {
        return this.purchase;
    }

    public void setPurchased(ArrayList<String> pur) {
        this.purchase = pur;
    }

    public ArrayList<String> getLanguage() {
        return this.language;
    }

    public void setLanguage(ArrayList<String> lang) {
        this.language = lang;
    }

    public ArrayList<String> getPurchase() {
        return purchase;
    }

    public void setPurchase(ArrayList<String> purchase) {
        this.purchase = purchase;
    }

    public ArrayList<Boolean> getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(ArrayList<Boolean> isComplete) {
        this.isComplete = isComplete;
    }

    /**
     * Returns the same list as getReportID.
     */
    public ArrayList<String> getReport_id() {
        return report_id;
    }

    public void setReport_id(ArrayList<String> report_id) {
        this.report_id = report_id;
    }
}
