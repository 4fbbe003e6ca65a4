/*
 * Binds system messages to list rows, showing an unread dot, the alert text, a clickable url and a
 * receive time. Rows are recycled through a ViewHolder kept in the view tag. The list is kept by
 * reference, so changes made to it elsewhere appear after notifyDataSetChanged. Clicking a row
 * marks its message read and saves it through SysMsgManager.
 */
package com.brarorio.huizhang.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.ActivityFactory;
import com.easemob.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class SysMsgAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SysMsg> mDatas;

	static class ViewHolder {
		ImageView imgUnread;
		View lineRight;
		TextView txtAlert;
		TextView txtUrl;
		TextView txtTime;
	}

	public SysMsgAdapter(Context context, ArrayList<SysMsg> data) {
		mContext = context;
		mDatas = data;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked to bind from it.
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public SysMsg getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Inflates the row and looks up its child views once per new row. Recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_sysmsg_listview_item, parent, false);

			holder.imgUnread = (ImageView) convertView.findViewById(R.id.img_unread);
			holder.lineRight = convertView.findViewById(R.id.line_right);
			holder.txtAlert = (TextView) convertView.findViewById(R.id.txt_alert);
			holder.txtUrl = (TextView) convertView.findViewById(R.id.txt_url);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SysMsg sysMsg = mDatas.get(position);

		if (sysMsg.isUnread()) {
			holder.imgUnread.setVisibility(View.VISIBLE);
		} else {
			holder.imgUnread.setVisibility(View.GONE);
		}
		holder.txtAlert.setText(sysMsg.getAlert());

		holder.txtUrl.setText(sysMsg.getUrl());
		// A new listener is set on each bind, so a recycled row opens the url of the message it
		// now shows.
		holder.txtUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the web browser, passing this message's url under the key "url".
				Intent intent = ActivityFactory.getActivity(ActivityFactory.WEB_BROWSER_ACTIVITY);
				Bundle b = new Bundle();
				b.putString("url", sysMsg.getUrl());
				intent.putExtras(b);
				mContext.startActivity(intent);
			}
		});

		// Date reads getRecTime as epoch milliseconds.
		holder.txtTime.setText(DateUtils.getTimestampString(new Date(sysMsg.getRecTime())));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the dot directly on the clicked view instead of calling
				// notifyDataSetChanged. The message object itself holds the read state, so later
				// binds show it read.
				sysMsg.setUnread(false);
				SysMsgManager.getInstance(mContext).updateMsg(sysMsg);
				v.findViewById(R.id.img_unread).setVisibility(View.GONE);
			}
		});

		return convertView;
	}

}
