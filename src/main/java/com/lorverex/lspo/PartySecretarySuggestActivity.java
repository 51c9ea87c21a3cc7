/*
 * Shows a party-work news list that is fetched from the server in pages of 12 and falls back to
 * items cached in NewsInfoDB when the request fails or the server returns an error code. loadPage
 * starts either a full refresh or a next-page request. The Volley listeners append raw JSON items
 * to entries, and ParseData turns the items from index totleCounts onward into ObjectEntry rows in
 * getEntries(), mixing single-item and two-item rows. entries and totleCounts are shared by these
 * steps, so totleCounts must be set to the old length before new items are appended and parsed.
 */
package com.lorverex.lspo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorverex.lspo.app.adapter.SecretaryListAdapter;
import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.db.NewsInfoDB;
import com.lorverex.lspo.entry.BaseEntry;
import com.lorverex.lspo.entry.LifeTipsEntry;
import com.lorverex.lspo.entry.ObjectEntry;
import com.lorverex.lspo.global.Macro;
import com.lorverex.lspo.global.URL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartySecretarySuggestActivity extends BaseRefreshListActivity{

	
	/**
	 * Last errCode and errDesc read from a response; 10000 is the only code treated as success.
	 */
	protected int errCode;
	protected String errDesc;
	private ArrayList<String> mPolicyList = new ArrayList<String>();
	private Context mContext;
	
	/**
	 * Raw JSON items loaded since the last refresh, in the order received. Server items and
	 * database fallback items are both appended here, and nothing is removed until loadPage
	 * replaces the array on refresh.
	 */
	protected JSONArray entries = new JSONArray();
	/**
	 * Number of items in entries already turned into rows. ParseData starts at this index so
	 * earlier items are not added twice; it is reset to 0 on refresh and set to entries.length()
	 * before a load-more.
	 */
	protected int totleCounts = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ExitApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected ArrayAdapter<BaseEntry> initAdapter() {
		return new SecretaryListAdapter(this, 0, getEntries(), HttpManager.getInstance().getImageLoader(), Macro.winHeight);
	}
	
	/**
	 * Fills the list with fixed sample rows using the same layout rule as ParseData. Trace: i=0
	 * gives a oneBlockContent row, i=1 gives a pair and moves i to 3, and so on up to i=18, which
	 * makes seven single rows and six pair rows. At i=19 the pair branch is rejected because 20 is
	 * not below 20, so the last branch reads entries at totleCounts+19; if that index does not
	 * exist the JSONException is caught and no row is added.
	 */
	public void initView() throws Exception {
		// each branch advances i by the number of entries it consumed
		for(int i = 0; i < 20; ){
			if(i % 3 == 0){
				try {
					
					JSONObject mObject = new JSONObject().put("title", "海上合作-2014")
							.put("author", "")
							.put("content", "百灵科技")
							.put("published_date", "2014-6-15")
							.put("img_url", "");
					JSONObject jsons = new JSONObject().put("oneBlockContent", mObject);
			
					ObjectEntry mObjectEntry = new ObjectEntry();
					mObjectEntry.parse(jsons);
					getEntries().add(mObjectEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				i ++;
				
			}else if ((i % 3 == 1)&&((i+1) < 20)) {
				try {
					
					JSONObject mObject = new JSONObject().put("title", "海上合作-2014")
							.put("author", "")
							.put("content", "百灵科技")
							.put("pulished_date", "2014-6-15")
							.put("img_url", "");
					JSONObject jsons = new JSONObject().put("firstBlockContent", mObject)
							.put("secondBlockContent", mObject);
			
					ObjectEntry mObjectEntry = new ObjectEntry();
					mObjectEntry.parse(jsons);
					getEntries().add(mObjectEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				i = i + 2;
			}else{
				try {
					JSONObject mObject = entries.getJSONObject(totleCounts + i);
					JSONObject jsons = new JSONObject().put("firstBlockContent", mObject);
			
					ObjectEntry mObjectEntry = new ObjectEntry();
					try {
						mObjectEntry.parse(jsons);
					} catch (Exception e) {
						e.printStackTrace();
					}
					getEntries().add(mObjectEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				i++;
			}
		}		
	}

	
	public void goBack(View v) {
    	finish();
	}
	public void goPersonalSettings(View v) {
	}
	


	@Override
	protected void loadPage(ActionType actionType) {
		getStartIndex(actionType);
		if (actionType == ActionType.REFRESH) {
			// A refresh drops all loaded items. The third URL argument is 0 here, while
			// loadMoreNews passes the last item's date in that position.
			totleCounts = 0;
			entries = new JSONArray();
			String url = URL.getNewsURL(Macro.CurrentUserName+"/partywork", 0L, 0L, 12, 0);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, createReqSuccessListener(), createReqErrorListener());
			jsonObjectRequest.setShouldCache(true);
			HttpManager.getInstance().addToRequestQueue(jsonObjectRequest);
		}else{
		
			 // Items appended after this index are new to ParseData.
			 totleCounts = entries.length();
			 // Another page is requested only when the length is a multiple of 12, e.g. 24. With
			 // 30 items the last page was short, so afterResponse ends the load without a request.
			 // An empty list also gives 0 % 12 == 0 and requests with oldTime 0.
			 if((entries.length() % 12) == 0){
				 loadMoreNews();
			 }else{
				 afterResponse();
			 }
		}
	}
	
	
	private Response.Listener<JSONObject> createReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					
					errCode = response.getInt("errCode");
					errDesc = response.getString("errDesc");
					JSONArray array = response.getJSONArray("data");
					Log.d("==== lspo ====", "partywork  refresh response"+array);
					// On success each item is parsed as a LifeTipsEntry and stored in NewsInfoDB
					// under "all" and "partywork", which are the keys getFromDB reads.
					if(errCode == 10000){
						for(int i=0; i < array.length(); i++){
							JSONObject object = array.getJSONObject(i);
							LifeTipsEntry partyworkEntry = new LifeTipsEntry();
							partyworkEntry.parse(object);
							NewsInfoDB.saveNewsEntry(mContext, partyworkEntry, "all", "partywork");
						}
						Log.d("==== lspo ====", "array.length="+array.length());

						// entries is filled only after every item has been saved to the local
						// store. If a parse or save throws, the catch below skips the rest and
						// shows the error.
						for(int i = 0; i < array.length(); i++){
							entries.put(array.getJSONObject(i));
						}
						ParseData();
						afterResponse();
					}else{
						// Any other code loads cached items instead. On a refresh entries is empty
						// at this point, so getFromDB queries with oldTime 0.
						getFromDB();
						ParseData();
						afterResponse();
					}
				}catch (Exception e) {
					e.printStackTrace();
					showErrorDialog();
				}
			}
		};
	}

	
	private Response.ErrorListener createReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// After a network error the cached items are still parsed into rows. Only the
				// error dialog follows, and afterResponse is not called.
				getFromDB();
				ParseData();
				showErrorDialog();
			}

		};
	}
	
	/**
	 * Appends up to 12 cached items from NewsInfoDB, passing the date of the last item in entries
	 * as the bound. The bound is 0 when entries is empty or the last item cannot be parsed. Items
	 * are added through toJson, so ParseData handles them like server items.
	 */
	private void getFromDB() {
		// query
		Long oldTime = 0l;
		if(entries.length() != 0){
			try {
				JSONObject object;
				object = entries.getJSONObject(entries.length() - 1);
				LifeTipsEntry lastRecord = new LifeTipsEntry();
				lastRecord.parse(object);
				oldTime = lastRecord.getmSecretaryDate();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ArrayList<LifeTipsEntry> getFromDBEntries =NewsInfoDB.queryNewsList(mContext, "all", "partywork", oldTime, 12);
		for(int i=0; i< getFromDBEntries.size(); i++){
			entries.put(getFromDBEntries.get(i).toJson());
		}
		Log.d("==== lspo ====", "get from db"+entries);
	}
	/**
	 * Requests the next 12 items from the server, taking the last loaded item's date as the bound
	 * in the same way getFromDB does. Replies go to the load-more listeners.
	 */
	private void loadMoreNews(){
		Long oldTime = 0l;
		if(entries.length() != 0){
			try {
				JSONObject object;
				object = entries.getJSONObject(entries.length() - 1);
				LifeTipsEntry lastRecord = new LifeTipsEntry();
				lastRecord.parse(object);
				oldTime = lastRecord.getmSecretaryDate();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String url = URL.getNewsURL(Macro.CurrentUserName+"/partywork", 0L, oldTime, 12, 0);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, loadMoreSuccessListener(), loadMoreErrorListener());
		jsonObjectRequest.setShouldCache(true);
		HttpManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}
	private Response.Listener<JSONObject> loadMoreSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					

					errCode = response.getInt("errCode");
					errDesc = response.getString("errDesc");
					JSONArray array = response.getJSONArray("data");	
					Log.d("==== lspo ====", "load more response"+array);
					// Any code other than 10000 falls back to the cached items older than the last
					// one shown, as a refresh does.
					if(errCode == 10000){
						// Unlike a refresh, these items are appended without being saved to
						// NewsInfoDB.
						for(int i = 0; i < array.length(); i++){
							entries.put(array.getJSONObject(i));
						}
						ParseData();
						afterResponse();
					}else{
						getFromDB();
						ParseData();
						afterResponse();
					}
				}catch (Exception e) {
					e.printStackTrace();
					showErrorDialog();
				}
			}
		};
	}
	
	
	private Response.ErrorListener loadMoreErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				getFromDB();
				ParseData();
				showErrorDialog();
			}

		};
	}
	
	/**
	 * Groups the new items by their absolute index in entries. Index % 3 == 0 becomes a
	 * oneBlockContent row, index % 3 == 1 with a following new item becomes a two-item row, and
	 * anything else becomes a single firstBlockContent row. Example with totleCounts 0 and 5
	 * items: 0 alone, 1 and 2 paired, 3 alone, and 4 alone because no item 5 follows, giving 4
	 * rows. A load-more always starts at a multiple of 12, so the pattern carries on across pages.
	 */
	private void ParseData() {
		Log.d("==== lspo ====", "totleCounts"+totleCounts);
		for(int i=0; i < entries.length() - totleCounts; i++){
			if((totleCounts+i) % 3 == 0){
				try {
					JSONObject mObject = entries.getJSONObject(totleCounts + i);
					JSONObject jsons = new JSONObject().put("oneBlockContent", mObject);
					ObjectEntry mObjectEntry = new ObjectEntry();
					try {
						mObjectEntry.parse(jsons);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The row is added even if parse threw, so an item that fails to parse still
					// takes a slot.
					getEntries().add(mObjectEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (((totleCounts+i) % 3 == 1)&&((1+i) < entries.length() - totleCounts)) {
				try {
					JSONObject mObject = entries.getJSONObject(totleCounts + i);
					JSONObject mObject2= entries.getJSONObject(i+1 + totleCounts);
					JSONObject jsons = new JSONObject().put("firstBlockContent", mObject)
							.put("secondBlockContent", mObject2);
					ObjectEntry mObjectEntry = new ObjectEntry();
					try {
						mObjectEntry.parse(jsons);
					} catch (Exception e) {
						e.printStackTrace();
					}
					getEntries().add(mObjectEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Skips the second item of the pair, which was consumed above.
				i++;
				
			}else{
				try {
					JSONObject mObject = entries.getJSONObject(totleCounts + i);
					JSONObject jsons = new JSONObject().put("firstBlockContent", mObject);
					ObjectEntry mObjectEntry = new ObjectEntry();
					try{
						mObjectEntry.parse(jsons);
					}catch(Exception e){
						e.printStackTrace();
					}
					getEntries().add(mObjectEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Measures the status bar as the top of the visible display frame and the title bar as the
	 * content view's top minus that height. Both values are only logged.
	 */
	private void getBarHeight() {   
	    Rect frame = new Rect();
	    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	    int statusBarHeight = frame.top;

	    int contenttop = getWindow().findViewById(android.R.id.content).getTop();
	    //statusBarHeight是上边状态栏的高度，titleBarHeight是标题栏的高度，两者和其实就是contenttop高度    
	    int titleBarHeight = contenttop - statusBarHeight;

	    Log.v("==== lspo ====", "statusBarHeight = " + statusBarHeight + ", titleBarHeight = " + titleBarHeight);
	}
	
}
