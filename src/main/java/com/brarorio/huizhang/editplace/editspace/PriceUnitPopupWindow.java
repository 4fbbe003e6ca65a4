/*
 * Narrows the shared wheel picker to price units: the list and starting index go to the parent
 * unchanged, only the title is replaced, and choices reach callers as text alone.
 */
package com.brarorio.huizhang.editplace.editspace;

import android.app.Activity;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.editplace.FacilityServicePopupwindow;

import java.util.List;

/**
 * Wheel picker for a space's price unit: the facility picker titled "选择价格单位", reporting only
 * the chosen text.
 */
public class PriceUnitPopupWindow extends FacilityServicePopupwindow {

    public PriceUnitPopupWindow(Activity context, List<String> units, int currentItem) {
        super(context, units, currentItem);
        setTitle(context.getString(R.string.editplace_price_unit_title));
    }

    /**
     * An overload, not an override, because the parameter type differs. The caller's listener is
     * wrapped in the parent's, which drops the index before passing the text on.
     */
    public void setContentChangeListener(final ContentChangeListener listener) {
        super.setContentChangeListener(new FacilityServicePopupwindow.ContentChangeListener() {
            @Override
            public void setContent(String content, int index) {
                listener.setContent(content);
            }
        });
    }

    public interface ContentChangeListener {
        void setContent(String content);
    }
}
