/*
 * Marks the user as logged in and offers two paths: adding an E card or choosing an identity. The
 * add path starts EcardAddInfoAct with "k_from" 2. When EtsUtils counts the result passed back as
 * an add or buy result, this screen is replaced with MainTabAct. The identity path closes this
 * screen once a ChooseIdentityFinishedEvent is delivered.
 */
package com.zaltator.secondary.ui.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.event.ChooseIdentityFinishedEvent;
import com.zaltator.secondary.ui.loginregister.ChooseIdentityAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemBarUtils;

public class EcardCustomResAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_custom_res);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        EtsApplication.userLoginInfo.setIsLogined(true);
        initView();
    }

    private void initView() {
        /** 有E卡*/
        findViewById(R.id.layout_have_ecard).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                jumpAddEcardAct();
            }
        });
        /** 选择身份*/
        findViewById(R.id.layout_recommend_res).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                jumpChooseIdentityAct();
            }
        });
    }

    /**
     * 跳入添加E卡
     */
    public void jumpAddEcardAct() {
        Intent intent = new Intent(this, EcardAddInfoAct.class);
        // Value 2 makes EcardAddConfirmAct send the set-user-info flag and copy region and grade
        // into userLoginInfo.
        intent.putExtra("k_from", 2);
        startActivityForResult(intent, 0);
    }

    /**
     * 跳入选择身份页
     */
    public void jumpChooseIdentityAct() {
        startActivity(new Intent(this, ChooseIdentityAct.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result comes from EcardAddInfoAct, which forwards whatever EcardAddConfirmAct set,
        // such as 203.
        if (EtsUtils.isAddOrBuyEcardResult(resultCode)) {
            finish();
            // finish only schedules the close, so starting MainTabAct after it still works from
            // this activity.
            startActivity(new Intent(this, MainTabAct.class));
        }
    }

    public void onEventMainThread(ChooseIdentityFinishedEvent event) {
        FileLogUtils.i(LOG_TAG, "onEventMainThread ChooseIdentityFinishedEvent");
        finish();
    }
}
