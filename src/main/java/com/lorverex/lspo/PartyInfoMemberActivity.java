/*
 * Lists party members in name order with a side index bar. onCreate shows a progress bar and
 * builds the list and a floating letter overlay. It then queues an uncached GET for the current
 * user's party members and registers a receiver that finishes the activity on a custom broadcast.
 * Volley calls the listeners on the main thread. The success path parses on a new background
 * thread into mEntries and sorts them, and afterResponse posts the adapter update and progress-bar
 * hiding back to the UI thread. Errors toast through showErrorDialog, which also posts to the UI
 * thread, and the overlay added in findView is removed in onDestroy.
 */
package com.lorverex.lspo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorverex.lspo.app.adapter.PartyInfoMemberAdapter;
import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.app.util.PingYinUtil;
import com.lorverex.lspo.entry.MemberInfoEntry;
import com.lorverex.lspo.global.Macro;
import com.lorverex.lspo.global.URL;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyInfoMemberActivity extends Activity {
	
	private SideBar indexBar;
	private WindowManager mWindowManager;
	private TextView mDialogText;
	private ListView lvContact;
	private PartyInfoMemberAdapter cAdapter;
	private ProgressBar mProgressBar;
	Context pContext = null;
	
	/**
	 * Filled on a background thread in CheckResult or by initView, and read on the UI thread by
	 * afterResponse and item clicks. Click positions index into it directly, so its order must
	 * match what the list shows.
	 */
	private ArrayList<MemberInfoEntry> mEntries = new ArrayList<MemberInfoEntry>();
	
	protected int errCode;
	protected String errDesc;
	private JSONArray dataArray;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pContext = this; 
        this.setContentView(R.layout.activity_party_info_member); 
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mProgressBar = (ProgressBar) findViewById(R.id.pgbar2);
        indexBar = (SideBar) findViewById(R.id.sideBar);
        // Stays hidden until afterResponse makes it visible once data has been handled.
        indexBar.setVisibility(View.GONE);
        
        mProgressBar.setVisibility(View.VISIBLE);
        findView();
        getMemberInfo();
        
        // Registered here and unregistered in onDestroy; any broadcast with this action finishes
        // the activity through MyReceiver.
        receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.MY_RECEIVER");
		registerReceiver(receiver, intentFilter);
		
        ExitApplication.getInstance().addActivity(this);
    }
	
	protected void afterResponse(){
		// Callers run on background threads, so every view change is posted to the UI thread. The
		// adapter gets the whole mEntries list, which is empty if nothing parsed.
		runOnUiThread(new Runnable() {
			@Override
			public void run(){
				cAdapter.setMemberList(mEntries);
		        indexBar.setListView(lvContact);
		        indexBar.setVisibility(View.VISIBLE);
		        mProgressBar.setVisibility(View.GONE);
			}
		});
	}
    
    private void findView(){ 
        lvContact = (ListView) this.findViewById(R.id.lvContact);
      // Starts with a null member list; afterResponse supplies the real one.
      cAdapter = new PartyInfoMemberAdapter(this,null);
      lvContact.setAdapter(cAdapter);
      
      //设置右边A-Z提示框
      indexBar.setVisibility(View.INVISIBLE);
      indexBar.setListView(lvContact);
      //设置中央放大的字符
      mDialogText = (TextView) LayoutInflater.from(this).inflate(
              R.layout.list_position, null);
      mDialogText.setVisibility(View.INVISIBLE);
      
      // The letter overlay is its own window that takes neither focus nor touches, so the list
      // beneath still receives input.
      WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(
              WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
              WindowManager.LayoutParams.TYPE_APPLICATION,
              WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
              PixelFormat.TRANSLUCENT);
		      mWindowManager.addView(mDialogText, mLayoutParams);
      
      indexBar.setTextView(mDialogText);
      // Alpha 67 out of 255 leaves the overlay background about a quarter opaque.
      mDialogText.getBackground().setAlpha(67);
      lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position,
                  long id) {
              Intent intent = new Intent(PartyInfoMemberActivity.this, MemberInfoDetailActivity.class);
              Bundle b = new Bundle();
              // The clicked position is used as an index into mEntries, and that entry is passed
              // as a Parcelable under the key object.
              b.putParcelable("object", mEntries.get(position));
              intent.putExtras(b);
              startActivity(intent);
          }
      });
	}
	
	private void getMemberInfo(){
		// The path is built from Macro.CurrentUserName, so the request depends on that value being
		// set beforehand.
		String requestUrl = URL.BaseURL + Macro.CurrentUserName + "/party/";
		Log.d("==== lspo ====", "loadPage here");
		JsonObjectRequest objRequest =
			    new JsonObjectRequest(requestUrl, null,
			    	    createReqSuccessListener(), createReqErrorListener());
		
		// With caching off, each visit fetches fresh data.
		objRequest.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(objRequest);
	}
	
	private Response.Listener<JSONObject> createReqSuccessListener(){
		return new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(final JSONObject response) {
				// Parsing and sorting run off the main thread, so any UI work from here has to go
				// through runOnUiThread.
				new Thread(new Runnable() {
		            @Override
		            public void run() {
		            	try {
		            		PartyInfoMemberActivity.this.errCode = response.getInt("errCode");
		        			PartyInfoMemberActivity.this.errDesc = response.getString("errDesc");
		        			Log.d("==== lspo ====", "errDesc" + errDesc);
		        			dataArray = response.getJSONArray("data");
		        			Log.d("==== lspo ====", "dataArray" + dataArray);
		        			CheckResult();
		        		} catch (Exception e) {
		        			// On a missing key or any other failure the toast is shown and
		        			// afterResponse still runs, so the progress bar is hidden and the
		        			// index bar is shown.
		        			PartyInfoMemberActivity.this.showErrorDialog();
		        			PartyInfoMemberActivity.this.afterResponse();
		        		}
		            }
		        }).start();
			}
			
		};
	}
	
	private void CheckResult() {
		if (errCode == 10000){
			// Each element is handled on its own. A JSONException from getJSONObject leaves obj
			// null and parsing still goes ahead, and only an exception from parse keeps an entry
			// out of mEntries.
			for(int i = 0; i < dataArray.length(); i++){
				JSONObject obj = null;
				try {
					obj = dataArray.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				MemberInfoEntry memberEntry = new MemberInfoEntry();
				try{
					memberEntry.parse(obj);
					mEntries.add(memberEntry);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Sorting is skipped when the server sent no elements.
			if (dataArray.length() > 0){
				SortMemberList();
			}
		} else {
			showErrorDialog();
		}
		// Called on both branches, so the progress bar is hidden whether or not the code was
		// 10000.
		afterResponse();
	}
	
	private Response.ErrorListener createReqErrorListener(){
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				PartyInfoMemberActivity.this.showErrorDialog();
				new Thread(new Runnable() {
		            @Override
		            public void run() {
		            	PartyInfoMemberActivity.this.afterResponse();
		            }
		        }).start();
			}
		};
	}
	
	protected void showErrorDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run(){
				Toast.makeText(PartyInfoMemberActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();;
			}
		});
	}
	
    public void SortMemberList(){
	    Collections.sort(mEntries, new Comparator<MemberInfoEntry>() {
			@Override
			public int compare(MemberInfoEntry first, MemberInfoEntry second) {
				// Entries are ordered by the strings PingYinUtil.getPingYin returns for their
				// names. String.compareTo compares these by UTF-16 code unit, so upper-case
				// letters sort before lower-case.
				String one = PingYinUtil.getPingYin(first.getMemberName());
				String two = PingYinUtil.getPingYin(second.getMemberName());
              return one.compareTo(two);
			}
	    });
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	// onPause only hides the overlay; it stays attached to the window manager until onDestroy
    	// removes it.
    	if (mDialogText != null){
    		Log.d("==== lspo ====", "finish dialogText here");
    		mDialogText.setVisibility(View.GONE);
    	}
    }
    
    @Override
    protected void onDestroy() {
    	unregisterReceiver(receiver);
    	// Pairs with the addView in findView, which attached the overlay to this window manager.
    	mWindowManager.removeView(mDialogText);
    	super.onDestroy();
    }
	
	private class MyReceiver extends BroadcastReceiver{
		
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 PartyInfoMemberActivity.this.finish();
		 } 
	}
	private MyReceiver receiver;

	/**
	 * Builds 500 sample entries without the network. Entry j gets letter alphabet[j%26] followed
	 * by a fixed text and then j, so j=27 yields a name that starts with B and ends in 27, and the
	 * sex value alternates with the parity of j. A JSONException skips that entry while other
	 * exceptions propagate out, and the list is then sorted like a fetched one.
	 */
	public void initView() throws Exception {
            char[] alphabet = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R',
            	'S','T','U','V','W','X','Y','Z'};  
    		for (int j = 0; j < 500; j ++){
    			try {
                JSONObject mObject = new JSONObject()
                .put("memberName", (alphabet[j%26] + "我是党员"+ j))
                .put("memberSex", j%2==0 ? "男" : "女")
                .put("memberNation", "memberNation")
                .put("memberBirthday", "memberBirthday")
                .put("memberEducation", "memberEducation")
                .put("memberJoinPartyTime", "memberJoinPartyTime")
                .put("memberTransferCurrentOrg", "memberTransferCurrentOrg")
                .put("memberNowLivingAddress", "memberNowLivingAddress")
                .put("memberWorktime", "memberWorktime")
                .put("memberBirthplace", "memberBirthplace")
                .put("memberQQNumber", "memberQQNumber")
                .put("memberWeiXin", "memberWeiXin")
                .put("memberFamilyAddress", "memberFamilyAddress")
                .put("memberPhone", "memberPhone")
                .put("memberCompany", "memberCompany");
                MemberInfoEntry mObjectEntry = new MemberInfoEntry();
                mObjectEntry.parse(mObject);
                mEntries.add(mObjectEntry);
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
            SortMemberList();
	}
	
	public void goBack(View v){
		this.finish();
	}
	public void goPersonalSettings(View v){}
}
