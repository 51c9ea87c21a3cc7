/*
 * Loads one entry of type record from the server's process endpoint and fills the title, body and
 * date views. It follows the same request, parse and display flow as PartyBusinessBuildActivity,
 * with its own layout and view ids. getBusiness puts up the spinner and queues a cached GET
 * through HttpManager. The success listener keeps errCode, errDesc and data in fields for
 * CheckResult, which hides the spinner and fills the views on code 10000. Errors from JSON access,
 * parsing or the network reach showErrorDialog, and showProgress crossfades the status and form
 * views.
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
import com.lorverex.lspo.version.Const;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PartyBusinessCommentActivity extends Activity{
	
	private TextView businessTitle;
	private ImageView businessView;
	private TextView businessContent;
	private TextView businesstime;
	
	private Context mContext;
	private View mBusinesscommentFormView;
	private View mBusinesscommentStatusView;
	private TextView mBusinesscommentStatusMessageView;
	/**
	 * Shared between the response listener, which sets these fields, and CheckResult, which reads
	 * them right after.
	 */
	private JSONObject data;
	protected int errCode;
	protected String errDesc;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_business_comment);
		
		mContext = this;
		
		mBusinesscommentFormView = findViewById(R.id.business_comment_form);
		mBusinesscommentStatusView = findViewById(R.id.business_comment_status);
		mBusinesscommentStatusMessageView = (TextView) findViewById(R.id.business_comment_status_message);
		
		businessTitle = (TextView)findViewById(R.id.business_comment_title);
		businessView = (ImageView)findViewById(R.id.business_comment_view);
		businessContent = (TextView)findViewById(R.id.business_comment_detail_content);
		businesstime = (TextView)findViewById(R.id.business_comment_time);
		
		getBusiness();
		ExitApplication.getInstance().addActivity(this);
	}
	
	public void goBack(View view){
		finish();
	}
	
	public void goPersonalSettings(View view){
		
	}
	
	protected void getBusiness(){
		mBusinesscommentStatusMessageView.setText(R.string.login_progress_signing_in);
		showProgress(true);
		
		// type=record is what sets this tab apart; the rest of the request matches the build tab.
		String url = Const.USER_BASE_URL + "/app/v1/process?type=record";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url,null,createReqSuccessListener(),createReqErrorListener());
		// A cached response may be delivered, so the entry can come from Volley's cache rather
		// than a fresh fetch.
		jsonObjectRequest.setShouldCache(true);
		HttpManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}
	
	private Response.Listener<JSONObject> createReqSuccessListener() { 
        return new Response.Listener<JSONObject>() { 
            @Override 
            public void onResponse(JSONObject response) { 
                try { 
                	// A missing or mistyped errCode, errDesc or data key throws here and skips to
                	// the catch block.
                	errCode = response.getInt("errCode");
                	errDesc = response.getString("errDesc");
                	Log.d("==== lspo ====", "errDesc" + errDesc);
                	
                	data = response.getJSONObject("data");
                	Log.d("==== lspo ====", "data" + data);
                	CheckResult();
                	
                } catch (Exception e) { 
                	// Hides the spinner directly, since showErrorDialog does so only outside
                	// DEBUG_MODE, then reports the failure.
                	showProgress(false);
                	showErrorDialog();
                	e.printStackTrace();
                } 
            } 
        }; 
    }
	
	private Response.ErrorListener createReqErrorListener() { 
        return new Response.ErrorListener() { 
            @Override 
            public void onErrorResponse(VolleyError error) { 
                // This listener does no spinner hiding of its own, so with DEBUG_MODE on a network
                // error leaves the spinner visible and shows no message.
                showErrorDialog(); 
            } 
        }; 
    }
	
	protected void showErrorDialog(){
		if(!Macro.DEBUG_MODE){
			showProgress(false);
			Toast.makeText(this, R.string.error_network,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void CheckResult() throws Exception{
		showProgress(false);
		// Only code 10000 parses data and fills the views; other codes just remove the spinner,
		// leaving the layout's default text.
		if(errCode == 10000){
			LifeTipsEntry entry = new LifeTipsEntry();
			entry.parse(data);
			
			businessTitle.setText(entry.getmSecretaryTitle());
			businessContent.setText(entry.getmSecretaryContent());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
			// Converts seconds to milliseconds as a long: a stored 1,600,000,000 becomes
			// 1,600,000,000,000 before formatting in the default time zone.
			businesstime.setText(formatter.format(new Date(entry.getmSecretaryDate()*1000L)));
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			mBusinesscommentStatusView.setVisibility(View.VISIBLE);
			mBusinesscommentStatusView
					.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mBusinesscommentStatusView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
			
			// Set visible before animating so fading back in works after an earlier GONE; the end
			// listener hides it when show is true.
			mBusinesscommentFormView.setVisibility(View.VISIBLE);
			mBusinesscommentFormView
					.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mBusinesscommentFormView.setVisibility(show ? View.GONE : View.VISIBLE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mBusinesscommentStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mBusinesscommentFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
}
