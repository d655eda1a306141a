/*
 * Reads a source and a destination path from the intent and loads the source into the crop view.
 * If either path is empty or the source file is absent, it shows a toast and closes at once. The
 * top bar's right button saves: the crop view yields a bitmap, which is written to the destination
 * and handed back to the caller.
 */
package com.zaltator.secondary.ui.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at "crop_src_pict_path" to the centre box and writes it as a JPEG to
 * "crop_dest_pict_path", then returns RESULT_OK with that path.
 */
public class ImageCropAct extends BaseActivity {

    private CropImageView mCropImageView;
    private String mSrcPath;
    private String mDestPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_crop);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        mSrcPath = getIntent().getStringExtra("crop_src_pict_path");
        mDestPath = getIntent().getStringExtra("crop_dest_pict_path");
        // The check runs before any view setup, so a bad intent ends the screen without touching
        // the crop view.
        if (StringUtils.strEmpty(mSrcPath) || StringUtils.strEmpty(mDestPath) || !new File(mSrcPath).exists()) {
            UIUtils.showShortToast("图片不存在");
            finish();
            return;
        }
        initTopBarView("", "裁剪图片", "完成");
        mCropImageView = (CropImageView) findViewById(R.id.civ_image_crop);
        mCropImageView.initImg(mSrcPath);
        mTvTopBarRight.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String lastClickTag) {
                saveCropImg();
            }
        });
    }

    private void saveCropImg() {
        Bitmap bitmap = mCropImageView.cropBitmap();
        File destFile = new File(mDestPath);
        FileOutputStream out = null;
        try {
            // Any missing parent folders are created first, so a destination in a new folder can
            // still be opened.
            destFile.getParentFile().mkdirs();
            out = new FileOutputStream(destFile);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            FileLogUtils.i(LOG_TAG, "saveCropImg error[" + e.getMessage() + "]");
            UIUtils.showShortToast("图片保存失败");
            return;
        } finally {
            // Runs both on the success path and on the early return from the catch.
            FileUtils.close(out);
        }
        // The result is set only after the write has gone through without an exception.
        Intent intent = new Intent();
        intent.putExtra("crop_dest_pict_path", mDestPath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
