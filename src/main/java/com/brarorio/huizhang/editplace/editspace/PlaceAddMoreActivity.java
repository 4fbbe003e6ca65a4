/*
 * Lets the user add one space to a place, or edit or delete an existing one, then sends the result
 * to the server. onCreate sets up the title bar and views and then calls initData, which reads the
 * place and an optional space position from the intent, fills the fields and builds the image
 * header according to the "action" extra. Saving checks the required fields and builds a JSON body
 * that lists the place's spaces. Deleting sends the same list without the chosen space. Both
 * requests answer through mCallbackResp into HandlerAddMore, which finishes with a result on
 * success. Coming back from an image screen replaces the place and runs initData again.
 */
package com.brarorio.huizhang.editplace.editspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.editplace.PlaceImage;
import com.brarorio.huizhang.editplace.PlaceInfo;
import com.brarorio.huizhang.metadata.MetadataHttpClient;
import com.brarorio.log.MLog;
import com.brarorio.utils.StringUtils;
import com.brarorio.utils.Utils;
import com.brarorio.widget.TitleBarView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子空间详细页
 */
public class PlaceAddMoreActivity extends BaseActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    private TextView mAddSpaceImage;
    private EditText mFullName;
    private EditText mLowestPrice;
    private Button mUnit;
    private EditText mSizeSqMeter;
    private EditText mSizeHeadcount;
    private EditText mHeightMeter;
    private EditText mHeadcountTheater;
    private EditText mHeadcountClassroom;
    private EditText mHeadcountU;
    private EditText mHeadcountRectangular;
    private EditText mHeadcountBanquet;

    private PlaceInfo mPlaceInfo;
    /**
     * Null when adding. initData sets it from the place's space list at mPosition. saveData uses
     * it to choose between the update body and the add body.
     */
    private SpaceInfo mSpaceInfo;
    
    private String mPlaceId;
    /**
     * Id of the edited space, used to pick out that space in the update and delete bodies. It
     * stays null when adding.
     */
    private String mSpaceId;

    /**
     * Unit labels offered by the price-unit popup. getIndexByName returns a position in this list,
     * so the popup's preselected row depends on the order set in initPriceUnit.
     */
    private List<String> mPriceUnitList;
    private RadioButton mPillarY;
    private RadioButton mPillarN;
    
    private TitleBarView mTitleBarView;
    private FrameLayout mSpaceImagePanel;

    private List<PlaceImage> mSpaceImages;
    private ViewPager mViewPager;
    /**
     * One inflated page per space image, in the same order as mSpaceImages, so the adapter can
     * index both lists with the same position.
     */
    private List<View> mViews;
    private TextView mPlaceImageNav;
    private TextView mPagerIndex;
    private Button mDelete;
    /**
     * Value of the "action" extra. 1 hides the image panel, the image link and the delete button.
     * 2 shows the images, or a prompt to add some, plus the delete button. Any other value leaves
     * the layout's own visibility unchanged.
     */
    private int mActionFlag;

    /**
     * Becomes true in updatePic. From then on both back paths finish with a result Intent instead
     * of a plain goBack.
     */
    private boolean isEdit;
    
    /**
     * 编辑的空间在场地空间列表中的位置，新增时为 -1
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_add_more_layout);
        // initView must run before initData. initData reads mPlaceInfo, which initView sets, and
        // it writes into the views that initView looks up.
        initTitleBar();
        initView();
        initData();
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(getString(R.string.place_info_title));
        // 左侧按钮
        mTitleBarView.setLeftBtnTitle("");
        mTitleBarView.hideBottomLine();
        Drawable back = getResources().getDrawable(R.drawable.ic_back_title);
        // 这一步必须要做，否则不会显示
        back.setBounds(0, 0, back.getMinimumWidth(), back.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(back, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same choice as the hardware back key in onKeyDown, so both ways out report a
                // result once images have been changed.
                if (isEdit) {
                    UISwitcher.goBackFinishWithResult(mActivity, new Intent());
                }
                else {
                    UISwitcher.goBack(mActivity);
                }
            }
        });

        mTitleBarView.setRightBtnTitle(getString(R.string.save_title));
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveData();
            }
        });
    }

    private void initView() {
        // The place is read here rather than in initData. That way updatePic can replace
        // mPlaceInfo and rerun initData without the original intent extra overwriting it.
        mPlaceInfo = (PlaceInfo) getIntent().getSerializableExtra("place");

        mSpaceImagePanel = (FrameLayout)findViewById(R.id.fl_space_image_panel);
        mAddSpaceImage = (TextView) findViewById(R.id.tv_add_space_image);
        mPlaceImageNav = (TextView) findViewById(R.id.tv_place_image_nav);
        mPagerIndex = (TextView) findViewById(R.id.viewpager_index);
        mFullName = (EditText) findViewById(R.id.et_fullName);
        mLowestPrice = (EditText) findViewById(R.id.et_lowestPrice);
        mSizeSqMeter = (EditText) findViewById(R.id.et_sizeSqMeter);
        mSizeHeadcount = (EditText) findViewById(R.id.et_sizeHeadcount);
        mHeightMeter = (EditText) findViewById(R.id.et_heightMeter);
        mPillarY = (RadioButton) findViewById(R.id.rb_pillar_y);
        mPillarN = (RadioButton) findViewById(R.id.rb_pillar_n);
        mHeadcountTheater = (EditText) findViewById(R.id.et_HeadcountTheater);
        mHeadcountClassroom = (EditText) findViewById(R.id.et_HeadcountClassroom);
        mHeadcountU = (EditText) findViewById(R.id.et_HeadcountU);
        mHeadcountRectangular = (EditText) findViewById(R.id.et_HeadcountRectangular);
        mHeadcountBanquet = (EditText) findViewById(R.id.et_HeadcountBanquet);
        // Keeps at most two decimals and seven integer digits, adds a leading 0 to a bare dot, and
        // drops digits typed after a leading 0. Calling setText inside the watcher fires it again
        // with the new text, so the corrected value passes back through the same checks.
        mLowestPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Counts the characters after the dot. For "12.345" the dot is at index 2 and
                    // the length is 6, so 6-1-2 = 3 > 2, and the text is cut to index 2+3, giving
                    // "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mLowestPrice.setText(s);
                        mLowestPrice.setSelection(s.length());
                    }
                }
                else {
                    // This applies only when there is no dot. For example, "12345678" becomes
                    // "1234567". Once a dot is present, the integer part is no longer limited
                    // here.
                    if (s.toString().length() > 7) {
                        s = s.toString().subSequence(0, 7);
                        mLowestPrice.setText(s);
                        mLowestPrice.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mLowestPrice.setText(s);
                    mLowestPrice.setSelection(2);
                }
                // "05" becomes "0", while "0.5" is kept because its second character is the dot.
                // The early return skips nothing, since this is the last check.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mLowestPrice.setText(s.subSequence(0, 1));
                        mLowestPrice.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same rules as the price watcher, applied to the height field. For example, "3.456"
        // becomes "3.45" and ".5" becomes "0.5".
        mHeightMeter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mHeightMeter.setText(s);
                        mHeightMeter.setSelection(s.length());
                    }
                }
                else {
                    if (s.toString().length() > 7) {
                        s = s.toString().subSequence(0, 7);
                        mHeightMeter.setText(s);
                        mHeightMeter.setSelection(s.length());
                    }
                }
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mHeightMeter.setText(s);
                    mHeightMeter.setSelection(2);
                }
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mHeightMeter.setText(s.subSequence(0, 1));
                        mHeightMeter.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mUnit = (Button) findViewById(R.id.btn_unit);
        mUnit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so it does not cover the popup, which opens at the
                // bottom of the screen.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // This is -1 when the button text is not one of the list labels, for example the
                // "未知" text set for an unrecognised unit code.
                int selectedIndex = getIndexByName(mPriceUnitList, mUnit.getText()
                        .toString());
                PriceUnitPopupWindow priceUnitPopupWindow = new PriceUnitPopupWindow(
                        mActivity, mPriceUnitList, selectedIndex);
                priceUnitPopupWindow.showAtLocation((View) findViewById(R.id.ll_add_more_layout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                priceUnitPopupWindow
                        .setContentChangeListener(new PriceUnitPopupWindow.ContentChangeListener() {

                            @Override
                            public void setContent(String content) {
                                // Only the button text changes. saveData converts this text into a
                                // unit code with formatUnitToCode.
                                mUnit.setText(content);
                            }

                        });
            }
        });
        
        mDelete = (Button) findViewById(R.id.btn_delete_space);
        

        /**
         * 点击节点区域，自动显示输入法
         */
        findViewById(R.id.tv_sizeSqMeter).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each label in the block below moves focus to its own input and brings up the
                // keyboard. The user can therefore tap the whole row, not only the small edit box.
                showInputMethod(mSizeSqMeter);
            }
        });

        findViewById(R.id.tv_sizeHeadcount).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInputMethod(mSizeHeadcount);
            }
        });

        findViewById(R.id.tv_heightMeter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethod(mHeightMeter);
            }
        });

        findViewById(R.id.tv_HeadcountTheater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethod(mHeadcountTheater);
            }
        });

        findViewById(R.id.tv_HeadcountClassroom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethod(mHeadcountClassroom);
            }
        });

        findViewById(R.id.tv_HeadcountU).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethod(mHeadcountU);
            }
        });

        findViewById(R.id.tv_HeadcountRectangular).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethod(mHeadcountRectangular);
            }
        });

        findViewById(R.id.tv_HeadcountBanquet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethod(mHeadcountBanquet);
            }
        });
    }

    private void initData() {
        mHandlerAddMore = new HandlerAddMore(mActivity);

        mPlaceId = mPlaceInfo.getId();
        // -1, the default when the extra is absent, means a new space. With -1 no existing space
        // is loaded and the form stays empty.
        mPosition = getIntent().getIntExtra("spaceposition", -1);

        if (mPlaceInfo != null && mPosition > -1) {
            // The position must be a valid index into the place's space list, or get throws.
            mSpaceInfo = mPlaceInfo.getSpaces().get(
                    mPosition);
            if (mSpaceInfo != null) {
                mSpaceImages = mSpaceInfo.getSpaceImages();
                mSpaceId = mSpaceInfo.getId();
            }
        }

        initPriceUnit();
        setHeaderFooterContent();

        if (mSpaceInfo != null) {
            mFullName.setText(mSpaceInfo.getFullName());
            // Trailing ".0" or ".00" is removed, so "120.00" shows as "120" and "120.50" stays as
            // it is.
            String lowestPrice = String.format("%s", mSpaceInfo.getLowestPrice());
            if (!StringUtils.isBlank(lowestPrice, true)) {
                // 去掉末尾的 .0 / .00
                lowestPrice = lowestPrice.replaceAll("\\.00?$", "");
                mLowestPrice.setText(lowestPrice);
            }
            mUnit.setText(formatUnitToText(mSpaceInfo.getLowestPriceUnit()));
            String sizeSqMeter = String.format("%s", mSpaceInfo.getSizeSqMeter());
            if (!StringUtils.isBlank(sizeSqMeter, true)) {
                sizeSqMeter = sizeSqMeter.replaceAll("\\.00?$", "");
                mSizeSqMeter.setText(sizeSqMeter);
            }
            // Zero counts leave the field empty instead of showing "0". The same rule holds for
            // the five layout headcounts below.
            if (mSpaceInfo.getSizeHeadcount() > 0) {
                mSizeHeadcount.setText(mSpaceInfo.getSizeHeadcount() + "");
            }
            String heightMeter = String.format("%s", mSpaceInfo.getHeightMeter());
            if (!StringUtils.isBlank(heightMeter, true)) {
                heightMeter = heightMeter.replaceAll("\\.00?$", "");
                mHeightMeter.setText(heightMeter);
            }
            // Only "N", in any case, selects the no-pillar button. Every other value, including
            // null, selects the pillar button.
            if ("N".equalsIgnoreCase(mSpaceInfo.getHasPillar())) {
                mPillarN.setChecked(true);
            }
            else {
                mPillarY.setChecked(true);
            }
            if (mSpaceInfo.getHeadcountBanquet() > 0) {
                mHeadcountBanquet.setText(mSpaceInfo.getHeadcountBanquet() + "");
            }
            if (mSpaceInfo.getHeadcountClassroom() > 0) {
                mHeadcountClassroom.setText(mSpaceInfo.getHeadcountClassroom() + "");
            }
            if (mSpaceInfo.getHeadcountU() > 0) {
                mHeadcountU.setText(mSpaceInfo.getHeadcountU() + "");
            }
            if (mSpaceInfo.getHeadcountRectangular() > 0) {
                mHeadcountRectangular.setText(mSpaceInfo.getHeadcountRectangular()
                        + "");
            }
            if (mSpaceInfo.getHeadcountTheater() > 0) {
                mHeadcountTheater.setText(mSpaceInfo.getHeadcountTheater() + "");
            }
        }
    }
    
    private void showInputMethod(EditText editText) {
        editText.requestFocus();
        // toggleSoftInput flips the keyboard's state, so a tap while the keyboard is already open
        // can close it. The cursor is then moved to the end of the existing text.
        InputMethodManager inputManager = (InputMethodManager) editText
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        editText.setSelection(editText.getText().length());
    }
    
    /**
     * Opens image management (EDIT_PLACE_PIC) for this space; the result comes back to
     * onActivityResult with the updated place.
     */
    private void goToEditPlacePic() {
        Intent intent = ActivityFactory.getActivity(ActivityFactory.EDIT_PLACE_PIC);
        intent.putExtra("place", mPlaceInfo);
        // When the screen was opened without a space position, mPosition is -1.
        intent.putExtra("spaceposition", mPosition);
        intent.putExtra("isFromPlace", false);
        UISwitcher.goForwardWithResult(mActivity, intent,
                ActivityFactory.EDIT_PLACE_PIC);
    }

    private void initPriceUnit() {
        mPriceUnitList = new ArrayList<String>();
        // The order of adds sets popup indexes: day, half day, hour, person.
        mPriceUnitList.add(getString(R.string.oneday_title));
        mPriceUnitList.add(getString(R.string.halfday_title));
        mPriceUnitList.add(getString(R.string.anhour_title));
        mPriceUnitList.add(getString(R.string.ren_title));
    }

    private int formatUnitToCode(String text) {
        // Maps the button text to the unit code sent to the server: "一天" to 24, "半天" to 12, "小时"
        // to 1, "人" to 0. Any other text, including "未知", gives -1.
        return "一天".contentEquals(text) ? 24 : "半天".contentEquals(
                text) ? 12 : "小时".contentEquals(text) ? 1 : "人"
                .contentEquals(text) ? 0 : -1;
    }

    private String formatUnitToText(int code) {
        // Inverse of formatUnitToCode. A code outside 24, 12, 1 and 0, for example -1 saved
        // earlier, shows as "未知".
        String text = "";
        switch (code) {
            case 24:
                text = "一天";
                break;
            case 12:
                text = "半天";
                break;
            case 1:
                text = "小时";
                break;
            case 0:
                text = "人";
                break;
            default:
                text = "未知";
        }
        return text;
    }

    private int getIndexByName(List<String> names, String name) {
        // Returns -1 for an empty list, a blank name or no match. Otherwise it returns the index
        // of the first exact, case-sensitive match.
        if (Utils.length(names) == 0 || StringUtils.isBlank(name)) {
            return -1;
        }
        for (int i = 0; i < names.size(); i++) {
            if (name.equals(names.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private void setHeaderFooterContent() {
        // The count is taken once and captured by the page listener below, so the "n/total" label
        // keeps this total until the header is built again.
        final int imageCount = Utils.length(mSpaceImages);

        mActionFlag = getIntent().getIntExtra("action", 0);
        if (mActionFlag == 1) {
            mSpaceImagePanel.setVisibility(View.GONE);
            mPlaceImageNav.setVisibility(View.GONE);
            mDelete.setVisibility(View.GONE);
        }
        else if (mActionFlag == 2) {
            // With no loaded space or no images, only the add prompt is shown, and tapping it
            // opens the image screen.
            if (mSpaceInfo == null || imageCount <= 0) {
                mPlaceImageNav.setText(getString(R.string.place_pics_title));
                mAddSpaceImage.setVisibility(View.VISIBLE);
                mAddSpaceImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToEditPlacePic();
                    }
                });
            }
            else {
                mAddSpaceImage.setVisibility(View.GONE);
                mViewPager = (ViewPager) findViewById(R.id.viewPager);
                mViewPager.setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(0);
                mViews = new ArrayList<View>();
                // One page view per image. The adapter later fills each page with the image at the
                // same index.
                for (int i = 0; i < imageCount; i++) {
                    View view = LayoutInflater.from(this).inflate(
                            R.layout.edit_place_image_gallery_item, null);
                    mViews.add(view);
                }
                mViewPager.setAdapter(new PlacePageAdapter());
                mPlaceImageNav.setText(getString(R.string.place_pics_title) + "("
                        + imageCount + ")");
                if (imageCount > 1) {
                    mPagerIndex.setVisibility(View.VISIBLE);
                    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int arg0) {
                            // Positions start at 0, so with 3 images, selecting the second page
                            // shows "2/3".
                            mPagerIndex.setText((arg0 + 1) + "/" + imageCount);
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                    });
                    // The initial label is set by hand because onPageSelected does not fire for
                    // the first page.
                    mPagerIndex.setText("1/" + imageCount);
                }
                else {
                    mPagerIndex.setVisibility(View.GONE);
                }
            }

            mPlaceImageNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToEditPlacePic();
                }
            });
            // The delete button asks for confirmation and only calls deleteData on OK. Cancel just
            // dismisses the dialog.
            mDelete.setVisibility(View.VISIBLE);
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.confirm_delete_place);
                    builder.setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteData();
                                }
                            });
                    builder.setNeutralButton(getString(R.string.cancel), null);
                    builder.show();
                }
            });
        }
    }

    private void updatePic(Intent data) {
        // From here on, leaving the screen returns a result, because the place's images may have
        // changed on the server side of the image screen.
        isEdit = true;

        mPlaceInfo = (PlaceInfo) data.getSerializableExtra("place");

        // initData runs again with the returned place. It re-reads the space at mPosition, refills
        // the fields and rebuilds the image header and its listeners, and it also replaces
        // mHandlerAddMore.
        initData();
    }


    /**
     * Created in initData. mCallbackResp reads this field when a response arrives, so it always
     * posts to the most recently created handler.
     */
    private HandlerAddMore mHandlerAddMore = null;

    private void saveData() {
        String fullName = mFullName.getText().toString();
        // The five required fields are checked in order. The first blank one shows its toast and
        // stops the save before any progress dialog or request.
        if (StringUtils.isBlank(fullName)) {
            AppUtils.toastShort(mActivity, R.string.v_place_name);
            return;
        }
        
        String lowestPrice = mLowestPrice.getText().toString();
        if (StringUtils.isBlank(lowestPrice)) {
            AppUtils.toastShort(mActivity, R.string.v_place_price);
            return;
        }

        String sizeSqMeter = mSizeSqMeter.getText().toString();
        if (StringUtils.isBlank(sizeSqMeter)) {
            AppUtils.toastShort(mActivity, R.string.v_place_sqmeter);
            return;
        }

        String sizeHeadcount = mSizeHeadcount.getText().toString();
        if (StringUtils.isBlank(sizeHeadcount)) {
            AppUtils.toastShort(mActivity, R.string.v_place_headcount);
            return;
        }

        String heightMeter = mHeightMeter.getText().toString();
        if (StringUtils.isBlank(heightMeter)) {
            AppUtils.toastShort(mActivity, R.string.v_place_heightmeter);
            return;
        }

        // Shown only after validation passes. HandlerAddMore hides it when the response arrives.
        showProgressDialog();

        // 封装编辑对象
        PlaceAddMoreReq req = new PlaceAddMoreReq();
        req.setId(mPlaceId);
        if (mPlaceInfo == null || Utils.length(mPlaceInfo.getSpaces()) == 0) {
            req.setSpaces(new ArrayList<SpaceInfo>());
        }
        else {
            req.setSpaces(mPlaceInfo.getSpaces());
        }

        SpaceInfo newSpace = new SpaceInfo();
        
        newSpace.setPlaceId(mPlaceId);
        newSpace.setFullName(fullName);
        // An unparsable price falls back to zero. The same fallback applies to area and height
        // below.
        newSpace.setLowestPrice(Utils.ToBigDecimal(lowestPrice,
                new BigDecimal(0)));
        newSpace.setLowestPriceUnit(formatUnitToCode(mUnit.getText().toString()));
        newSpace.setSizeSqMeter(Utils.ToBigDecimal(sizeSqMeter, new BigDecimal(0)));
        // Unlike the optional layout headcounts, which fall back to 0, the main headcount passes 1
        // as its fallback.
        newSpace.setSizeHeadcount(Utils.ToInt(sizeHeadcount, 1));
        newSpace.setHeightMeter(Utils.ToBigDecimal(heightMeter, new BigDecimal(0)));
        // "Y" only when the pillar button is checked, so a new space with neither button checked
        // is saved as "N".
        newSpace.setHasPillar(mPillarY.isChecked() ? "Y" : "N");
        
        newSpace.setHeadcountTheater(Utils.ToInt(
                mHeadcountTheater.getText().toString(), 0));
        newSpace.setHeadcountClassroom(Utils.ToInt(
                mHeadcountClassroom.getText().toString(), 0));
        newSpace.setHeadcountU(
                Utils.ToInt(mHeadcountU.getText().toString(), 0));
        newSpace.setHeadcountRectangular(Utils.ToInt(
                mHeadcountRectangular.getText().toString(), 0));
        newSpace.setHeadcountBanquet(Utils.ToInt(
                mHeadcountBanquet.getText().toString(), 0));
        
        
        String requestJson ;
        // 如果存在已命名的SpaceInfo，那么就是执行编辑
        if (mSpaceInfo != null && !StringUtils.isBlank(mSpaceInfo.getFullName())) {
            // A loaded space with a blank name takes the else branch. It is then sent as a new
            // entry without an id, while its own id is still listed on its own.
            requestJson = getUpdateSpaceJsonString(newSpace);
        } else {
            requestJson = getAddSpaceJsonString(newSpace);
        }

        // 封装提交
        MetadataHttpClient metadataHttpClient = MetadataHttpClient
                .getInstance(mActivity);
        // The outcome arrives in mCallbackResp and then in HandlerAddMore. Success closes the
        // screen, while failure only shows a toast, so the user can try again.
        metadataHttpClient.saveSpace(requestJson, mCallbackResp);
    }

    /**
     * Sends the full space list of the place. Only the entry whose id matches mSpaceId, compared
     * case-insensitively, carries the edited fields. Every other space is sent with only its id,
     * so it keeps what it has. Needs mPlaceInfo with a non-null space list whose ids are set.
     */
    private String getUpdateSpaceJsonString(SpaceInfo newSpaceInfo){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mPlaceId);
            JSONArray jsonArray = new JSONArray();
            for (SpaceInfo spaceInfo : mPlaceInfo.getSpaces()) {
                JSONObject js = new JSONObject();
                js.put("id", spaceInfo.getId());
                // For spaces a, b and c with mSpaceId "B", only b gets the full field set, and a
                // and c are sent as id only. A space with a null id throws here.
                if (spaceInfo.getId().equalsIgnoreCase(mSpaceId)) {
                    js.put("placeId", newSpaceInfo.getPlaceId());
                    js.put("fullName", newSpaceInfo.getFullName());
                    js.put("heightMeter", newSpaceInfo.getHeightMeter());
                    js.put("hasPillar", newSpaceInfo.getHasPillar());
                    js.put("sizeSqMeter", newSpaceInfo.getSizeSqMeter());
                    js.put("sizeHeadcount", newSpaceInfo.getSizeHeadcount());
                    js.put("lowestPrice", newSpaceInfo.getLowestPrice());
                    js.put("lowestPriceUnit", newSpaceInfo.getLowestPriceUnit());
                    js.put("headcountTheater", newSpaceInfo.getHeadcountTheater());
                    js.put("headcountRectangular", newSpaceInfo.getHeadcountRectangular());
                    js.put("headcountBanquet", newSpaceInfo.getHeadcountBanquet());
                    js.put("headcountClassroom", newSpaceInfo.getHeadcountClassroom());
                    js.put("headcountU", newSpaceInfo.getHeadcountU());
                }
                jsonArray.put(js);
            }
            jsonObject.put("spaces", jsonArray);
        }
        catch (JSONException e) {
            MLog.e(TAG, e);
        }
        return jsonObject.toString();
    }

    private String getAddSpaceJsonString(SpaceInfo newSpaceInfo) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mPlaceId);
            JSONArray jsonArray = new JSONArray();

            // The existing spaces are sent with their ids only, so they are listed as they are.
            // Null entries in the list are skipped.
            if (Utils.length(mPlaceInfo.getSpaces())>0) {
                for(SpaceInfo spaceInfo : mPlaceInfo.getSpaces()) {
                    if (spaceInfo != null) {
                        JSONObject js = new JSONObject();
                        js.put("id", spaceInfo.getId());
                        jsonArray.put(js);
                    }
                }
            }

            // The new space has no "id" key, which is what marks it as the one to create.
            JSONObject js = new JSONObject();
            js.put("fullName", newSpaceInfo.getFullName());
            js.put("heightMeter", newSpaceInfo.getHeightMeter());
            js.put("hasPillar", newSpaceInfo.getHasPillar());
            js.put("sizeSqMeter", newSpaceInfo.getSizeSqMeter());
            js.put("sizeHeadcount", newSpaceInfo.getSizeHeadcount());
            js.put("lowestPrice", newSpaceInfo.getLowestPrice());
            js.put("lowestPriceUnit", newSpaceInfo.getLowestPriceUnit());
            js.put("headcountTheater", newSpaceInfo.getHeadcountTheater());
            js.put("headcountRectangular", newSpaceInfo.getHeadcountRectangular());
            js.put("headcountBanquet", newSpaceInfo.getHeadcountBanquet());
            js.put("headcountClassroom", newSpaceInfo.getHeadcountClassroom());
            js.put("headcountU", newSpaceInfo.getHeadcountU());

            // The new entry is appended last. For existing spaces a and b, the array is
            // [{id:a},{id:b},{new space fields}].
            jsonArray.put(js);
            jsonObject.put("spaces", jsonArray);
        }
        catch (JSONException e) {
            MLog.e(TAG, e);
        }
        return jsonObject.toString();
    }

    private void deleteData() {
        // Nothing to delete while adding, or when the loaded space has no id. In that case no
        // request is sent.
        if (mSpaceInfo == null || StringUtils.isBlank(mSpaceId)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", mPlaceId);
            JSONArray jsonArray = new JSONArray();
            // The deleted space is the one left out of the list. Every other space is listed with
            // its id only, so a place with a single space is sent an empty array.
            for (SpaceInfo spaceInfo : mPlaceInfo.getSpaces()) {
                if (!spaceInfo.getId().equalsIgnoreCase(mSpaceId)) {
                    JSONObject js = new JSONObject();
                    js.put("id", spaceInfo.getId());
                    jsonArray.put(js);
                }
            }
            jsonObject.put("spaces", jsonArray);
        }
        catch (JSONException e) {
            MLog.e(TAG, e);
        }
        String requestJson = jsonObject.toString();
        MetadataHttpClient metadataHttpClient = MetadataHttpClient
                .getInstance(mActivity);
        // Uses the same callback as saving, so a successful delete also shows the success toast
        // and closes the screen with a result.
        metadataHttpClient.deleteSpace(requestJson, mCallbackResp);
    }
    
    RequestConstants.RequestRawResultCallback mCallbackResp = new RequestConstants.RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse resp) {
            Message msg ;
            // Success needs a response, a non-blank body and HTTP 200. Anything else, a null
            // response included, is sent as MSG_RESPONSE_FAILURE.
            if (resp != null && !StringUtils.isBlank(resp.getResponseBody())
                    && resp.getResponseCode() == 200) {
                // The message is sent to the handler rather than acted on here, so the toast and
                // finish run on the thread that created the handler. initData creates it from
                // onCreate or onActivityResult.
                msg = mHandlerAddMore.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
            }
            else {
                msg = mHandlerAddMore.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
            }
            mHandlerAddMore.sendMessage(msg);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Without data there is no updated place to read, so nothing is reloaded.
        if (intent == null) {
            return;
        }
        switch (requestCode) {
            case ActivityFactory.EDIT_PLACE_PIC:
                // 从图片管理页面返回
                updatePic(intent);
                break;
            // The gallery returns the place the same way as the image screen, so both results
            // reload the form through updatePic.
            case ActivityFactory.PLACE_IMAGE_GALLERY_ACTIVITY:
                updatePic(intent);
                break;

            default:
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held key act only once. Returning true stops the default
        // back handling from finishing the activity a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isEdit) {
                UISwitcher.goBackFinishWithResult(mActivity,
                        new Intent());
            }else {
                UISwitcher.goBack(mActivity);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    class HandlerAddMore extends Handler {

        /**
         * Holds the activity weakly, so a pending message does not keep a finished screen in
         * memory through this field.
         */
        private WeakReference<Activity> mOuter = null;

        public HandlerAddMore(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is hidden for every message, success or failure, before the toast.
            hideProgressDialog();
            final Activity outer = mOuter.get();
            switch (msg.what) {
                case RequestConstants.MSG_RESPONSE_SUCCESS:
                    AppUtils.toastShort(outer, R.string.place_data_success);
                    // Finishes with an empty result Intent, which signals to the caller that the
                    // place's spaces changed.
                    UISwitcher.goBackFinishWithResult(outer,
                            new Intent());
                    break;
                case RequestConstants.MSG_RESPONSE_FAILURE:
                    AppUtils.toastShort(outer, R.string.response_error);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Pages come from mViews, and their images come from mSpaceImages at the same position. Both
     * lists must stay the same length.
     */
    private class PlacePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the right test.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the page's view from the pager. Any error is only printed, so a failed
            // removal does not stop paging.
            try {
                ((ViewPager) container).removeView(mViews.get(position));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            final View view = mViews.get(position);
            // This assumes mSpaceImages has at least as many entries as mViews, which holds while
            // both come from the same imageCount.
            PlaceImage placeImage = mSpaceImages.get(position);
            ((ViewPager) container).addView(view, 0);

            ImageView place_image = (ImageView) view
                    .findViewById(R.id.place_image);
            // A tap opens the gallery at this image, and its result comes back to
            // onActivityResult.
            place_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the image gallery at this image. The space position goes as "position"
                    // and the image as "index".
                    Intent intent = ActivityFactory
                            .getActivity(ActivityFactory.PLACE_IMAGE_GALLERY_ACTIVITY);
                    intent.putExtra("place", mPlaceInfo);
                    intent.putExtra("position", mPosition);
                    intent.putExtra("isFromPlace", false);
                    // position is captured as final, so each page opens the gallery at its own
                    // image.
                    intent.putExtra("index", position);
                    UISwitcher.goForwardWithResult(mActivity, intent,
                            ActivityFactory.PLACE_IMAGE_GALLERY_ACTIVITY);
                }
            });

            final ProgressBar place_progress = (ProgressBar) view
                    .findViewById(R.id.place_progress);
            // The loader fills the page's ImageView from the image URL with the activity's shared
            // options. Its listener only manages the page's progress bar.
            imageLoader.displayImage(placeImage.getUrl(), place_image,
                    mImageLoaderOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View loadView) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0,
                                View loadView, FailReason arg2) {
                            // The spinner is hidden on failure as well as on success. A cancelled
                            // load leaves it visible.
                            place_progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                View loadview, Bitmap loadedImage) {
                            place_progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String arg0,
                                View loadview) {
                        }
                    });
            // The returned object is the page view, which isViewFromObject matches by identity.
            return view;
        }
    }
}
