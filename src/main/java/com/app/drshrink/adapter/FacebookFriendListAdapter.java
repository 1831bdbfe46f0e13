package com.app.drshrink.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.drshrink.DSConfig;
import com.app.drshrink.FriendsReportListingActivity;
import com.app.drshrink.R;
import com.app.drshrink.Util.ImageLazyLoader;
import com.app.drshrink.Util.ImageProcessing;
import com.app.drshrink.model.FacebookFriendList;

/**
 * Adapter that lists the friends in a FacebookFriendList. Each row reads the parallel vectors at
 * the same position, so they must stay aligned.
 */
public class FacebookFriendListAdapter extends BaseAdapter {

	private Context context;
	int callType = 0;
	FacebookFriendList frndList;
	LayoutInflater mInflater;
	ImageLazyLoader lazy;
	/** The default avatar, decoded once for every row. */
	Bitmap defaultLogo;
	FriendsReportListingActivity frla;

	public FacebookFriendListAdapter(Context context,
			FacebookFriendList frndList, int callType) {
		this.context = context;
		this.frndList = frndList;
		this.mInflater = LayoutInflater.from(context);
		this.callType = callType;
		lazy = new ImageLazyLoader();
	}

	public int getCount() {
		// The row count follows the Facebook ID vector, so the name vector must be at least this
		// long. With callType GET_FRIENDS_LIST_FB, the image URL vector must be too.
		return frndList.getFB_ID().size();
	}

	public Object getItem(int index) {
		return frndList.getName().get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is only kept for a newly inflated row. A recycled row swaps in the holder
		// stored in its tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.list_friends, null);
			holder.btnInvite = (Button) convertView
					.findViewById(R.id.btnFriendListInvite);
			holder.btnInvite.setVisibility(View.GONE);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.imgFriendUser);
			holder.logo.setVisibility(View.INVISIBLE);
			holder.txtUserName = (TextView) convertView
					.findViewById(R.id.txtFriendListUserName);
			holder.llBackground = (LinearLayout) convertView
					.findViewById(R.id.llBackground);
			holder.llBackground.setBackgroundResource(R.drawable.brown_bg_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only callType GET_FRIENDS_LIST_FB shows an avatar. It starts as the default picture,
		// decoded at 70 × GraphicThreshold per side (a threshold of 1.5 gives 105 × 105), and the
		// lazy loader then replaces it with the fetched image. Set on every call, so a recycled row
		// shows the avatar of its new position.
		if (callType == FriendsReportListingActivity.GET_FRIENDS_LIST_FB) {
			if (defaultLogo == null)
				defaultLogo = ImageProcessing
						.decodeSampledBitmapFromResource(
								context.getResources(),
								R.drawable.facebook_default,
								(int) (70 * DSConfig.GraphicThreshold),
								(int) (70 * DSConfig.GraphicThreshold));
			holder.logo.setImageBitmap(defaultLogo);
			holder.logo.setVisibility(View.VISIBLE);
			lazy.fetchDrawableOnThread(
					frndList.getImageURL().get(position), holder.logo);
		}

		// The name is set on every call, including for recycled rows, so it always matches this
		// position.
		holder.txtUserName.setText(frndList.getName().get(position));

		return convertView;
	}

	class ViewHolder {
		ImageView logo;
		TextView txtUserName;
		Button btnInvite;
		LinearLayout llBackground;
	}
}
