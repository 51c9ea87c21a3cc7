/*
 * Fills life tips rows with a title and body text taken from LifeTipsEntry items that the
 * RefreshListAdapter base class holds. getView reuses the recycled row or inflates
 * life_tips_list_item, then binds the entry at the position through a holder built on each call.
 */
package com.lorverex.lspo.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorverex.lspo.R;
import com.lorverex.lspo.entry.BaseEntry;
import com.lorverex.lspo.entry.LifeTipsEntry;

import java.util.List;

public class LifeTipsAdapter extends RefreshListAdapter {
    private Context mContext;

    public LifeTipsAdapter(Context context, int textViewResourceId, List<BaseEntry> objects, ImageLoader mImageLoader) {
        super(context, textViewResourceId, objects, mImageLoader);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View LifeTipsView = convertView;
        if (LifeTipsView == null) {
            LifeTipsView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.life_tips_list_item, null);
        }
        LifeTipsViewHolder holder = new LifeTipsViewHolder(LifeTipsView);
        // The cast requires every item at this position to be a LifeTipsEntry; any other BaseEntry
        // subtype throws ClassCastException here.
        LifeTipsEntry entry = (LifeTipsEntry) getItem(position);
        // The null check guards only the log line; the setText calls below dereference entry
        // either way.
        if (entry != null) {
            Log.d("==== lspo ====", "get View position" + position);
        }
        holder.lifeTipsContent.setText(entry.getmSecretaryContent());
        holder.lifeTipsTitle.setText(entry.getmSecretaryTitle());
        holder.lifeTipsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.lifeTipsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return LifeTipsView;
    }

    protected class LifeTipsViewHolder {
        TextView lifeTipsContent;
        TextView lifeTipsTitle;

        /**
         * Looks up both text views by id on every call, so the view passed in must come from
         * life_tips_list_item.
         */
        public LifeTipsViewHolder(View v) {
            lifeTipsContent = (TextView) v.findViewById(R.id.life_tips_content);
            lifeTipsTitle = (TextView) v.findViewById(R.id.life_tips_title);
        }
    }
}
