/*
 * Feeds a point-indicator pager with a fixed set of guide images and builds a new page view for
 * each position. The last page shows a read button that ends the guide through the helper.
 * onPageSelected hides the helper's point indicator on that page and shows it on every other page.
 */
package com.zaltator.secondary.adapter;

import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.holder.ComPositionGuideHolder;
import com.zaltator.secondary.ui.learn.composition.CompositionGuideAct;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.ViewPagerWithPoint;

public class CompositionGuideAdapter implements ViewPagerWithPoint.IViewPagerAdapter{

    private int[] mGuideImgIds = {R.mipmap.ic_composition_guid_1, R.mipmap.ic_composition_guid_2, R.mipmap.ic_composition_guid_3, R.mipmap.ic_composition_guid_4};
    
    private CompositionGuideAct.CompositionGuideHelper mHelper;
    public CompositionGuideAdapter(CompositionGuideAct.CompositionGuideHelper helper) {
        this.mHelper = helper;
    }

    @Override
    public View getItemView(int position) {
        View view = UIUtils.getViewByLayoutId(R.layout.item_composition_guide);
        // The position is stored with the layout id as its key, so it does not clash with any
        // other tag set on the view.
        view.setTag(R.layout.item_composition_guide, position);
        initView(position, view);
        return view;
    }

    @Override
    public int getItemCount() {
        return mGuideImgIds.length;
    }

    @Override
    public void onPageSelected(int position) {
        if (null != mHelper) {
            
            // With four images, position 3 is the last page and selecting it hides the points.
            // Selecting any earlier position shows them again.
            if (position == getItemCount()-1) {
                mHelper.hideFlPoint();
            }else{
                mHelper.showFlPoint();
            }
        }
    }
    
    /**
     * A new holder is built for each page view because getItemView always inflates a new one. The
     * position must be below getItemCount, or the image lookup throws.
     */
    public void initView(int position, View contentView) {
        ComPositionGuideHolder holder = new ComPositionGuideHolder(contentView);
        holder.mIvGuide.setImageResource(mGuideImgIds[position]);
        if (position == getItemCount()-1) {
            holder.mBtnRead.setVisibility(View.VISIBLE);
        }else{
            holder.mBtnRead.setVisibility(View.GONE);
        }
        holder.mBtnRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mHelper) {
                    
                    mHelper.finishAct();
                }
            }
        });
        
        
        
    }
}
