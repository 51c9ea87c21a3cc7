/*
 * Vertical letter index drawn as 27 equal rows, '#' followed by A to Z. A touch is mapped from its
 * y position to a row. On down or move it shows that letter in the attached dialog text view and
 * scrolls the attached list to the position given by the adapter's getPositionForSection. On any
 * other action it hides the dialog. Both attachments are optional.
 */
package com.lorverex.lspo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 右侧A-Z索引条。按下或滑动到某个字母时，在中央放大显示该字母，并把列表移到以它开头的第一位党员。
 * 列表的adapter须实现SectionIndexer，getPositionForSection收到的是字母本身（如'A'）。
 */
public class SideBar extends View {
    private static final char[] LETTERS = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
            'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

    private ListView mListView;
    private TextView mDialogText;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xff595c61);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setTextView(TextView dialogText) {
        mDialogText = dialogText;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // The row is y times 27 divided by the height, e.g. y 100 on a 540 px bar gives 5, which
        // is 'E'. max with 1 avoids dividing by zero before layout, and the clamps handle touches
        // dragged above or below the bar.
        int idx = (int) (event.getY() * LETTERS.length / Math.max(getHeight(), 1));
        if (idx >= LETTERS.length) {
            idx = LETTERS.length - 1;
        } else if (idx < 0) {
            idx = 0;
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (mDialogText != null) {
                mDialogText.setVisibility(View.VISIBLE);
                mDialogText.setText(String.valueOf(LETTERS[idx]));
            }
            if (mListView != null) {
                // The list's adapter must implement SectionIndexer, otherwise this cast throws
                // ClassCastException.
                SectionIndexer indexer = (SectionIndexer) mListView.getAdapter();
                int position = indexer.getPositionForSection(LETTERS[idx]);
                // -1 means no member starts with that letter, so the list stays where it is.
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        } else if (mDialogText != null) {
            mDialogText.setVisibility(View.INVISIBLE);
        }
        // Always returns true so the view keeps receiving the move and up events of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The text size is 80% of the row height or of the width, whichever is smaller, and each
        // baseline sits 0.8 of a row below the row top so the letters stay inside their rows.
        float itemHeight = (float) getHeight() / LETTERS.length;
        mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(String.valueOf(LETTERS[i]), x, itemHeight * (i + 0.8f), mPaint);
        }
    }
}
