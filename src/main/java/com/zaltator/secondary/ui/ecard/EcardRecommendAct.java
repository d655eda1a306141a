/*
 * Shows a list of recommended e-cards fetched from the server, lets the user pick one, then
 * fetches that card's details, stores them through EtsUtils and finishes with result code 209. The
 * isStartTest flag is set when the detail request starts and cleared when it returns. While it is
 * true, every click handler and back() do nothing. Two text links open EcardAddInfoAct and
 * EcardMallAct for a result. If either returns a code that EtsUtils accepts as an add-or-buy
 * result, that code is passed straight back to this screen's caller.
 */
package com.zaltator.secondary.ui.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.EcardRecommendAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.resource.EcardGetRequest;
import com.zaltator.secondary.request.resource.EcardGetRes;
import com.zaltator.secondary.request.resource.EcardRecommendItemBean;
import com.zaltator.secondary.request.resource.EcardRecommendRequest;
import com.zaltator.secondary.request.resource.EcardRecommendRes;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子推荐
 */
public class EcardRecommendAct extends BaseActivity {
    private ListView mLvRecommend;
    private TextView mTvHas;
    private TextView mTvMore;
    private Button mBtnBottom;
    /**
     * True from the moment startTestEcard sends the detail request until getEcard's success or
     * error callback resets it; it blocks list selection, the three buttons and back navigation,
     * so the chosen card cannot change mid-request.
     */
    private boolean isStartTest = false;

    private EcardRecommendAdapter mAdapter;
    private List<EcardRecommendItemBean> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_recommend);

        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }

    public void initView() {
        initDuckLoadView();
        // ARGB colour: a partly transparent white layer over the content while loading.
        mLayoutDuckLoad.setBackgroundColor(0x8bffffff);

        mLvRecommend = (ListView) findViewById(R.id.lv_ecard_recommend);
        mTvHas = (TextView) findViewById(R.id.tv_ecard_recommend_has);
        mTvMore = (TextView) findViewById(R.id.tv_ecard_recommend_more);
        mBtnBottom = (Button) findViewById(R.id.btn_ecard_recommend_bottom);

        mTvHas.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (!isStartTest) {
                    mTvHas.setEnabled(false);
                    jumpAddEcardAct();      /** 跳转到 EcardAddInfoAct 界面*/
                    mTvHas.setEnabled(true);
                }
            }
        });
        mTvMore.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (!isStartTest) {
                    mTvMore.setEnabled(false);
                    jumpEcardMallAct();             /** 跳转到 EcardMallAct 界面*/
                    mTvMore.setEnabled(true);
                }
            }
        });
        mBtnBottom.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (!isStartTest) {
                    startTestEcard();
                }
            }
        });

        // mData is filled by getRecommendData and read by position in the item click and in
        // startTestEcard; the adapter is built from it and refreshed with notifyDataSetChanged
        // after each change.
        mData = new ArrayList<>();
        mAdapter = new EcardRecommendAdapter(mData);
        mLvRecommend.setAdapter(mAdapter);
        mLvRecommend.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (!isStartTest) {
                    // The size check ignores a position that no longer fits the list; a valid tap
                    // marks the row in the adapter and enables the bottom button, which then
                    // starts the detail fetch.
                    if (mData != null && pos < mData.size()) {
                        mAdapter.setSelectPosition(pos);
                        mAdapter.notifyDataSetChanged();

                        mBtnBottom.setEnabled(true);
                    }
                }
            }
        });
    }

    public void initData() {
        isStartTest = false;
        getRecommendData();
    }

    /**
     * 获取推荐数据
     */
    public void getRecommendData() {
        showDuckLoadView();

        EcardRecommendRequest request = new EcardRecommendRequest(this);
        request.setUiDataListener(new UIDataListener<EcardRecommendRes>() {

            @Override
            public void onSuccess(final EcardRecommendRes data) {
                // The list and adapter are changed only inside runUiThread; a null response leaves
                // the previous list showing, and the loading view is hidden in either case.
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            mData.clear();
                            mData.addAll(data.getRecommend());

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

                hideDelayDuckLoadView(0, 0, null);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                UIUtils.showShortToast(errorMessage);

                hideDelayDuckLoadView(0, 0, null);
            }
        });
        request.sendPostRequest();
    }

    /**
     * 获取考场精灵包详情
     */
    public void getEcard(String resourceId) {
        showDuckLoadView();

        EcardGetRequest request = new EcardGetRequest(EcardRecommendAct.this);
        request.setAddResource(true);
        request.setResource_id(resourceId);

        request.setUiDataListener(new UIDataListener<EcardGetRes>() {

            @Override
            public void onSuccess(EcardGetRes data) {
                isStartTest = false;

                // The card counts as received only when the response, its gift and the gift's
                // resource id are all present; the activity then closes with 209 without hiding
                // the loading view, otherwise the loading view is hidden and the user can pick
                // again.
                if (data != null && data.getGift() != null && !TextUtils.isEmpty(data.getGift().getResource_id())) {
                    EtsUtils.setEcardBeanInfo(data);

                    setResult(209);
                    finish();
                } else {
                    FileLogUtils.i(LOG_TAG, "getEcard data ==null");

                    hideDelayDuckLoadView(0, 0, null);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                UIUtils.showShortToast(errorMessage);

                hideDelayDuckLoadView(0, 0, null);

                isStartTest = false;
            }
        });
        request.sendPostRequest();
    }

    /**
     * 跳转到电子商城
     */
    public void jumpEcardMallAct() {
        Intent intent = new Intent(EcardRecommendAct.this, EcardMallAct.class);
        // Both launched screens use request code 0; onActivityResult looks only at the result
        // code.
        startActivityForResult(intent, 0);
    }

    /**
     * 跳转到添加考场精灵页面
     */
    public void jumpAddEcardAct() {
        Intent intent = new Intent(EcardRecommendAct.this, EcardAddInfoAct.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 开始评测，需要先获取考场精灵详情
     */
    public void startTestEcard() {
        if (mAdapter != null) {
            // Uses the adapter's remembered selection, which the item click sets; isStartTest is
            // raised before the request so further taps are ignored until it answers.
            int pos = mAdapter.getSelectPosition();

            if (mData != null && pos < mData.size()) {
                EcardRecommendItemBean bean = mData.get(pos);
                isStartTest = true;
                FileLogUtils.i(LOG_TAG, "startTestEcard resource_id = " + bean.getResource_id()
                        + ", resource_name = " + bean.getResource_name());
                getEcard(bean.getResource_id());
            }
        }

    }

    @Override
    public void back() {
        // While a detail request is running, back is ignored; otherwise the activity closes with
        // result code 208.
        if (!isStartTest) {
            hideDelayDuckLoadView(0, 0, null);

            setResult(208);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes add or buy outcomes from the two launched screens on to this activity's caller
        // and closes, so the user skips back past this screen; any other result leaves it open.
        if (EtsUtils.isAddOrBuyEcardResult(resultCode)) {
            setResult(resultCode);
            finish();
        }
    }
}
