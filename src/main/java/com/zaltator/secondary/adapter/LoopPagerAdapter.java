/*
 * Abstract base for a pager that may add one placeholder page before the real items and one after,
 * as chosen by isPre and isNext. Subclasses supply the real count, a fresh view per page and the
 * binding. instantiateItem maps each pager position to the real index, tags the view with it and
 * leaves placeholder pages unbound. The constructor registers the adapter as the pager's page
 * change listener so subclasses can react to page changes.
 */
package com.zaltator.secondary.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zaltator.secondary.R;

/**
 * 循环翻页的适配器
 * 1.子类 getCount的时候调用super.getCount()获得总数量
 * 2.instantItem的时候直接super.instantItem()
 */
public abstract class LoopPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {


    public LoopPagerAdapter(ViewPager viewPager) {
        if (viewPager != null) {
            // setOnPageChangeListener holds a single listener, so this replaces any set earlier.
            viewPager.setOnPageChangeListener(this);
        }
    }

    /**
     * 获得真实的元素个数，比如你加载了五个试卷，这边试卷就返回5
     */
    public abstract int getTotalCount();

    public abstract boolean isPre();

    public abstract boolean isNext();

    public abstract View getView();

    /**
     * 根据数据执行具体实例化操作 eg:加载网络视图，本地视图等。。。
     *
     * @param position 真实显示的元素位置
     * @param view     将要显示的View
     */
    public abstract void initView(int position, View view);


    /**
     * 设置元素的总数量，真实的元素数量+首尾的虚假元素
     */
    @Override
    public int getCount() {
        // Example: five real items with both placeholders give seven pages, while zero real items
        // give zero pages with no placeholders.
        int count = getTotalCount();
        if (count == 0) {
            count = 0;
        } else {
            if (isPre()) {
                count++;
            }
            if (isNext()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView();
        if (isPre()) {
            // The real index is stored under the R.layout.item_booksync key; with a leading
            // placeholder, page 0 gets -1.
            view.setTag(R.layout.item_booksync, position - 1);
        } else {
            view.setTag(R.layout.item_booksync, position);
        }
        container.addView(view);
        // Example with five items and both placeholders: pages 0 and 6 stay unbound, and pages 1
        // to 5 bind real indices 0 to 4.
        if (position == 0) {
            if (!isPre()) {
                initView(position, view);
            }
        } else if (position == getCount() - 1) {
            if (!isNext()) {
                if (isPre()) {
                    initView(position - 1, view);
                } else {
                    initView(position, view);
                }
            }
        } else {
            if (isPre()) {
                initView(position - 1, view);
            } else {
                initView(position, view);
            }
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
