/*
 * Shows a list of policy news items that refreshes and pages from a server, and falls back to a
 * local database. loadPage either restarts from the first page or, when the last page came back
 * full, asks for the next page keyed by the date of the oldest item held. Raw item JSON builds up
 * in entries, and ParseData groups every item past totleCounts into rows of one, two or three
 * blocks in the list returned by getEntries. Refresh results are also saved to NewsInfoDB, and
 * failed requests or other codes read cached items from it instead. Every response path ends in
 * afterResponse or showErrorDialog.
 */
package com.lorverex.lspo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorverex.lspo.app.adapter.PartyPolicyListAdapter;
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

public class PartyPolicyActivity extends BaseRefreshListActivity {

	/**
	 * Code and description from the last server response; 10000 is the only code handled as
	 * success.
	 */
	protected int errCode;
	protected String errDesc;

	private Context mContext;

	
	/**
	 * Raw JSON of every item loaded since the last refresh, from server and cache alike, in order;
	 * the last one gives the date used to ask for older items.
	 */
	protected JSONArray entries = new JSONArray();
	
	/**
	 * Number of items in entries already turned into rows, so ParseData only groups the ones added
	 * after it; reset to 0 on refresh.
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
		return new PartyPolicyListAdapter(this, 0, getEntries(),
				HttpManager.getInstance().getImageLoader(), Macro.winHeight);
	}

	/**
	 * Fills the list with sample items using the same layout cycle as ParseData: within each run
	 * of seven, positions 0 and 3 get one block, 1 and 2 share a row, and 4 to 6 share a row.
	 * Traced through, positions 0 to 17 become rows of 1, 2, 1, 3, 1, 2, 1, 3, 1, 2, 1 blocks,
	 * while 18 and 19 fit no full row and add nothing. Every block repeats the same placeholder
	 * item.
	 */
	public void initView() throws Exception {
		for(int i=0;i<20;i++)
		{
			if(i % 7==0 || i % 7==3)//all in a row
			{
				try {
					JSONObject mObject = new JSONObject().put("title", "海上合作-2014")
							.put("author", "").put("content", "示例工作室")
							.put("pulished_date", "2014-6-15").put("img_url","");
					JSONObject jsons = new JSONObject().put(
							"oneBlockContent", mObject);
					ObjectEntry mObjectEntry = new ObjectEntry();
					mObjectEntry.parse(jsons);
					getEntries().add(mObjectEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				continue;
			}
			if(i % 7==1 && (i + 1)<20)
			{
				try {
					JSONObject mObject = new JSONObject().put("title", "海上合作-2014")
							.put("author", "").put("content", "示例工作室")
							.put("published_date", "2014-6-15").put("img_url","");
					JSONObject jsons = new JSONObject().put(
							"firstBlockContent", mObject).put("secondBlockContent",
									mObject);
					ObjectEntry entry = new ObjectEntry();
					entry.parse(jsons);
					getEntries().add(entry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Skips the pair's second item; the loop's own increment then moves to the next
				// row start.
				i++;
			}else if((i + 2)<20){
				try {
					JSONObject mObject = new JSONObject().put("title", "海上合作-2014")
							.put("author", "").put("content", "示例工作室")
							.put("published_date", "2014-6-15").put("img_url","");
					JSONObject jsons = new JSONObject().put("firstBlockContent", mObject)
							.put("secondBlockContent",
									mObject).put("thirdBlockContent",
											mObject);
					ObjectEntry entry = new ObjectEntry();
					entry.parse(jsons);
					getEntries().add(entry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Skips the two partner items, so a row begun at slot 4 is followed by slot 0 of
				// the next run.
				i = i+2;
			}
		}
	}

	public void goBack(View view) {
		finish();
	}
	
	public void goPersonalSettings(View view) {
	}
	
	
	/**
	 * Sets the list view's height so every row shows at once, summing each row's measured height
	 * and the dividers between rows.
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// Zero specs are unspecified, so the row reports its natural unwrapped width and
				// single-line height.
				listItem.measure(0, 0);
				Log.d("==== lspo ====","listItem.getMeasuredWidth():"+listItem.getMeasuredWidth());
				Log.d("==== lspo ====","listItem.getMeasuredHeight():"+listItem.getMeasuredHeight());
				Log.d("==== lspo ====","listView.getMeasuredWidth():"+listView.getMeasuredWidth());
				int mWidth = this.getWindowManager().getDefaultDisplay().getWidth();
				int mItemWidth = listItem.getMeasuredWidth();
				int mItemLines = 1;
				// A row wider than the screen less 74 pixels is taken to wrap. On a 720-pixel
				// screen the space is 646, so a 1000-pixel row counts as 2 lines and a 50-pixel
				// height adds 100.
				if((mWidth-74)>0)
				{
					// round the number of lines up
					if((double)mItemWidth/(mWidth-74)>(mItemWidth/(mWidth-74)))
					{
						mItemLines = mItemWidth/(mWidth-74)+1;
					}else{
						mItemLines = mItemWidth/(mWidth-74);
					}
					Log.d("==== lspo ====","itemLines:"+mItemLines);
				}
				// 获取Item的高度
				if(mItemLines>1)
				{
					totalHeight += listItem.getMeasuredHeight()*mItemLines;
				}else{
					totalHeight += listItem.getMeasuredHeight();
				}
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Each gap between rows adds one divider; 3 rows with 2-pixel dividers add 4 pixels.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符的高度
			// params.height设置ListView完全显示需要的高度
			listView.setLayoutParams(params);
		}
	}
	
	/**
	 * Refresh clears the raw items and requests the first page of 14. Otherwise the current items
	 * are marked as already grouped, and the next page is requested only when the count is a
	 * multiple of 14. With 28 items it asks for more; with 30 it calls afterResponse at once. An
	 * empty list counts as full, since 0 % 14 is 0.
	 */
	@Override
	protected void loadPage(ActionType actionType) {
		Log.d("==== lspo ====","actionType"+actionType);
		getStartIndex(actionType);
		if (actionType == ActionType.REFRESH) {
			Log.d("==== lspo ====","getEntries.size "+getEntries().size());

			// Resetting both makes ParseData start grouping from position 0 again.
			totleCounts = 0;
			entries = new JSONArray();
			String newsURL = URL.getNewsURL("policy", 0L, 0L, 14, 0);
			JsonObjectRequest jsonReq = new JsonObjectRequest(newsURL, null,
					createReqSuccessListener(), createReqErrorListener());
			jsonReq.setShouldCache(true);
			HttpManager.getInstance().addToRequestQueue(jsonReq);

		} else {
			// only ask the server for more when the last page was full
			totleCounts = entries.length();
			if(entries.length()%14==0)
			{
				loadMoreNews();	
			}else{		
				afterResponse();
			}
		}
		
	}
	
	/**
	 * On code 10000 each item is saved to NewsInfoDB under the policy category, then appended to
	 * entries and grouped. A missing field or unreadable item jumps to the catch and shows the
	 * error dialog.
	 */
	private Response.Listener<JSONObject> createReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					errCode = response.getInt("errCode");
					errDesc = response.getString("errDesc");
					JSONArray responseArray = response.getJSONArray("data");
					Log.d("==== lspo ====","policy refresh response"+responseArray+"\r\n"+responseArray.length());
					if(errCode==10000)
					{
						for(int i=0;i<responseArray.length();i++)
						{
							JSONObject item = responseArray.getJSONObject(i);
							LifeTipsEntry mLifeTipsEntry = new LifeTipsEntry();
							mLifeTipsEntry.parse(item);
							NewsInfoDB.saveNewsEntry(mContext, mLifeTipsEntry, "all", "policy");
						}
						for(int i=0;i<responseArray.length();i++)
						{
							entries.put(responseArray.getJSONObject(i));
						}
						ParseData();
						afterResponse();
					}else{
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

	/**
	 * Unlike the success paths, a failed request groups the cached items and shows the error
	 * dialog without calling afterResponse.
	 */
	private Response.ErrorListener createReqErrorListener() {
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
	 * load more data from server
	 */
	private void loadMoreNews() {
		// The date of the last item held marks where the next page starts; with no items, or if
		// parsing fails, 0 is sent.
		Long oldTime = 0L;
		if (entries.length() != 0) {
			try {
				LifeTipsEntry mTipsEntry = new LifeTipsEntry();
				JSONObject olderNewsJSON = entries.getJSONObject(entries
						.length() - 1);
				mTipsEntry.parse(olderNewsJSON);
				oldTime = mTipsEntry.getmSecretaryDate();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String newsURL = URL.getNewsURL("policy", 0L, oldTime, 14, 0);
		JsonObjectRequest jsonReq = new JsonObjectRequest(newsURL, null,
				loadMoreSuccessListener(), loadMoreErrorListener());
		jsonReq.setShouldCache(true);
		HttpManager.getInstance().addToRequestQueue(jsonReq);
	}

	/**
	 * Appends the page without saving it to NewsInfoDB, unlike the refresh listener.
	 */
	private Response.Listener<JSONObject> loadMoreSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					errCode = response.getInt("errCode");
					errDesc = response.getString("errDesc");
					JSONArray responseArray = response.getJSONArray("data");
					Log.d("==== lspo ====","load more response"+responseArray);
					// As on a refresh, any other code falls back to the cached entries older than
					// the last one shown.
					if(errCode==10000)
					{
						for(int i=0;i<responseArray.length();i++)
						{
							entries.put(responseArray.getJSONObject(i));
						}
						ParseData();
						afterResponse();
					}else{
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
				getFromDB();
				ParseData();
				showErrorDialog();
			}
		};
	}
	
	/**
	 * Groups the items from totleCounts onward into rows, keyed by each item's absolute position
	 * mod 7 so the layout cycle carries across pages. Positions 0 and 3 take one block, 1 takes
	 * itself and the next item, and any other position takes up to three items; when fewer items
	 * remain, the row shrinks to what is left. With 16 items and totleCounts 0, item 14 is a
	 * single row and item 15, at slot 1 with nothing after it, becomes a row with only a first
	 * block.
	 */
	private void ParseData()
	{
		Log.d("==== lspo ====","totleCounts"+totleCounts+".entries.length="+entries.length());
		for (int i = 0; i < (entries.length()-totleCounts); i++) {			
			if((totleCounts+i) % 7==0 || (totleCounts+i) % 7==3)//all in a row
			{
				try {
					JSONObject mObject = entries.getJSONObject(totleCounts+i);
					JSONObject jsons = new JSONObject().put(
							"oneBlockContent", mObject);
					ObjectEntry mObjectEntry = new ObjectEntry();
					// A parse failure is only logged; the row is still added.
					try {
						mObjectEntry.parse(jsons);
					} catch (Exception e) {
						e.printStackTrace();
					}
					getEntries().add(mObjectEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				continue;
			}
			if((totleCounts+i) % 7==1)
			{
				if((i + 1)<(entries.length()-totleCounts))
				{
					try {
						JSONObject mObject = entries.getJSONObject(totleCounts+i);
						JSONObject mObject2 = entries.getJSONObject(totleCounts+i+1);
						JSONObject jsons = new JSONObject().put(
								"firstBlockContent", mObject).put("secondBlockContent",
										mObject2);
						ObjectEntry entry = new ObjectEntry();
						try {
							entry.parse(jsons);
						} catch (Exception e) {
							e.printStackTrace();
						}
						getEntries().add(entry);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					// Consumes the partner item so the loop resumes at the next row start.
					i++;
				}else{
					try {
						JSONObject mObject = entries.getJSONObject(totleCounts+i);
						JSONObject jsons = new JSONObject().put("firstBlockContent", mObject);
						ObjectEntry entry = new ObjectEntry();
						try {
							entry.parse(jsons);
						} catch (Exception e) {
							e.printStackTrace();
						}
						getEntries().add(entry);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else
			{	if((i + 2)<(entries.length()-totleCounts))
				{
					try {
						JSONObject mObject = entries.getJSONObject(totleCounts+i);
						JSONObject mObject2 = entries.getJSONObject(totleCounts+i+1);
						JSONObject mObject3 = entries.getJSONObject(totleCounts+i+2);
						JSONObject jsons = new JSONObject().put("firstBlockContent", mObject)
								.put("secondBlockContent",
										mObject2).put("thirdBlockContent",
												mObject3);
						Log.d("==== lspo ====","three content"+jsons);
						ObjectEntry entry = new ObjectEntry();
						try {
							entry.parse(jsons);
						} catch (Exception e) {
							e.printStackTrace();
						}
						getEntries().add(entry);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					// Consumes the two partner items so the next row starts after them.
					i = i+2;
				}else
				{
					// Only two items remain, so the row holds two blocks.
					if((i + 1)<(entries.length()-totleCounts))
					{
						try {
							JSONObject mObject = entries.getJSONObject(totleCounts+i);
							JSONObject mObject2 = entries.getJSONObject(totleCounts+i+1);
							JSONObject jsons = new JSONObject().put("firstBlockContent",
											mObject).put("secondBlockContent",
												mObject2);
							ObjectEntry entry = new ObjectEntry();
							try {
								entry.parse(jsons);
							} catch (Exception e) {
								e.printStackTrace();
							}
							getEntries().add(entry);
						} catch (JSONException e) {
							e.printStackTrace();
						}	
						i++;
					}else
					{
						try {
							JSONObject mObject = entries.getJSONObject(totleCounts+i);
							JSONObject jsons = new JSONObject().put("firstBlockContent", mObject);
							ObjectEntry entry = new ObjectEntry();
							try {
								entry.parse(jsons);
							} catch (Exception e) {
								e.printStackTrace();
							}
							getEntries().add(entry);
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
				}
			}
			
		}
	}
	
	/**
	 * Appends up to 14 cached policy items to entries without changing totleCounts, so the
	 * ParseData call after it groups exactly these. On a refresh entries is empty, so the date
	 * passed is 0.
	 */
	private void getFromDB()
	{
		// load the entries older than the last loaded one from the local database
		Long oldTime = 0L;
		if (entries.length() != 0) {
			try {
				LifeTipsEntry mTipsEntry = new LifeTipsEntry();
				JSONObject olderNewsJSON = entries.getJSONObject(entries
						.length() - 1);
				mTipsEntry.parse(olderNewsJSON);
				oldTime = mTipsEntry.getmSecretaryDate();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("==== lspo ====","Get from db old time = "+oldTime);
		ArrayList<LifeTipsEntry> result = NewsInfoDB.queryNewsList(mContext,
				"all", "policy", oldTime, 14);
		for (int i = 0; i < result.size(); i++) {
			// Each stored entry is turned back into the JSON shape that ParseData reads.
			entries.put(result.get(i).toJson());
		}
		Log.d("==== lspo ====","the entries geted from db is :"+entries);
	}
}
