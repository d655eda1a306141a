/*
 * Groups answer-screen actions that take a display flag, a base directory, audio URLs or an
 * `AnswerWebView`. Every method body is empty, so each call returns without doing anything.
 */
package com.zaltator.secondary.ui.learn.helper;

import com.zaltator.secondary.widget.webview.AnswerWebView;

import java.io.File;

public class PracticeAnswerHelper {
    public void showRightTopBar(boolean isShowStandard) {

    }

    public void showMulitDialog() {

    }

    public void playOriginalAudio(File baseDirFile, String url, AnswerWebView answerWebView) {

    }

    public void playRecordAudio(String url, AnswerWebView answerWebView) {

    }
}
