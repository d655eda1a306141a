/*
 * Binds e-cards grouped by parent id into rows of item_ecard_list, where each row stands for one
 * parent and shows its child cards in up to four grade slots. getView inflates or reuses a row and
 * puts its holder in the shared field mEcardListHolder. initView and every show* helper then write
 * through that field, so they must run right after getView has set it. A card counts as in use
 * when its resource id equals the one given to setCurrentResId and three EtsUtils checks pass.
 * That test drives the used badge, the highlighted slot, the class line and which card a parent
 * click reports to the OnEcardClickListener.
 */
package com.zaltator.secondary.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.HashMap;
import java.util.List;

public class EcardListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Maps each parent id to its child cards. Every list read here must be non-empty, because its
     * first entry supplies the row's name, background, type label and time.
     */
    private HashMap<String, List<StudyResourceBean>> mData;

    /**
     * Row order: position n shows the list stored under mParentIds.get(n). getCount counts map
     * entries instead, so these ids must match the map's keys one to one.
     */
    private List<String> mParentIds;

    /**
     * Holder of the row currently being bound, replaced on every getView call and read by all
     * binding helpers.
     */
    private EcardListHolder mEcardListHolder;

    /**
     * Resource id of the card in use, compared by getIsBeingUsed against each card's getmResId.
     */
    private int currentResId;

    private OnEcardClickListener mOnEcardClickListener;

    public EcardListAdapter(Context context, List<String> parentIds, HashMap<String,
            List<StudyResourceBean>> data) {
        this.mContext = context;
        this.mData = data;
        this.mParentIds = parentIds;
    }

    @Override
    public int getCount() {
        // The row count comes from the map, while rows are looked up by index in mParentIds.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole child list of the row, not a single card.
        return mData.get(mParentIds.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row builds a holder, which tags itself onto the view. A reused row gets its holder
        // back from that tag.
        if (convertView == null) {
            convertView = UIUtils.getViewByLayoutId(R.layout.item_ecard_list, parent);
            mEcardListHolder = new EcardListHolder(convertView);
        } else {
            mEcardListHolder = (EcardListHolder) convertView.getTag();
        }
        // Must follow the holder assignment above, since initView binds through mEcardListHolder.
        initView(position);
        return convertView;
    }

    public void initView(final int position) {
        // A position at or beyond the map size binds nothing, so a reused view keeps whatever it
        // showed last.
        if (null != mData && position < mData.size()) {
            // Row-level fields come from the first child card, whichever card is in use.
            StudyResourceBean studyResourceBean = mData.get(mParentIds.get(position)).get(0);
            mEcardListHolder.mTvEcardName.setText(studyResourceBean.getParentName());

            mEcardListHolder.mLayoutEcardContent.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String url) {
                    // The active child is looked up when the click happens, so it reflects
                    // currentResId at that moment, not at bind time.
                    mOnEcardClickListener.onParentEcardClick(position,
                            getActiveChildFromParentRes(position));
                }
            });
            mEcardListHolder.mTvGradeName1.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(final View v, String url) {
                    // Slot k reports the child at index k. A slot can only be clicked when
                    // visible, and showChildCard makes it visible only when the list has that
                    // index.
                    mOnEcardClickListener.onChildEcardClick(getChildFromParentRes(0, position));
                }
            });
            mEcardListHolder.mTvGradeName2.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(final View v, String url) {
                    mOnEcardClickListener.onChildEcardClick(getChildFromParentRes(1, position));
                }
            });
            mEcardListHolder.mTvGradeName3.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(final View v, String url) {
                    mOnEcardClickListener.onChildEcardClick(getChildFromParentRes(2, position));
                }
            });
            mEcardListHolder.mTvGradeName4.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(final View v, String url) {
                    mOnEcardClickListener.onChildEcardClick(getChildFromParentRes(3, position));
                }
            });

            // showEcardOriginalState must run before showChildCard. It hides all four slots and
            // clears any selection left by a reused row, and showChildCard then shows only the
            // slots it fills.
            showCardBackground(studyResourceBean);
            showEcardType(studyResourceBean);
            showEcardTime(studyResourceBean);
            showEcardUsed(position);
            showEcardClass(position);
            showEcardOriginalState();
            showChildCard(position);
        }
    }

    /**
     * Disabled is tested before expired, so a card that is both gets the disabled icon. Only an
     * active card hides the status icon and picks its background from isHigh.
     */
    private void showCardBackground(StudyResourceBean studyResourceBean) {
        if (studyResourceBean.isDisableForStatus()) {//已停用
            mEcardListHolder.mLayoutEcardContent.setBackgroundResource(R.drawable
                    .selector_ecard_gray);
            mEcardListHolder.ivEcardStatus.setVisibility(View.VISIBLE);
            mEcardListHolder.ivEcardStatus.setBackgroundResource(R.mipmap
                    .ic_ecard_status_disable_list);
        } else if (studyResourceBean.isExpiredForStatus()) {
            mEcardListHolder.mLayoutEcardContent.setBackgroundResource(R.drawable
                    .selector_ecard_gray);
            mEcardListHolder.ivEcardStatus.setVisibility(View.VISIBLE);
            mEcardListHolder.ivEcardStatus.setBackgroundResource(R.mipmap
                    .ic_ecard_status_expired_list);
        } else {
            mEcardListHolder.ivEcardStatus.setVisibility(View.GONE);
            if (studyResourceBean.isHigh()) {
                mEcardListHolder.mLayoutEcardContent.setBackgroundResource(R.drawable
                        .selector_ecard_senior);
            } else {
                mEcardListHolder.mLayoutEcardContent.setBackgroundResource(R.drawable
                        .selector_ecard_junior);
            }
        }
    }

    /**
     * Trial is tested before experience, so a card matching both gets the trial label. Any other
     * card hides the label.
     */
    private void showEcardType(StudyResourceBean studyResourceBean) {
        if (studyResourceBean.isTestForType()) {  //试用
            mEcardListHolder.mLayoutEcardType.setVisibility(View.VISIBLE);
            mEcardListHolder.mTvEcardType.setText(R.string.str_ecard_test);
            mEcardListHolder.mTvEcardType.setTextColor(getEcardTypeColor(studyResourceBean));
        } else if (studyResourceBean.isProbationForType()) {  //体验
            mEcardListHolder.mLayoutEcardType.setVisibility(View.VISIBLE);
            mEcardListHolder.mTvEcardType.setText(R.string.str_ecard_probation);
            mEcardListHolder.mTvEcardType.setTextColor(getEcardTypeColor(studyResourceBean));
        } else {  //正式
            mEcardListHolder.mLayoutEcardType.setVisibility(View.GONE);
        }
    }

    /**
     * Trial cards show a free-trial text. Other cards show their active and expiry times, each
     * formatted by DateUtils, in the validity string.
     */
    private void showEcardTime(StudyResourceBean studyResourceBean) {
        if (studyResourceBean.isTestForType()) {
            mEcardListHolder.mTvEcardTime.setText(R.string.str_free_test);
        } else {
            String startTimeStr = DateUtils.getDatePointStr(studyResourceBean.getActive_time());
            String endTimeStr = DateUtils.getDatePointStr(studyResourceBean.getExpire_time());
            mEcardListHolder.mTvEcardTime.setText(
                    mContext.getString(R.string.str_validity_time, startTimeStr, endTimeStr));
        }
    }

    /**
     * Shows the badge if any child in the row is in use. The loop stops at the first hit, so the
     * flag holds the last checked result.
     */
    private void showEcardUsed(int position) {
        boolean isUseRes = false;
        for (StudyResourceBean bean : mData.get(mParentIds.get(position))) {
            isUseRes = getIsBeingUsed(bean);
            if (isUseRes) {
                break;
            }
        }

        if (isUseRes) {
            mEcardListHolder.mIvEcardUsed.setVisibility(View.VISIBLE);
        } else {
            mEcardListHolder.mIvEcardUsed.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses one of three fixed ARGB colours, using the same order as showCardBackground.
     * Disabled or expired wins, then isHigh. The third constant is the same one
     * EcardRecommendAdapter sets for its trial label.
     */
    private int getEcardTypeColor(StudyResourceBean studyResourceBean) {
        int ecardTypeColor;
        if (studyResourceBean.isDisableForStatus() || studyResourceBean.isExpiredForStatus()) {
            ecardTypeColor = 0xff919ea5;
        } else {
            if (studyResourceBean.isHigh()) {
                ecardTypeColor = 0xff00a4e7;
            } else {
                ecardTypeColor = 0xff02b3b2;
            }
        }
        return ecardTypeColor;
    }

    //通过资源id设置使用中卡
    public void setCurrentResId(int resId) {
        this.currentResId = resId;
    }

    /**
     * A parent click passes the row position and its active child. A child click passes the card
     * in the clicked slot.
     */
    public static interface OnEcardClickListener {
        void onParentEcardClick(int position, StudyResourceBean item);

        void onChildEcardClick(StudyResourceBean item);
    }

    /**
     * Only adds the selection mark and green stroke to one slot; any other id changes nothing.
     * Clearing marks is left to showEcardOriginalState.
     */
    private void selectChildEcard(int id) {
        switch (id) {
            case R.id.tv_grade_name1:
                mEcardListHolder.mIvChildSelect1.setVisibility(View.VISIBLE);
                mEcardListHolder.mTvGradeName1.setBackgroundResource(R.drawable.shape_stroke_green);
                break;
            case R.id.tv_grade_name2:
                mEcardListHolder.mIvChildSelect2.setVisibility(View.VISIBLE);
                mEcardListHolder.mTvGradeName2.setBackgroundResource(R.drawable.shape_stroke_green);
                break;
            case R.id.tv_grade_name3:
                mEcardListHolder.mIvChildSelect3.setVisibility(View.VISIBLE);
                mEcardListHolder.mTvGradeName3.setBackgroundResource(R.drawable.shape_stroke_green);
                break;
            case R.id.tv_grade_name4:
                mEcardListHolder.mIvChildSelect4.setVisibility(View.VISIBLE);
                mEcardListHolder.mTvGradeName4.setBackgroundResource(R.drawable.shape_stroke_green);
                break;
        }
    }

    /**
     * Uses the active child. For example, grade "Grade 7" and class "Class 2" join with no
     * separator into "Grade 7Class 2" inside str_have_joined_class. A null or empty class name
     * shows str_unjoined instead.
     */
    private void showEcardClass(int position) {
        StudyResourceBean studyResourceBean = getActiveChildFromParentRes(position);
        if (!TextUtils.isEmpty(studyResourceBean.getClass_name())) {
            String calssName = studyResourceBean.getClassGrade() + studyResourceBean.getClass_name
                    ();
            mEcardListHolder.mTvEcardClass.setText(mContext.getString(R
                    .string.str_have_joined_class, calssName));
        } else {
            mEcardListHolder.mTvEcardClass.setText(mContext.getString(R.string.str_unjoined));
        }
    }

    /**
     * Only indices 0 to 3 have a slot, so children past the fourth are not shown. Every in-use
     * child is highlighted, so more than one slot can be marked.
     */
    private void showChildCard(int position) {
        List<StudyResourceBean> parentRes = mData.get(mParentIds.get(position));
        for (int i = 0; i < parentRes.size(); i++) {
            boolean isUseRes = getIsBeingUsed(parentRes.get(i));
            if (i == 0) {
                mEcardListHolder.mTvGradeName1.setVisibility(View.VISIBLE);
                mEcardListHolder.mTvGradeName1.setText(parentRes.get(0).getmGradName());
                if (isUseRes) {
                    selectChildEcard(R.id.tv_grade_name1);
                }
            } else if (i == 1) {
                mEcardListHolder.mTvGradeName2.setVisibility(View.VISIBLE);
                mEcardListHolder.mTvGradeName2.setText(parentRes.get(1).getmGradName());
                if (isUseRes) {
                    selectChildEcard(R.id.tv_grade_name2);
                }
            } else if (i == 2) {
                mEcardListHolder.mTvGradeName3.setVisibility(View.VISIBLE);
                mEcardListHolder.mTvGradeName3.setText(parentRes.get(2).getmGradName());
                if (isUseRes) {
                    selectChildEcard(R.id.tv_grade_name3);
                }
            } else if (i == 3) {
                mEcardListHolder.mTvGradeName4.setVisibility(View.VISIBLE);
                mEcardListHolder.mTvGradeName4.setText(parentRes.get(3).getmGradName());
                if (isUseRes) {
                    selectChildEcard(R.id.tv_grade_name4);
                }
            }
        }
    }

    /**
     * Resets every slot to hidden, unmarked and gray-stroked, because the row view may come from
     * another position.
     */
    private void showEcardOriginalState() {
        mEcardListHolder.mTvGradeName1.setVisibility(View.GONE);
        mEcardListHolder.mTvGradeName2.setVisibility(View.GONE);
        mEcardListHolder.mTvGradeName3.setVisibility(View.GONE);
        mEcardListHolder.mTvGradeName4.setVisibility(View.GONE);

        mEcardListHolder.mIvChildSelect1.setVisibility(View.GONE);
        mEcardListHolder.mIvChildSelect2.setVisibility(View.GONE);
        mEcardListHolder.mIvChildSelect3.setVisibility(View.GONE);
        mEcardListHolder.mIvChildSelect4.setVisibility(View.GONE);

        mEcardListHolder.mTvGradeName1.setBackgroundResource(R.drawable.shape_stroke_gray);
        mEcardListHolder.mTvGradeName2.setBackgroundResource(R.drawable.shape_stroke_gray);
        mEcardListHolder.mTvGradeName3.setBackgroundResource(R.drawable.shape_stroke_gray);
        mEcardListHolder.mTvGradeName4.setBackgroundResource(R.drawable.shape_stroke_gray);
    }

    /**
     * True only when the resource id matches currentResId and the card supports mobile, is
     * activated for its status and mobile, and is not disabled. Any mismatched id gives false
     * without calling EtsUtils.
     */
    private boolean getIsBeingUsed(StudyResourceBean studyResourceBean) {
        boolean isUseRes = false;
        if (currentResId == studyResourceBean.getmResId()) {
            if (EtsUtils.getIsEcardSupportMobile(studyResourceBean.isMobile_support()) && EtsUtils
                    .getIsEcardActived(studyResourceBean.getStatus(), studyResourceBean.getMobile
                            ()) && !EtsUtils.eCardWasDisable(studyResourceBean.getStatus())) {
                isUseRes = true;
            } else {
                isUseRes = false;
            }

        }
        return isUseRes;
    }

    /**
     * Returns the first in-use child in list order, or else the first child. The list must be
     * non-empty.
     */
    private StudyResourceBean getActiveChildFromParentRes(int position) {
        List<StudyResourceBean> parentResource = mData.get(mParentIds.get(position));
        for (StudyResourceBean child : parentResource) {
            boolean isUseRes = getIsBeingUsed(child);
            if (isUseRes) {
                return child;
            }
        }

        return parentResource.get(0);
    }

    /**
     * No range check is done here, so the child index must be below the list size.
     */
    private StudyResourceBean getChildFromParentRes(int child, int position) {
        List<StudyResourceBean> parentResource = mData.get(mParentIds.get(position));
        return parentResource.get(child);
    }

    public void setOnEcardClickListener(final OnEcardClickListener onEcardClickListener) {
        mOnEcardClickListener = onEcardClickListener;
    }

    /**
     * Caches the views of one row so that reused rows skip the findViewById lookups.
     */
    protected class EcardListHolder {
        private LinearLayout mLayoutEcardContent;
        private FrameLayout mLayoutEcardType;
        private TextView mTvEcardName;
        private TextView mTvEcardType;
        private TextView mTvEcardTime;
        private ImageView mIvEcardUsed;
        private TextView mTvEcardClass;


        private TextView mTvGradeName1;
        private TextView mTvGradeName2;
        private TextView mTvGradeName3;
        private TextView mTvGradeName4;

        private ImageView mIvChildSelect1;
        private ImageView mIvChildSelect2;
        private ImageView mIvChildSelect3;
        private ImageView mIvChildSelect4;

        private ImageView ivEcardStatus;

        public EcardListHolder(View view) {
            mLayoutEcardContent = (LinearLayout) view.findViewById(R.id.layout_ecard_content);
            mLayoutEcardType = (FrameLayout) view.findViewById(R.id.layout_ecrad_type);
            mTvEcardName = (TextView) view.findViewById(R.id.tv_ecard_name);
            mTvEcardType = (TextView) view.findViewById(R.id.tv_ecard_type);
            mTvEcardTime = (TextView) view.findViewById(R.id.tv_ecard_time);
            mIvEcardUsed = (ImageView) view.findViewById(R.id.iv_ecard_used);
            mTvEcardClass = (TextView) view.findViewById(R.id.tv_ecard_class);

            mTvGradeName1 = (TextView) view.findViewById(R.id.tv_grade_name1);
            mTvGradeName2 = (TextView) view.findViewById(R.id.tv_grade_name2);
            mTvGradeName3 = (TextView) view.findViewById(R.id.tv_grade_name3);
            mTvGradeName4 = (TextView) view.findViewById(R.id.tv_grade_name4);

            mIvChildSelect1 = (ImageView) view.findViewById(R.id.iv_child_select1);
            mIvChildSelect2 = (ImageView) view.findViewById(R.id.iv_child_select2);
            mIvChildSelect3 = (ImageView) view.findViewById(R.id.iv_child_select3);
            mIvChildSelect4 = (ImageView) view.findViewById(R.id.iv_child_select4);

            ivEcardStatus = (ImageView) view.findViewById(R.id.iv_ecard_status);

            // getView reads this tag back when it reuses the view.
            view.setTag(this);
        }
    }
}
