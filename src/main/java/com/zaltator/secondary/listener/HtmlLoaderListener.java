/*
 * Receives a loaded HTML file with the view, flow step and list position it belongs to.
 */
package com.zaltator.secondary.listener;

import android.view.View;

import com.zaltator.secondary.model.bean.ChildPaperItemBean;

import java.io.File;

public interface HtmlLoaderListener {

    void loaderFinshed(File htmlFilePath, View view, ChildPaperItemBean childPaperItemBean, int position);
}
