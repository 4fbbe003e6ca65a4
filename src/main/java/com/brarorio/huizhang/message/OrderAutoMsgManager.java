/*
 * Keeps a list of order and IM id pairs in memory and mirrors it as JSON in a private
 * SharedPreferences file, so hasMsg can tell across restarts whether a pair was recorded. The
 * single instance loads the JSON once when it is created, and each add or set serializes the full
 * list again and writes it synchronously with commit. The list stays null until something is
 * loaded or added.
 */
package com.brarorio.huizhang.message;

import android.content.Context;
import android.content.SharedPreferences;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.ArrayList;

public class OrderAutoMsgManager {

	public static final String SHARED_PREF = "order_automsg";
	public static final String JSON = "order_automsg_json";

	private SharedPreferences mShared;
	private Context mContext;
	private ArrayList<OrderAutoMsg> mMsgs = null;

	private static OrderAutoMsgManager mOrderAutoMsgManager;

	private OrderAutoMsgManager(Context context) {
		mContext = context;
		mShared = mContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		init();
	}

	public static synchronized OrderAutoMsgManager getInstance(Context context) {
		if (mOrderAutoMsgManager == null) {
			mOrderAutoMsgManager = new OrderAutoMsgManager(context);
		}
		return mOrderAutoMsgManager;
	}

	private void saveJson(String json) {
		mShared.edit().putString(JSON, json).commit();
	}

	private String getJson() {
		return mShared.getString(JSON, null);
	}

	private void init() {
		if (mMsgs == null) {
			String json = getJson();
			// Skips a missing value and any value of at most one character after trimming. The
			// "values" path makes flexjson build each list element as an OrderAutoMsg.
			if (json != null && json.trim().length() > 1) {
				mMsgs = new JSONDeserializer<ArrayList<OrderAutoMsg>>().use("values", OrderAutoMsg.class).deserialize(json);
			}
		}
	}

	public ArrayList<OrderAutoMsg> getMsgs() {
		init();
		return mMsgs;
	}

	public void setMsgs(ArrayList<OrderAutoMsg> msgs) {
		mMsgs = msgs;
		saveMsgs();
	}

	/**
	 * Matches only when both stored ids are non-null and equal both arguments, so a null argument
	 * never matches. Reads the in-memory list without reloading it.
	 */
	public boolean hasMsg(String orderId, String imId) {
		if (mMsgs == null || mMsgs.size() < 1) {
			return false;
		} else {
			for (OrderAutoMsg msg : mMsgs) {
				if ((msg.getImId() != null) && (msg.getOrderId() != null) && msg.getImId().equals(imId) && msg.getOrderId().equals(orderId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private void saveMsgs(){
		if (mMsgs != null) {
			// exclude drops the class field that flexjson would otherwise write for each object.
			String json = new JSONSerializer().exclude("*.class").serialize(mMsgs);
			saveJson(json);
		} else {
			// Putting null through the editor removes the key, so the next load finds no JSON and
			// leaves the list null.
			saveJson(null);
		}
	}

	public void addMsg(OrderAutoMsg msg) {
		if (mMsgs == null) {
			mMsgs = new ArrayList<OrderAutoMsg>();
		}
		mMsgs.add(msg);
		saveMsgs();
	}
	
	/**
	 * Builds the entry, then works like addMsg(OrderAutoMsg). Duplicates are not checked and get
	 * added as they are.
	 */
	public void addMsg(String orderId, String imId) {
		OrderAutoMsg msg = new OrderAutoMsg();
		msg.setOrderId(orderId);
		msg.setImId(imId);
		if (mMsgs == null) {
			mMsgs = new ArrayList<OrderAutoMsg>();
		}
		mMsgs.add(msg);
		saveMsgs();
	}

}
