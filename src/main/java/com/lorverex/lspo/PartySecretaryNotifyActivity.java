/*
 * Lists "notice" items in rows of one or two entries, fetched from the server a page at a time,
 * with NewsInfoDB as the source when the server reports a code other than 10000 or Volley fails. A
 * refresh through loadPage clears the JSON buffer and requests the first page; a load-more asks
 * again only when the buffer length is a multiple of 12, sending the last item's date as a cursor.
 * Every listener path appends raw item JSON to entries and then calls ParseData, which converts
 * only the items past totleCounts into ObjectEntry rows in getEntries(), the list
 * SecretaryListAdapter shows. Items from a successful refresh are also saved in the database so
 * the fallback has data.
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

public class PartySecretaryNotifyActivity extends BaseRefreshListActivity {

    private ArrayList<String> mPolicyList = new ArrayList();
    /**
     * Buffer of item JSON in the order received; its last element supplies the date cursor for the
     * next page or cache query, and a refresh replaces it with an empty array.
     */
    protected JSONArray entries = new JSONArray();
    /**
     * How many buffered items already have rows; ParseData begins at this index, and loadPage
     * updates it before every request.
     */
    protected int totleCounts = 0;
    private Context             mContext;   
    /**
     * Filled from each successful response; only errCode steers control, by comparison with 10000.
     */
    protected int errCode;
    protected String errDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held for NewsInfoDB, which is called from getFromDB and from the anonymous Volley
        // listeners.
        mContext = this;
        ExitApplication.getInstance().addActivity(this);
    }

   
    
    @Override
    protected ArrayAdapter<BaseEntry> initAdapter() {
        // Backed by getEntries(), the list that ParseData and initView fill with ObjectEntry rows;
        // the shared image loader and Macro.winHeight are passed through to the adapter.
        return new SecretaryListAdapter(this,
                0,
                getEntries(),
                HttpManager.getInstance().getImageLoader(),
                Macro.winHeight);
    }

    /**
     * Adds 20 placeholder items straight into the row list, grouped the way ParseData groups
     * server items: i at a multiple of 3 becomes a single row, and the i after it becomes a pair
     * that repeats the same object, after which that partner index is skipped. The trace over 0 to
     * 19 yields 7 single rows and 6 pairs; i = 19 has no slot after it and adds nothing.
     */
    public void initView() throws Exception {
        String author = "";
        String title = "海上合作-2014";
        String img_url = "";
        String content = "示例公司";
        String pulished_date = "2014-6-15";
        for (int i = 0; i < 20; i++) {
            if ((i) % 3 == 0) {
                try {
                    JSONObject mObject = new JSONObject()
                    .put("title", title)
                    .put("author", author)
                    .put("content", content)
                    .put("published_date", pulished_date)
                    .put("img_url", img_url);
                    JSONObject jsons = new JSONObject()
                    .put("oneBlockContent", mObject);
                    ObjectEntry mObjectEntry = new ObjectEntry();
                    mObjectEntry.parse(jsons);
                    getEntries().add(mObjectEntry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ((i) % 3 == 1) {
                {
                    // A pair needs a second index below 20; without one, this index adds no row.
                    if (i + 1 < 20) {
                        try {
                            JSONObject mObject = new JSONObject()
                                    .put("title", title)
                                    .put("author", author)
                                    .put("content", content)
                                    .put("pulished_date", pulished_date)
                                    .put("img_url", img_url);

                            JSONObject jsons = new JSONObject()
                                    .put("firstBlockContent", mObject)
                                    .put("secondBlockContent", mObject);
                            ObjectEntry entry = new ObjectEntry();
                            entry.parse(jsons);
                            getEntries().add(entry);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Consumes the partner index, so together with the loop increment i next
                        // lands on a multiple of 3.
                        i++;
                    }
                }
            }
        }

    }

    public void goBack(View view) {
        finish();
    }

    public void goPersonalSettings(View view) {
    }

    @Override
    protected void loadPage(final ActionType type) {
        this.getStartIndex(type);

        // Starting over resets both the buffer and the processed count, so row building begins at
        // index 0 and the first request has a zero cursor.
        if (type == ActionType.REFRESH) {
            this.totleCounts = 0;
            this.entries = new JSONArray();

            // Request a json response from the provided URL.
            String url = URL.getNewsURL("notice", 0L, 0L, 12, 0);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                    null, createReqSuccessListener(), createReqErrorListener());
            // Lets Volley store the response and serve later identical requests from its cache.
            jsonObjReq.setShouldCache(true);
            HttpManager.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            // Everything buffered so far counts as processed, so only items from the coming
            // response become new rows.
            this.totleCounts = this.entries.length();
            // Only a buffer that is a whole number of 12-item pages may have more to fetch; for
            // example 36 items send a request, 30 just finish the load. An empty buffer also
            // requests, with a zero cursor.
            if (this.entries.length() % 12 == 0) {
                this.loadMoreNews();
            } else {
                this.afterResponse();
            }
        }
    }

    /**
     * Refresh handler; a missing or mistyped errCode, errDesc or data key throws, and the catch
     * shows the error dialog without adding any rows.
     */
    private Response.Listener<JSONObject> createReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                JSONArray rspData;
                try {
                    errCode = response.getInt("errCode");
                    errDesc = response.getString("errDesc");
                    rspData = response.getJSONArray("data");
                    Log.d("==== lspo ====","notice refresh response = " + rspData); 
                    if(errCode == 10000) {
                    for (int i = 0; i < rspData.length(); i++) {
                        JSONObject object = rspData.getJSONObject(i);
                        LifeTipsEntry newEntry = new LifeTipsEntry();
                        newEntry.parse(object);
                        // Saves each item under category "notice" first, so getFromDB can serve it
                        // later when a request fails.
                        NewsInfoDB.saveNewsEntry(mContext, newEntry, "all",
                                "notice");
                    }
                        Log.d("==== lspo ====","array.length = " + rspData.length()); 
                        // The raw objects, not the parsed entries, are buffered, because ParseData
                        // wraps the JSON directly.
                        for (int i = 0; i < rspData.length(); i++) {
                        	entries.put(rspData.getJSONObject(i));
                        }
                        ParseData();
                        afterResponse();
                    } else {
                        // entries was just emptied by the refresh, so the cache query here runs
                        // with a zero cursor.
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
     * After a Volley failure, cached items still become rows, followed by the error dialog.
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
     * Adds to entries whatever NewsInfoDB returns for "notice" with a count of 12. The cursor
     * comes from parsing the last buffered item into a LifeTipsEntry and taking its date; it stays
     * 0 if the buffer is empty or the parse throws.
     */
    private void getFromDB(){
        Long oldTime = 0l;
        if (entries.length() != 0  ){
            try {
                JSONObject lastJsonObject = entries.getJSONObject(entries.length()-1);
                LifeTipsEntry newEntry = new LifeTipsEntry();
                newEntry.parse(lastJsonObject);
                oldTime = newEntry.getmSecretaryDate();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }    
        } 
        ArrayList<LifeTipsEntry> newsItemList;
        newsItemList = NewsInfoDB.queryNewsList(mContext, "all", "notice", oldTime, 12);
        for (int i = 0; i < newsItemList.size(); i ++){
        	// Converts cached entries back to JSON so ParseData treats them exactly like server
        	// items.
        	entries.put(newsItemList.get(i).toJson());
        }
    }
    
    
    /**
     * Requests the page after the last buffered item, using a cursor worked out as in getFromDB
     * and placed in the getNewsURL slot where a refresh passes 0.
     */
    private void loadMoreNews() {
        Long oldTime = 0l;
        if (entries.length() != 0) {

            try {
                JSONObject lastJsonObject = entries
                        .getJSONObject(entries.length() - 1);
                LifeTipsEntry newEntry = new LifeTipsEntry();
                newEntry.parse(lastJsonObject);
                oldTime = newEntry.getmSecretaryDate();

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
      
            // Request a json response from the provided URL.
            String url = URL.getNewsURL("notice", 0L, oldTime, 12, 0);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                    null, loadMoreSuccessListener(),
                    loadMoreErrorListener());
            jsonObjReq.setShouldCache(true);
            
            HttpManager.getInstance().addToRequestQueue(jsonObjReq);
    
    }

    /**
     * Load-more handler; it buffers the new items but, unlike the refresh handler, does not save
     * them to NewsInfoDB.
     */
    private Response.Listener<JSONObject> loadMoreSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray rspData;
                try {

                    errCode = response.getInt("errCode");
                    errDesc = response.getString("errDesc");
                    rspData = response.getJSONArray("data");
                    Log.d("==== lspo ====","load more response" + rspData);
                    // Any code other than 10000 falls back to the cached notices older than the
                    // last one shown, as a refresh does.
                    if (errCode == 10000) {
                        for (int i = 0; i < rspData.length(); i++) {
                            entries.put(rspData.getJSONObject(i));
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
                getFromDB();
                ParseData();
                showErrorDialog();
            }
        };
    }


    /**
     * Converts the items appended since totleCounts into rows, choosing each layout by the item's
     * absolute index in entries so the pattern continues across pages. Index % 3 == 0 becomes a
     * single row under oneBlockContent; % 3 == 1 with a following item becomes one row with both
     * under firstBlockContent and secondBlockContent; % 3 == 2, or a % 3 == 1 item with nothing
     * after it, becomes a single row under firstBlockContent.
     */
    private void ParseData(){
        Log.d("==== lspo ====",  "totleCounts" + totleCounts );
        // Example: with totleCounts 12 and 24 items, indices 12 to 23 give rows 12, 13+14, 15,
        // 16+17, 18, 19+20, 21, 22+23. Since load-more only asks when totleCounts is a multiple of
        // 12, each new page begins at index % 3 == 0.
        for (int i = 0; i < entries.length() - totleCounts; i++) {
            if ((totleCounts + i) % 3 == 0) {
                try {
                    JSONObject mObject = entries.getJSONObject(totleCounts + i);
                    JSONObject jsons = new JSONObject().put("oneBlockContent", mObject);
                    ObjectEntry mObjectEntry = new ObjectEntry();
                    try {
                        mObjectEntry.parse(jsons);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getEntries().add(mObjectEntry);
                    Log.d("==== lspo ====",  "notice add" + mObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ((totleCounts + i) % 3 == 1 && i + 1 < entries.length() - totleCounts) {
                try {
                    JSONObject mObject = entries
                            .getJSONObject(totleCounts + i);
                    // Partner is the next index; the bound in the condition keeps this read inside
                    // the buffer.
                    JSONObject mObject2 = entries.getJSONObject(i + 1
                            + totleCounts);

                    JSONObject jsons = new JSONObject().put(
                            "firstBlockContent", mObject).put(
                            "secondBlockContent", mObject2);
                    ObjectEntry entry = new ObjectEntry();

                    try {
                        entry.parse(jsons);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getEntries().add(entry);
                    Log.d("==== lspo ====",  "notice add" + mObject + mObject2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Skips the partner so it is not added again as its own row.
                i++;
            } else {
                // Example: 7 new items from index 0 give rows 0, 1+2, 3, 4+5, 6; this branch takes
                // any index at % 3 == 2 that was not consumed as a partner, or an unpaired % 3 ==
                // 1 item at the end.
                try {
                    JSONObject mObject = entries
                            .getJSONObject(totleCounts + i);
                    JSONObject jsons = new JSONObject().put(
                            "firstBlockContent", mObject);
                    ObjectEntry entry = new ObjectEntry();

                    try {
                        entry.parse(jsons);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getEntries().add(entry);
                    Log.d("==== lspo ====",  "notice add" + mObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } 

    }    
    
    
    private void getBarHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        int contenttop = getWindow().findViewById(android.R.id.content)
                .getTop();
        // statusBarHeight是上面所求的状态栏的高度
        int titleBarHeight = contenttop - statusBarHeight;
        Log.v("==== lspo ====", "statusBarHeight = " + statusBarHeight + ", titleBarHeight = "
                + titleBarHeight);

    }

}
