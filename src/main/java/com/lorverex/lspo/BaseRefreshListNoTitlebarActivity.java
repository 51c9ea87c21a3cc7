/*
 * A variant of the pull-to-refresh list activity that first shows locally stored entries and
 * starts loading without a simulated gesture. onCreate binds the adapter over mEntries and then
 * calls the loadLocalData hook. A subclass that fills mEntries from local data calls
 * afterLoadedLocalData, which redraws the list and requests page 1 from the network. If nothing
 * has loaded and no error has occurred, onResume calls startLoadMore on the list directly. Paging
 * goes through getStartIndex and afterResponse, which advances mPageIndex after each page that
 * arrives.
 */
package com.lorverex.lspo;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BaseRefreshListNoTitlebarActivity extends BaseActivity implements
        View.OnTouchListener, XListView.IXListViewListener {
    protected static enum ActionType {
        REFRESH, LOADMORE
    }

    private XListView mLvInfo;
    
    // 是否成功加载第一页数据
    private boolean mHasData = false;
    /**
     * Set only by showErrorDialog; once true, onResume stops starting a load.
     */
    private boolean mInError = false;
    private ArrayList<BaseEntry> mEntries = new ArrayList<BaseEntry>();
    private ArrayAdapter<BaseEntry> mAdapter;

    private float mDownX = 0;
    private Handler mHandler;
    private int mStartIndex = 1;
    private int mPageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewflipper_one_no_titlebar);

        mLvInfo = (XListView) this.findViewById(R.id.xListView);
        mLvInfo.setPullLoadEnable(true);
        mLvInfo.setPullRefreshEnable(true);
        mLvInfo.setXListViewListener(this);
        mLvInfo.setOnItemClickListener(createLvItemClickListener());
        mHandler = new Handler();

        mAdapter = initAdapter();
        mLvInfo.setAdapter(mAdapter);
        
        // Runs after the adapter is bound, so entries that the hook adds to mEntries can be shown
        // by notifying that adapter.
        loadLocalData();
        
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        Log.d("==== lspo ====", "baseRefresh no title bar Activity ");

        // With no page loaded and no error yet, the list is told to start loading more. A resume
        // after a failure does not retry.
        if (!mHasData && !mInError) {
            mLvInfo.startLoadMore();
        }
    }

    protected ArrayAdapter<BaseEntry> initAdapter() {
        return new RefreshListAdapter(BaseRefreshListNoTitlebarActivity.this, 0, mEntries,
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
        mEntries.clear();
        mAdapter.notifyDataSetChanged();
        // Resetting the indexes makes the next LOADMORE request page 1.
        resetIndex();
        mLvInfo.startLoadMore();
    }

    protected void onLoad() {
        Log.d("==== lspo ====", "BaseRefreshListNoTitleBarActivity:onLoad");
        mLvInfo.stopRefresh();
        mLvInfo.stopLoadMore();

        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    hh:mm:ss");
        String date = sDateFormat.format(new Date());
        mLvInfo.setRefreshTime(date);
    }

    @Override
    public void onRefresh() {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This variant keeps the same adapter and notifies it, unlike the version that
                // rebuilds the adapter on refresh.
                mEntries.clear();
                mAdapter.notifyDataSetChanged();
                loadPage(ActionType.REFRESH);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage(ActionType.LOADMORE);
            }
        }, 0);
    }

    protected void afterResponse() {
        mHasData = true;
        // Example: once page 1 arrives, mPageIndex becomes 2 and the next LOADMORE requests page
        // 2.
        mPageIndex++;
        mAdapter.notifyDataSetChanged();
        onLoad();
    }
    
    /**
     * Called by subclasses once local data is in mEntries. It shows that data, then refreshes from
     * page 1, which clears mEntries when the network reply arrives.
     */
    protected void afterLoadedLocalData() {
        mAdapter.notifyDataSetChanged();
        loadPage(ActionType.REFRESH);
    }

    /**
     * Subclasses fetch the page from getStartIndex(action), fill mEntries, and call afterResponse
     * or showErrorDialog.
     */
    protected void loadPage(ActionType action) {

    }
    
    /**
     * Hook, empty by default. Subclasses may fill mEntries from local storage and then call
     * afterLoadedLocalData.
     */
    protected void loadLocalData() {
        
    }

    /**
     * REFRESH resets both indexes to 1. LOADMORE returns mPageIndex, for example 3 after two pages
     * have loaded.
     */
    protected int getStartIndex(ActionType action) {
        switch (action) {
        case REFRESH:
            mPageIndex = 1;
            mStartIndex = 1;
            break;
        case LOADMORE:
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
        // The flag is set before onLoad stops the spinners and the network error toast is shown.
        mInError = true;
        onLoad();
        Toast.makeText(BaseRefreshListNoTitlebarActivity.this, R.string.error_network,
                Toast.LENGTH_SHORT).show();
    }

    protected void resetIndex() {
        mStartIndex = 1;
        mPageIndex = 1;

        return;
    }

    /**
     * Returns a listener that does nothing; subclasses override it to react to item taps.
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
