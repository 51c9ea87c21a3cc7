/*
 * Renders a list of ObjectEntry items as rows of one, two or three tappable tiles, choosing the
 * tile count from the row's position. getItemViewType maps each position to a layout. getView
 * inflates that layout, reads the oneBlockContent, firstBlockContent, secondBlockContent or
 * thirdBlockContent objects from the entry's JSONObject, parses each into a LifeTipsEntry, and
 * fills a holder's views with its title and image. A tap on a tile opens NewsInfoDetailActivity
 * with that tile's LifeTipsEntry as the "object" parcelable. Row heights come from Macro.winWidth,
 * and the constructor's ImageLoader fetches images for every NetworkImageView.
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

@SuppressWarnings("unused")
public class PartyPolicyListAdapter extends RefreshListAdapter {
	private ArrayList<String> mPolicyContent;
	private Context mContext;
	private ImageLoader mImageLoader;
	private int mHeight;
	private LayoutInflater mLayoutInflater;
    private  final  int VIEW_TYPE_COUNT = 4;
    private  final  int TYPE_ONE_BLOCK = 1;
    private  final  int TYPE_TWO_BLOCK =2;
    private  final  int TYPE_THREE_BLOCK = 3;
	public PartyPolicyListAdapter(Context context, int textViewResourceId,
			List<BaseEntry> objects, ImageLoader imageLoader, int Height) {
		super(context, textViewResourceId, objects, imageLoader);
		mContext = context;
		mImageLoader = imageLoader;

		Log.d("==== lspo ====", "init adapter:"+Height);
		// Integer division: a Height of 1000 gives 200, and 1004 also gives 200.
		mHeight=Height/5;
		mLayoutInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	@Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType result to lie between 0 and getViewTypeCount()-1;
        // this returns 4*2+1 = 9, so the types 1, 2 and 3 fit.
        return VIEW_TYPE_COUNT*2+1;
	 }
	 
	@Override
    public int getItemViewType(int position) {
        // The layout repeats every four rows: offsets 0 and 2 get one tile, 1 gets two and 3 gets
        // three. So position 5 (5 % 4 = 1) is a two-tile row and position 7 is a three-tile row,
        // and the default branch is not reached for non-negative positions.
        int type = position%4;
        switch (type) {
            case 0:
            case 2:
                return TYPE_ONE_BLOCK;
            case 1:
            	return TYPE_TWO_BLOCK;
            case 3:
            	return TYPE_THREE_BLOCK;
            default:
            	return TYPE_ONE_BLOCK;
           }
       }
	
	/**
	 * convertView is not consulted, so each call inflates a fresh layout and no visibility change
	 * from an earlier row carries over. Every branch catches parse and lookup failures by printing
	 * the stack trace, so a malformed entry still yields a row with unfilled tiles, and its
	 * first-tile click listener is still bound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView=null;
		int ViewType = getItemViewType(position);
		
		Log.d("==== lspo ====", "coming into get View:"+position);
		if (ViewType ==TYPE_ONE_BLOCK){
			Log.d("==== lspo ====", "one block set height:"+mHeight);
			// Inflating with a null parent drops the layout root's own params, which is why the
			// row size is set explicitly with AbsListView.LayoutParams further down.
			rowView=mLayoutInflater.inflate(R.layout.one_block_item, null);
			JSONObject oneBlockContent = new JSONObject();
			final LifeTipsEntry oneEntry = new LifeTipsEntry();

			final oneViewHolder Holder = new oneViewHolder(rowView);

			try {
				final ObjectEntry entry = (ObjectEntry) getItem(position);
				if (entry==null){
					Log.d("==== lspo ====", "position"+position);
				}
				// A single-tile item must hold a "oneBlockContent" object; if it is missing,
				// getJSONObject throws and the rest of the try block, including the row height, is
				// skipped.
				oneBlockContent = entry.getObject().getJSONObject("oneBlockContent");
 				oneEntry.parse(oneBlockContent);
				Holder.firstText.setText(oneEntry.getmSecretaryTitle());
				// Without an image URL the overlay title is hidden and the title goes to the
				// background text view instead; with one, the title stays on the overlay and
				// NetworkImageView loads the image through the shared ImageLoader.
				if (oneEntry.getImageURL83().equals("")){
					Holder.firstText.setVisibility(View.GONE);
					
					Holder.firstTextBg.setText(oneEntry.getmSecretaryTitle());
				}else{
					Holder.firstText.setText(oneEntry.getmSecretaryTitle());
					Holder.firstImg.setImageUrl(oneEntry.getImageURL83(),mImageLoader);
				}
						
				// Single-tile height is three eighths of the window width less 32: for winWidth
				// 1080 that is 1048*3/8 = 393 with integer division. Unlike the other two
				// branches, this sits inside the try, so a failed parse leaves the row without
				// these params.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (Macro.winWidth - 32)*3/8);  
				rowView.setLayoutParams(lp);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			//点击事件在这里
			Holder.firstItem.setOnClickListener(new View.OnClickListener(){

	    	@Override
			public void onClick(View v) {
			// The listener captures oneEntry, so a tap sends whatever the parse managed to fill
			// in. The Intent is built from the application context but started through mContext.
			Intent intent = new Intent(mContext.getApplicationContext(),
						NewsInfoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("object", oneEntry);
				intent.putExtras(bundle);
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing NewsInfoDetailActivity in the
				// task to the front instead of stacking a new one, and that instance receives the
				// extras through onNewIntent.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mContext.startActivity(intent);
		}}); 

		}else if(ViewType ==TYPE_TWO_BLOCK){
			Log.d("==== lspo ====", "two block");
			rowView=mLayoutInflater.inflate(R.layout.two_block_item, null);
			final twoViewHolder Holder = new twoViewHolder(rowView);

			JSONObject firstBlockContent = new JSONObject();
			JSONObject secondBlockContent = new JSONObject();
			final LifeTipsEntry oneEntry = new LifeTipsEntry();
			final LifeTipsEntry twoEntry = new LifeTipsEntry();
			try {
				ObjectEntry entry = (ObjectEntry) getItem(position);

				firstBlockContent = entry.getObject().getJSONObject("firstBlockContent");
 				oneEntry.parse(firstBlockContent);
				
 				if (oneEntry.getImageURL23().equals("")){
					Holder.firstText.setVisibility(View.GONE);
					Holder.firstTextBg.setText(oneEntry.getmSecretaryTitle());
				}else{
					Holder.firstText.setText(oneEntry.getmSecretaryTitle());
					Holder.firstImg.setImageUrl(oneEntry.getImageURL23(),mImageLoader);
				}
 				
				// The second tile is filled only when the item's JSONObject has exactly two keys.
				// With any other count, the second image, text and background are hidden and no
				// listener is set on the second form.
				if (entry.getObject().length()==2){
 					secondBlockContent = entry.getObject().getJSONObject("secondBlockContent");
					twoEntry.parse(secondBlockContent);
					
					if (twoEntry.getImageURL43().equals("")){
						Holder.secondText.setVisibility(View.GONE);
						Holder.secondTextBg.setText(twoEntry.getmSecretaryTitle());
					}else{
						Holder.secondText.setText(twoEntry.getmSecretaryTitle());
						Holder.secondImg.setImageUrl(twoEntry.getImageURL43(),mImageLoader);
					}
					
					Holder.secodForm.setOnClickListener(new View.OnClickListener(){

  		    	@Override
  				public void onClick(View v) {
  				Intent intent = new Intent(mContext.getApplicationContext(),
  							NewsInfoDetailActivity.class);
  					Bundle bundle = new Bundle();
  					bundle.putParcelable("object", twoEntry);
  					intent.putExtras(bundle);
  					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
  					mContext.startActivity(intent);
  			}});

				} 
				else{
					Holder.secondImg.setVisibility(View.GONE);
					Holder.secondText.setVisibility(View.GONE);
					Holder.secondBg.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Two- and three-tile rows share a height of a third of the window width less 42: for
			// winWidth 1080 that is 1038/3 = 346. This runs after the try, so it applies even when
			// parsing failed.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (Macro.winWidth - 42)/3);  
			rowView.setLayoutParams(lp);
			
			//点击事件在这里
			Holder.firstItem.setOnClickListener(new View.OnClickListener(){

	    	@Override
			public void onClick(View v) {
			Intent intent = new Intent(mContext.getApplicationContext(),
						NewsInfoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("object", oneEntry);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mContext.startActivity(intent);
		}}); 	
						
		}else{
			Log.d("==== lspo ====", "three block");
			rowView=mLayoutInflater.inflate(R.layout.three_block_item, null);
			final threeViewHolder Holder = new threeViewHolder(rowView);
			JSONObject firstBlockContent = new JSONObject();
			JSONObject secondBlockContent = new JSONObject();
			JSONObject thirdBlockContent = new JSONObject();
			final LifeTipsEntry oneEntry = new LifeTipsEntry();
			final LifeTipsEntry twoEntry = new LifeTipsEntry();
			final LifeTipsEntry threeEntry = new LifeTipsEntry();

			try {
				ObjectEntry entry = (ObjectEntry) getItem(position);
				// Blocks are filled from third to first. A third tile appears only when the
				// JSONObject has exactly three keys; otherwise its image, text and form are
				// hidden. A JSONException here, such as a missing "thirdBlockContent", jumps to
				// the catch and leaves the second and first tiles unfilled.
				if (entry.getObject().length()==3){
					thirdBlockContent = entry.getObject().getJSONObject("thirdBlockContent");
					threeEntry.parse(thirdBlockContent);
					
					if (threeEntry.getImageURL23().equals("")){
						Holder.thirdText.setVisibility(View.GONE);
						Holder.thirdTextBg.setText(threeEntry.getmSecretaryTitle());
					}else{
						Holder.thirdText.setText(threeEntry.getmSecretaryTitle());
						Holder.thirdImg.setImageUrl(threeEntry.getImageURL23(),mImageLoader);
					}
					Holder.thirdItem.setOnClickListener(new View.OnClickListener(){

			       		    	@Override
			       				public void onClick(View v) {
			       				Intent intent = new Intent(mContext.getApplicationContext(),
			       							NewsInfoDetailActivity.class);
			       					Bundle bundle = new Bundle();
			       					bundle.putParcelable("object", threeEntry);
			       					intent.putExtras(bundle);
			       					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			       					mContext.startActivity(intent);
			       			}});

				}
				else{
					Holder.thirdImg.setVisibility(View.GONE);
					Holder.thirdText.setVisibility(View.GONE);
					Holder.thirdForm.setVisibility(View.GONE);
					
				}
				
				// Any key count above one shows the second tile. So an object with two keys gets a
				// hidden third tile and a visible second one, while an object with a single key
				// hides both.
				if (entry.getObject().length()>1){
					secondBlockContent = entry.getObject().getJSONObject("secondBlockContent");
					twoEntry.parse(secondBlockContent);
					
					if (twoEntry.getImageURL23().equals("")){
						Holder.secondText.setVisibility(View.GONE);
						Holder.secondTextBg.setText(twoEntry.getmSecretaryTitle());
					}else{
						Holder.secondText.setText(twoEntry.getmSecretaryTitle());
						Holder.secondImg.setImageUrl(twoEntry.getImageURL23(),mImageLoader);
					}
					Holder.secondItem.setOnClickListener(new View.OnClickListener(){

		    		    	@Override
		    				public void onClick(View v) {
		    				Intent intent = new Intent(mContext.getApplicationContext(),
		    							NewsInfoDetailActivity.class);
		    					Bundle bundle = new Bundle();
		    					bundle.putParcelable("object", twoEntry);
		    					intent.putExtras(bundle);
		    					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    					mContext.startActivity(intent);
		    			}});

				}
				else{
					Holder.secondImg.setVisibility(View.GONE);
					Holder.secondText.setVisibility(View.GONE);
					Holder.secondForm.setVisibility(View.GONE);
					
				}

				// The first block is read last and unconditionally. Its click listener is bound
				// below, outside the try, so the first tile stays clickable even when this lookup
				// fails.
				firstBlockContent = entry.getObject().getJSONObject("firstBlockContent");
 				oneEntry.parse(firstBlockContent);
                if (oneEntry.getImageURL23().equals("")){
 					Holder.firstText.setVisibility(View.GONE);
 					Holder.firstTextBg.setText(oneEntry.getmSecretaryTitle());
 				}else{
 					Holder.firstText.setText(oneEntry.getmSecretaryTitle());
 					Holder.firstImg.setImageUrl(oneEntry.getImageURL23(),mImageLoader);
 				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (Macro.winWidth - 42)/3);  
			rowView.setLayoutParams(lp);
			
			Holder.firstItem.setOnClickListener(new View.OnClickListener(){

	    	@Override
			public void onClick(View v) {
			Intent intent = new Intent(mContext.getApplicationContext(),
						NewsInfoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("object", oneEntry);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mContext.startActivity(intent);
		}});
			
		}

		return rowView;
	}
	
	/**
	 * Looks up the single-tile views in a freshly inflated one_block_item layout. It is never
	 * stored as a view tag, so it is rebuilt for every row.
	 */
	protected class oneViewHolder {
		TextView firstText;        
		TextView firstTextBg;  
		FrameLayout firstItem;      
		NetworkImageView firstImg;     

		public oneViewHolder(View v) {
			firstText=(TextView)v.findViewById(R.id.one_block_content);
			firstTextBg=(TextView)v.findViewById(R.id.one_block_content_bg);
			firstItem=(FrameLayout)v.findViewById(R.id.one_block);
			firstImg=(NetworkImageView) v.findViewById(R.id.one_block_img);
		}
	}

	/**
	 * Maps the two_block_item views: secodForm carries the second tile's click listener, while
	 * secondBg is the container hidden when there is no second block.
	 */
	protected class twoViewHolder {
		TextView firstText;        
		TextView secondText;        

		TextView secondTextBg;        
		TextView firstTextBg;        

		FrameLayout firstItem;  
		FrameLayout secodForm;
		RelativeLayout secondBg;        

		NetworkImageView firstImg;     
		NetworkImageView secondImg;     
		

		public twoViewHolder(View v) {
			firstText=(TextView)v.findViewById(R.id.two_block_first_content);
			secondText=(TextView)v.findViewById(R.id.two_block_second_content);
			
			firstTextBg=(TextView)v.findViewById(R.id.two_first_content_bg);
			secondTextBg=(TextView)v.findViewById(R.id.two_second_content_bg);
			
			firstItem=(FrameLayout)v.findViewById(R.id.two_block_first);
			firstImg=(NetworkImageView) v.findViewById(R.id.two_first_img);
			secondImg=(NetworkImageView) v.findViewById(R.id.two_second_img);
			
			secodForm=(FrameLayout) v.findViewById(R.id.two_second_form);
			secondBg=(RelativeLayout) v.findViewById(R.id.two_block_second);			
		}
	}
	/**
	 * Maps the three_block_item views: secondForm and thirdForm are the containers hidden when
	 * fewer blocks are present, and secondItem and thirdItem receive the click listeners.
	 */
	protected class threeViewHolder {
		TextView firstText;        
		TextView secondText;        
		TextView thirdText;    
		TextView firstTextBg;        
		TextView secondTextBg;        
		TextView thirdTextBg;        

		FrameLayout firstItem;      
		FrameLayout secondItem;       
		FrameLayout thirdItem; 
		RelativeLayout secondForm;
		
		RelativeLayout thirdForm;

		NetworkImageView firstImg;     
		NetworkImageView secondImg;     
		NetworkImageView thirdImg;     
		

		public threeViewHolder(View v) {
			firstText=(TextView)v.findViewById(R.id.three_block_first_content);
			secondText=(TextView)v.findViewById(R.id.three_block_second_content);
			thirdText=(TextView)v.findViewById(R.id.three_block_third_content);
			
			firstTextBg=(TextView)v.findViewById(R.id.three_first_content_bg);
			secondTextBg=(TextView)v.findViewById(R.id.three_second_content_bg);

			firstItem=(FrameLayout)v.findViewById(R.id.three_block_first);
			secondItem=(FrameLayout)v.findViewById(R.id.three_block_second);
			thirdItem=(FrameLayout)v.findViewById(R.id.three_block_third);
			
			firstImg=(NetworkImageView) v.findViewById(R.id.three_first_img);
			secondImg=(NetworkImageView) v.findViewById(R.id.three_second_img);
			thirdImg=(NetworkImageView) v.findViewById(R.id.three_third_img);
			
			secondForm=(RelativeLayout) v.findViewById(R.id.three_second_form);
			thirdForm=(RelativeLayout) v.findViewById(R.id.three_third_form);
			thirdTextBg=(TextView)v.findViewById(R.id.three_third_content_bg);

		}
	}
}
