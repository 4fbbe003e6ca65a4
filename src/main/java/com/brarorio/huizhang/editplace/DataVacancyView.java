/*
 * A LinearLayout that switches between two children: an image shown when data is present and a
 * text shown when it is empty. The constructor reads the isEmpty XML attribute, which defaults to
 * true, and inflates the layout before it calls setStatus, because setStatus needs both child
 * views to exist.
 */
package com.brarorio.huizhang.editplace;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarorio.huizhang.R;

public class DataVacancyView extends LinearLayout
{
    /// 有数据时显示的视图
    private ImageView mDataFull;
    /// 没有数据时显示的视图
    private TextView mDataEmpty;
    /// 是否为空白
    private boolean mIsEmpty;

    public DataVacancyView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.DataVacancyView);

        // 从xml布局得到是否为空值
        mIsEmpty = typedArray.getBoolean(R.styleable.DataVacancyView_isEmpty, true);
        typedArray.recycle();

        initView(context);
        setStatus(mIsEmpty);
    }

    private void initView(Context context)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is inflated with no parent and then added as this view's only child, so the
        // layout params on the inflated root are not applied.
        View view = layoutInflater.inflate(R.layout.data_vacancy_view, null);
        mDataFull = (ImageView)view.findViewById(R.id.iv_data_full);
        mDataEmpty = (TextView)view.findViewById(R.id.tv_data_empty);
        addView(view);
    }

    /**
     * 设置控件状态
     * 
     * @param isEmpty 控件显示为空白或非空白
     */
    public void setStatus(boolean isEmpty)
    {
        if (isEmpty)
        {
            mDataEmpty.setVisibility(VISIBLE);
            mDataFull.setVisibility(GONE);
        }
        else
        {
            mDataEmpty.setVisibility(GONE);
            mDataFull.setVisibility(VISIBLE);
        }
        // Storing the flag keeps mIsEmpty in step with whichever child is visible.
        mIsEmpty = isEmpty;
    }
}
