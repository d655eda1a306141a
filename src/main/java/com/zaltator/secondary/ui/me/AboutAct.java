/*
 * Shows the about screen: a title bar, the app version built from the version name and code, two
 * rows that open the user agreement and privacy screens, and a bottom area whose height is
 * computed from the screen size. onCreate runs initView before initData because initData resizes
 * the bottom layout that initView looks up.
 */
package com.zaltator.secondary.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.ui.loginregister.UserAgreementAct;
import com.zaltator.secondary.ui.loginregister.UserPrivacyTextAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DisplayUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.VersionUtils;

public class AboutAct extends BaseActivity{

    private RelativeLayout mLayoutBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }

    private void initView() {
        initTopBarView("",getString(R.string.str_me_about_title),"");
        // The label text is followed by the version name and then the code in parentheses; for
        // example, name 1.2.0 and code 12 give the label then "1.2.0(12)".
        String version=getString(R.string.str_me_about_version_name)+VersionUtils.getVersionName()+"("+VersionUtils.getVersionCode()+")";
        ((TextView)findViewById(R.id.tv_app_version)).setText(version);

        findViewById(R.id.layout_license).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                startActivity(new Intent(AboutAct.this,UserAgreementAct.class));
            }
        });

        findViewById(R.id.layout_privacy).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                startActivity(new Intent(AboutAct.this,UserPrivacyTextAct.class));
            }
        });
        mLayoutBottom=findViewById(R.id.layout_bottom);
    }


    /**
     * Sizes the bottom area to fill what is left of the screen below a fixed 400dp block and the
     * status bar, and never lets it drop below 60dp. For example, with a 1920 px screen, a 72 px
     * status bar, dp2Px(400) of 1200 and dp2Px(60) of 180, the height is 648. On a 1280 px screen
     * the difference is negative, so the 180 floor is used.
     */
    private void initData() {
        int minHeight=DisplayUtils.dp2Px(60);
        int screenHeight=DisplayUtils.getDisplayHeight();
        int statusBarHeight=DisplayUtils.getSystemStatusBarHeight(this);
        int viewHeight=DisplayUtils.dp2Px(400);
        int dif=screenHeight-viewHeight-statusBarHeight;
        FileLogUtils.i(LOG_TAG,"initData [ dif = "+dif+" , minHeight = "+minHeight+" ][ screenHeight = "+screenHeight+" , statusBarHeight = "+statusBarHeight+" , viewHeight = "+viewHeight+" ]");
        dif=Math.max(dif,minHeight);
        // The cast requires the bottom layout's parent to be a LinearLayout; any other parent type
        // throws ClassCastException here.
        LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams) mLayoutBottom.getLayoutParams();
        lp.height=dif;
        mLayoutBottom.setLayoutParams(lp);
    }
}
