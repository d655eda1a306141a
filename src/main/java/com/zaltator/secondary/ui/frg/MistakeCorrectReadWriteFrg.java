/*
 * Fragment for the read-and-write tab of the mistakes screen: it only inflates its layout, and
 * initView and initData do nothing.
 */
package com.zaltator.secondary.ui.frg;

import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseFragment;
import com.zaltator.secondary.utils.UIUtils;

/**
 * 我的错题中的 读写 Fragment
 */
public class MistakeCorrectReadWriteFrg extends BaseFragment {

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_mistake_correct_readwrite);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
