/*
 * Renders a feed whose rows alternate between a single full-width block and two side-by-side
 * blocks, each filled from a JSON sub-object of the item's ObjectEntry parsed into a
 * LifeTipsEntry. A block with an image URL shows the title over a network image; a block without
 * one shows the title on a plain text background. Tapping a block opens NewsInfoDetailActivity
 * with that block's parsed entry. Item data comes through the RefreshListAdapter constructor, and
 * images load through the Volley ImageLoader. Row heights are derived from Macro.winWidth.
 */
package com.lorverex.lspo.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorverex.lspo.NewsInfoDetailActivity;
import com.lorverex.lspo.R;
import com.lorverex.lspo.entry.BaseEntry;
import com.lorverex.lspo.entry.LifeTipsEntry;
import com.lorverex.lspo.entry.ObjectEntry;
import com.lorverex.lspo.global.Macro;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretaryListAdapter extends RefreshListAdapter {

    private Context mContext;
    private ImageLoader mImageLoader;
    private LayoutInflater mLayoutInflater;
    private ArrayList<String> mPolicyContent;
    private int mHeight;
    private final int VIEW_TYPE_COUNT=2;
    /**
     * These two values are the only ones that getItemViewType produces.
     */
    private final int TYPE_ONE_BLOCK=1;
    private final int TYPE_TWO_BLOCK=2;

    public SecretaryListAdapter(Context context, int textViewResourceId,
                                List<BaseEntry> objects,ImageLoader imageLoader,int Height) {	// View layout, List data
        super(context, textViewResourceId, objects, imageLoader);
        mContext = context;
        mImageLoader = imageLoader;
        Log.d("==== lspo ====","init adapter:"+Height);
        // Taller screens use a smaller fraction of the height. For example, 1920 gives 1920*5/36 =
        // 266 after integer division, while 1280 gives 1280/4 = 320.
        if (Height>1500)
            mHeight=Height*5/36;
        else
            mHeight=Height/4;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions get one block and odd positions get two, so position 0 gives
        // TYPE_ONE_BLOCK and position 3 gives TYPE_TWO_BLOCK. The trailing return exists for the
        // compiler, because position%2 is 0 or 1 for any non-negative position.
        switch(position%2)
        {
            case 1:
                return TYPE_TWO_BLOCK;
            case 0:
                return TYPE_ONE_BLOCK;
        }
        return TYPE_ONE_BLOCK;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new layout is inflated on every call and convertView is not read, so each row's holder
        // and listeners are always built fresh.
        View view = null;

        int ViewType = getItemViewType(position);
        Log.d("==== lspo ====", "coming into get View"+position);
        JSONObject jo;
        if(ViewType==TYPE_ONE_BLOCK)
        {
            Log.d("==== lspo ====", "one block");
            view=mLayoutInflater.inflate(R.layout.one_block_item,null);
            jo=new JSONObject();
            // The parsed entry is final so the click listener below can pass it to the detail
            // screen.
            final LifeTipsEntry oneEntry=new LifeTipsEntry();
            final oneViewHolder holder=new oneViewHolder(view);
            try {
                // Items from the base adapter are expected to be ObjectEntry. A failed cast or a
                // missing key lands in the catch blocks below, and the row is then returned only
                // partly filled.
                ObjectEntry entry = (ObjectEntry) getItem(position);
                if(entry==null)
                    Log.d("==== lspo ====", "position"+position);
                // A single-block item carries its data under the "oneBlockContent" key.
                jo=entry.getObject().getJSONObject("oneBlockContent");

                oneEntry.parse(jo);

                holder.firstText.setText(oneEntry.getmSecretaryTitle());
                // With no image URL, the caption view is hidden and the title goes to the plain
                // background text instead. Otherwise the title overlays the image that
                // NetworkImageView fetches through the shared ImageLoader.
                if(oneEntry.getImageURL83().equals("")){
                    holder.firstText.setVisibility(View.GONE);
                    holder.firstTextBg.setText(oneEntry.getmSecretaryTitle());
                }
                else{
                    holder.firstText.setText(oneEntry.getmSecretaryTitle());
                    holder.firstImg.setImageUrl(oneEntry.getImageURL83(),mImageLoader);
                }
                // The row height is 3/8 of the window width after taking 16 off each side. For
                // example, a window 1080 wide gives (1080-32)*3/8 = 393.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (Macro.winWidth-16*2)*3/8);
                view.setLayoutParams(lp);

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This listener is registered outside the try block, so the row stays clickable even
            // if parsing threw. The detail activity receives the entry as a Parcelable under
            // "object", and FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already on top.
            holder.firstItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =new Intent(mContext.getApplicationContext(),NewsInfoDetailActivity.class);
                    Bundle b=new Bundle();
                    b.putParcelable("object", oneEntry);
                    intent.putExtras(b);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mContext.startActivity(intent);
                }
            });
        }
        else
        {
            Log.d("==== lspo ====", "two block");
            view=mLayoutInflater.inflate(R.layout.equal_two_block_item,null);
            final twoViewHolder holder = new twoViewHolder(view);
            jo=new JSONObject();
            JSONObject jo2=new JSONObject();
            final LifeTipsEntry oneEntry=new LifeTipsEntry();
            final LifeTipsEntry twoEntry=new LifeTipsEntry();
            try {
                ObjectEntry entry = (ObjectEntry) getItem(position);
                Log.d("==== lspo ====", "entry length" + entry.getObject().length());
                // The first block always reads "firstBlockContent". The second block is filled
                // only when the item object has exactly two keys.
                jo = entry.getObject().getJSONObject("firstBlockContent");
                oneEntry.parse(jo);
                // Two-block rows use getImageURL43 rather than the single block's getImageURL83.
                // An empty URL falls back to the text background, as in the single-block branch.
                if(oneEntry.getImageURL43().equals("")){
                    holder.firstText.setVisibility(View.GONE);
                    holder.firstTextBg.setText(oneEntry.getmSecretaryTitle());
                }
                else {
                    holder.firstText.setText(oneEntry.getmSecretaryTitle());
                    holder.firstImg.setImageUrl(oneEntry.getImageURL43(), mImageLoader);
                }

                // With any other key count, for example only "firstBlockContent", the whole second
                // block is hidden: its image, its caption and its background container.
                if (entry.getObject().length() == 2) {
                    jo2 = entry.getObject().getJSONObject("secondBlockContent");
                    twoEntry.parse(jo2);
                    if (twoEntry.getImageURL43().equals("")) {
                        holder.secondText.setVisibility(View.GONE);
                        holder.secondTextBg.setText(twoEntry.getmSecretaryTitle());
                    } else {
                        holder.secondText.setText(twoEntry.getmSecretaryTitle());
                        holder.secondImg.setImageUrl(twoEntry.getImageURL43(), mImageLoader);
                    }
                } else {
                    holder.secondImg.setVisibility(View.GONE);
                    holder.secondText.setVisibility(View.GONE);
                    holder.secondBg.setVisibility(View.GONE);
                }
                // The height comes out close to the single block's; a window 1080 wide gives
                // (1080-37)*3/8 = 391 after integer division.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (Macro.winWidth-37)*3/8);
                view.setLayoutParams(lp);
                // These listeners are set inside the try block, so a row whose parsing threw
                // before this point gets no click handling.
                holder.firstItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =new Intent(mContext.getApplicationContext(),NewsInfoDetailActivity.class);
                        Bundle b=new Bundle();
                        b.putParcelable("object", oneEntry);
                        intent.putExtras(b);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mContext.startActivity(intent);
                    }
                });
                // The second block gets a listener only when it was filled and shown, using the
                // same key-count test as above.
                if(entry.getObject().length()==2) {
                    holder.secondItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext.getApplicationContext(), NewsInfoDetailActivity.class);
                            Bundle b = new Bundle();
                            b.putParcelable("object", twoEntry);
                            intent.putExtras(b);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mContext.startActivity(intent);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return view;
    }

    /**
     * Looks up the views of a two-block row once. secondBg is the container that is hidden when
     * the item has no second block.
     */
    protected class twoViewHolder
    {
        TextView firstText;
        TextView secondText;
        TextView firstTextBg;
        TextView secondTextBg;
        FrameLayout firstItem;
        FrameLayout secondItem;
        NetworkImageView firstImg;
        NetworkImageView secondImg;
        RelativeLayout secondBg;
        public twoViewHolder(View v)
        {
            firstText=(TextView)v.findViewById(R.id.equal_two_block_first_content);
            secondText=(TextView)v.findViewById(R.id.equal_two_block_second_content);
            firstTextBg=(TextView)v.findViewById(R.id.equal_two_first_content_bg);
            secondTextBg=(TextView)v.findViewById(R.id.equal_two_second_content_bg);
            firstItem=(FrameLayout)v.findViewById(R.id.equal_two_block_first);
            secondItem=(FrameLayout)v.findViewById(R.id.equal_two_block_second_form);
            firstImg=(NetworkImageView)v.findViewById(R.id.equal_two_first_img);
            secondImg=(NetworkImageView)v.findViewById(R.id.equal_two_second_img);
            secondBg=(RelativeLayout)v.findViewById(R.id.equal_two_block_second);
        }
    }

    /**
     * Looks up the views of a single-block row: the caption, the tappable frame, the network image
     * and the text that is shown when there is no image.
     */
    protected class oneViewHolder
    {
        TextView firstText;
        FrameLayout firstItem;
        NetworkImageView firstImg;
        TextView firstTextBg;
        public oneViewHolder(View v)
        {
            firstText=(TextView)v.findViewById(R.id.one_block_content);
            firstItem=(FrameLayout)v.findViewById(R.id.one_block);
            firstImg=(NetworkImageView)v.findViewById(R.id.one_block_img);
            firstTextBg=(TextView)v.findViewById(R.id.one_block_content_bg);
        }
    }
}
