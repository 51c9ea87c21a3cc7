/*
 * A base activity that shows a pull-to-refresh list of BaseEntry items and pages through them.
 * Subclasses override loadPage to fetch data into getEntries(), then call afterResponse on success
 * or showErrorDialog on failure. onCreate makes the activity the XListView's listener and binds an
 * adapter over mEntries. Until a first page has loaded and no error has occurred, onResume
 * simulates a pull-down gesture so the list starts a refresh. onRefresh and onLoadMore post
 * loadPage through mHandler, getStartIndex turns the action into the page to request, and
 * afterResponse moves mPageIndex on by one.
 */
package com.lorverex.lspo;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.lorverex.lspo.app.adapter.RefreshListAdapter;
import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.app.util.XListView;
import com.lorverex.lspo.entry.BaseEntry;
import com.lorverex.lspo.global.Macro;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BaseRefreshListActivity extends BaseActivity implements
        View.OnTouchListener, XListView.IXListViewListener {
    /**
     * REFRESH restarts paging at page 1; LOADMORE asks for the page after the last one loaded.
     */
    protected static enum ActionType {
        REFRESH, LOADMORE
    }

    private XListView mLvInfo;
    
    // 是否成功加载第一页数据
    private boolean mHasData = false;
    /**
     * Set by showErrorDialog and not reset anywhere in this class, so after an error onResume no
     * longer starts the automatic refresh.
     */
    private boolean mInError = false;
    /**
     * Backing list handed to the adapter; subclasses add to it through getEntries and then call
     * afterResponse so the list redraws.
     */
    private ArrayList<BaseEntry> mEntries = new ArrayList<BaseEntry>();
    private ArrayAdapter<BaseEntry> mAdapter;

    private float mDownX = 0;
    private Handler mHandler;
    /**
     * mPageIndex is the next page to fetch and starts at 1; mStartIndex holds the value
     * getStartIndex last returned.
     */
    private int mStartIndex = 1;
    private int mPageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewflipper_one);

        Display display = this.getWindowManager().getDefaultDisplay();
        // Publishes the screen height in a static field on Macro so other code can read it.
        Macro.winHeight = display.getHeight();
        Log.d("==== lspo ====", "height=" + display.getHeight() + "width="
                + display.getWidth());

        mLvInfo = (XListView) this.findViewById(R.id.xListView);
        mLvInfo.setPullLoadEnable(true);
        mLvInfo.setPullRefreshEnable(true);
        mLvInfo.setXListViewListener(this);
        mLvInfo.setOnItemClickListener(createLvItemClickListener());
        mHandler = new Handler();

        mAdapter = initAdapter();
        mLvInfo.setAdapter(mAdapter);
        
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The events must arrive in this order: DOWN at y 100, then MOVE at y 500, a 400 pixel
        // downward drag at the same x.
        if (!mHasData && !mInError) {
            // 一定要先模拟MotionEvent.ACTION_DOWN，再模拟MotionEvent.ACTION_MOVE
            mLvInfo.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 200,
                    100, 0));
            mLvInfo.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 200,
                    500, 0));
            // 延迟200毫秒后模拟抬起，触发下拉刷新
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The UP is posted 200 ms later at the MOVE's position, which ends the drag
                    // and, per the comment above, fires the pull-down refresh.
                    mLvInfo.onTouchEvent(MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                            200, 500, 0));
                }

            }, 200);
        }
    }

    protected ArrayAdapter<BaseEntry> initAdapter() {
        return new RefreshListAdapter(BaseRefreshListActivity.this, 0, mEntries,
                HttpManager.getInstance().getImageLoader());
    }

    protected ArrayAdapter<BaseEntry> getAdapter() {
        return mAdapter;
    }

    protected ArrayList<BaseEntry> getEntries() {
        return mEntries;
    }

    /**
     * Only records where a horizontal swipe starts, and clears it on UP. Returns false for actions
     * other than DOWN, UP and MOVE.
     */
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = true;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            mDownX = event.getX();
            break;
        }
        case MotionEvent.ACTION_UP: {
            mDownX = 0;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            break;
        }
        default:
            consumed = false;
            break;
        }

        return consumed;
    }

    protected void refresh() {
        Log.d("==== lspo ====", "BaseRefreshListActivity:refresh");
        // Indexes are reset before startLoadMore, so a LOADMORE that follows asks getStartIndex
        // for page 1, not the old page.
        mEntries.clear();
        mAdapter.notifyDataSetChanged();
        resetIndex();
        mLvInfo.startLoadMore();
    }

    protected void onLoad() {
        Log.d("==== lspo ====", "BaseRefreshListActivity:onLoad");
        // Both spinners are stopped because onLoad ends a refresh and a load-more alike.
        mLvInfo.stopRefresh();
        mLvInfo.stopLoadMore();

        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    hh:mm:ss");
        String date = sDateFormat.format(new Date());
        mLvInfo.setRefreshTime(date);
    }

    @Override
    public void onRefresh() {
        Log.d("==== lspo ====", "BaseRefreshList  onRefresh");

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEntries.clear();
                // A new adapter is built and set instead of notifying the old one; mEntries is
                // cleared first, so the new adapter starts empty.
                mAdapter = initAdapter();
                mLvInfo.setAdapter(mAdapter);
                loadPage(ActionType.REFRESH);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        Log.d("==== lspo ====", "BaseRefreshList  onLoadMore");

        // A delay of 0 still defers loadPage until the current message on the main thread has
        // finished.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage(ActionType.LOADMORE);
            }
        }, 0);
    }

    protected void afterResponse() {
        Log.d("==== lspo ====", "BaseRefreshList  afterResponse");

        mHasData = true;
        // Example: after a refresh fetches page 1, mPageIndex becomes 2, so the next LOADMORE
        // requests page 2.
        mPageIndex++;
        mAdapter.notifyDataSetChanged();
        onLoad();
    }

    /**
     * Hook for subclasses: fetch the page given by getStartIndex(action), add the entries, then
     * call afterResponse or showErrorDialog.
     */
    protected void loadPage(ActionType action) {

    }

    protected int getStartIndex(ActionType action) {
        switch (action) {
        case REFRESH:
            mPageIndex = 1;
            mStartIndex = 1;
            break;
        case LOADMORE:
            // LOADMORE does not change mPageIndex; only afterResponse advances it, so a failed
            // request asks for the same page again next time.
            mStartIndex = mPageIndex;
            break;
        default:
            mPageIndex = 1;
            mStartIndex = 1;
            break;

        }
        return mStartIndex;
    }

    protected void showErrorDialog() {
        // Set before onLoad so the spinners stop and the error state is in place before the toast
        // appears.
        mInError = true;
        onLoad();
        Toast.makeText(BaseRefreshListActivity.this, R.string.error_network,
                Toast.LENGTH_SHORT).show();
    }

    protected void resetIndex() {
        mStartIndex = 1;
        mPageIndex = 1;

        return;
    }

    /**
     * The default listener ignores clicks; subclasses override this to open an item.
     */
    protected AdapterView.OnItemClickListener createLvItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            }
            
        };
    }
}
