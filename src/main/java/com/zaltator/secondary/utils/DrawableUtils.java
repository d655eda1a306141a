/*
 * Sets a view's background from a drawable resource id, using setBackground on API 16 and above
 * and the older setBackgroundDrawable below it.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

public class DrawableUtils {
    public static void setBackgroundDrawable(Context mContext,View view, int drawableId){
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                view.setBackground(ContextCompat.getDrawable(mContext,drawableId));
            } else {
                view.setBackgroundDrawable(ContextCompat.getDrawable(mContext,drawableId));
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
    }

}
