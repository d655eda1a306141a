/*
 * Lists the device's pictures grouped by folder and lets the user pick one. A worker thread
 * queries the media store newest first and fills two shared collections: a folder-to-names map and
 * a list of folder entries kept in the same order. Back on the UI thread, the first folder is
 * shown. Each time a folder is shown, from that first load or from the folder popup, a fresh
 * single-select grid adapter is built, and its empty-selection callback decides whether the OK
 * button is enabled. OK returns the adapter's selection and folder.
 */
package com.zaltator.secondary.ui.common;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.SelectGridViewBaseAdapter;
import com.zaltator.secondary.adapter.SigleSelectGridViewAdapter;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.bean.ImageBean;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.ThreadUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.popwindow.LocalPictDirPop;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks one picture from the device's images, folder by folder. The result carries the file name
 * in "local_select_result_filename_list" and its folder in "local_select_result_file_dir".
 */
public class LocalPhotoSelectAct extends BaseActivity {

    private GridView mGvPhoto;
    private View mLayoutBottom;
    private TextView mTvDir;
    private Button mBtnOk;

    private SelectGridViewBaseAdapter mAdapter;
    private LocalPictDirPop mDirPop;
    /**
     * Holds one entry per folder, in the order each folder first appears in the newest-first
     * query, so index 0 is the folder holding the most recently modified picture; the popup shows
     * this same list.
     */
    private final List<ImageBean> mDirList = new ArrayList<ImageBean>();
    /** Folder path to the names of its pictures, newest first. */
    private final Map<String, List<String>> mDirImgs = new LinkedHashMap<String, List<String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_local_photo_select);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initTopBarView("", "选择图片", "");
        mGvPhoto = (GridView) findViewById(R.id.gv_local_photo);
        mLayoutBottom = findViewById(R.id.layout_local_photo_bottom);
        mTvDir = (TextView) findViewById(R.id.tv_local_photo_dir);
        mBtnOk = (Button) findViewById(R.id.btn_local_photo_ok);
        // Stays disabled until the adapter reports a non-empty selection.
        mBtnOk.setEnabled(false);
        mTvDir.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String lastClickTag) {
                showDirPop();
            }
        });
        mBtnOk.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String lastClickTag) {
                returnSelect();
            }
        });
        loadImages();
    }

    private void loadImages() {
        showLoadProgress();
        // queryImages fills mDirList and mDirImgs off the UI thread; they are read only in the
        // posted runnable, which is queued after it returns.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                queryImages();
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hidenLoadProgress(false);
                        if (mDirList.isEmpty()) {
                            UIUtils.showShortToast("没有找到图片");
                        } else {
                            selectDir(mDirList.get(0));
                        }
                    }
                });
            }
        });
    }

    private void queryImages() {
        // Only the file path column is asked for, which is why the loop reads column 0; the
        // descending modified date puts the newest picture first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file is gone, are skipped, so neither a folder nor a
                // name is recorded for them.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                File file = new File(path);
                String dirPath = file.getParent();
                List<String> names = mDirImgs.get(dirPath);
                // The first picture seen in a folder creates both its name list and its folder
                // entry, so the entry's first image is that folder's newest picture. Example: rows
                // /a/x.jpg, /b/y.jpg, /a/z.jpg give /a -> [x.jpg, z.jpg] and /b -> [y.jpg], with
                // entries in the order /a, /b.
                if (names == null) {
                    names = new ArrayList<String>();
                    mDirImgs.put(dirPath, names);
                    ImageBean imageBean = new ImageBean();
                    imageBean.setmFolderPath(dirPath);
                    imageBean.setmFolderName(file.getParentFile().getName());
                    imageBean.setmFirstImgName(file.getName());
                    mDirList.add(imageBean);
                }
                names.add(file.getName());
            }
        } finally {
            cursor.close();
        }
        // Counts are filled only after the cursor is done, once every list is complete; for the
        // example above, /a gets 2 and /b gets 1.
        for (ImageBean imageBean : mDirList) {
            imageBean.setmImgCounts(mDirImgs.get(imageBean.getmFolderPath()).size());
        }
    }

    /**
     * Shows the pictures of one folder; the selection starts empty in each folder.
     */
    private void selectDir(ImageBean imageBean) {
        // The comparison is by reference, so exactly the chosen entry is marked.
        for (ImageBean bean : mDirList) {
            bean.setSelected(bean == imageBean);
        }
        mTvDir.setText(imageBean.getmFolderName());
        // A new adapter per folder drops any earlier selection, which is why the button is
        // disabled again below.
        mAdapter = new SigleSelectGridViewAdapter(this, imageBean.getmFolderPath(),
                mDirImgs.get(imageBean.getmFolderPath()));
        mAdapter.setOnEmptySelectListener(new SelectGridViewBaseAdapter.OnEmptySelectListener() {
            @Override
            public void emptySelect(boolean isEmpty) {
                mBtnOk.setEnabled(!isEmpty);
            }
        });
        mGvPhoto.setAdapter(mAdapter);
        mBtnOk.setEnabled(false);
    }

    private void showDirPop() {
        if (mDirList.isEmpty()) {
            return;
        }
        // The popup is built once around mDirList and reused; it is released in onDestroy.
        if (mDirPop == null) {
            mDirPop = new LocalPictDirPop(this, mDirList, new LocalPictDirPop.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, ImageBean t) {
                    selectDir(t);
                }
            });
        }
        // Anchored at the bottom of the window and lifted by the height of the bottom bar.
        mDirPop.showAtLocation(mLayoutBottom, Gravity.BOTTOM, 0, mLayoutBottom.getHeight());
    }

    private void returnSelect() {
        // Guards against a click before any folder was shown, or with nothing chosen.
        if (mAdapter == null || mAdapter.getmSelectList().isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("local_select_result_filename_list", mAdapter.getmSelectList());
        intent.putExtra("local_select_result_file_dir", mAdapter.getmDirPath());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mDirPop != null) {
            mDirPop.release();
        }
        super.onDestroy();
    }
}
