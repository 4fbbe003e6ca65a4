/*
 * Feeds the header row of the schedule grid from a list of Space objects. setDatas swaps the
 * backing list, and the grid pulls cells through getCount and getView. Each cell view is inflated
 * once and then reused, with a ViewHolder in its tag that holds the two text views, so rebinding
 * skips findViewById.
 */
package com.brarorio.huizhang.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarorio.huizhang.R;

import java.util.ArrayList;

/**
 * The header cells of the schedule grid, one per space in column order: the space's name and the
 * name of its place, in a cell as wide as the grid's 90dp columns.
 */
public class SpaceAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Never null: the constructor and setDatas both put an empty list in place of null, so
	 * getCount and getView need no check.
	 */
	private ArrayList<Space> mDatas;

	public SpaceAdapter(Context context) {
		mContext = context;
		mDatas = new ArrayList<Space>();
	}

	/**
	 * Keeps the list as given; null shows no cells. notifyDataSetChanged is not called here.
	 */
	public void setDatas(ArrayList<Space> datas) {
		// The caller's list is kept, not copied, so later changes to it show on the next redraw.
		// The caller must call notifyDataSetChanged to redraw.
		mDatas = datas != null ? datas : new ArrayList<Space>();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Space getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// No view to reuse. The cell is inflated with attachToRoot false because the grid adds it
		// itself, and its text views go into a new holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.schedule_space_gridview_item, parent, false);
			holder.txtSpaceName = (TextView) convertView.findViewById(R.id.txt_space_name);
			holder.txtPlaceName = (TextView) convertView.findViewById(R.id.txt_place_name);
			convertView.setTag(holder);
		} else {
			// A recycled view already carries the holder set when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		Space space = mDatas.get(position);
		holder.txtSpaceName.setText(space.getName());
		// A null place name becomes empty text, so a reused cell does not keep the previous
		// space's place.
		holder.txtPlaceName.setText(space.getPlaceName() != null ? space.getPlaceName() : "");
		return convertView;
	}

	static class ViewHolder {
		TextView txtSpaceName;
		TextView txtPlaceName;
	}
}
