/*
 * Opens the image file named by the big_img_path extra full-screen and closes when the image is
 * tapped. If the extra is missing or the file cannot be decoded, it shows a tip and closes at
 * once.
 */
package com.zaltator.secondary.ui.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.UIUtils;

/**
 * A picture of an exercise shown large, from the local file of the "big_img_path" extra; a tap
 * closes it.
 */
public class BigImgAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_big_img);
        String path = getIntent().getStringExtra("big_img_path");
        // BitmapFactory.decodeFile returns null for a missing or unreadable file, so a bad path
        // and an absent extra both end in a null bitmap.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        FileLogUtils.i(LOG_TAG, "big_img_path = " + path + " , decoded = " + (bitmap != null));
        if (bitmap == null) {
            UIUtils.showFileNotExistTips();
            finish();
            // finish() does not stop onCreate, so this return keeps the code below from running
            // after the tip.
            return;
        }
        ImageView ivBigImg = (ImageView) findViewById(R.id.iv_big_img);
        ivBigImg.setImageBitmap(bitmap);
        ivBigImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the image closes the screen, since it has no other controls.
                finish();
            }
        });
    }
}
