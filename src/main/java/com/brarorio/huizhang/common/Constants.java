/*
 * Holds shared constants: Intent extra keys, int action and source codes, a preferences file name
 * with key strings, build-target names, string action names and request codes. None of it has
 * behaviour; a value matters only where another class reads it. For example, PrefsUtils opens the
 * file named by COMMON_SHARED, and DebugActivity compares against and sets the BUILD_TARGET_
 * names.
 */
package com.brarorio.huizhang.common;

import com.brarorio.huizhang.R;

/**
 * 常量，包含EXTRAS的常量，RequestCode的常量
 */
public class Constants {

	/**
	 * GRID_WIDTH and GRID_HEIGHT carry no unit here. The ORDER_BG array that follows holds seven
	 * color resource ids, so valid indexes run from 0 to 6.
	 */
	public static final int GRID_WIDTH = 90;
	public static final int GRID_HEIGHT = 100;

	// @formatter:off
	public static int[] ORDER_BG = {
			R.color.order_bg_0,
			R.color.order_bg_1,
			R.color.order_bg_2,
			R.color.order_bg_3,
			R.color.order_bg_4,
			R.color.order_bg_5,
			R.color.order_bg_6
			};
	// @formatter:on

	public static final String LBS_LATITUDE = "latitude";
	public static final String LBS_LONGITUDE = "longitude";
	public static final String LBS_TITLE = "title";
	public static final String LBS_CONTENT = "content";

	/**
	 * These are keys for Intent extras, as the class comment says; sender and receiver must use
	 * the same constant for a value to arrive.
	 */
	public static final String EXTRAS_KEY_URL = "url";
	public static final String EXTRAS_KEY_ACTION = "action";
	public static final String EXTRAS_KEY_FROM = "from";
	public static final String EXTRAS_KEY_IM_IDS = "im_ids";
	public static final String EXTRAS_KEY_CITYNAME = "cityName";
	public static final String EXTRAS_KEY_PLACENAME = "placeName";
	public static final String EXTRAS_KEY_DISTRICT = "district";
	public static final String EXTRAS_KEY_PLACE = "place";

	public static final String EXTRAS_KEY_PLACEID = "placeId";
	public static final String EXTRAS_KEY_SPACENAME = "spaceName";
	public static final String EXTRAS_KEY_SPACEID = "spaceId";
	public static final String EXTRAS_KEY_ORDERDATE = "orderDate";
	public static final String EXTRAS_KEY_DESCRIPTION = "description";
	public static final String EXTRAS_KEY_MISCREMINDER = "miscReminder";//交易提醒
	public static final String EXTRAS_KEY_ADDMORE = "addMoreSpace";//添加更多场地

	public static final String EXTRAS_KEY_INQUIRYID = "inquiryId";
	public static final String EXTRAS_KEY_ORDERID = "orderId";
	public static final String EXTRAS_EVENT_DATE = "eventDate";

	/**
	 * These are int values, unrelated to the String ACTION_ constants further down. ACTION_ADD and
	 * ACTION_ADD_ORDER_FROM_SCHEDULE both equal 1, so the number alone does not show which set it
	 * came from.
	 */
	public static final int ACTION_DEFAULT = 0;
	public static final int ACTION_ADD = 1;
	public static final int ACTION_EDIT = 2;
	public static final int ACTION_BRARORIO = 3;

	public static final int FROM_DEFAULT = 0;

	/**
	 * COMMON_SHARED is the file name that PrefsUtils passes to getSharedPreferences for every read
	 * and write.
	 */
	public static final String COMMON_SHARED = "sys_utils";
	public static final String NOT_FIRST_RUN = "first.run.not";
	public static final String APP_PRE_VERSION = "app.pre.version";
	public static final String H5_MOVED = "h5_moved";
	public static final String H5_PRE_VERSION = "h5.pre.version";
	public static final String UPGRADE_CANCEL_DATE = "upgrade.cancel";
	public static final String EXTRAS_UPGRADE_INFO = "upgrade_info";
	public static final String DOWNLOAD_ID = "download.id";
	/**
	 * DebugActivity compares the current target with BUILD_TARGET_RELEASE to block host changes,
	 * and passes one of these three names to MainApplication.setmApiHost when a host is picked.
	 */
	public static final String BUILD_TARGET_DEBUG = "debug";
	public static final String BUILD_TARGET_GAMMA = "gamma";
	public static final String BUILD_TARGET_RELEASE = "release";

	/**
	 * String action names, a separate namespace from the int ACTION_ values above.
	 */
	public static final String ACTION_CHECK_VERSION_DOWN = "check.versin.done";
	public static final String ACTION_IM_UPDATE_DOWN = "im.update.done";
	public static final String ACTION_SCHEDULE_RELOAD = "schedule.reload";
	public static final String ACTION_ORDERS_RELOAD = "orders.reload";
	public static final String ACTION_DECLINE_REASON_FROM_ADAPTER = "adapter.decline.reason";
	public static final String ACTION_DECLINE_REASON_FROM_ORDER = "order.decline.reason";
	public static final String EXTRA_BACK_FROM_SPACE_MANAGEMENT_NOCHANGE = "backfromspacemanagementnochange";

	public static final int MSG_ADAPTER_DOWN = 0x01;

	public static final int ACTION_ADD_ORDER_FROM_SCHEDULE = 1;
	public static final int ACTION_EDIT_ORDER_FROM_SCHEDULE = 2;
	public static final int SCHEDULE_FROM_ORDER = 1;
	public static final int SCHEDULE_FROM_TAB = 2;
	public static final int SCHEDULE_FROM_MAIN = 3;
	
	public static final int REQUEST_CODE_CITY_PICKER = 100;
	public static final int REQUEST_CODE_NICKNAME_EDIT = 101;
	/**
	 * Equal to REQUEST_CODE_CITY_PICKER (100); onActivityResult receives only the number.
	 */
	public static final int REQUEST_CODE_SPACE_MANAGE = 100;
	public static final int REQUEST_CODE_BIOGRAPHY_EDIT = 102;
	
	public static final int UPGRADE_FROM_START = 1;
	public static final int UPGRADE_FROM_WODE = 2;
	
}
