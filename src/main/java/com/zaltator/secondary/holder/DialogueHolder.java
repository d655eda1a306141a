/*
 * Finds the root, role and sentence views of a dialogue row once and keeps itself as the row's tag
 * for reuse.
 */
package com.zaltator.secondary.holder;

import android.view.View;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.widget.HtmlTextView;

/**
 * Views of a dialogue sentence (item_dialogue); the holder is kept as the row's tag.
 */
public class DialogueHolder {
    public View mRootView;
    /**
     * Typed and cast as a TextView, so the role icon id must name a TextView in the layout.
     */
    public TextView mIvRoleIcon;
    public TextView mTvRoleText;
    public HtmlTextView mTvSententce;

    public DialogueHolder(View view) {
        mRootView = view.findViewById(R.id.layout_dialogue_item);
        mIvRoleIcon = (TextView) view.findViewById(R.id.tv_dialogue_role_icon);
        mTvRoleText = (TextView) view.findViewById(R.id.tv_dialogue_role_text);
        mTvSententce = (HtmlTextView) view.findViewById(R.id.tv_dialogue_sentence);
        view.setTag(this);
    }
}
