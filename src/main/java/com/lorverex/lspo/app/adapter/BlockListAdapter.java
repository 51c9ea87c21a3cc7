/*
 * Shows a list of JSON strings as rows of one, two or three text blocks, where a row's shape
 * depends only on its position in a repeating four-row pattern. getView asks getItemViewType for
 * the shape, reuses the recycled view or inflates the matching layout, parses the row's string
 * with org.json and copies the block texts into a holder's views by key. Every row is forced to a
 * height of 240 pixels. Rows read their content by position through getItemContent; getItem is not
 * used for this.
 */
package com.lorverex.lspo.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorverex.lspo.R;

import java.util.ArrayList;

import org.json.JSONException;

public class BlockListAdapter extends BaseAdapter {
    /**
     * ListView requires view types in the range 0 to count minus 1; getItemViewType returns only
     * 1, 2 or 3, so a count of 4 covers them and type 0 is never used.
     */
    private final int VIEW_TYPE_COUNT = 4;
    private final int TYPE_ONE_BLOCK = 1;
    private final int TYPE_TWO_BLOCK = 2;
    private final int TYPE_THREE_BLOCK = 3;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<String> mPolicyContent;

    /**
     * The adapter keeps the caller's list itself rather than a copy, so later changes to that list
     * appear after notifyDataSetChanged; the size call in the log line means a null list throws
     * here.
     */
    public BlockListAdapter(Context context, ArrayList<String> PolicyContent) {
        mContext = context;
        mPolicyContent = PolicyContent;
        Log.d("==== lspo ====", "new a BlockListAdapter" + mPolicyContent.size());
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView without checking its layout works because ListView only passes in a
        // recycled view of the same view type as this position.
        View BlockView = convertView;
        int ViewType = this.getItemViewType(position);
        Log.d("==== lspo ====", "coming into get View");
            if (ViewType == TYPE_ONE_BLOCK) {
                Log.d("==== lspo ====", "one block");
                if (convertView == null)
                    BlockView = mLayoutInflater.inflate(R.layout.one_block_item, null);
                String text = "";
                try {
                    // If the string does not parse or lacks "oneBlockContent", the trace is
                    // printed and the block shows an empty string.
                    text = (new org.json.JSONObject(getItemContent(position)).getString("oneBlockContent"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The holder looks its views up again on every call; nothing is stored in the
                // view's tag.
                oneViewHolder holder = new oneViewHolder(BlockView);
                holder.firstText.setText(text);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        240);
                BlockView.setLayoutParams(layoutParams);
                holder.firstItem.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else if (ViewType == TYPE_TWO_BLOCK) {
                Log.d("==== lspo ====", "two block");
                String firstText = "";
                String secondText = "";
                if (convertView == null)
                    BlockView = mLayoutInflater.inflate(R.layout.two_block_item, null);
                try {
                    // Each key re-parses the whole string; if the first key is missing, the
                    // exception skips the second lookup and both blocks stay empty.
                    firstText = (new org.json.JSONObject(getItemContent(position)).getString("firstBlockContent"));
                    secondText = (new org.json.JSONObject(getItemContent(position)).getString("secondBlockContent"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                twoViewHolder holder = new twoViewHolder(BlockView);
                holder.firstText.setText(firstText);
                holder.secondText.setText(secondText);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        240);
                BlockView.setLayoutParams(layoutParams);
                holder.firstItem.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.secondItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                Log.d("==== lspo ====", "three block");
                if (convertView == null)
                    BlockView = mLayoutInflater.inflate(R.layout.three_block_item, null);
                String firstText = "";
                String secondText= "";
                String thirdText = "";
                try {
                    // As in the two-block case, the first key that fails leaves that block and all
                    // later blocks as empty strings.
                    firstText = (new org.json.JSONObject(getItemContent(position)).getString("firstBlockContent"));
                    secondText = (new org.json.JSONObject(getItemContent(position)).getString("secondBlockContent"));
                    thirdText = (new org.json.JSONObject(getItemContent(position)).getString("thirdBlockContent"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                threeViewHolder holder = new threeViewHolder(BlockView);
                holder.firstText.setText(firstText);
                holder.secondText.setText(secondText);
                holder.thirdText.setText(thirdText);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        240);
                BlockView.setLayoutParams(layoutParams);
                holder.firstItem.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.secondItem.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.thirdItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        return BlockView;
    }

    /**
     * Returns null for a position at or past the end of the list instead of throwing
     * IndexOutOfBoundsException.
     */
    private String getItemContent(int position){
        String sContent = null;
        if(position < mPolicyContent.size()) {
            sContent = mPolicyContent.get(position);
        }
        return sContent;
    }

    @Override
    public int getCount() {
        Log.d("==== lspo ====", "return count"+mPolicyContent.size());
        return mPolicyContent.size();
    }

    @Override
    public int getViewTypeCount() {
        Log.d("==== lspo ====", "getViewTypeCount"+VIEW_TYPE_COUNT);
        return VIEW_TYPE_COUNT;
    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers cannot get a row's data through the adapter; the row id is just
        // its position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position){
        // The row shape repeats every four positions as one, two, one, three blocks; for example
        // position 7 gives 7 % 4 = 3, a three-block row, and position 8 starts the cycle again
        // with one block. The default case only matters if a negative position gives a negative
        // remainder.
        int modPos = position % 4;
        int re;
        switch (modPos) {
            case 0:
                re = TYPE_ONE_BLOCK;
                break;
            case 1:
                re = TYPE_TWO_BLOCK;
                break;
            case 2:
                re = TYPE_ONE_BLOCK;
                break;
            case 3:
                re = TYPE_THREE_BLOCK;
                break;
            default:
                re = TYPE_ONE_BLOCK;
                break;
        }
        return re;
    }

    /**
     * Each holder type matches one layout's view ids, so it must be built on a view inflated from
     * that layout.
     */
    protected class oneViewHolder {
        TextView firstText;
        FrameLayout firstItem;

        public oneViewHolder(View v) {
            firstText = (TextView) v.findViewById(R.id.one_block_content);
            firstItem = (FrameLayout) v.findViewById(R.id.one_block);
        }
    }

    protected class twoViewHolder {
        TextView firstText;
        TextView secondText;
        LinearLayout firstItem;
        LinearLayout secondItem;

        public twoViewHolder(View v) {
            firstText = (TextView) v.findViewById(R.id.two_block_first_content);
            secondText = (TextView) v.findViewById(R.id.two_block_second_content);
            firstItem = (LinearLayout) v.findViewById(R.id.two_block_first);
            secondItem = (LinearLayout) v.findViewById(R.id.two_block_second);
        }
    }

    protected class threeViewHolder {
        TextView firstText;
        TextView secondText;
        TextView thirdText;
        LinearLayout firstItem;
        LinearLayout secondItem;
        LinearLayout thirdItem;

        public threeViewHolder(View v) {
            firstText = (TextView) v.findViewById(R.id.three_block_first_content);
            secondText = (TextView) v.findViewById(R.id.three_block_second_content);
            thirdText = (TextView) v.findViewById(R.id.three_block_third_content);
            firstItem = (LinearLayout) v.findViewById(R.id.three_block_first);
            secondItem = (LinearLayout) v.findViewById(R.id.three_block_second);
            thirdItem = (LinearLayout) v.findViewById(R.id.three_block_third);
        }
    }

}
