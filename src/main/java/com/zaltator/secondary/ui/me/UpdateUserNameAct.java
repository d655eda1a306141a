/*
 * Edits the user's name. The field is prefilled from the "update_username" extra; saving returns
 * the text under the same key with RESULT_OK, which UpdateUserInfoAct reads to send its change
 * request.
 */
package com.zaltator.secondary.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

/**
 * 修改用户名
 */
public class UpdateUserNameAct extends BaseActivity {

    private EditText mEtUserName;
    private Button mBtnSaveUserName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_username);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
    }

    private void initView() {
        String username = getIntent().getStringExtra("update_username");
        initTopBarView("", "修改姓名", "");
        mEtUserName = findViewById(R.id.et_username);
        mEtUserName.setText(username);
        mBtnSaveUserName =findViewById(R.id.btn_save_user_name);
        mBtnSaveUserName.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                saveUpdateUserName();
            }
        });
    }

    /**
     * 保存修改的姓名
     */
    private void saveUpdateUserName() {
        // An empty name shows a toast and keeps this screen open; anything else is returned and
        // the screen finishes.
        String username = mEtUserName.getText().toString();
        if(StringUtils.strEmpty(username)){
            UIUtils.showShortToast("用户名不能为空");
        }else {
            Intent intent = new Intent();
            intent.putExtra("update_username",username);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
