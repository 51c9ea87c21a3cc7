/*
 * Base ArrayAdapter of BaseEntry items for the pull-to-refresh lists. The constructor passes the
 * context, the row layout id and the entry list to ArrayAdapter, and the ImageLoader argument is
 * left to subclasses.
 */
package com.lorverex.lspo.app.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.lorverex.lspo.entry.BaseEntry;

import java.util.List;

/**
 * 下拉刷新列表的adapter基类。各列表的子类自己实现getView，并各自保存传入的imageLoader。
 */
public class RefreshListAdapter extends ArrayAdapter<BaseEntry> {

    public RefreshListAdapter(Context context, int textViewResourceId,
            List<BaseEntry> objects, ImageLoader imageLoader) {
        super(context, textViewResourceId, objects);
    }
}
