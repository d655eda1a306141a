/*
 * Shows a full-screen, transparent popup holding a list of ItemBean titles, and setDataWithCancel
 * appends a cancel row as the last entry. Showing fades the content layout in and then slides the
 * list up. Tapping the content layout runs the reverse animations and only then dismisses. Tapping
 * a row dismisses at once and, unless it is the cancel row, passes the position, the bean and the
 * stored type string to the registered OnSelectItemListener. Call setDataWithCancel before
 * showAtLocation so the list height matches the number of rows.
 */
package com.zaltator.secondary.widget.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.model.bean.ItemBean;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectUserInfoItemPop extends PopupWindow {
    /**
     * Context used to load the slide-in and slide-out animation resources.
     */
    private Activity mActivity;
    private ListView mListView;
    private SelectUserInfoItemAdapter mAdapter;
    private OnSelectItemListener selectItemListener;
    private RelativeLayout mLayoutContent;
    /**
     * The adapter reads this same list instance, so it is only cleared and refilled, never
     * reassigned; after setDataWithCancel its last element is the cancel bean.
     */
    private List<ItemBean> mData;
    /**
     * Set by setDataWithCancel and passed back unchanged as the third argument of onSelectItem.
     */
    private String mType;

    public SelectUserInfoItemPop(Activity activity) {
        super(activity);
        mActivity = activity;
        initView();
    }

    public void initView() {
        View mPopuWindowView = UIUtils.getViewByLayoutId(R.layout.dlg_select_userinfo_item_pop);
        mListView = (ListView) mPopuWindowView.findViewById(R.id.lv);
        mLayoutContent = (RelativeLayout)mPopuWindowView.findViewById(R.id.pop_layout);
        mData = new ArrayList<>();
        // The adapter keeps a reference to mData, so the list shows whatever mData holds once
        // notifyDataSetChanged is called.
        mAdapter = new SelectUserInfoItemAdapter(mData);
        mListView.setAdapter(mAdapter);
        this.setContentView(mPopuWindowView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setAnimationStyle(R.anim.null_anim);

        // A tap on this layout runs the two-step hide animation, which ends in dismiss, rather
        // than closing the window at once.
        mLayoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter!=null){
                    mAdapter.notifyDataSetChanged();
                }
                hideViewAnimation();
            }
        });

        mListView.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //点击后选择后进行后退操作,该操作放在回调函数之前
                dismiss();
                // The last row is the cancel bean added by setDataWithCancel, so tapping it only
                // closes the popup; with two caller items mData has three rows, and position 2
                // sends no callback.
                if (position!= mData.size()-1){
                    //不是取消
                    if (selectItemListener!= null){
                        // Caller items are copied in order ahead of the cancel row, so this
                        // position is also their index in the list the caller passed in.
                        selectItemListener.onSelectItem(position,mData.get(position),mType);
                    }
                }

            }
        });
    }


    /**
     * 设置数据并添加取消按钮
     */
    public void setDataWithCancel(List<ItemBean> list,String type){
        mType = type;
        // A null list is treated as empty, which leaves only the cancel row.
        List<ItemBean> mTempData = new ArrayList<>();
        if (list!= null){
            for (ItemBean bean:list){
                mTempData.add(bean);
            }
        }

        ItemBean cancelBean = new ItemBean("取消");
        mTempData.add(cancelBean);
        mData.clear();
        mData.addAll(mTempData);
        mAdapter.notifyDataSetChanged();

        //根据个数设置listView的高度
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mListView.getLayoutParams();
        // Each row is given 50dp: three caller items plus cancel make 4 rows, so 200dp converted
        // to pixels. The value is written into the ListView's existing layout params object.
        lp.height = DisplayUtils.dp2Px(mData.size() * 50);
    }



    //显示
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Calling this while the popup is already showing acts as a toggle and runs the hide
        // sequence instead of showing again.
        if(this.isShowing()){
            hideViewAnimation();
        }else {
            super.showAtLocation(parent, gravity, x, y);
            showViewAnimation();
        }
    }



    // 显示隐藏动画
    private void showViewAnimation(){
        //设置mListView动画
        mListView.setVisibility(View.GONE);
        // First show phase: the list stays gone while the content layout fades from transparent to
        // opaque over 100ms, and fillAfter keeps it opaque afterwards.
        AlphaAnimation alphaAnimation= new AlphaAnimation(0,1);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second phase starts only when the fade ends: the list becomes visible and
                // slides in for 400ms using the bottom-to-top animation resource.
                mListView.setVisibility(View.VISIBLE);
                Context context = mActivity;
                Animation slideInAnimation= AnimationUtils.loadAnimation(context, R.anim.pop_selecteitem_bottom2top_anim);
                slideInAnimation.setDuration(400);
                slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mListView.setAnimation(slideInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLayoutContent.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }


    /**
     * Reverses showViewAnimation: the list slides out over 400ms and is set to GONE, then the
     * content layout fades out over 200ms. dismiss runs when the fade ends, so the window closes
     * about 600ms after this call.
     */
    private void hideViewAnimation(){
        Animation slideInAnimation= AnimationUtils.loadAnimation(mActivity, R.anim.pop_selecteitem_top2bottom_anim);
        slideInAnimation.setDuration(400);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mListView.setVisibility(View.GONE);
                AlphaAnimation alphaAnimation= new AlphaAnimation(1,0);
                alphaAnimation.setDuration(200);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // dismiss is delayed until here so the fade-out plays on screen before the
                        // window is removed.
                        dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mLayoutContent.setAnimation(alphaAnimation);
                alphaAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mListView.setAnimation(slideInAnimation);
    }


    public void setOnSelectItemListener(OnSelectItemListener selectItemListener){
        this.selectItemListener = selectItemListener;
    }



    /**
     * Shows one title per ItemBean, including the cancel bean; getCount returns 0 for a null list.
     */
    public class SelectUserInfoItemAdapter extends BaseAdapter{
        private List<ItemBean> mList;

        SelectUserInfoItemAdapter(List<ItemBean> list){
            mList = list;
        }

        @Override
        public int getCount() {
            return mList == null?0:mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder;
            // Each row is inflated once and its holder stored in the view's tag; a recycled view
            // reuses that holder, and only the title text is reset.
            if (convertView == null){
                convertView = UIUtils.getViewByLayoutId(R.layout.item_selector_userinfo,parent);
                holder = new MyHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (MyHolder)convertView.getTag();
            }

            ItemBean bean = mList.get(position);
            String title = bean.getmTitle();
            holder.mTvTitle.setText(title);
            return convertView;
        }
    }
    public class MyHolder{
        private TextView mTvTitle;

        MyHolder(View convertView){
            mTvTitle = (TextView)convertView.findViewById(R.id.tv_title);
        }
    }
    /**
     * position indexes mData, bean is the chosen item, and name receives the type string passed to
     * setDataWithCancel.
     */
    public interface OnSelectItemListener{
        void onSelectItem(int position, ItemBean bean, String name);
    }


}
