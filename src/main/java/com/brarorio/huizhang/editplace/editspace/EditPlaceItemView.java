/*
 * Inflates a fixed row layout into itself and keeps references to its text and icon views, so a
 * screen fills the row through setters without touching the layout. Every setter writes straight
 * to a view, and the row holds no data of its own.
 */
package com.brarorio.huizhang.editplace.editspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.utils.StringUtils;

/**
 * One row of the place hub: a title over a subtitle on the left; on the right the facility icons
 * (hidden until shown) and the status text, which reads "未填写" while it is empty.
 */
public class EditPlaceItemView extends LinearLayout {

    private TextView mTitle;
    private TextView mContent;
    private TextView mDataStatus;
    private ImageView mWifi;
    private ImageView mParking;
    private ImageView mRoom;
    private ImageView mRestaurant;
    private ImageView mMicrophone;

    public EditPlaceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // are lined up by the orientation and gravity set above. The layout must contain every id
        // looked up below, or findViewById returns null and the matching setter throws.
        LayoutInflater.from(context).inflate(R.layout.edit_place_item_view, this, true);
        mTitle = (TextView) findViewById(R.id.tv_item_title);
        mContent = (TextView) findViewById(R.id.tv_item_content);
        mDataStatus = (TextView) findViewById(R.id.tv_item_status);
        mWifi = (ImageView) findViewById(R.id.iv_item_wifi);
        mParking = (ImageView) findViewById(R.id.iv_item_parking);
        mRoom = (ImageView) findViewById(R.id.iv_item_room);
        mRestaurant = (ImageView) findViewById(R.id.iv_item_restaurant);
        mMicrophone = (ImageView) findViewById(R.id.iv_item_microphone);
        // Lets the row take touches and show its pressed state even before a click listener is
        // attached.
        setClickable(true);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public void setDataStatus(String status) {
        // A null or empty status falls back to the default string resource, so a cleared status
        // never leaves the text blank.
        if (StringUtils.isEmpty(status)) {
            mDataStatus.setText(R.string.edit_default);
        } else {
            mDataStatus.setText(status);
        }
    }

    public void showWifi(boolean show) {
        show(mWifi, show);
    }

    public void showParking(boolean show) {
        show(mParking, show);
    }

    public void showRoom(boolean show) {
        show(mRoom, show);
    }

    public void showRestaurant(boolean show) {
        show(mRestaurant, show);
    }

    public void showMicrophone(boolean show) {
        show(mMicrophone, show);
    }

    private void show(View view, boolean show) {
        // GONE rather than INVISIBLE, so a hidden icon takes no space and the remaining icons and
        // the status close up.
        view.setVisibility(show ? VISIBLE : GONE);
    }
}
