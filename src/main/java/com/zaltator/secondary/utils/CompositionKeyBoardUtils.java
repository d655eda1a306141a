/*
 * Drives a custom on-screen keyboard: builds a letter and a number Keyboard from XML, shows the
 * letter one first, and routes each key from the KeyboardView listener through keyDownUpSync.
 * Letters and deletes go to the CompositionEditText when one was given; otherwise they are
 * injected as system key or text events on a background thread. Shift rewrites the letter keys'
 * labels and codes in place to toggle case, mode change swaps between the two keyboards, and
 * cancel hides the view. isNum and isUpper record which keyboard and which case are current.
 */
package com.zaltator.secondary.utils;

import android.app.Instrumentation;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.widget.CompositionEditText;
import com.zaltator.secondary.widget.CompositionKeyBoardView;

import java.util.List;

public class CompositionKeyBoardUtils {
    public  boolean isNum = false;// 数字键盘切换
    public  boolean isUpper = false;// 大小写切换

    private Context mContext;// 上下文

    //自定义键盘面板
    private CompositionKeyBoardView mKeyboardView;
    private Keyboard numberKeyBoard;
    private Keyboard qwertyKeyBoard;

    /**
     * 自定义编辑框
     */
    private CompositionEditText mEditText;

    /**
     * 数字键盘和字母键盘都是一个定义好的xml文件，负责数据
     * KeyboardView控制显示
     * 最好把view放在目标键盘下方,如果是全屏充分选择现实的位置
     * @param context
     * @param keyboardView
     * @param editText
     */
    public CompositionKeyBoardUtils(Context context, CompositionKeyBoardView keyboardView, CompositionEditText editText) {
        // The listener field is initialised before this body runs, so it is ready to be set below.
        this.mKeyboardView = keyboardView;
        this.mContext = context;
        mEditText = editText;
        //加载数字键盘xml文件
        numberKeyBoard = new Keyboard(mContext, R.xml.keyboard_num);
        //加载QWERTY键盘
        qwertyKeyBoard = new Keyboard(mContext, R.xml.keyboard_qwerty);
        //设置QWERTY键盘
        this.mKeyboardView.setKeyboard(qwertyKeyBoard);
        // Matches the letter keyboard just set, so the first mode change switches to numbers.
        isNum = false;
        //设置可用
        this.mKeyboardView.setEnabled(true);
        //设置预览键盘
        this.mKeyboardView.setPreviewEnabled(false);
        //设置key事件处理
        this.mKeyboardView.setOnKeyboardActionListener(listener);
        //获取焦点
        this.mKeyboardView.setFocusable(true);
        //将图标归为原始状态
        mKeyboardView.setDefaultIcon();

    }

    /**
     * 各种key的处理
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Only the primary code is used; alternative codes are ignored.
            keyDownUpSync(primaryCode);
        }

        @Override
        public void onPress(int primaryCode) {
            // Press and release are handed to the view's own handlers.
            mKeyboardView.onPressEvent(primaryCode);
        }

        @Override
        public void onRelease(int primaryCode) {
            //隐藏预览界面
            mKeyboardView.onReleaseEvent(primaryCode);
        }

        // Keys that produce text rather than a code do nothing here; all input arrives through
        // onKey.
        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeLeft() {
            //继续向左滑动
            mKeyboardView.swipeEvent();
        }

        @Override
        public void swipeRight() {
            //继续向右滑动
            //向右滑动预览PopWindow
            mKeyboardView.swipeEvent();
        }

        @Override
        public void swipeDown() {
            //继续向下滑动
            mKeyboardView.swipeEvent();
        }

        @Override
        public void swipeUp() {
            //继续向上滑动
            mKeyboardView.swipeEvent();
        }
    };

    /**
     * 事件处理 * @param primaryCode
     * onKey code：即ASCII值
     */
    public void keyDownUpSync(int primaryCode) {
        // Delete, shift, mode change and cancel are handled by their Keyboard constants; every
        // other code is treated as a character.
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                /** 删除键 */
                //现用自定义的编辑框
                if (mEditText != null) {
                    // Without an edit box, delete is sent as a system KEYCODE_DEL event instead.
                    mEditText.deleteStr();
                } else {
                    sendKeyToTargetView(KeyEvent.KEYCODE_DEL);
                }
                break;
            case Keyboard.KEYCODE_SHIFT:
                /** 大小写切换 */
                changeKey();
                //切换键盘
                mKeyboardView.setKeyboard(qwertyKeyBoard);
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:
                /** 数字键盘切换 **/
                //切换后设为默认图标
                changeKeyTONum();
                mKeyboardView.setDefaultIcon();
                break;
            case Keyboard.KEYCODE_CANCEL:
                /** 隐藏键盘 **/
                //让键盘视图获取焦点，不然点击一次，还是会弹出软键盘...
                mKeyboardView.setFocusable(true);
                mKeyboardView.setFocusableInTouchMode(true);
                mKeyboardView.requestFocus();
                hideKeyboard();
                return;
            default:
                /** 输入键盘值 */

                if (mEditText != null) {
                    // The code is cast to a char, so 97 inserts "a" and, after shift, 65 inserts
                    // "A".
                    mEditText.insertStr("" + Character.toString((char)primaryCode));
                } else {
                    sendStringToTargetView("" + Character.toString((char) primaryCode));
                }
                    break;
        }
    }

    //点击按钮
    public void sendKeyToTargetView(final int code) {
        // Instrumentation's sync senders may not run on the main application thread, so each key
        // goes out on a new thread; failures are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(code);
                } catch (Exception e) {
                    FileLogUtils.i("CompositionKeyBoardUtils", "sendKeyToTargetView   " + e.getClass().getName() + ", msg=" + e.getMessage());
                }
            }
        }).start();

    }

    /**
     * 相当于打字机输入一段字符串
     *
     * @param str
     */
    public void sendStringToTargetView(final String str) {
        // Same threading as sendKeyToTargetView, typing the whole string as key events.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendStringSync(str);
                } catch (Exception e) {
                    FileLogUtils.i("CompositionKeyBoardUtils", "sendStringToTargetView   " + e.getClass().getName() + ", msg=" + e.getMessage());
                }
            }
        }).start();


    }

    /**
     * Toggles isUpper and rewrites every key whose label passes isWord: the label changes case and
     * the first code moves by 32, the ASCII gap between cases, so 'a' 97 becomes 'A' 65 and back.
     * The shift key's modifier flag follows the new case.
     */
    private void changeKey() {
        List<Keyboard.Key> keylist = qwertyKeyBoard.getKeys();
        if (isUpper) {
            // 大写切换小写
            isUpper = false;
            for (Keyboard.Key key : keylist) {
                // Keys without a label, such as icon keys, skip the letter check.
                if (key.label != null && isWord(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                } else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                    key.modifier = isUpper;
                }
            }
        } else {
            // 小写切换大写
            isUpper = true;
            for (Keyboard.Key key : keylist) {
                if (key.label != null && isWord(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                } else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                    key.modifier = isUpper;
                }
            }
        }
    }

    /**
     * 数字键盘切换
     */
    private void changeKeyTONum() {
        // Flips isNum and shows the matching keyboard.
        if (isNum) {
            isNum = false;
            mKeyboardView.setKeyboard(qwertyKeyBoard);
        } else {
            isNum = true;
            mKeyboardView.setKeyboard(numberKeyBoard);
        }
    }

    /**
     * True when the lower-cased label occurs in the alphabet string, so "Q" gives true and "1"
     * false.
     */
    private boolean isWord(String str) {
        String wordstr = "abcdefghijklmnopqrstuvwxyz";
        if (wordstr.indexOf(str.toLowerCase()) > -1) {
            return true;
        }

        return false;
    }

    /**
     * 展示键盘
     */
    public void showKeyboard() {
        // Makes the view visible from GONE or INVISIBLE; a visible view is left as it is.
        int visibility = mKeyboardView.getVisibility();

        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        // Hides with GONE, so the keyboard frees its layout space; it acts only when visible.
        if (visibility == View.VISIBLE) {
            mKeyboardView.setVisibility(View.GONE);
        }
    }
}
