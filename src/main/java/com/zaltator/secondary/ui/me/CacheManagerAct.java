/*
 * Clears cached resource files after the user confirms. Tapping the row opens an OK/cancel dialog
 * whose OK button runs deleteSetAll. That method shows a progress indicator and then deletes the
 * resource folder under the user base directory on a ThreadUtils worker. The toast is shown and
 * the indicator hidden only after the delete call returns.
 */
package com.zaltator.secondary.ui.me;

import android.os.Bundle;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;

public class CacheManagerAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cache_manager);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
    }

    private void initView() {
        initTopBarView("",getString(R.string.str_cache_manager),"");
        findViewById(R.id.rl_set_all).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                tipDlg();
            }
        });
    }

    private void tipDlg() {
        DialogUtils.showOkCancelDlg(this,null,getString(R.string.str_clear_cache_title),getString(R.string.str_btn_clear),getString(R.string.str_cancle),new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                deleteSetAll();
            }
        });
    }

    private void deleteSetAll() {
        FileLogUtils.i(LOG_TAG,"deleteSetAll");
        showLoadProgress(getString(R.string.str_dealing));
        // The delete runs off the main thread so that a large cache does not block the UI, and the
        // progress indicator stays up until the runnable finishes.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Only the resource subfolder of the user base directory is removed, not the whole
                // directory.
                FileUtils.deleteFolder(SystemConstant.APP_BASE_USER_DIR + "/resource/",false);
                UIUtils.showShortToast(R.string.str_cleared);
                hidenLoadProgress();
            }
        });

    }
}
