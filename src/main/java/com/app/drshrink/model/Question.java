package com.app.drshrink.model;

import com.app.drshrink.Util.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One step of a questionnaire. Either it is complete and carries a report URL, or it carries
 * questions as parallel vectors.
 */
public class Question {
	String module = "", name = "", ReportID = "", MSg = "", ReportURL = "";
	Vector<String> QID, SeqNo, Title, Description;
	Vector<Integer> selectedOption;
	boolean isCompleted = false;

	/**
	 * The vectors are created here because parse only appends to them.
	 */
	public Question() {
		reset();
	}

	public void parse(String resp) {
		try {
			JSONObject jobj = new JSONObject(resp);

			this.module = jobj.getString("module");
			this.MSg = jobj.getString("msg");
			
			// Completion is detected by "Completed" anywhere in msg. Then only reporturl is read,
			// and name, ReportID and the question vectors keep whatever they held.
			if (this.MSg.contains("Completed")) {

				this.ReportURL = jobj.getString("reporturl");
				// Parse never sets this back to false.
				isCompleted = true;
			} else {
				// Name and report_id are optional, and an absent one keeps its previous value,
				// initially "".
				if (jobj.has("Name"))
					this.name = jobj.getString("Name");
				if (jobj.has("report_id"))
					this.ReportID = jobj.getString("report_id");
				// Questions are appended because parse does not call reset, so questions from an
				// earlier parse remain.
				JSONArray jArray = new JSONArray(jobj.getString("question_list"));
				for (int i = 0; i < jArray.length(); i++) {
					this.QID.add(jArray.getJSONObject(i).getString("id"));
					this.SeqNo.add(jArray.getJSONObject(i).getString("seq_no"));
					this.Title.add(jArray.getJSONObject(i).getString("title"));
					// Each question starts with selection -1, keeping selectedOption parallel to
					// the other vectors.
					this.selectedOption.add(-1);
					this.Description.add(jArray.getJSONObject(i).getString("description"));
				}
			}
		} catch (Exception e) {
			Logger.debugE("" + e.getMessage().toString());
		}
	}

	void reset() {
		QID = new Vector<String>();
		SeqNo = new Vector<String>();
		Title = new Vector<String>();
		Description = new Vector<String>();
		selectedOption = new Vector<Integer>();
	}

	/**
	 * The index comes from QID's size, so QID must shrink last. With 5 questions, index 4 goes
	 * from every vector, and an empty list is left untouched.
	 */
	public void removeLastItem() {
		if (QID.size() > 0) {
			SeqNo.remove(QID.size() - 1);
			Title.remove(QID.size() - 1);
			Description.remove(QID.size() - 1);
			// An int argument makes Vector.remove drop by index, not by matching Integer value.
			selectedOption.remove(QID.size() - 1);
			QID.remove(QID.size() - 1);
		}
	}

	/**
	 * @return the module
	 */
	public String getModule() {
		return module;
	}

	/**
	 * @param module
	 *            the module to set
	 */
	public void setModule(String module) {
		this.module = module;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the reportID
	 */
	public String getReportID() {
		return ReportID;
	}

	/**
	 * @param reportID
	 *            the reportID to set
	 */
	public void setReportID(String reportID) {
		ReportID = reportID;
	}

	/**
	 * @return the mSg
	 */
	public String getMSg() {
		return MSg;
	}

	/**
	 * @param mSg
	 *            the mSg to set
	 */
	public void setMSg(String mSg) {
		MSg = mSg;
	}

	/**
	 * @return the qID
	 */
	public Vector<String> getQID() {
		return QID;
	}

	/**
	 * @param qID
	 *            the qID to set
	 */
	public void setQID(Vector<String> qID) {
		QID = qID;
	}

	/**
	 * @return the seqNo
	 */
	public Vector<String> getSeqNo() {
		return SeqNo;
	}

	/**
	 * @param seqNo
	 *            the seqNo to set
	 */
	public void setSeqNo(Vector<String> seqNo) {
		SeqNo = seqNo;
	}

	/**
	 * @return the title
	 */
	public Vector<String> getTitle() {
		return Title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(Vector<String> title) {
		Title = title;
	}

	/**
	 * @return the description
	 */
	public Vector<String> getDescription() {
		return Description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(Vector<String> description) {
		Description = description;
	}

	/**
	 * @return the selectedOption
	 */
	public Vector<Integer> getSelectedOption() {
		return selectedOption;
	}

	/**
	 * @param selectedOption
	 *            the selectedOption to set
	 */
	public void setSelectedOption(Vector<Integer> selectedOption) {
		this.selectedOption = selectedOption;
	}

	/**
	 * @return the reportURL
	 */
	public String getReportURL() {
		return ReportURL;
	}

	/**
	 * @param reportURL
	 *            the reportURL to set
	 */
	public void setReportURL(String reportURL) {
		ReportURL = reportURL;
	}

	/**
	 * @return the isCompleted
	 */
	public boolean isCompleted() {
		return isCompleted;
	}

	/**
	 * @param isCompleted
	 *            the isCompleted to set
	 */
	public void setCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}

}
