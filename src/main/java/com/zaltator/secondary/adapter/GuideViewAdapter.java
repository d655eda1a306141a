/*
 * Pages through a fixed set of guide screens, each showing an image from mImageIds with a title
 * and subtitle taken from StringConstant arrays at the same index. The page count is the number of
 * images, so both text arrays need at least that many entries.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.utils.StringConstant;
import com.zaltator.secondary.utils.UIUtils;

public class GuideViewAdapter extends PagerAdapter {

    private int[] mImageIds;
    private Context mContext;

    public GuideViewAdapter(int[] mImageIds, Context mContext) {
        this.mImageIds = mImageIds;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mImageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo keeps the index inside the arrays; with three images, position 4 becomes 1.
        position %= mImageIds.length;
        // Inflated and added to the container before its views are filled.
        View item = UIUtils.getViewByLayoutId(R.layout.item_guide_view, null);
        container.addView(item);
        // These fields are overwritten on each call and hold only the views of the page built
        // last.
        mTvGuideTitle = (TextView) item.findViewById(R.id.tv_guide_page_title);
        mTvGuideSubTitle = (TextView) item.findViewById(R.id.tv_guide_page_subtitle);
        mIvGuideImage = (ImageView) item.findViewById(R.id.iv_guide_image);

        mTvGuideTitle.setText(StringConstant.STR_GUIDE_PAGE_TITLE[position]);
        mTvGuideSubTitle.setText(StringConstant.STR_GUIDE_PAGE_SUBTITLE[position]);
        mIvGuideImage.setImageResource(mImageIds[position]);
        mIvGuideImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return item;
    }

    private TextView mTvGuideTitle;
    private TextView mTvGuideSubTitle;
    private ImageView mIvGuideImage;
}
