/*
 * Shows a paged list of "notice" items from the server as rows holding one or two items, and falls
 * back to the local NewsInfoDB when the server does not answer with code 10000 or the request
 * fails. loadPage drives each cycle: a refresh empties the raw JSON buffer and asks for a page of
 * 12 with no time cursor, while a load-more sends the date of the last buffered item as the
 * cursor. The Volley listeners append server or cached items to entries, and ParseData turns only
 * the items past totleCounts into ObjectEntry rows for SecretaryListAdapter. A successful refresh
 * also writes each item to the database, which is where later fallbacks read from.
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

public class PartySecretaryMindActivity extends BaseRefreshListActivity {

    private ArrayList<String> mPolicyList = new ArrayList();
    /**
     * Raw JSON items gathered so far, in arrival order. ParseData builds rows from it, and
     * getFromDB and loadMoreNews read its last element to get the time cursor; a refresh swaps in
     * an empty array.
     */
    protected JSONArray entries = new JSONArray();
    /**
     * Index in entries up to which rows have already been built. ParseData starts here so items
     * from earlier responses are not added twice; loadPage sets it before each request.
     */
    protected int totleCounts = 0;
    private Context            mContext;
    private Long                lastLoadTime;
    /**
     * Status fields copied from the latest response by the success listeners; only errCode is
     * tested, against 10000.
     */
    protected int errCode;
    protected String errDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored for the NewsInfoDB calls made from getFromDB and from the Volley listeners.
        mContext = this;
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected ArrayAdapter<BaseEntry> initAdapter() {
        // The adapter shows getEntries(), the same list that ParseData and initView append
        // ObjectEntry rows to; the shared HttpManager image loader and Macro.winHeight are passed
        // through to it.
        return new SecretaryListAdapter(this,
                0,
                getEntries(),
                HttpManager.getInstance().getImageLoader(),
                Macro.winHeight);
    }

    /**
     * Fills the row list with 20 placeholder items and no network call, using the pattern
     * ParseData uses: i = 0, 3, 6 … become single rows, and i = 1, 4, 7 … become a pair that
     * repeats the same object. Tracing i from 0 to 19 gives 7 single rows and 6 pairs, 13 rows in
     * all; i = 19 sits at position 1 of its group with no slot after it, so it adds nothing.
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
                    JSONObject mObject;
                    mObject = new JSONObject()
                    .put("title", title)
                    .put("author", author)
                    .put("content", content)
                    .put("pulished_date", pulished_date)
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
                    if (i + 1 < 20) {
                        try {
                            JSONObject mObject;
                            mObject = new JSONObject()
                            .put("title", title)
                            .put("author", author)
                            .put("content", content)
                            .put("published_date", pulished_date)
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

                        // Steps over the index taken as the pair's second half; with the loop's
                        // own increment the next i is a multiple of 3 again.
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

        // A refresh starts from nothing: the buffer and the processed count both return to zero,
        // so ParseData rebuilds rows from index 0 and the request carries a zero cursor.
        if (type == ActionType.REFRESH) {
            this.totleCounts = 0;
            this.entries = new JSONArray();
            String url = URL.getNewsURL("spirit", 0L, 0L, 12, 0);
            // Request a json response from the provided URL.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                    null, createReqSuccessListener(), createReqErrorListener());
            // Lets Volley store this response and answer later identical requests from its cache.
            jsonObjReq.setShouldCache(true);
            HttpManager.getInstance().addToRequestQueue(jsonObjReq);
        } else {
            // Marks everything already buffered as processed, so the next ParseData call only adds
            // rows for what the coming response appends.
            this.totleCounts = this.entries.length();
            // A length that is a multiple of 12 means the last page may have been full, so another
            // page is requested; any other length means the last page came back short, so only
            // afterResponse runs. For example 24 buffered items trigger a request and 17 do not;
            // an empty buffer (0) also requests, with a zero cursor.
            if(this.entries.length()%12 == 0){
                this.loadMoreNews();
            } else {
                this.afterResponse();
            }
       }
    }
    
    /**
     * Handles the refresh response. getInt, getString and getJSONArray throw JSONException on a
     * missing or mistyped key, which skips all row building and goes straight to the error dialog.
     */
    private Response.Listener<JSONObject> createReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONArray rspData;
                    errCode = response.getInt("errCode");
                    errDesc = response.getString("errDesc");
                    rspData = response.getJSONArray("data");
                    Log.d("==== lspo ====","spirit refresh response" + rspData); 
                    if(errCode == 10000) {
                        for (int i = 0; i < rspData.length(); i++) {
                            JSONObject object = rspData.getJSONObject(i);
                            LifeTipsEntry newEntry = new LifeTipsEntry();
                            newEntry.parse(object);
                            // Each item is cached under category "spirit" before it is buffered,
                            // so a later failed request can read it back through getFromDB.
                            NewsInfoDB.saveNewsEntry(mContext, newEntry, "all", "spirit");
                        }
                        // The buffer keeps the raw JSON objects, not the parsed LifeTipsEntry,
                        // because ParseData wraps those objects directly.
                        for (int i = 0; i < rspData.length(); i++) {
                            entries.put(rspData.getJSONObject(i));
                        }
                        ParseData();
                        afterResponse();
                    } else {
                        // A refresh has just emptied entries, so this fallback queries the cache
                        // with a zero cursor.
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
     * On a Volley failure the cached items still become rows, and the error dialog is shown.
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
     * Appends what NewsInfoDB returns for category "spirit" with a count of 12. The cursor is the
     * date of the last buffered item, read by parsing it into a LifeTipsEntry; it stays 0 when the
     * buffer is empty or that parse throws.
     */
    private void getFromDB(){
        Long oldTime = 0l;
        if (entries.length() != 0 ){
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
        newsItemList = NewsInfoDB.queryNewsList(mContext, "all", "spirit", oldTime, 12);
        for (int i = 0; i < newsItemList.size(); i ++){
        	// Cached items are turned back into JSON so they sit in entries in the same form as
        	// server items and go through ParseData the same way.
        	entries.put(newsItemList.get(i).toJson());
        	Log.d("==== lspo ====","get from db" + newsItemList.get(i).toJson());
        }
    }
    
    
    /**
     * Requests the next page. The cursor is worked out as in getFromDB and passed to getNewsURL in
     * the slot where a refresh passes 0.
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
        String url = URL.getNewsURL("spirit", 0L, oldTime, 12, 0);
        // Request a json response from the provided URL.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url,
                null, loadMoreSuccessListener(),
                loadMoreErrorListener());
        jsonObjReq.setShouldCache(true);

        HttpManager.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Handles a load-more response; unlike the refresh listener it appends the items without
     * saving them to NewsInfoDB.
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
                    // Any code other than 10000 falls back to the cached items older than the last
                    // one shown, as a refresh does.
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
     * Builds rows for the items appended since totleCounts, grouping each by its absolute index in
     * entries so the one-then-two pattern carries on across pages. Index % 3 == 0 gives a single
     * row under oneBlockContent; % 3 == 1 with an item after it gives one row holding both, under
     * firstBlockContent and secondBlockContent; every other case, % 3 == 2 or a % 3 == 1 item that
     * is last, gives a single row under firstBlockContent.
     */
    private void ParseData(){

        Log.d("==== lspo ====",  "totleCounts" + totleCounts + "entries.length=" + entries.length());
        Log.d("==== lspo ====",  "ParseData" + entries);
        // Example: 12 new items from index 0 give rows 0, 1+2, 3, 4+5, 6, 7+8, 9, 10+11, eight in
        // all. Load-more only requests when totleCounts is a multiple of 12, and 12 is a multiple
        // of 3, so a fresh page starts at index % 3 == 0.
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
                    Log.d("==== lspo ====", "add one entry" + mObject);
                    getEntries().add(mObjectEntry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ((totleCounts + i) % 3 == 1 && i + 1 < entries.length() - totleCounts) {
                try {
                    JSONObject mObject = entries
                            .getJSONObject(totleCounts + i);
                    // The partner is the following index; the bound checked in the condition keeps
                    // this read inside the array.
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
                    Log.d("==== lspo ====", "add two entry" + mObject + mObject2);
                    getEntries().add(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Steps over the partner so it does not also become a row of its own.
                i++;
            } else {
                // Example: with 5 new items from index 0, index 4 has no partner, so it lands here
                // as a lone firstBlockContent row.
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
                    Log.d("==== lspo ====", "add one entry" + mObject);
                    getEntries().add(entry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } 

    }   
    
    private void getBarHeight(){  
        Rect frame = new Rect();  
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
        int statusBarHeight = frame.top;  
   
        int contenttop = getWindow().findViewById(android.R.id.content).getTop();  
        //statusBarHeight是上面所求的状态栏的高度  
        int titleBarHeight = contenttop - statusBarHeight;  
        Log.v("==== lspo ====", "statusBarHeight = " + statusBarHeight + ", titleBarHeight = " + titleBarHeight);  
   
   }

}
