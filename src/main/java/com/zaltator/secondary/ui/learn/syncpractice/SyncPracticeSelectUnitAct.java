/*
 * Lists the units of a synchronized-practice set passed in through the intent and opens the
 * practice screen for a tapped unit. The title comes from the first entry's unit name, and the
 * screen finishes at once when no title can be derived, which includes a missing or empty list.
 * Taps go through the inherited checkResStatusByType, and this class's jumpAct override starts
 * SyncPracticeAct. The flags isClick, isToJumping and isShowDownload gate repeated taps and are
 * reset in onResume. A score-finished event updates the matching entry in place and redraws the
 * list.
 */
package com.zaltator.secondary.ui.learn.syncpractice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.SynPracticSelectUnitAdapter;
import com.zaltator.secondary.listener.OnBtnClickListener;
import com.zaltator.secondary.model.event.SyncScoreFinishedEvent;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.main.BaseDownloadAct;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.List;

/*
同步练习单元列表页
 */
public class SyncPracticeSelectUnitAct extends BaseDownloadAct
{


    private String mTitle = "";
    /**
     * Shared with the adapter and changed in place by onEventMainThread, so redrawing needs only
     * notifyDataSetChanged.
     */
    private List<SetMockBean> mMockData;
    private SynPracticSelectUnitAdapter mAdapter;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.act_bookrepeat_selectunit );
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        // The title is empty when the list is null or empty, or when the first unit's name is
        // itself empty; each of these closes the screen.
        if (TextUtils.isEmpty(mTitle)) {
            finish();
            return;
        }
        initView();
        initData();
    }

    public void initIntent(  )
    {
        Intent intent = getIntent();
        if( intent != null)
        {
            mMockData =  (List<SetMockBean>)intent.getSerializableExtra("key_set_mock_bean_list");
        }else {
            mMockData = null;
        }

        if( mMockData != null && mMockData.size() > 0 )
        {
            mTitle = mMockData.get( 0 ).getUnit_name();
        }else {
            mTitle = "";
        }
    }

    public void initView( )
    {
        initTopBarView( "", mTitle,"" );
        ListView mListView = findViewById( R.id.lv_content );
        // Converts dp to pixels for 16dp side margins, 18dp top and bottom padding and a 12dp gap
        // between rows.
        int margin_16 = DisplayUtils.dp2Px( 16 );
        int margin_12 = DisplayUtils.dp2Px( 12 );
        int margin_18 = DisplayUtils.dp2Px( 18 );

        // The cast assumes the list view sits in a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView.getLayoutParams();
        params.leftMargin = margin_16;
        params.rightMargin = margin_16;
        mListView.setPadding( 0,margin_18,0,margin_18 );
        mListView.setDividerHeight( margin_12 );

        // 设置适配器
        mAdapter = new SynPracticSelectUnitAdapter(this,mMockData);
        mAdapter.setOnBtnClickListener( onBtnClickListener );
        mListView.setAdapter( mAdapter );



    }
    public void initData(){

    }

    /*
    按钮点击监听器
    */
    private OnBtnClickListener onBtnClickListener = new OnBtnClickListener() {
        @Override
        public void onItemViewClick(int position, int resType) {
            // A tap is handled only when no jump is under way and no download UI is showing;
            // isClick is false while checkResStatusByType runs, so a tap delivered during that
            // call is dropped.
            if( isClick && !isToJumping && !isShowDownload )
            {
                isClick = false;
                // Passes the position together with the whole list so the base class can look up
                // the entry itself.
                checkResStatusByType(position,0,mMockData);
                isClick = true;
            }
        }
    };
    @Override
    public void jumpAct(SetMockBean mockBean, int resType) {

       // isToJumping is set only when the jump actually happens, and it blocks further taps until
       // onResume clears it.
       if( mockBean != null && UIUtils.isActForeground( this ) )
       {
           isToJumping = true;
           Intent intent = new Intent(this, SyncPracticeAct.class);
           intent.putExtra("key_set_mock_bean", mockBean);
           startActivity(intent);
       }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three gates are reset on every return to this screen, including coming back from
        // SyncPracticeAct.
        isClick = true;
        isToJumping = false;
        isShowDownload = false;
    }

    // EventBus 回调，用于刷新列表
    public void onEventMainThread( SyncScoreFinishedEvent event )
    {
        // Only events that carry a score result and have no homework id are handled.
        if( event != null && event.getAudioSyncMobileRes() != null && StringUtils.strEmpty( event.getHomeworkId() ))
        {
            if( mAdapter != null)
            {
                // The list is redrawn only when updatePointScore returns true for this paper id.
                boolean isUpdateStatus = EtsUtils.updatePointScore( mMockData, event.getPaperId(), event.getAudioSyncMobileRes() );
                if( isUpdateStatus )
                {
                    mAdapter.notifyDataSetChanged();
                }

            }
        }

    }
}
