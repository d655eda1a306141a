/*
 * Shows a list of learning modules passed in through the launching intent and opens a course
 * screen for the tapped entry. onCreate reads the list from the intent and closes the screen at
 * once if it is absent or empty. Otherwise it builds the list view over a working copy, mData,
 * which the adapter shares. When the screen restarts after the global learn-tab refresh flag was
 * set, it reloads the home resource data from the network. It then replaces the contents of mData
 * with the returned modules and redraws the list.
 */
package com.zaltator.secondary.ui.learn.specialtraining;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.SpecialColumnAdapter;
import com.zaltator.secondary.cache.EcardCacheData;
import com.zaltator.secondary.listener.OnLoadEcardListener;
import com.zaltator.secondary.listener.OnViolentItemClickListener;
import com.zaltator.secondary.model.bean.LearnModuleBean;
import com.zaltator.secondary.request.resource.ResourceHomeRes;
import com.zaltator.secondary.request.resource.ResourceListRes;
import com.zaltator.secondary.ui.learn.page.CourseActivity;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EcardChangeUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;

/**
 * 专项训练，二级页面
 */
public class SpecialColumnAct extends BaseActivity
{

    /**
     * Taken from the first module's name; it stays empty when the intent carries no modules, but
     * onCreate then finishes before the title is used.
     */
    private String mTitle = "";
    /**
     * Backing list handed to the adapter; it is refilled in place with clear and addAll so the
     * adapter keeps reading the same object.
     */
    private ArrayList<LearnModuleBean> mData;

    /**
     * Raw list from the intent, used only to seed mData and the title and to decide whether the
     * screen may open.
     */
    private ArrayList<LearnModuleBean> mHomeSetData;
    private ListView mLvSpecialColumn;
    private SpecialColumnAdapter mAdapter;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.act_special_column );
        SystemBarUtils.getInstance().setStatusBarLightMode(this);

        // Must run before the check below, because this call is what fills mHomeSetData.
        initIntent();
        if (mHomeSetData == null || mHomeSetData.size() == 0 )
        {
            FileLogUtils.i( LOG_TAG, "return mHomeSetData == null" );
            finish();
            return;
        }
        initView();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is read and reset straight away, so one raised flag causes a single reload even
        // across several restarts.
        boolean isFlash = EtsUtils.getLearnTabFlushFlag();
        EtsUtils.setLearnTabFlushFlag(false);
        FileLogUtils.i(LOG_TAG, "onRestart = " + isFlash );
        if( isFlash )
        {
            getNetData();
        }
    }

    public void initIntent(  )
    {
        Intent intent = getIntent();
        if( intent != null)
        {
            // Unchecked cast of the serialized extra; a missing extra gives null, which onCreate
            // treats as a reason to finish.
            mHomeSetData = (ArrayList<LearnModuleBean>)intent.getSerializableExtra("key_learn_special_data");
        }
        // Created even when nothing arrived, so mData is non-null from here on.
        mData = new ArrayList<>(  );
        if( mHomeSetData != null && mHomeSetData.size() > 0 )
        {
            mTitle = mHomeSetData.get( 0 ).getModule_name();
            mData.addAll( mHomeSetData );
        }

    }

    public void initView( )
    {
        initTopBarView( "", mTitle,"" );

        mLvSpecialColumn = findViewById( R.id.lv_special_column );
        mAdapter = new SpecialColumnAdapter( this,mData);
        mLvSpecialColumn.setAdapter(mAdapter );
        mLvSpecialColumn.setOnItemClickListener( new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores positions at or past the end of mData, for example a tap that lands
                // during a reload.
                if( mData != null && position < (mData.size())){
                    LearnModuleBean bean = mData.get( position );
                    jumpModule( bean );
                }
            }
        });

    }

    public void getNetData(  )
    {
        showLoadProgress();
        // Requests home data for the current resource id; the list update in the success callback
        // is posted through runUiThread so mData and the adapter change on the UI thread.
        EcardChangeUtils.getInstance().getHomeResData( this, LOG_TAG, EtsUtils.getResCurrId(), null, new OnLoadEcardListener() {
            @Override
            public void loadSuccess( int resId, final ResourceHomeRes homeRes, ResourceListRes resBean) {
                FileLogUtils.i( LOG_TAG, "getNetData loadSuccess" );
                // The response is stored both in EtsUtils and in the ecard cache before the UI is
                // touched.
                EtsUtils.setHomeResBean( resId,homeRes );
                EcardCacheData.getInstance().setCurrentResourceHomeRes(resId,homeRes);
                hidenLoadProgress();
                UIUtils.runUiThread( new Runnable() {
                    @Override
                    public void run()
                    {
                        ArrayList<LearnModuleBean> lsModule = homeRes.getLsModule();
                        // An empty module list leaves the current entries on screen instead of
                        // blanking the list.
                        if( lsModule.size() > 0 )
                        {
                            mData.clear();
                            mData.addAll( lsModule );
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } );

            }

            @Override
            public void loadFail( String resCurId, String errorMsg) {
                UIUtils.showShortToast( errorMsg );
                hidenLoadProgress();

            }
        } );


    }
    /**
     * Starts CourseActivity with request code 0, carrying the tapped entry's column name, module
     * type and column id.
     */
    public void jumpModule( LearnModuleBean bean )
    {
        Intent intent = new Intent(this, CourseActivity.class);
        intent.putExtra("course_name", bean.getColumn_name());
        intent.putExtra("course_type", bean.getModule_type());
        intent.putExtra("course_column_id", bean.getColumn_id());
        startActivityForResult(intent, 0);
    }

public void initData(){

}
}
