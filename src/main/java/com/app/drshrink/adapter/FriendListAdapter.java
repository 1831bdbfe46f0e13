/*
 * Binds a FriendList to list rows, one row per entry of its Facebook ID vector, each showing a
 * user name and a remote picture. The callType given at construction picks the row layout: the
 * invite layout with a button, or the add layout. Rows are recycled through a ViewHolder kept in
 * the view's tag. Each bind sets the name and asks ImageLoader to show the picture at the row's
 * URL, over the default avatar set when the row was inflated.
 */
package com.app.drshrink.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.drshrink.DSConfig;
import com.app.drshrink.R;
import com.app.drshrink.Util.ImageProcessing;
import com.app.drshrink.lazyload.ImageLoader;
import com.app.drshrink.model.FriendList;

public class FriendListAdapter extends BaseAdapter {

	private Context context;
	int callType = 0;
	FriendList frndList;
	LayoutInflater mInflater;
	ImageLoader imgLoader;

	public FriendListAdapter(Context context, FriendList frndList, int callType) {
		this.context = context;
		this.frndList = frndList;
		this.mInflater = LayoutInflater.from(context);
		this.callType = callType;
		imgLoader = new ImageLoader(context);
	}

	/**
	 * Names and image URLs are read at the same positions, so both vectors must be at least as
	 * long as the ID vector.
	 */
	public int getCount() {
		return frndList.getFB_ID().size();
	}

	public Object getItem(int index) {
		return frndList.getUserName().get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			// callType must be INVITE_FB_FRIEND or ADD_FB_FRIEND, because only these inflate a
			// layout and the lookups below need one.
			if (callType == FriendList.INVITE_FB_FRIEND) {
				convertView = mInflater.inflate(R.layout.list_friends, null);
				holder.btnInvite = (Button) convertView
						.findViewById(R.id.btnFriendListInvite);
			} else if (callType == FriendList.ADD_FB_FRIEND) {
				convertView = mInflater.inflate(R.layout.list_add_friends, null);
			}
			holder.txtUserName = (TextView) convertView
					.findViewById(R.id.txtFriendListUserName);
			holder.img = (ImageView) convertView
					.findViewById(R.id.imgFriendUser);
			// The default avatar is decoded only when a row is inflated, at 70 × GraphicThreshold
			// per side; a threshold of 2 gives 140 × 140.
			holder.img.setImageBitmap(ImageProcessing
					.decodeSampledBitmapFromResource(context.getResources(),
							R.drawable.facebook_default,
							(int) (70 * DSConfig.GraphicThreshold),
							(int) (70 * DSConfig.GraphicThreshold)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtUserName.setText(frndList.getUserName().get(position));
		imgLoader.DisplayImage(frndList.getImageURL().get(position), holder.img);
		// Only the invite layout looked up btnInvite, so the listener is set only for that call
		// type.
		if (callType == FriendList.INVITE_FB_FRIEND) {
			holder.btnInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView txtUserName;
		Button btnInvite;
	}

}
