/*
 * Shows one venue for editing: a swipeable photo pager, summary rows for pictures, address,
 * facilities, history, description and booking notes, and a list of the venue's spaces, all filled
 * from the PlaceInfo passed in the launching intent. Each row or space opens a separate editor
 * through UISwitcher with a request code, and onActivityResult routes the returned data by that
 * code. Results from the address, description, reminder and facility editors are copied straight
 * into placeInfo and their row is refreshed. Picture, gallery and space results instead refetch
 * the whole place from the server. That refetch goes through a callback that replaces placeInfo
 * and posts a message to a Handler, whose success branch rebuilds the pager and the space list.
 */
package com.brarorio.huizhang.editplace.editspace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.editplace.DataVacancyView;
import com.brarorio.huizhang.editplace.PlaceImage;
import com.brarorio.huizhang.editplace.PlaceInfo;
import com.brarorio.huizhang.metadata.MetadataHttpClient;
import com.brarorio.utils.StringUtils;
import com.brarorio.utils.Utils;
import com.brarorio.widget.TitleBarView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*************************************************************************
 *  编辑场地页面
 *************************************************************************/
public class EditPlaceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Space index sent when the picture editor is opened for the venue's own images rather than
     * for one space's images; it always goes together with isFromPlace true.
     */
    private static final int GOTO_EDIT_PIC_NO_POSITION = -1;

    /**
     * The venue being edited. It is read from the "place" extra in onCreate and used without a
     * null check by the init methods, so the launching intent must carry it; a successful refetch
     * replaces the whole object.
     */
    private PlaceInfo placeInfo;
    private TitleBarView mTitleBarView;
    private LinearLayout edit_place_space_list;
    private ImageView no_pic;
    private ViewPager viewPager;
    private TextView viewpager_index;
    /**
     * Pre-inflated pager pages, kept index-aligned with placeImages, so views.get(i) shows
     * placeImages.get(i).
     */
    private List<View> views;
    private List<PlaceImage> placeImages;
    private List<SpaceInfo> spaces;

    private EditPlaceItemView edit_place_pic;// 场地图片
    private EditPlaceItemView edit_place_address;// 场地地址
    private EditPlaceItemView edit_place_facility;// 便利设施
    private EditPlaceItemView edit_place_history;// 历史活动
    private EditPlaceItemView edit_place_description;// 场地描述
    private EditPlaceItemView edit_place_reminder;// 预定须知
    private TextView mAddMorePlace;// 添加场地空间

    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the main
     * thread's looper and its messages may update views.
     */
    private HandlerGetPlaceDetail handlerGetPlaceDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // placeInfo is read before any init method runs, because every one of them reads it.
        placeInfo = (PlaceInfo) getIntent().getSerializableExtra("place");
        handlerGetPlaceDetail = new HandlerGetPlaceDetail(this);
        setContentView(R.layout.edit_place_layout);

        // The order matters: initView fills placeImages through initViewpagerData, and
        // initItemView reads that list for the picture count. Run the other way round, the count
        // would show 0.
        initTitleBar();
        initView();
        initItemView();
        initSpaceList();
    }

    private void initView() {
        edit_place_space_list = (LinearLayout) findViewById(R.id.edit_place_space_list);
        no_pic = (ImageView) findViewById(R.id.no_pic);
        viewpager_index = (TextView) findViewById(R.id.viewpager_index);
        initViewpagerData();
    }

    /**
     * Builds the photo pager from placeInfo's current images. setPlacePic calls it again after a
     * refetch, and each call sets a new page listener and, when images exist, a new views list and
     * adapter.
     */
    private void initViewpagerData() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is one-based, so selecting the second of five pages shows "2/5".
                viewpager_index.setText((position + 1) + "/" + placeImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        placeImages = placeInfo.getPlaceImages();
        // With no images the pager is hidden, and the placeholder picture opens the editor at
        // venue level, the same target the picture row uses.
        if (placeImages != null && placeImages.size() > 0) {
            views = new ArrayList<View>();
            for (int i = 0; i < placeImages.size(); i++) {
                // One page per image is inflated up front with no parent; the adapter adds and
                // removes these same views instead of inflating them on demand.
                View view = LayoutInflater.from(this).inflate(R.layout.edit_place_image_gallery_item, null);
                views.add(view);
            }


            viewPager.setVisibility(View.VISIBLE);
            no_pic.setVisibility(View.GONE);

            viewPager.setAdapter(new PlacePageAdapter());
            viewPager.setCurrentItem(0);
            // The counter is set here for the first page because the listener only updates it when
            // the page changes.
            viewpager_index.setText("1/" + placeImages.size());
        } else {
            viewPager.setVisibility(View.GONE);
            no_pic.setVisibility(View.VISIBLE);
            no_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToEditPlacePic(GOTO_EDIT_PIC_NO_POSITION, true);
                }
            });

        }
    }


    /**
     * Serves the pre-built views list. Each page's key object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    private class PlacePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the stored view for the position; any exception is printed and does not
            // propagate.
            try {
                ((ViewPager) container).removeView(views.get(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            final View view = views.get(position);
            PlaceImage placeImage = placeImages.get(position);
            ((ViewPager) container).addView(view, 0);


            ImageView place_image = (ImageView) view.findViewById(R.id.place_image);
            // Tapping a photo opens the gallery at this page, passing the page index as both
            // "position" and "index". Its result returns under PLACE_IMAGE_GALLERY_ACTIVITY, which
            // triggers a refetch.
            place_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 图片浏览界面
                    Intent intent = ActivityFactory.getActivity(ActivityFactory.PLACE_IMAGE_GALLERY_ACTIVITY);
                    intent.putExtra("place", placeInfo);
                    intent.putExtra("position", position);
                    intent.putExtra("index", position);
                    intent.putExtra("isFromPlace", true);
                    UISwitcher.goForwardWithResult(mActivity, intent, ActivityFactory.PLACE_IMAGE_GALLERY_ACTIVITY);
                }
            });


            final ProgressBar place_progress = (ProgressBar) view.findViewById(R.id.place_progress);
            // The progress bar is hidden when loading completes or fails; a cancelled load leaves
            // it visible.
            imageLoader.displayImage(placeImage.getUrl(), place_image, mImageLoaderOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    place_progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    place_progress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            return view;
        }

    }

    /**
     * The picture row's title joins the title string, the image count and the unit string, so
     * three images give the title followed by "3" and the unit. The history row gets no status and
     * no click listener, so it is display only.
     */
    private void initItemView() {
        // 场地图片
        edit_place_pic = (EditPlaceItemView) findViewById(R.id.edit_place_pic);
        edit_place_pic.setTitle(getString(R.string.place_pics_title) + (placeImages == null ? 0 : placeImages.size())
                + getString(R.string.pic_unit));
        edit_place_pic.setContent(getString(R.string.place_pic_subtitle));
        String dataStatus = "";
        // The status stays an empty string unless the place has at least one image.
        if (placeInfo.getPlaceImages() != null && placeInfo.getPlaceImages().size() != 0) {
            dataStatus = getString(R.string.have_pic_title);
        }
        edit_place_pic.setDataStatus(dataStatus);

        // 场地地址
        edit_place_address = (EditPlaceItemView) findViewById(R.id.edit_place_address);
        edit_place_address.setTitle(getString(R.string.place_address_caption) + placeInfo.getAddress());
        edit_place_address.setContent(getString(R.string.place_address_subtitle));
        edit_place_address.setDataStatus(placeInfo.getAddress());

        // 便利设施
        edit_place_facility = (EditPlaceItemView) findViewById(R.id.edit_place_facility);
        edit_place_facility.setTitle(getString(R.string.facility_service_title));
        edit_place_facility.setContent(getString(R.string.facility_service_subtitle));
        edit_place_facility.setDataStatus(placeInfo.getFacilityText());
        // Icons are set from the tag list after the facility text, through the same method the
        // facility result uses.
        setPlaceFacilityIcons(placeInfo.getPlaceFacilityTags());

        // 历史活动
        edit_place_history = (EditPlaceItemView) findViewById(R.id.edit_place_history);
        edit_place_history.setTitle(getString(R.string.history_activity_title));
        edit_place_history.setContent(getString(R.string.history_activity_subtitle));

        // 场地描述
        edit_place_description = (EditPlaceItemView) findViewById(R.id.edit_place_description);
        edit_place_description.setTitle(getString(R.string.places_description));
        edit_place_description.setContent(getString(R.string.place_description_subtitle));
        edit_place_description.setDataStatus(placeInfo.getShortDescription());

        // 预定须知
        edit_place_reminder = (EditPlaceItemView) findViewById(R.id.edit_place_reminder);
        edit_place_reminder.setTitle(getString(R.string.places_misc_reminder));
        edit_place_reminder.setContent(getString(R.string.place_order_spec_subtitle));
        edit_place_reminder.setDataStatus(placeInfo.getMiscReminderText());

        // 添加更多场地
        mAddMorePlace = (TextView) findViewById(R.id.tv_add_more_place);


        // Six views route to onClick below; the history row is not registered and has no case
        // there.
        edit_place_address.setOnClickListener(this);
        edit_place_facility.setOnClickListener(this);
        edit_place_description.setOnClickListener(this);
        edit_place_reminder.setOnClickListener(this);
        mAddMorePlace.setOnClickListener(this);
        edit_place_pic.setOnClickListener(this);
    }

    /**
     * Appends one row per space to edit_place_space_list and never clears it, so a caller that
     * refreshes the list, such as setPlacePic, must call removeAllViews first. getSpaces() must
     * return a list, since its size is read directly.
     */
    private void initSpaceList() {
        spaces = placeInfo.getSpaces();
        for (int i = 0; i < spaces.size(); i++) {
            final SpaceInfo space = spaces.get(i);
            // Copied to a final local so each row's click handlers capture their own space index.
            final int position = i;
            View view = LayoutInflater.from(this).inflate(R.layout.edit_place_space_list_item, null);
            final ImageView iv_space_cover = (ImageView) view.findViewById(R.id.iv_space_cover);
            final TextView add_pic = (TextView) view.findViewById(R.id.tv_add_space_image);
            TextView tv_add_space_image_count = (TextView) view.findViewById(R.id.tv_add_space_image_count);
            LinearLayout ll_space_panel = (LinearLayout) view.findViewById(R.id.ll_space_panel);
            LinearLayout ll_space_nav = (LinearLayout) view.findViewById(R.id.ll_space_nav);

            List<PlaceImage> images = space.getSpaceImages();
            // With at least one image, the first image's URL becomes the cover and the count label
            // shows the number of images followed by the unit string.
            if (Utils.length(images) > 0) {
                iv_space_cover.setVisibility(View.VISIBLE);
                tv_add_space_image_count.setVisibility(View.VISIBLE);
                tv_add_space_image_count.setText(space.getSpaceImages().size() + getString(R.string.pic_unit));
                imageLoader.displayImage(space.getSpaceImages().get(0).getUrl(), iv_space_cover, mImageLoaderOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        iv_space_cover.setVisibility(View.GONE);
                        add_pic.setVisibility(View.VISIBLE);
                        add_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToEditPlacePic(position, false);
                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                iv_space_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToEditPlacePic(position, false);

                    }
                });

                // Hidden right after the load starts; a later failure callback may make it visible
                // again.
                add_pic.setVisibility(View.GONE);

            } else {
                tv_add_space_image_count.setVisibility(View.GONE);
                iv_space_cover.setVisibility(View.GONE);
                add_pic.setVisibility(View.VISIBLE);
                add_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToEditPlacePic(position, false);
                    }
                });
            }

            TextView space_name = (TextView) view.findViewById(R.id.space_name);
            TextView space_meter = (TextView) view.findViewById(R.id.space_meter);
            space_name.setText(space.getFullName());

            // The subtitle format takes four values in order: area, headcount, lowest price and
            // the unit text from formatUnitToText.
            String text = getString(R.string.space_item_subtitle, space.getSizeSqMeter(), space.getSizeHeadcount(), space.getLowestPrice(), formatUnitToText(space.getLowestPriceUnit()));
            space_meter.setText(text);
            DataVacancyView dataVacancyView = (DataVacancyView) view.findViewById(R.id.dv_data_vacancy);
            // The vacancy marker gets true when the space is incomplete, because isDataCompleted
            // is negated.
            dataVacancyView.setStatus(!isDataCompleted(space));
            // Both the panel and the nav area open the space editor for the same index.
            ll_space_panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoEditSpace(position);
                }
            });

            ll_space_nav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoEditSpace(position);
                }
            });

            edit_place_space_list.addView(view);
        }
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(placeInfo.getFullName());
        mTitleBarView.hideBottomLine();
        Drawable back = getResources().getDrawable(R.drawable.ic_back_title);
        // A Drawable starts with empty bounds, so its minimum width and height are set as bounds
        // before it is handed to the title bar.
        back.setBounds(0, 0, back.getMinimumWidth(), back.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(back, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UISwitcher.goBack(mActivity);
            }
        });

        mTitleBarView.setRightBtnTitle(getString(R.string.places_preview));
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview appends the place id to the H5 detail base URL and hands it to
                // ACTION_VIEW, so another app such as a browser shows the page; no result comes
                // back.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String url = ApiConstants.H5_SITE_DETAIL_PAGE + placeInfo.getId();
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; any id without a case falls into default and does nothing.
        switch (v.getId()) {
            case R.id.edit_place_pic:
                goToEditPlacePic(GOTO_EDIT_PIC_NO_POSITION, true);
                break;
            case R.id.edit_place_address:
                goToMap();
                break;
            case R.id.edit_place_facility:
                goToFacility();
                break;
            case R.id.edit_place_description:
                goToDescription();
                break;
            case R.id.edit_place_reminder:
                goToMiscReminder();
                break;
            case R.id.tv_add_more_place:
                goToAddMoreSpace();
                break;
            default:
                break;
        }

    }

    /**
     * 进入图片编辑界面
     */
    private void goToEditPlacePic(int spacePosition, boolean isFromPlace) {
        // spacePosition is either GOTO_EDIT_PIC_NO_POSITION with isFromPlace true for the venue's
        // images, or a space index with isFromPlace false. The whole placeInfo travels along, and
        // the result leads to a refetch.
        Intent intent = ActivityFactory.getActivity(ActivityFactory.EDIT_PLACE_PIC);
        intent.putExtra("place", placeInfo);
        intent.putExtra("spaceposition", spacePosition);
        intent.putExtra("isFromPlace", isFromPlace);
        UISwitcher.goForwardWithResult(mActivity, intent, ActivityFactory.EDIT_PLACE_PIC);
    }

    /**
     * 进入地图编辑界面
     */
    private void goToMap() {
        // Opens the map only when both coordinates are above zero, so a place at 0,0, or one whose
        // coordinates were missing from an earlier map result, makes this tap do nothing.
        if(placeInfo!=null && placeInfo.getGeoLatitude()>0 && placeInfo.getGeoLongitude()>0){
            Intent intent = ActivityFactory.getActivity(ActivityFactory.PLACE_ADDRESS_MAP_ACTIVITY);
            intent.putExtra("title", placeInfo.getFullName());
            intent.putExtra("latitude", placeInfo.getGeoLatitude());
            intent.putExtra("longitude", placeInfo.getGeoLongitude());
            intent.putExtra("content", placeInfo.getAddress());
            intent.putExtra("placeId", placeInfo.getId());
            intent.putExtra("cityName",placeInfo.getCityName());
            intent.putExtra("district", placeInfo.getDistrict());
            UISwitcher.goForwardWithResult(mActivity, intent, ActivityFactory.PLACE_ADDRESS_MAP_ACTIVITY);
        }
    }

    /**
     * 进入便利设施编辑界面
     */
    private void goToFacility() {
        // The facility editor gets the full placeInfo and returns one under "place", which
        // setPlaceFacility reads.
        Intent intent = ActivityFactory.getActivity(ActivityFactory.EDIT_PLACE_FACILITY);
        intent.putExtra("place", placeInfo);
        UISwitcher.goForwardWithResult(mActivity, intent,
                ActivityFactory.EDIT_PLACE_FACILITY);

    }

    /**
     * 进入场地描述编辑界面
     */
    private void goToDescription() {
        if (placeInfo != null) {
            // The description editor gets only the id and the current text; it returns both, and
            // setPlaceDescription copies them back.
            Intent intent = ActivityFactory.getActivity(ActivityFactory.PLACE_DESCRIPTION_ACTIVITY);
            intent.putExtra("placeId", placeInfo.getId());
            intent.putExtra("description", placeInfo.getShortDescription());
            UISwitcher.goForwardWithResult(mActivity, intent, ActivityFactory.PLACE_DESCRIPTION_ACTIVITY);
        }
    }

    /**
     * 进入场地须知编辑界面
     */
    private void goToMiscReminder() {
        if (placeInfo != null) {
            // Like the description editor, the reminder editor gets only the id and the current
            // text and returns both for setPlaceReminder.
            Intent intent = ActivityFactory.getActivity(ActivityFactory.PLACE_MISCREMINDER_ACTIVITY);
            intent.putExtra("placeId", placeInfo.getId());
            intent.putExtra("miscReminder", placeInfo.getMiscReminderText());
            UISwitcher.goForwardWithResult(mActivity, intent, ActivityFactory.PLACE_MISCREMINDER_ACTIVITY);
        }
    }

    /**
     * 添加更多场地界面
     */
    private void goToAddMoreSpace() {
        Intent intent = ActivityFactory.getActivity(ActivityFactory.PLACE_ADD_MORE_ACTIVITY);
        intent.putExtra("place", placeInfo);
        // Adding and editing share one request code. "action" tells them apart: 1 comes from this
        // add path, 2 from gotoEditSpace together with a space index.
        intent.putExtra("action", 1);
        UISwitcher.goForwardWithResult(mActivity, intent, ActivityFactory.PLACE_ADD_MORE_ACTIVITY);
    }

    /**
     * 编辑场地空间界面
     */
    private void gotoEditSpace(int spacePosition) {
        Intent intent = ActivityFactory.getActivity(ActivityFactory.PLACE_ADD_MORE_ACTIVITY);
        intent.putExtra("place", placeInfo);
        // spaceposition is the index into placeInfo.getSpaces() as it was when the rows were
        // built.
        intent.putExtra("spaceposition", spacePosition);
        intent.putExtra("action", 2);
        UISwitcher.goForwardWithResult(mActivity, intent, ActivityFactory.PLACE_ADD_MORE_ACTIVITY);
    }

    private boolean isDataCompleted(SpaceInfo space) {
        // A space counts as complete when it exists and has a non-blank full name; no other field
        // is checked.
        boolean flag = true;
        if (space == null) {
            flag = false;
        } else if (StringUtils.isBlank(space.getFullName())) {
            flag = false;
        }
        return flag;
    }

    /**
     * 设置场地设施的icon
     */
    private void setPlaceFacilityIcons(List<String> placeFacilityTags) {
        // All five icons are hidden first, so a refresh after editing also clears icons whose tags
        // were removed; null or empty tags leave them all hidden.
        edit_place_facility.showWifi(false);
        edit_place_facility.showParking(false);
        edit_place_facility.showRoom(false);
        edit_place_facility.showRestaurant(false);
        edit_place_facility.showMicrophone(false);

        if (placeFacilityTags == null || placeFacilityTags.size() == 0) {
            return;
        }

        // Each tag is matched against the localized titles. Only the wifi match ignores case, the
        // others need an exact match, and tags that match nothing are skipped.
        for (String tag : placeFacilityTags) {

            if (tag.equalsIgnoreCase(getString(R.string.wifi_title))) {
                edit_place_facility.showWifi(true);
            } else if (tag.equals(getString(R.string.parking_title))) {
                edit_place_facility.showParking(true);
            } else if (tag.equals(getString(R.string.room_title))) {
                edit_place_facility.showRoom(true);
            } else if (tag.equals(getString(R.string.restaurant_title))) {
                edit_place_facility.showRestaurant(true);
            } else if (tag.equals(getString(R.string.microphone_title))) {
                edit_place_facility.showMicrophone(true);
            }
        }
    }


    /**
     * Maps the price unit code to a label: 0 gives ren_title, 1 anhour_title, 12 halfday_title and
     * 24 oneday_title; any other value, say 6, gives unknown_title.
     */
    private String formatUnitToText(int priceUnit) {
        String text = "";
        switch (priceUnit) {
            case 0:
                text = getString(R.string.ren_title);
                break;
            case 1:
                text = getString(R.string.anhour_title);
                break;
            case 12:
                text = getString(R.string.halfday_title);
                break;
            case 24:
                text = getString(R.string.oneday_title);
                break;
            default:
                text = getString(R.string.unknown_title);
                break;
        }
        return text;
    }


    /**
     * Keeps only a weak reference to the activity, which is used for the toast; the dialog and
     * view calls go through the enclosing instance.
     */
    class HandlerGetPlaceDetail extends Handler {
        private WeakReference<Activity> mOuter = null;

        public HandlerGetPlaceDetail(Activity activity) {
            super();
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is hidden here as well as in the callback, so every message path closes
            // it.
            hideProgressDialog();
            // May be null if the activity has been collected; it is only passed to the toast.
            Activity activity = mOuter.get();

            // MSG_RESPONSE_SUCCESS rebuilds the image and space views. MSG_RESPONSE_FAILURE shows an
            // error toast. Code 2, a non-200 reply, only hides the dialog.
            switch (msg.what) {
                case RequestConstants.MSG_RESPONSE_SUCCESS:
                    setPlacePic();
                    break;
                case RequestConstants.MSG_RESPONSE_FAILURE:
                    AppUtils.toastShort(activity, R.string.response_error);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored entirely. resultCode is not read, so any result that
        // carries an intent is applied.
        if (placeInfo == null || data == null) return;

        switch (requestCode) {
            // The picture, space and gallery editors can change images and spaces, so these reload
            // the whole place from the server instead of reading the returned intent.
            case ActivityFactory.EDIT_PLACE_PIC:
            case ActivityFactory.PLACE_ADD_MORE_ACTIVITY:
            case ActivityFactory.PLACE_IMAGE_GALLERY_ACTIVITY:
                // 更新图片
                updatePic();
                break;
            case ActivityFactory.PLACE_DESCRIPTION_ACTIVITY:
                // 更新描述
                setPlaceDescription(data);
                break;
            case ActivityFactory.EDIT_PLACE_FACILITY:
                // 更新设备
                setPlaceFacility(data);
                break;
            case ActivityFactory.PLACE_ADDRESS_MAP_ACTIVITY:
                // 更新地图
                setPlaceAddress(data);
                break;
            case ActivityFactory.PLACE_MISCREMINDER_ACTIVITY:
                setPlaceReminder(data);
                break;
        }
    }

    private void updatePic() {
        // The dialog shown here is closed both by the callback and by the handler.
        showProgressDialog();
        final MetadataHttpClient client = MetadataHttpClient.getInstance(mActivity);
        client.getPlacesDetail(placeInfo.getId(), mCallBackGetPlaceDetail);
    }

    /**
     * Parses the detail reply into a new PlaceInfo and reports the outcome to the handler, so the
     * view rebuild runs on the main thread. Any exception while parsing or sending is printed and
     * the activity is closed.
     */
    RequestConstants.RequestRawResultCallback mCallBackGetPlaceDetail = new RequestConstants.RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse resp) {
            try {
                hideProgressDialog();
                // The message defaults to MSG_RESPONSE_FAILURE, which covers a null response and an
                // empty 200 body.
                Message msg = handlerGetPlaceDetail
                        .obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
                if (resp != null) {
                    if (resp.getResponseCode() == 200) {// 解析数据
                        String response = resp.getResponseBody();
                        if (!StringUtils.isEmpty(response)) {
                            // placeInfo is replaced before MSG_RESPONSE_SUCCESS is sent, so
                            // setPlacePic reads the new object.
                            placeInfo = JSON.parseObject(response,
                                    PlaceInfo.class);
                            msg = handlerGetPlaceDetail
                                    .obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
                        }

                    } else { // 错误返回
                        // For example, a 500 reply sends what=2, which matches no case in
                        // handleMessage and leaves the current views as they are.
                        msg = handlerGetPlaceDetail
                                .obtainMessage(2);
                    }
                }
                // 分发数据
                handlerGetPlaceDetail.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                mActivity.finish();
            }

        }
    };

    /**
     * Refreshes from the refetched placeInfo: it repeats initItemView's picture-row title and
     * status logic, rebuilds the pager, then clears and rebuilds the space rows. Without
     * removeAllViews the new rows would be appended below the old ones. The other rows keep their
     * text.
     */
    private void setPlacePic() {
        edit_place_pic.setTitle(getString(R.string.place_pics_title)
                + (placeInfo.getPlaceImages() == null ? 0 : placeInfo.getPlaceImages().size())
                + getString(R.string.pic_unit));

        String dataStatus = "";
        if (placeInfo.getPlaceImages() != null && placeInfo.getPlaceImages().size() != 0) {
            dataStatus = getString(R.string.have_pic_title);
        }
        edit_place_pic.setDataStatus(dataStatus);
        initViewpagerData();
        edit_place_space_list.removeAllViews();
        initSpaceList();
    }

    private void setPlaceAddress(Intent data) {
        // Every value the map editor returns is copied into placeInfo, id and name included.
        // Missing coordinates default to 0, which goToMap's check then refuses.
        placeInfo.setAddress(data.getStringExtra("content"));
        placeInfo.setId(data.getStringExtra("placeId"));
        placeInfo.setFullName(data.getStringExtra("title"));
        placeInfo.setGeoLatitude(data.getDoubleExtra("latitude",0));
        placeInfo.setGeoLongitude(data.getDoubleExtra("longitude",0));
        placeInfo.setCityName(data.getStringExtra("cityName"));
        placeInfo.setDistrict(data.getStringExtra("district"));
        edit_place_address.setTitle(getString(R.string.place_address_caption) + placeInfo.getAddress());
        edit_place_address.setDataStatus(placeInfo.getAddress());
    }

    private void setPlaceDescription(Intent data) {
        // The id from the result replaces the current one as well; getStringExtra gives null when
        // the extra is absent.
        String id = data.getStringExtra("placeId");
        placeInfo.setId(id);
        placeInfo.setShortDescription(data.getStringExtra("description"));
        edit_place_description.setDataStatus(placeInfo.getShortDescription());

    }

    private void setPlaceReminder(Intent data) {
        // The reminder result is handled like the description: both the id and the text are
        // replaced from the returned extras.
        String id = data.getStringExtra("placeId");
        placeInfo.setId(id);
        placeInfo.setMiscReminderText(data.getStringExtra("miscReminder"));
        edit_place_reminder.setDataStatus(placeInfo.getMiscReminderText());
    }

    private void setPlaceFacility(Intent data) {
        // Only the id, facility text, tags and services are copied from the returned PlaceInfo, so
        // images and spaces stay as they were. The "place" extra must be present, since info is
        // used without a check.
        PlaceInfo info = (PlaceInfo) data.getSerializableExtra("place");
        placeInfo.setId(info.getId());
        placeInfo.setFacilityText(info.getFacilityText());
        placeInfo.setPlaceFacilityTags(info.getPlaceFacilityTags());
        placeInfo.setPlaceServices(info.getPlaceServices());
        edit_place_facility.setDataStatus(placeInfo.getFacilityText());
        setPlaceFacilityIcons(placeInfo.getPlaceFacilityTags());
    }


}
