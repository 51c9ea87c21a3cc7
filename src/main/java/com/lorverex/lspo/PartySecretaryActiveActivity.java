/*
 * Shows the "pioneer" news feed as a list whose rows hold either one item or two items side by
 * side. A refresh clears the raw item array and requests the first page. A later page either
 * requests more items older than the last one held or, when the array length is not a multiple of
 * 12, makes no request. Successful responses are appended to the raw array, while failures and
 * non-10000 codes fall back to cached items from NewsInfoDB. ParseData then turns only the items
 * past totleCounts into rows on the adapter list, and only refresh responses are also written to
 * the database.
 */
package com.lorverex.lspo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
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

/**
 * 活动信息
 */
public class PartySecretaryActiveActivity extends BaseRefreshListActivity {
	
	/**
	 * Set from each response's errCode and errDesc; 10000 is the only code treated as success.
	 */
	protected int errCode;
	protected String errDesc;
	
	//供显示使用
	private ArrayList<String> mPolicyList = new ArrayList<String>();
    //用于从网络获取存储到数据库，然后进行查询显示
	protected JSONArray entries = new JSONArray();
	/**
	 * Number of raw items already turned into rows before the current batch; ParseData starts at
	 * this index, and loadPage sets it to 0 on refresh and to entries.length() before loading
	 * more.
	 */
	protected int totleCounts = 0;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ExitApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected ArrayAdapter<BaseEntry> initAdapter() {
		// The adapter is given getEntries(), the list that initView and ParseData add rows to.
		return new SecretaryListAdapter(this, 0, getEntries(), HttpManager.getInstance().getImageLoader(), Macro.winHeight);
	}
		
	//初始化View
	public void initView() throws Exception {
		
		//添加元素
		for(int i = 0; i < 20; i++){
			mPolicyList.add("SampleCorp");
		}
		
		// Index 0 mod 3 gives a single-item row, index 1 mod 3 with a following index gives a pair
		// row and skips two, and anything else is skipped; for the 20 items this yields singles at
		// 0, 3, …, 18 and pairs 1–2 through 16–17, with index 19 dropped, so 13 rows.
		for(int i = 0; i < mPolicyList.size();){
			JSONObject jsons = null;
			ObjectEntry mObjectEntry = null;
			if(i % 3 ==0){  //单个图片
				JSONObject mObject = null;
				try {
					mObject = new JSONObject().put("title",
							"海上合作-2014").put("author", "").put("content",
									"示例公司").put("pulished_date",
									"2014-6-15").put("img_url", "");
					// Uses the same single-row wrapper key that ParseData uses.
					jsons = new JSONObject().put("oneBlockContent", mObject);
					mObjectEntry = new ObjectEntry();
					mObjectEntry.parse(jsons);
					getEntries().add(mObjectEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				i++;
			}else if((i%3==1) && (i+1 < mPolicyList.size())){
				try {
					JSONObject mObject = null;
					mObject = (JSONObject)(new JSONObject().put("title",
							"海上合作-2014").put("author", "").put("content",
									"示例公司").put("published_date",
									"2014-6-15").put("img_url", ""));
					// Both halves of the placeholder pair are the same object.
					jsons = new JSONObject().put("firstBlockContent", mObject)
							.put("secondBlockContent", mObject);
					mObjectEntry = new ObjectEntry();
					mObjectEntry.parse(jsons);
					getEntries().add(mObjectEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				i += 2;
			}else{
				i++;
			}	
		}
	}
	
	@SuppressWarnings("unused")
	private void getBarHeight(){   
		Rect frame = new Rect();  
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The status bar height is taken as the top of the window's visible display frame.
        int statusBarHeight = frame.top;  
      
        // The title bar height is the content view's top minus the status bar height, e.g. a
        // content top of 123 and a status bar of 75 give 48.
        int contenttop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();   
        //statusBarHeight是上面所求的状态栏的高度  
        int titleBarHeight = contenttop - statusBarHeight;   
        Log.v("==== lspo ====", "statusBarHeight = " + statusBarHeight + ", titleBarHeight = " + titleBarHeight);     
	} 
	
	public void goBack(View v){
		finish();
	}
	
	public void goPersonalSettings(View v){
		
	}

	@Override
	protected void loadPage(ActionType actionType) {
		getStartIndex(actionType);
		// A refresh discards the held raw items and the counter so ParseData lays out from index
		// 0; the request carries the same 12 that the page-size check below assumes.
		if(actionType == ActionType.REFRESH) {
			totleCounts = 0;
			entries = new JSONArray();
			String requestUrl = URL.getNewsURL("pioneer", 0L, 0L, 12, 0);
			Response.Listener<JSONObject> successListener = createReqSuccessListener();  
			Response.ErrorListener errorListener = createReqErrorListener();  
			JsonObjectRequest request = new JsonObjectRequest(requestUrl, null,  
					successListener, errorListener); 
			// Lets Volley keep this response in its cache.
			request.setShouldCache(true);
			HttpManager.getInstance().addToRequestQueue(request);
		}else{
			// Every item already held has been laid out, so ParseData will handle only what this
			// load appends.
			totleCounts = entries.length(); //12-24-36...
			// A length divisible by 12 (0, 12, 24, 36) means the last batch was full, so another
			// network page is requested; a length such as 17 means a short batch, so no request is
			// made and afterResponse runs with nothing new appended.
			if(entries.length() %12 == 0) //从网络获取数据
			{
				loadMoreNews();
			}else{  //本地数据库有，并解析显示
				afterResponse();
			}
		}
	}
	
	/**
	 * @return reqSuccessListener
	 */
	private Response.Listener<JSONObject> createReqSuccessListener() {  
		return new Response.Listener<JSONObject>() {  
			@Override
			public void onResponse(JSONObject response) {  
				try {
					errCode = response.getInt("errCode");
					errDesc = response.getString("errDesc");
					JSONArray list = response.getJSONArray("data");
					Log.d("==== lspo ====", "pioneer refresh response = " + list);
					// Only on 10000 are items saved to NewsInfoDB under "all"/"pioneer", the store
					// that getFromDB queries, and then appended to entries.
					if (errCode == 10000) {
						for (int i = 0; i < list.length(); i++) {
							JSONObject obj = list.getJSONObject(i);
							LifeTipsEntry newsEntry = new LifeTipsEntry();
							newsEntry.parse(obj);
							NewsInfoDB.saveNewsEntry(mContext, newsEntry,"all","pioneer");
						}
						//获取前12条数据，进行显示
						Log.d("==== lspo ====", "array.length = " + list.length());
						for(int i = 0; i < list.length(); i++){
							entries.put(list.getJSONObject(i));
						}
						ParseData();
						afterResponse();
					} else {
						// Because a refresh has just emptied entries, getFromDB here uses a time
						// bound of 0.
						getFromDB();
						ParseData();
						afterResponse();
					}
				} catch (Exception e) {
					showErrorDialog();
				}
			}  
		};  
	} 
	
	/**
     * @return reqErrorListener
     */
	private Response.ErrorListener createReqErrorListener() {  
		return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// A network failure still fills from the cache and lays out rows, but shows the
            	// error dialog instead of calling afterResponse.
            	getFromDB();
            	ParseData();
            	showErrorDialog();
            }  
        };  
	}
	
	//从数据库中获取数据
	private void getFromDB(){
		// The time bound stays 0 when nothing is held or the last item fails to parse; otherwise
		// it is the date of the last held item, passed to queryNewsList with a limit of 12.
		Long oldTime = 0L;
		if(entries.length() != 0)
		{ // 更新entrys
			try {
				JSONObject mObject = entries.getJSONObject(entries.length()-1);
				LifeTipsEntry newsEntry = new LifeTipsEntry();
				newsEntry.parse(mObject);
				oldTime = newsEntry.getmSecretaryDate();
			} 
			catch (JSONException e) {
				e.printStackTrace();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		ArrayList<LifeTipsEntry> mArrays = NewsInfoDB.queryNewsList(mContext, "all", "pioneer", oldTime, 12);
		Log.d("==== lspo ====", "query array" + mArrays);
		// Cached items are turned back into JSON so ParseData reads them the same way as network
		// items.
		for(int i = 0; i < mArrays.size(); i++){
			entries.put(mArrays.get(i).toJson());
		}
		Log.d("==== lspo ====", "decode entries" + entries);
	}
	
	private void loadMoreNews(){
		// Same last-item date derivation as getFromDB; this date becomes the third URL argument,
		// where a refresh passes 0.
		Long oldTime = 0L;
		if(entries.length() != 0){ // 更新entrys			
			try {
				JSONObject mObject = entries.getJSONObject(entries.length()-1);
				LifeTipsEntry newsEntry = new LifeTipsEntry();
				newsEntry.parse(mObject);
				oldTime = newsEntry.getmSecretaryDate();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String requestUrl = URL.getNewsURL("pioneer", 0L, oldTime, 12, 0);
		Response.Listener<JSONObject> successListener = loadMoreSuccessListener();  
		Response.ErrorListener errorListener = loadMoreErrorListener();  
		JsonObjectRequest request = new JsonObjectRequest(requestUrl, null,  
				successListener, errorListener); 
		request.setShouldCache(true);
		HttpManager.getInstance().addToRequestQueue(request);
	}
	
	private Response.Listener<JSONObject> loadMoreSuccessListener() {  
		return new Response.Listener<JSONObject>() {  
			@Override
			public void onResponse(JSONObject response) {  
				try {
					errCode = response.getInt("errCode");
					errDesc = response.getString("errDesc");
					JSONArray list = response.getJSONArray("data");
					Log.d("==== lspo ====", "load more response" + list);
					// Any code other than 10000 falls back to the cached items older than the last
					// one shown, as a refresh does.
					if (errCode == 10000) {
						// Unlike a refresh, load-more items are appended without being saved to
						// NewsInfoDB.
						for(int i = 0; i < list.length(); i++){
							entries.put(list.getJSONObject(i));	
						}
						ParseData();
						afterResponse();
					} else {
						getFromDB();
						ParseData();
						afterResponse();
					}
				} catch (Exception e) {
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
            	// Same cache fallback as a failed refresh.
            	getFromDB();
            	ParseData();
            	showErrorDialog();
            }  
        }; 
	}
	
	//对数据进行解析和显示
	private void ParseData(){
		Log.d("==== lspo ====", "totleCounts" + totleCounts);
		// Walks only the items appended since totleCounts, using the absolute index mod 3 so row
		// shapes continue across pages: with totleCounts 12 and 12 new items, index 12 is a single
		// row, 13–14 a pair, and so on, giving 8 rows.
		for(int i = 0; i < entries.length()-totleCounts;){
			JSONObject jsons = null;
			ObjectEntry mObjectEntry = null;
			if((totleCounts + i)% 3 ==0){  //单个图片
				JSONObject mObject = null;
				try {
					//获取数据
					mObject = entries.getJSONObject(totleCounts + i);
					jsons = new JSONObject().put("oneBlockContent", mObject);
					mObjectEntry = new ObjectEntry();
					// A failed parse is only printed; the ObjectEntry is still added.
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
			}else if(((totleCounts + i) % 3 == 1) && (i+1 < entries.length() - totleCounts)){
				try {
					JSONObject mObject = null;
					JSONObject mObject2 = null;
					mObject = entries.getJSONObject(totleCounts + i);
					mObject2 = entries.getJSONObject(i+1 + totleCounts);
					jsons = new JSONObject().put("firstBlockContent", mObject)
							.put("secondBlockContent", mObject2);
					mObjectEntry = new ObjectEntry();
					try {
						mObjectEntry.parse(jsons);
					} catch (Exception e) {
						e.printStackTrace();
					}
					getEntries().add(mObjectEntry);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					i += 2;
				}else{
					try {
						JSONObject mObject = null;
						//获取数据
						mObject = entries.getJSONObject(totleCounts + i);
						jsons = new JSONObject().put("firstBlockContent", mObject);
						mObjectEntry = new ObjectEntry();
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
}
