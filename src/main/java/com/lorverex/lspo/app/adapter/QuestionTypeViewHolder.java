/*
 * Caches one question-type row's label, its two check icons and its tappable cell as the row
 * view's tag.
 */
package com.lorverex.lspo.app.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QuestionTypeViewHolder {
    public TextView questionType;
    public ImageView check_on;
    public ImageView check_off;
    public RelativeLayout question_type_cell;
}
