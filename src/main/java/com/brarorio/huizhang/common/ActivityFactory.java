/*
 * Maps an int screen code to a new explicit Intent whose component is the matching class, so
 * callers name a target by number instead of importing each class. getActivity takes the
 * application Context from MainApplication and builds the Intent in one switch. It adds no extras
 * or flags: the caller adds any extras, whose keys live in Constants, and then launches it, as
 * DebugActivity does with WEB_VIEW_DEBUG_ACTIVITY. A code with no case returns null. The class
 * holds no state, and each call returns a fresh Intent.
 */
package com.brarorio.huizhang.common;

import android.content.Context;
import android.content.Intent;

import com.brarorio.huizhang.editplace.PlaceDescriptionActivity;
import com.brarorio.huizhang.editplace.PlaceFacilityActivity;
import com.brarorio.huizhang.editplace.PlaceImageGalleryActivity;
import com.brarorio.huizhang.editplace.PlaceMiscReminderActivity;
import com.brarorio.huizhang.editplace.editspace.EditPlaceActivity;
import com.brarorio.huizhang.editplace.editspace.EditPlacePicActivity;
import com.brarorio.huizhang.editplace.editspace.PlaceAddMoreActivity;
import com.brarorio.huizhang.editplace.placemap.PlaceAddressMapActivity;
import com.brarorio.huizhang.login.ApplyActivity;
import com.brarorio.huizhang.login.LoginActivity;
import com.brarorio.huizhang.main.GuideActivity;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.huizhang.main.MainApplication;
import com.brarorio.huizhang.message.ChatHomeActivity;
import com.brarorio.huizhang.message.SysMsgActivity;
import com.brarorio.huizhang.order.OrderActivity;
import com.brarorio.huizhang.order.OrderHomeActivity;
import com.brarorio.huizhang.schedule.ScheduleHomeActivity;
import com.brarorio.huizhang.schedule.ScheduleReviewActivity;
import com.brarorio.huizhang.schedule.SpaceManageActivity;
import com.brarorio.huizhang.upgrade.DownloadAndInstallService;
import com.brarorio.huizhang.upgrade.UpgradeDialogActivity;
import com.brarorio.huizhang.upgrade.UpgradeService;
import com.brarorio.huizhang.user.ImInfoService;
import com.brarorio.huizhang.webview.H5CopyService;
import com.brarorio.huizhang.webview.WebBrowserActivity;
import com.brarorio.huizhang.webview.WebViewDebugActivity;
import com.brarorio.huizhang.wode.AboutUsActivity;
import com.brarorio.huizhang.wode.BiographyEditActivity;
import com.brarorio.huizhang.wode.FeedbackActivity;
import com.brarorio.huizhang.wode.NicknameEditActivity;
import com.brarorio.huizhang.wode.UserInfoActivity;
import com.easemob.chatui.activity.ChatActivity;

public class ActivityFactory {
    /**
     * Has no case in getActivity, so getActivity(DEFAULT_ACTIVITY) returns null.
     */
    public static final int DEFAULT_ACTIVITY = 0;
    /**
     * Codes 1 to 3 are the start-up screens: main, login and apply.
     */
    public static final int MAIN_ACTIVITY = 1;
    public static final int LOGIN_ACTIVITY = 2;
    public static final int APPLY_ACTIVITY = 3;
    /**
     * Value 93 belongs to the 90s range with the home screens even though it is declared beside
     * the login codes. A new code must not reuse any value already taken here, because two case
     * labels with the same constant value stop the switch from compiling.
     */
    public static final int GUIDE_ACTIVITY = 93;
    /**
     * Codes 6, 7, 10 and 72 resolve to classes named as services, so the receiver of the Intent
     * must start it the way that class expects; getActivity only sets the component.
     */
    public static final int START_H5_COPY_SERVICE = 6;
    public static final int UPGRADE_SERVICE = 7;
    /**
     * Also has no case in getActivity, so it yields null.
     */
    public static final int UMENG_PUSH = 8;
    public static final int GET_IM_USERS_SERVICE = 10;
    public static final int INQUIRY_SCHEDULE_ACTIVITY = 11;
    public static final int ORDER_ACTIVITY = 21;
    public static final int SPACE_MANAGE_ACTIVITY = 22;
    public static final int MESSAGE_SYSMSG_ACTIVITY = 31;
    public static final int WODE_FEEDBACK_ACTIVITY = 41;
    public static final int WODE_ABOUT_US = 42;
    public static final int USER_INFO_ACTIVITY = 43;
    public static final int USER_NICKNAME_EDIT_ACTIVITY = 44;
    public static final int USER_BIOGRAPHY_EDIT_ACTIVITY = 45;
    public static final int CHAT_ACTIVITY = 51;
    /**
     * Codes 61 to 63 are the web and debug screens; DEBUG_ACTIVITY opens DebugActivity, whose
     * button in turn opens WEB_VIEW_DEBUG_ACTIVITY.
     */
    public static final int WEB_BROWSER_ACTIVITY = 61;
    public static final int WEB_VIEW_DEBUG_ACTIVITY = 62;
    public static final int DEBUG_ACTIVITY = 63;
    /**
     * Codes 71 and 72 pair the upgrade prompt screen with the download-and-install service class.
     */
    public static final int UPGRADE_DIALOG_ACTIVITY = 71;
    public static final int UPGRADE_DOWNLOAD_INSTALL_SERVICE = 72;
    /**
     * Codes 80 to 88 cover the place-editing screens; 82 and 89 are unassigned.
     */
    public static final int EDIT_PLACE_ACTIVITY = 80;//编辑场地
    public static final int PLACE_IMAGE_GALLERY_ACTIVITY = 81;//预览场地
    public static final int EDIT_PLACE_FACILITY = 83;//编辑场地设施
    public static final int EDIT_PLACE_PIC = 84;//编辑场地照片并预览
    public static final int PLACE_ADDRESS_MAP_ACTIVITY = 85;//地址地图
    public static final int PLACE_DESCRIPTION_ACTIVITY = 86;//简介与成交提醒
    public static final int PLACE_MISCREMINDER_ACTIVITY = 87;//交易提醒
    public static final int PLACE_ADD_MORE_ACTIVITY = 88;//添加更多场地
    public static final int ORDER_HOME_ACTIVITY = 90;//订单首页
    public static final int CHAT_HOME_ACTIVITY = 91;//消息首页
    public static final int SCHEDULE_HOME_ACTIVITY = 92;//档期首页

    /**
     * Returns null for any code without a case. For example, getActivity(8) matches nothing in the
     * switch and returns the initial null, so a caller passing an arbitrary code must check the
     * result before launching it.
     */
    public static Intent getActivity(int type) {

        Intent intent = null;
        // This Context only supplies the package name for the explicit component; the Context that
        // later calls startActivity or startService is the caller's own.
        Context context = MainApplication.getAppContext();

        // The lookup is by exact int value, so a number from another set reaches the same case.
        // For example, Constants.ACTION_ADD is 1, equal to MAIN_ACTIVITY, and would build a
        // MainActivity Intent.
        switch (type) {
            case MAIN_ACTIVITY:
                intent = new Intent(context, MainActivity.class);
                break;
            case LOGIN_ACTIVITY:
                intent = new Intent(context, LoginActivity.class);
                break;
            case APPLY_ACTIVITY:
                intent = new Intent(context, ApplyActivity.class);
                break;
            case GUIDE_ACTIVITY:
                intent = new Intent(context, GuideActivity.class);
                break;
            case UPGRADE_SERVICE:
                intent = new Intent(context, UpgradeService.class);
                break;
            case START_H5_COPY_SERVICE:
                intent = new Intent(context, H5CopyService.class);
                break;
            case GET_IM_USERS_SERVICE:
                intent = new Intent(context, ImInfoService.class);
                break;
            case INQUIRY_SCHEDULE_ACTIVITY:
                // Code 11 opens ScheduleReviewActivity; the constant's name and the target class's
                // name differ.
                intent = new Intent(context, ScheduleReviewActivity.class);
                break;
            case ORDER_ACTIVITY:
                intent = new Intent(context, OrderActivity.class);
                break;
            case MESSAGE_SYSMSG_ACTIVITY:
                intent = new Intent(context, SysMsgActivity.class);
                break;
            case SPACE_MANAGE_ACTIVITY:
                intent = new Intent(context, SpaceManageActivity.class);
                break;
            case WODE_FEEDBACK_ACTIVITY:
                intent = new Intent(context, FeedbackActivity.class);
                break;
            case WODE_ABOUT_US:
                intent = new Intent(context, AboutUsActivity.class);
                break;
            case USER_INFO_ACTIVITY:
                intent = new Intent(context, UserInfoActivity.class);
                break;
            case USER_NICKNAME_EDIT_ACTIVITY:
                intent = new Intent(context, NicknameEditActivity.class);
                break;
            case USER_BIOGRAPHY_EDIT_ACTIVITY:
                intent = new Intent(context, BiographyEditActivity.class);
                break;
            case CHAT_ACTIVITY:
                // This is the only target outside the app's own packages; it comes from the chat
                // UI library package.
                intent = new Intent(context, ChatActivity.class);
                break;
            case WEB_BROWSER_ACTIVITY:
                intent = new Intent(context, WebBrowserActivity.class);
                break;
            case WEB_VIEW_DEBUG_ACTIVITY:
                intent = new Intent(context, WebViewDebugActivity.class);
                break;
            case DEBUG_ACTIVITY:
                // DebugActivity needs no import because it lives in this same package.
                intent = new Intent(context, DebugActivity.class);
                break;
            case UPGRADE_DIALOG_ACTIVITY:
                intent = new Intent(context, UpgradeDialogActivity.class);
                break;
            case UPGRADE_DOWNLOAD_INSTALL_SERVICE:
                intent = new Intent(context, DownloadAndInstallService.class);
                break;
            case EDIT_PLACE_ACTIVITY:
                intent = new Intent(context, EditPlaceActivity.class);
                break;
            case PLACE_IMAGE_GALLERY_ACTIVITY:
                intent = new Intent(context, PlaceImageGalleryActivity.class);
                break;
            case EDIT_PLACE_FACILITY:
                intent = new Intent(context, PlaceFacilityActivity.class);
                break;
            case EDIT_PLACE_PIC:
                intent = new Intent(context, EditPlacePicActivity.class);
                break;
            case PLACE_ADDRESS_MAP_ACTIVITY:
                intent = new Intent(context, PlaceAddressMapActivity.class);
                break;
            case PLACE_DESCRIPTION_ACTIVITY:
                intent = new Intent(context, PlaceDescriptionActivity.class);
                break;
            case PLACE_MISCREMINDER_ACTIVITY:
                intent = new Intent(context, PlaceMiscReminderActivity.class);
                break;
            case PLACE_ADD_MORE_ACTIVITY:
                intent = new Intent(context, PlaceAddMoreActivity.class);
                break;
            case ORDER_HOME_ACTIVITY:
                intent = new Intent(context, OrderHomeActivity.class);
                break;
            case CHAT_HOME_ACTIVITY:
                intent = new Intent(context, ChatHomeActivity.class);
                break;
            case SCHEDULE_HOME_ACTIVITY:
                intent = new Intent(context, ScheduleHomeActivity.class);
                break;
        }
        return intent;
    }

}
