/*
 * Shows one joining-process item fetched from the server. onCreate binds the views and calls
 * getBusiness, which shows a progress panel and queues a cached GET on the shared HttpManager
 * queue. Volley hands the reply to the success listener, which stores errCode, errDesc and data in
 * fields and then calls CheckResult, which reads those fields. CheckResult hides the progress
 * panel and, for errCode 10000, parses data into a LifeTipsEntry and fills the title, content and
 * date views. Parse failures and network errors both go to showErrorDialog, which toasts a network
 * error unless debug mode is on.
 */
package com.lorverex.lspo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.entry.LifeTipsEntry;
import com.lorverex.lspo.global.Macro;
import com.lorverex.lspo.global.URL;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PartyBusinessJoinActivity extends Activity{
	
	private Context mContext;
	
    private View mBusinessJoinFormView;
    private View mBusinessJoinStatusView;
    private TextView mBusinessJoinStatusMessageView;
    private TextView businessTitle,businessContent,businesstime;
    private ImageView businessView;
    
    /**
     * Written by the success listener just before CheckResult reads them, so they hold only the
     * latest reply.
     */
    protected int errCode;
	protected String errDesc;
	private JSONObject data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_business_join);
		mContext = this;
		
		mBusinessJoinFormView = findViewById(R.id.business_join_form);
		mBusinessJoinStatusView = findViewById(R.id.business_join_status);
		mBusinessJoinStatusMessageView = (TextView) findViewById(R.id.business_join_status_message);
		businessTitle = (TextView)findViewById(R.id.business_join_title);
		businessView = (ImageView)findViewById(R.id.business_join_view);
		businessContent = (TextView)findViewById(R.id.business_join_detail_content);
		businesstime = (TextView)findViewById(R.id.business_join_time);
		
		// getBusiness only queues the request, so onCreate returns before any reply is handled.
		getBusiness();
		ExitApplication.getInstance().addActivity(this);
	}
	
	public void goBack(View v){
		this.finish();
	}
	public void goPersonalSettings(View v){}
	
	protected void getBusiness(){
		// The status text reuses a login progress string while the form is hidden.
		mBusinessJoinStatusMessageView.setText(R.string.login_progress_signing_in);
        showProgress(true);
        
        String requestUrl = URL.BaseURL + "process?type=join";
		JsonObjectRequest objRequest =
				new JsonObjectRequest(Request.Method.GET, requestUrl, null,
			    	    createReqSuccessListener(), createReqErrorListener());
		// With caching on, Volley may answer a repeated request from its cache.
		objRequest.setShouldCache(true);
		HttpManager.getInstance().addToRequestQueue(objRequest);
	}
	
	private Response.Listener<JSONObject> createReqSuccessListener(){
		return new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(final JSONObject response) {
				// A missing key or a wrong type throws here, as does anything CheckResult throws,
				// including from parse, and all of it lands in the catch below.
				try {
					PartyBusinessJoinActivity.this.errCode = response.getInt("errCode");
					PartyBusinessJoinActivity.this.errDesc = response.getString("errDesc");
					Log.d("==== lspo ====", "errDesc" + errDesc);
					PartyBusinessJoinActivity.this.data = response.getJSONObject("data");
					Log.d("==== lspo ====", "data" + data);
					PartyBusinessJoinActivity.this.CheckResult();
					
				} catch (Exception e) {
					// In debug mode showErrorDialog does nothing, so this call is what hides the
					// panel on that path.
					PartyBusinessJoinActivity.this.showProgress(false);
					PartyBusinessJoinActivity.this.showErrorDialog();
					e.printStackTrace();
				}
			}
			
		};
	}
	
	private Response.ErrorListener createReqErrorListener(){
		return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				PartyBusinessJoinActivity.this.showErrorDialog();
			}
		};
	}
	
	protected void showErrorDialog() {
		// With debug mode on, the panel stays as it is and no toast appears.
		if (!Macro.DEBUG_MODE){
			showProgress(false);
			Toast.makeText(PartyBusinessJoinActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();;
		}
	}
	
	private void CheckResult() throws Exception {
		showProgress(false);
		// Only errCode 10000 fills the views; any other code just leaves the progress panel
		// hidden.
		if (errCode == 10000){
			LifeTipsEntry firstEntry = new LifeTipsEntry();
			Log.d("==== lspo ====", "error parse here");
			firstEntry.parse(data);
			Log.d("==== lspo ====", "error parse up");
			businessTitle.setText(firstEntry.getmSecretaryTitle());
			businessContent.setText(firstEntry.getmSecretaryContent());
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
			// the date is given in seconds
			businesstime.setText(sdf.format(new Date(firstEntry.getmSecretaryDate()*1000)));
		}
	} 
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On API 13 and up the form and status panels cross-fade over the system short animation
		// time. Both are made visible first so the fading one can be seen, and each end listener
		// sets the final GONE or VISIBLE state.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			mBusinessJoinStatusView.setVisibility(View.VISIBLE);
			mBusinessJoinStatusView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mBusinessJoinStatusView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});

			mBusinessJoinFormView.setVisibility(View.VISIBLE);
			mBusinessJoinFormView.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mBusinessJoinFormView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});
		} else {
			// Older versions swap visibility at once with no animation.
			mBusinessJoinStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mBusinessJoinFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
}
