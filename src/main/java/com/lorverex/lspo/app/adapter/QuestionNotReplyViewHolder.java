/*
 * Holds the question view that QuestionNotReplyListAdapter keeps as each row's tag.
 */
package com.lorverex.lspo.app.adapter;

import android.widget.TextView;

public final class QuestionNotReplyViewHolder {
	public TextView questionTextView;

}
