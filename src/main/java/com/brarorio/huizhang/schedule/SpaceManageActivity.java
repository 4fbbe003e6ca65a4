/*
 * Lets the user reorder the spaces of all places and saves that order to preferences. onCreate
 * requests places from the server, and the callback parses the response and posts a message to
 * HandlerPlace. On success, HandlerPlace calls refreshView, which flattens every place's spaces
 * into mSpaces, sorted by the order saved under "sequenceList". Tapping a row below the first
 * swaps it with the row above through moveUp. Save writes each space's row index back as JSON and
 * returns RESULT_OK, while the back key or left button returns RESULT_CANCELED without writing.
 */
package com.brarorio.huizhang.schedule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.order.OrderHttpClient;
import com.brarorio.huizhang.order.PlaceRsp;
import com.brarorio.huizhang.order.PlacesRsp;
import com.brarorio.huizhang.order.SpaceRsp;
import com.brarorio.log.MLog;
import com.brarorio.utils.Utils;
import com.brarorio.widget.TitleBarView;

import flexjson.JSONDeserializer;
import flexjson.JSONException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class SpaceManageActivity extends BaseActivity {

	private final String TAG = SpaceManageActivity.class.getSimpleName();

	private TitleBarView mTitleBarView;
	private ListView mListSpaces;

	/**
	 * Stays null until refreshView runs; SpaceSortAdapter reads it directly and is attached only
	 * after it is built, and saveSortResult treats null as nothing to save.
	 */
	private List<SortSpace> mSpaces;
	private SpaceSortAdapter mAdapter;
	private PlacesRsp mPlacesRsp;
	/**
	 * Sent back as the result extra; the save button clears it just before calling saveSortResult,
	 * the only place it is sent.
	 */
	private boolean mNoChanged = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "onCreate");
		mPageTAG = TAG;
		// Must exist before getPlace, since the request callback posts all its outcomes to this
		// handler.
		mHandlerPlace = new HandlerPlace(mActivity);

		setContentView(R.layout.space_manage_layout);

		initTitleBar();
		initView();
		getPlace();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mActivity.getResources().getString(
				R.string.space_manage_title));

		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		mTitleBarView.setRightBtnTitle(mActivity.getResources().getString(
				R.string.save_title));
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNoChanged = false;
				saveSortResult();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here and returns true; other keys go to the base class.
		boolean handled = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
		
	}

	private void initView() {
		mListSpaces = (ListView) findViewById(R.id.list_spaces);
	}

	private void refreshView() {
		// Starts empty, so a missing response leaves an empty list behind the adapter.
		mSpaces = new ArrayList<SortSpace>(0);
		// Running index over all spaces of all places, used as the order of any space absent from
		// the saved JSON; it counts every space, saved or not.
		int sort = 0;
		if (mPlacesRsp != null) {
			String sortedSpaceStr = PrefsUtils.getString(mActivity,
					"sequenceList");
			MLog.d(TAG, "===================sortedSpaceStr=" + sortedSpaceStr);
			JSONObject jsonObj = null;
			try {
				// A null value, or one whose trimmed length is 1 or less, leaves jsonObj null, so
				// every space keeps its server position.
				if (sortedSpaceStr != null && sortedSpaceStr.trim().length() > 1) {
					jsonObj = new JSONObject(sortedSpaceStr);
				}
				for (PlaceRsp place : mPlacesRsp.getPlaces()) {
					if (place.getSpaces() != null) {
						for (SpaceRsp space : place.getSpaces()) {
							SortSpace s = new SortSpace();
							s.setSpaceId(space.getId());
							s.setSpaceName(space.getFullName());
							// A missing lowest price becomes an empty string, so the row shows
							// only the unit suffix.
							if (space.getLowestPrice() != null) {
								s.setSpacePrice(Utils.bigDecimalToStr(space
										.getLowestPrice()));
							} else {
								s.setSpacePrice("");
							}
							s.setUnit(space.getLowestPriceUnit());
							// Example: saved {"b":0} with spaces a, b, c from the server gives
							// orders a=0, b=0, c=2; the stable sort keeps ties in input order,
							// giving a, b, c.
							if (jsonObj != null && jsonObj.has(space.getId())) {
								s.setOrder(jsonObj.getInt(space.getId()));
							} else {
								s.setOrder(sort);
							}
							mSpaces.add(s);
							sort++;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			SortComparator comparator = new SortComparator();
			Collections.sort(mSpaces, comparator);
		}

		// A new adapter is set even when mPlacesRsp is null, so the list is shown empty.
		mAdapter = new SpaceSortAdapter();
		mListSpaces.setAdapter(mAdapter);
	}

	/**
	 * 从服务器中获取场地信息
	 */
	private void getPlace() {
		showProgressDialog();
		OrderHttpClient client = OrderHttpClient.getInstance(mActivity);
		client.getPlaces(mCallBackPlace);

	}

	/**
	 * 请求列表信息回调
	 */
	RequestConstants.RequestRawResultCallback mCallBackPlace = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {

			// A null response or null body is reported as network unavailable; only code 200 with
			// a body is parsed.
			if (response != null) {
				// Response Body
				String responseBody = response.getResponseBody();
				MLog.d(TAG, "responseBody=" + response.getResponseBody());
				if (responseBody != null) {
					try {
						if (response.getResponseCode() == 200) {

							// mPlacesRsp is assigned before the success message is sent, so
							// refreshView, run from the handler, reads the parsed places.
							mPlacesRsp = new JSONDeserializer<PlacesRsp>()
									.deserialize(responseBody, PlacesRsp.class);
							Message msg = mHandlerPlace.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
							mHandlerPlace.sendMessage(msg);

						} else {
							// error
							Message msg = mHandlerPlace.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
							mHandlerPlace.sendMessage(msg);
						}
					} catch (JSONException e) {
						// A flexjson parse failure closes the activity without posting any message
						// to the handler.
						mActivity.finish();
					} catch (Exception e) {
						e.printStackTrace();

						Message msg = mHandlerPlace.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
						mHandlerPlace.sendMessage(msg);
					}
				} else {
					Message msg = mHandlerPlace.obtainMessage(RequestConstants.MSG_NETWORK_NA);
					mHandlerPlace.sendMessage(msg);
				}
			} else {
				Message msg = mHandlerPlace.obtainMessage(RequestConstants.MSG_NETWORK_NA);
				mHandlerPlace.sendMessage(msg);
			}

		}
	};

	private HandlerPlace mHandlerPlace = null;

	/**
	 * Message codes: MSG_RESPONSE_SUCCESS means places are parsed, MSG_NETWORK_NA means no response
	 * or body, MSG_RESPONSE_FAILURE means a non-200 code or another parse failure.
	 */
	class HandlerPlace extends Handler {

		private WeakReference<Activity> mOuter;

		public HandlerPlace(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();
			// The progress dialog is hidden for every message, including unknown codes, before the
			// switch.
			hideProgressDialog();
			switch (msg.what) {
			case RequestConstants.MSG_RESPONSE_SUCCESS:
				refreshView();
				break;
			case RequestConstants.MSG_NETWORK_NA:
				hideProgressDialog();
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			case RequestConstants.MSG_RESPONSE_FAILURE:
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			default:
				break;
			}
		}
	}

	private void saveSortResult() {

		// Each space's order is its row, as shown: rows b, a give {"b":0,"a":1}, even when the orders
		// read in held duplicates (moveUp swaps equal values). An empty list gives {}; with no list
		// (the places not loaded) the saved order is kept. refreshView reads this same shape back.
		String result = "{";
		if (mSpaces != null) {
			int i = 0;
			int size = mSpaces.size();
			for (SortSpace space : mSpaces) {
				// The size - 1 branch drops the trailing comma; for a single space it is the only
				// branch taken.
				if (i < size - 1) {
					result += "\"" + space.getSpaceId() + "\":"
							+ i + ",";
				} else if (i == size - 1) {
					result += "\"" + space.getSpaceId() + "\":"
							+ i;
				}
				i++;
			}
		}
		result += "}";
		MLog.d(TAG, "result=" + result);
		// With no list the preference is left untouched, yet the activity still returns RESULT_OK.
		if (mSpaces != null) {
			PrefsUtils.putString(mActivity,
					"sequenceList", result);
		}

		Intent data = new Intent();
		data.putExtra(
				"backfromspacemanagementnochange",
				mNoChanged);
		setResult(RESULT_OK, data);
		finish();
		AppUtils.toastShort(mActivity, R.string.save_success_title);

	}

	/**
	 * Requires pos >= 1. It swaps the order values with the row above, then swaps the rows, so
	 * list position and order value stay in step. [X0, Y1] with moveUp(1) becomes [Y0, X1].
	 */
	private void moveUp(int pos) {

		MLog.d(TAG, "==============moveUp() pos=" + pos);
		int upOrder = mSpaces.get(pos - 1).getOrder();
		int currentOrder = mSpaces.get(pos).getOrder();
		MLog.d(TAG, "==============moveUp() upOrder=" + upOrder
				+ ",currentOrder=" + currentOrder);
		mSpaces.get(pos - 1).setOrder(currentOrder);
		mSpaces.get(pos).setOrder(upOrder);

		// This is the row that was above. Removing it and inserting it at pos puts it below the
		// moved row.
		SortSpace upSpace = mSpaces.get(pos - 1);
		mSpaces.remove(pos - 1);
		mSpaces.add(pos, upSpace);

		// Rebinding all rows also rebinds the click listeners, whose captured positions would
		// otherwise point at the old rows.
		mAdapter.notifyDataSetChanged();
	}

	class SortSpace {
		String spaceId;
		String spaceName;
		String spacePrice;
		int unit;
		int order;

		public String getSpaceId() {
			return spaceId;
		}

		public void setSpaceId(String spaceId) {
			this.spaceId = spaceId;
		}

		public String getSpaceName() {
			return spaceName;
		}

		public void setSpaceName(String spaceName) {
			this.spaceName = spaceName;
		}

		public String getSpacePrice() {
			return spacePrice;
		}

		public void setSpacePrice(String spacePrice) {
			this.spacePrice = spacePrice;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public int getUnit() {
			return unit;
		}

		public void setUnit(int unit) {
			this.unit = unit;
		}
	}

	/**
	 * Shows mSpaces in list order; clicks on rows are the only way that order changes.
	 */
	private class SpaceSortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSpaces.size();
		}

		@Override
		public SortSpace getItem(int position) {
			return mSpaces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_space_sort_item, null);
				holder.spaceName = (TextView) convertView
						.findViewById(R.id.txt_space_name);
				holder.spacePrice = (TextView) convertView
						.findViewById(R.id.txt_space_price);
				holder.imgMove = (ImageView) convertView
						.findViewById(R.id.img_move);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// pos is fixed at bind time, so the click moves whatever row held this position when
			// the listener was set.
			final int pos = position;
			MLog.d(TAG, "======================pos=" + pos);
			holder.spaceName.setText(mSpaces.get(pos).getSpaceName());
			String priceWithUnit = mSpaces.get(pos).getSpacePrice();
			// Unit 1 appends a per-hour suffix; any other value, including the default 0, appends
			// a per-day suffix.
			if (mSpaces.get(pos).getUnit() == 1) {
				priceWithUnit += "/小时";
			} else {
				priceWithUnit += "/天";
			}
			holder.spacePrice.setText(priceWithUnit);
			// The top row cannot move up, so its move icon is hidden and its click is ignored
			// below.
			if (pos == 0) {
				holder.imgMove.setVisibility(View.GONE);
			} else {
				holder.imgMove.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pos != 0) {
						moveUp(pos);
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView spaceName;
			TextView spacePrice;
			ImageView imgMove;
		}
	}

	/**
	 * Orders by ascending order value and returns 0 on ties, so Collections.sort, which is stable,
	 * keeps equal rows in input order.
	 */
	public class SortComparator implements Comparator<SortSpace> {

		@Override
		public int compare(SortSpace lhs, SortSpace rhs) {
			if (rhs.getOrder() > lhs.getOrder()) {
				return -1;
			} else if (rhs.getOrder() < lhs.getOrder()) {
				return 1;
			}
			return 0;

		}
	}

}
