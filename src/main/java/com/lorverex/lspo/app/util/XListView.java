/*
 * ListView that adds a pull-down refresh header and a load-more footer, both driven by its own
 * touch handling. Drag moves change the header container's height or the footer content's bottom
 * margin. On release, a tall enough header starts a refresh and a large enough margin starts a
 * load, each reported through IXListViewListener. mPullRefreshing and mPullLoading mark a pending
 * operation until the owner calls stopRefresh or stopLoadMore. The footer is added in setAdapter,
 * so it appears only after an adapter is set.
 */
package com.lorverex.lspo.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorverex.lspo.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 下拉时头部的可见高度为下拉距离除以OFFSET_RADIO，松开时超过头部内容高度即刷新。
 */
public class XListView extends ListView {

    /**
     * The drag distance is divided by this value, e.g. a 90 px pull grows the header by 50 px, so
     * the list moves more slowly than the finger.
     */
    private static final float OFFSET_RADIO = 1.8f;
    // 上拉超过这个距离（px）松开即加载更多
    private static final int PULL_LOAD_MORE_DELTA = 50;

    /**
     * -1 means no position is stored; the next event seeds it.
     */
    private float mLastY = -1;
    private IXListViewListener mListViewListener;

    private View mHeaderView;
    // 头部内容外面的一层，它的高度就是下拉露出的高度（ListView把高度0的头部当作不限高度来量）
    private View mHeaderContainer;
    private View mHeaderContent;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    // 头部内容的高度，取自布局里的固定高度，不依赖于是否已经布局
    private int mHeaderViewHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private View mFooterView;
    private View mFooterContent;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        mHeaderContainer = (View) mHeaderContent.getParent();
        // Read from the layout params, so the content view must declare a fixed pixel height in
        // its layout; WRAP_CONTENT or MATCH_PARENT would give a negative value here.
        mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addHeaderView(mHeaderView);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // The footer starts hidden; only setPullLoadEnable(true) shows it and makes it clickable.
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，并保证是最后一项
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Only the content is hidden: dragging still opens an empty header, but releasing it does
        // not start a refresh while this is disabled.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling clears any pending-load flag and resets the hint to its normal text.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterHint(false);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    /**
     * Acts only while a refresh is pending, so extra calls do nothing; the flag is cleared first
     * so that closing the header also restores the arrow and the normal hint.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * Sets mPullLoading first, so dragging no longer pulls the footer until stopLoadMore is
     * called.
     */
    public void startLoadMore() {
        mPullLoading = true;
        mFooterHint.setVisibility(View.INVISIBLE);
        mFooterProgressBar.setVisibility(View.VISIBLE);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterProgressBar.setVisibility(View.INVISIBLE);
            setFooterHint(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY when no position is stored, so the first move seen gives a delta of 0
        // instead of a jump from -1.
        if (mLastY == -1) {
            mLastY = ev.getY();
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Positive when the finger has moved down since the last event. Both branches below
            // divide it by OFFSET_RADIO; an upward move grows the footer margin, because
            // subtracting a negative delta adds to it.
            final float deltaY = ev.getY() - mLastY;
            mLastY = ev.getY();
            int visibleHeight = getHeaderVisibleHeight();
            // The header grows when the list is at the top and the finger moves down; once it is
            // partly open it follows the finger in either direction, so pushing back up closes it.
            if (getFirstVisiblePosition() == 0 && (visibleHeight > 0 || deltaY > 0)) {
                // 下拉：露出头部
                setHeaderVisibleHeight((int) (visibleHeight + deltaY / OFFSET_RADIO));
                // Keeps the header as the first visible row while its height changes.
                setSelection(0);
            } else if (mEnablePullLoad && !mPullLoading
                    && getLastVisiblePosition() == getCount() - 1
                    && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                // 上拉：拉高底部
                setFooterBottomMargin((int) (getFooterBottomMargin() - deltaY / OFFSET_RADIO));
            }
            break;
        default:
            // ACTION_UP / ACTION_CANCEL
            mLastY = -1;
            // A refresh starts only when it is enabled, none is pending, and the header was opened
            // past its content height, e.g. 60 px of content needs more than 108 px of pull.
            if (mEnablePullRefresh && !mPullRefreshing
                    && getHeaderVisibleHeight() > mHeaderViewHeight) {
                mPullRefreshing = true;
                mHeaderArrow.setVisibility(View.INVISIBLE);
                mHeaderProgressBar.setVisibility(View.VISIBLE);
                mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                if (mListViewListener != null) {
                    mListViewListener.onRefresh();
                }
            }
            // 刷新中保留头部内容高度，否则收起
            setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);

            // A margin above 50 px, which is about 90 px of finger movement, starts a load; the
            // margin is then reset to 0 whether or not a load started.
            if (getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
                startLoadMore();
            }
            setFooterBottomMargin(0);
            break;
        }
        // The event still goes to ListView so that normal scrolling, clicks and flings keep
        // working alongside the pull handling.
        return super.onTouchEvent(ev);
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    /**
     * Negative heights from pushing back up are clamped to 0. The hint switches to its ready text
     * once the height passes the content height, but the arrow and hint are left alone while a
     * refresh is pending so the loading state stays on screen.
     */
    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = height;
        mHeaderContainer.setLayoutParams(lp);

        if (!mPullRefreshing) {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
            mHeaderHint.setText(height > mHeaderViewHeight
                    ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
        }
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    /**
     * The same clamp applies to the footer margin, and the ready hint appears once the margin
     * exceeds PULL_LOAD_MORE_DELTA, matching the release check in onTouchEvent.
     */
    private void setFooterBottomMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = margin;
        mFooterContent.setLayoutParams(lp);
        if (!mPullLoading) {
            setFooterHint(margin > PULL_LOAD_MORE_DELTA);
        }
    }

    private void setFooterHint(boolean ready) {
        mFooterHint.setVisibility(View.VISIBLE);
        mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
    }

    /**
     * 下拉刷新、加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * Called from the release handling in onTouchEvent; the owner calls stopRefresh when its
         * data is back.
         */
        public void onRefresh();

        /**
         * Called from startLoadMore, either after a release past the threshold or after a footer
         * click; the owner calls stopLoadMore afterwards.
         */
        public void onLoadMore();
    }
}
