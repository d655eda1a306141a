/*
 * An EditText that ignores every text context-menu action and offers methods to insert a string,
 * or delete one character, at the cursor.
 */
package com.zaltator.secondary.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;

/**
 * 输入框，去掉原始的复制粘贴功能
 */

public class CompositionEditText extends AppCompatEditText {

    public CompositionEditText(Context context) {
        super(context);
    }

    public CompositionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompositionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true reports each menu action as handled without running it, so cut, copy,
        // paste and select all do nothing.
        return true;
    }

    /**
     * 在光标处插入字符串
     */
    public void insertStr(String str) {
        try {
            // The text goes in at the selection start without replacing a selected range; with no
            // cursor the start is -1 and insert throws, which is caught and printed.
            int index = this.getSelectionStart();
            Editable editable = this.getText();
            editable.insert(index, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向前删除一个字符
     */
    public void deleteStr() {
        try {
            int index = this.getSelectionStart();
            // Removes the one char just before the cursor; at position 0, or with no cursor (-1),
            // nothing happens.
            if (index > 0) {
                Editable editable = this.getText();
                editable.delete(index - 1, index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
