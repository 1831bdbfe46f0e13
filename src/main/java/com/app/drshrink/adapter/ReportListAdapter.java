/*
 * Binds a ReportListing to list rows, one per report ID, each with a name, a status and an action
 * button. The host activity passed in is kept as either a ReportListingActivity or a
 * FriendsReportListingActivity, and that choice sets the button's look at inflation and where a
 * click goes. The button shows only for completed, unpurchased reports. A click stores that row's
 * report id in the host and then calls the host's Popup with the row position. Purchased rows add
 * a language label from a string array, indexed by the row's language value parsed as an integer,
 * so that value must be a valid index. Rows whose key matches DSConfig.position are highlighted.
 */
package com.app.drshrink.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.drshrink.DSConfig;
import com.app.drshrink.FriendsReportListingActivity;
import com.app.drshrink.R;
import com.app.drshrink.ReportListingActivity;
import com.app.drshrink.Util.Logger;
import com.app.drshrink.model.ReportListing;

public class ReportListAdapter extends BaseAdapter {

  private Context context;
  ReportListing reportList;
  LayoutInflater mInflater;
  ReportListingActivity reportActivity;
  FriendsReportListingActivity friendActivity;
  int oldPosition = 0;

  public ReportListAdapter(Context context, ReportListing reportList, Activity activity) {
    this.context = context;
    this.reportList = reportList;
    this.mInflater = LayoutInflater.from(context);

    // When the activity is neither type, both fields stay null, so the button keeps its layout
    // text and its clicks do nothing.
    if (activity instanceof ReportListingActivity) {
      reportActivity = (ReportListingActivity) activity;
    } else if (activity instanceof FriendsReportListingActivity) {
      friendActivity = (FriendsReportListingActivity) activity;
    }
  }

  /**
   * Purchased, completion, name, language, status and report id vectors are read at the same
   * position, so each must be at least this long.
   */
  public int getCount() {
    return reportList.getReportID().size();
  }

  public Object getItem(int index) {
    return reportList.getName().get(index);

  }

  public long getItemId(int position) {
    return position;
  }

  @SuppressLint("NewApi")
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;

    // Button styling depends only on the host, which is fixed for the adapter's life, so it is
    // applied once per inflated row rather than on every bind.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.list_report, null);
      holder = new ViewHolder();
      holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
      holder.btnTranslate = (Button) convertView.findViewById(R.id.imgTranslate);
      holder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
      holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
      if (reportActivity != null) {
        holder.btnTranslate.setBackgroundResource(R.drawable.get_juicy_detail);
        holder.btnTranslate.setText(context.getApplicationContext().getString(R.string._get_juicy_details));
      } else if (friendActivity != null) {
        holder.btnTranslate.setText(context.getApplicationContext().getString(R.string._get_report));
      }
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    /** The report button is shown only for completed reports that are not purchased yet */
    if ((reportList.getPurchased().get(position)).contains("1")) {
      // Any purchased value that contains the character 1 counts as purchased, and the button is
      // hidden.
      holder.btnTranslate.setVisibility(View.INVISIBLE);
    } else {
      // An unpurchased report still hides the button until it is complete.
      if (!reportList.getIsComplete().get(position)) {
        holder.btnTranslate.setVisibility(View.INVISIBLE);
      } else {
        holder.btnTranslate.setVisibility(View.VISIBLE);
        // The position rides on the button's tag and is set again on each bind, so a recycled
        // button acts on the row it now shows.
        holder.btnTranslate.setTag(position);
        holder.btnTranslate.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Logger.debugE("Clicked" + v.getTag());
            if (reportActivity != null) {
              // For example, a click on row 2 sets the host's reportID to getReport_id().get(2)
              // before calling Popup(2), so the id is in place when Popup runs.
              reportActivity.reportID = reportList.getReport_id().get(Integer.parseInt(v.getTag().toString()));
              reportActivity.Popup(Integer.parseInt(v.getTag().toString()));
            } else if (friendActivity != null) {
              // Same steps for the friends host, which keeps the id in its reportId field.
              friendActivity.reportId = reportList.getReport_id().get(Integer.parseInt(v.getTag().toString()));
              friendActivity.Popup(Integer.parseInt(v.getTag().toString()));
            }
          }
        });
      }
    }

    /** Purchased reports show their language next to the name */
    holder.txtUserName.setText((reportList.getPurchased().get(position)).contains("1")
        ? reportList.getName().get(position) + " "
            + context.getResources().getStringArray(R.array._arr_languages_report_list)[Integer.parseInt(reportList.getLanguage().get(position))]
        : reportList.getName().get(position));
    /** Setting the report status */
    holder.txtStatus.setText(reportList.getStatus().get(position));
    /** Highlighting the currently selected position of the listing. */
    if (!DSConfig.position.equals("")) {
      // The selection key is the report id and the position, joined by a comma. For example, report
      // "12" at position 3 gives "12,3". When DSConfig.position is empty, backgrounds are not
      // touched.
      if ((DSConfig.position).equals(reportList.getReportID().get(position) + "," + position)) {
        holder.ll.setBackgroundResource(R.drawable.brown_bg_2);
      } else {
        holder.ll.setBackgroundResource(R.drawable.brown_bg_1);
      }
    }
    return convertView;
  }

  /**
   * Holds the views found at inflation and is stored as the row's tag, so later binds skip the
   * view lookups.
   */
  class ViewHolder {

    TextView txtUserName, txtStatus;
    Button btnTranslate;
    LinearLayout ll;

  }
}
