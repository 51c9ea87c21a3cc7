/*
 * Fetches one entry from the server's process endpoint with type=setup and shows its title, body
 * and date. onCreate finds the views and calls getBusiness, which shows the spinner and queues a
 * cached GET on HttpManager's shared Volley queue. The success listener stores errCode, errDesc
 * and data in fields, then CheckResult reads them to hide the spinner and, on code 10000, fill the
 * views. JSON or parse failures and network errors go to showErrorDialog, and showProgress
 * crossfades between the status view and the form view.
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

public class PartyBusinessBuildActivity extends Activity{

	private TextView businessTitle;
	private ImageView businessView;
	private TextView businessContent;
	private TextView businesstime;
	
	private Context mContext;
	private View mBusinessbuildFormView;
	private View mBusinessbuildStatusView;
	private TextView mBusinessbuildStatusMessageView;
	/**
	 * Written by the success listener and read by CheckResult, so data, errCode and errDesc carry
	 * the last response between the two.
	 */
	private JSONObject data;
	protected int errCode;
	protected String errDesc;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_business_build);
		
		mContext = this;
		
		mBusinessbuildFormView = findViewById(R.id.business_build_form);
		mBusinessbuildStatusView = findViewById(R.id.business_build_status);
		mBusinessbuildStatusMessageView = (TextView) findViewById(R.id.business_build_status_message);
		
		businessTitle = (TextView)findViewById(R.id.business_build_title);
		businessView = (ImageView)findViewById(R.id.business_build_view);
		businessContent = (TextView)findViewById(R.id.business_build_detail_content);
		businesstime = (TextView)findViewById(R.id.business_build_time);
		
		getBusiness();
		ExitApplication.getInstance().addActivity(this);
	}
	
	public void goBack(View view){
		finish();
	}
	
	public void goPersonalSettings(View view){
		
	}
	
	protected void getBusiness(){
		// Uses the shared sign-in progress string as the loading message.
		mBusinessbuildStatusMessageView.setText(R.string.login_progress_signing_in);
		showProgress(true);
		
		String url = Const.USER_BASE_URL + "/app/v1/process?type=setup";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url,null,createReqSuccessListener(),createReqErrorListener());
		// With caching on, Volley may answer from its cache, so the screen can show a stored copy
		// of the entry.
		jsonObjectRequest.setShouldCache(true);
		HttpManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}
	
	private Response.Listener<JSONObject> createReqSuccessListener() { 
        return new Response.Listener<JSONObject>() { 
            @Override 
            public void onResponse(JSONObject response) { 
                try { 
                	// getInt and getString throw if a key is missing or of the wrong type, which
                	// sends control to the catch block below with the spinner still showing.
                	errCode = response.getInt("errCode");
                	errDesc = response.getString("errDesc");
                	Log.d("==== lspo ====", "errDesc" + errDesc);
                	
                	data = response.getJSONObject("data");
                	Log.d("==== lspo ====", "data" + data);
                	CheckResult();
                	
                } catch (Exception e) { 
                	// Any failure here, including one thrown by CheckResult or
                	// LifeTipsEntry.parse, hides the spinner and reports a network error.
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
                // Only showErrorDialog handles a network error, so in DEBUG_MODE the spinner stays
                // up and no message appears.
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
		// 10000 is the only code that fills the views; for any other code the spinner is hidden
		// and the fields keep their layout text, with nothing shown to the user.
		if(errCode == 10000){
			LifeTipsEntry entry = new LifeTipsEntry();
			entry.parse(data);
			
			businessTitle.setText(entry.getmSecretaryTitle());
			businessContent.setText(entry.getmSecretaryContent());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
			// The date is stored in seconds; multiplying by 1000L yields milliseconds as a long,
			// so 1,500,000,000 becomes 1,500,000,000,000.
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

			// The status and form views fade in opposite directions; each is made visible first so
			// its fade can play, and its end listener sets the final GONE or VISIBLE state.
			mBusinessbuildStatusView.setVisibility(View.VISIBLE);
			mBusinessbuildStatusView
					.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mBusinessbuildStatusView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});
			
			mBusinessbuildFormView.setVisibility(View.VISIBLE);
			mBusinessbuildFormView
					.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mBusinessbuildFormView.setVisibility(show ? View.GONE : View.VISIBLE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mBusinessbuildStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mBusinessbuildFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

}
