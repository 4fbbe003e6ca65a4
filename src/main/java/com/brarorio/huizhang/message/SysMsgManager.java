/*
 * Keeps the system-message list in memory and stores it as JSON in a private SharedPreferences
 * file, loaded once by the single instance. addMsg and setMsgs sort the list newest first by
 * receive time before writing, so index 0 is the newest message after those calls. updateMsg
 * writes the list as it stands, without sorting; callers change a message object from the list
 * returned by getMsgs and then call it to store the change.
 */
package com.brarorio.huizhang.message;

import android.content.Context;
import android.content.SharedPreferences;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SysMsgManager {

	public static final String SHARED_PREF = "sysmsg";
	public static final String JSON = "sysmsg_json";

	private SharedPreferences mShared;
	private Context mContext;
	private ArrayList<SysMsg> mMsgs = null;

	private static SysMsgManager mSysMsgManager;

	private SysMsgManager(Context context) {
		mContext = context;
		mShared = mContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		init();
	}

	public static synchronized SysMsgManager getInstance(Context context) {
		if (mSysMsgManager == null) {
			mSysMsgManager = new SysMsgManager(context);
		}
		return mSysMsgManager;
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
			// Values of at most one character after trimming count as empty and leave the list
			// null.
			if (json != null && json.trim().length() > 1) {
				mMsgs = new JSONDeserializer<ArrayList<SysMsg>>().use("values", SysMsg.class).deserialize(json);
			}
		}
	}

	public ArrayList<SysMsg> getMsgs() {
		init();
		return mMsgs;
	}

	public void setMsgs(ArrayList<SysMsg> msgs) {
		mMsgs = msgs;
		saveMsgs();
	}
	
	private void saveMsgs(){
		if (mMsgs != null) {
			// Sorts the live list in place, so a list passed to setMsgs and any caller holding the
			// result of getMsgs see the new order.
			SortComparator comparator = new SortComparator();
			Collections.sort(mMsgs, comparator);
			String json = new JSONSerializer().exclude("*.class").serialize(mMsgs);
			saveJson(json);
		} else {
			saveJson(null);
		}
	}

	public void addMsg(SysMsg msg) {
		if (mMsgs == null) {
			mMsgs = new ArrayList<SysMsg>();
		}
		mMsgs.add(msg);
		saveMsgs();
	}

	/**
	 * Serializes the whole list again. The argument itself is not added, so its change is saved
	 * only if it is an object already in the list.
	 */
	public void updateMsg(SysMsg msg) {
		if (mMsgs != null) {
			for (SysMsg m : mMsgs) {
				if (m.getRecTime() == msg.getRecTime()) {
				}
			}
		}
		if (mMsgs != null) {
			String json = new JSONSerializer().exclude("*.class").serialize(mMsgs);
			saveJson(json);
		} else {
			saveJson(null);
		}
	}

	/**
	 * Counts from memory only and returns 0 when nothing is loaded.
	 */
	public int getUnreadCount() {
		int result = 0;
		if (mMsgs == null) {
			result = 0;
		} else {
			for (SysMsg msg : mMsgs) {
				if (msg.isUnread()) {
					++result;
				}
			}
		}
		return result;
	}

	/**
	 * Scans the list instead of trusting index 0, because updateMsg and direct list changes do not
	 * sort again. On equal times the first one found in the list wins.
	 */
	public SysMsg getLastestMsg() {
		SysMsg result = null;
		if (mMsgs == null || mMsgs.size() < 1) {
			result = null;
		} else {
			result = mMsgs.get(0);
			for (SysMsg m : mMsgs) {
				if (m.getRecTime() > result.getRecTime()) {
					result = m;
				}
			}
		}
		return result;
	}

	// Newest messages first
	public class SortComparator implements Comparator<SysMsg> {
		@Override
		public int compare(SysMsg lhs, SysMsg rhs) {
			// Returns 1 when rhs is newer, so newer messages sort first. For example, times 5 and
			// 9 come out as 9, 5. Comparing the values, rather than subtracting long times into an
			// int, cannot overflow.
			return rhs.getRecTime() > lhs.getRecTime() ? 1 : (rhs.getRecTime() < lhs.getRecTime() ? -1 : 0);
		}
	}

}
