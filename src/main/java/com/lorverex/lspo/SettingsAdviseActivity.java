package com.lorverex.lspo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.global.Macro;
import com.lorverex.lspo.global.URL;
import com.lorverex.lspo.global.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 意见反馈 
 */

public class SettingsAdviseActivity extends Activity{
	private EditText feed_editer;
	private Context mContext;
	private Button submitBtn;
	private TextView feed_char_counter;
	
	/**
	 * Set by mTextWatcher. It is true while the text is longer than 500 characters, and Submit
	 * refuses to send while it is true.
	 */
	private Boolean OverFlow = false;
	private View mFeedBackFormView;
	private View mFeedBackStatusView;
	private TextView mFeedBackStatusMessageView;
	protected int errCode;
	protected String errDesc;
	
	private String result_text;
	
	/**
	 * Focuses the editor and opens the keyboard on arrival, and counts characters against a 500
	 * limit.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_advise);
		mContext = this;
		
		mFeedBackFormView = findViewById(R.id.feedback_form);
		mFeedBackStatusView = findViewById(R.id.feedback_status);
		mFeedBackStatusMessageView = (TextView) findViewById(R.id.feedback_status_message);
		feed_editer = (EditText) findViewById(R.id.feedback_content_edit);
		feed_char_counter = (TextView) findViewById(R.id.feedback_editer_counter);
		
		feed_editer.addTextChangedListener(mTextWatcher);
		
		submitBtn = (Button) findViewById(R.id.feedback_btn);  
        submitBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	Submit(v);  
            }  
        }); 
        
        feed_editer.setFocusable(true);
        feed_editer.setFocusableInTouchMode(true);
        feed_editer.requestFocus();            
        // The keyboard is requested 100 ms later on the Timer's own thread. The timer cancels
        // itself after this single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) feed_editer
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                Looper.prepare();
                inputManager.showSoftInput(feed_editer,0);
                timer.cancel();
                Looper.myLooper().quitSafely();
                Looper.loop();
            }

        }, 100);
        
 		//将此activity添加到ActivityList中
		ExitApplication.getInstance().addActivity(this);
	}

	
	/**
	 * Updates the "n/500" counter after every edit, using the text stored by onTextChanged, which
	 * runs before afterTextChanged. Typing is not cut off: 501 characters shows "501/500" in red
	 * and blocks Submit, while 500 stays black and is allowed.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			feed_char_counter.setText(temp.length() + "/500");
			if(temp.length() > 500) { 
				feed_char_counter.setTextColor(Color.RED);
				OverFlow = true; 
			} else {
				feed_char_counter.setTextColor(Color.BLACK);
				OverFlow = false; 
			}
		}
	};
	
	
	
	
	public void goBack(View v)
	{
		finish();
	}
	
	public void Submit(View v)
	{
		// The keyboard is hidden on every outcome, including the early return when offline.
		InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
        inputMgr.hideSoftInputFromWindow(feed_editer.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		
		// The network check comes before the content checks, so offline users see the network
		// error even with empty text.
		if(!Utils.isNetworkConnected(this))
		{
			showErrorDialog();
			return;
		}
		String msg ="";
		// Whitespace-only text counts as empty, but the text that is sent is not trimmed.
		if(feed_editer.getText().toString().trim().equals(""))
		{
			msg = "意见为空, 不能提交！";
			Toast.makeText(SettingsAdviseActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
		else if(OverFlow)
		{
			msg = "内容过长";
			Toast.makeText(SettingsAdviseActivity.this, msg, Toast.LENGTH_LONG).show();
		}
		else
		{
			mFeedBackStatusMessageView.setText(R.string.login_progress_signing_in);  
            showProgress(true);  
            FeedBack(); 
		}
		
	}

	protected void FeedBack() {
    	String requestUrl = URL.FeedBackURL;
    	
    	// If the package lookup throws, no field is put and the object is posted empty.
    	JSONObject object = new JSONObject();
    	
		try {
			//version
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);  
			// String.valueOf turns a null versionName into the text "null".
			String appVersion = String.valueOf(info.versionName);
			
			object.put("comment", feed_editer.getText().toString())
					.put("app_version", appVersion)
					.put("phone_info", String.valueOf(Build.MODEL) + "/" 
					+ String.valueOf(Build.VERSION.RELEASE));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.d("==== lspo ====", "content"  + object); 
		
		JsonObjectRequest jsonReq = new JsonObjectRequest(Method.POST,
				requestUrl,object ,
				createReqSuccessListener(), createReqErrorListener());

		jsonReq.setShouldCache(true); // 默认即：true
		HttpManager.getInstance().addToRequestQueue(jsonReq);
    }
	
	private Response.Listener<JSONObject> createReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A missing errCode or errDesc, or a non-integer errCode, is reported like a
				// network failure.
				try {
					errCode = response.getInt("errCode");
					errDesc = response.getString("errDesc");
					Log.d("==== lspo ====", "response:" + response);
					CheckResult();
				} catch (Exception e) {
					showErrorDialog();
				}
			}
		};
	}

	private Response.ErrorListener createReqErrorListener() { 
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorDialog();
			}
		};
	}

	protected void showErrorDialog() {
		showProgress(false);
		
		if(!Macro.DEBUG_MODE)
		{
			Toast.makeText(SettingsAdviseActivity.this, R.string.error_network, Toast.LENGTH_SHORT)
				.show();
		}
		else
		{
			Toast.makeText(mContext, "debug...", Toast.LENGTH_SHORT)
			.show();
		}
	}

	

	//根据请求结果返回
	private void CheckResult()
	{
		showProgress(false);
		
		// 10000 is the only success code. Unlike the password screen, this activity stays open and
		// the typed text is kept.
		if(errCode == 10000){
			Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT)
				.show();
			
		}
		else {
			Toast.makeText(mContext, errDesc, Toast.LENGTH_SHORT)
				.show();
		}
	}
	
	 /**
	  * Same cross-fade as the password screen. Both views are made visible first, and the final
	  * visibility is applied when each animation ends.
	  */
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)  
	 private void showProgress(final boolean show) {  
	     // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow  
	     // for very easy animations. If available, use these APIs to fade-in  
	     // the progress spinner.  
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {  
	         int shortAnimTime = getResources().getInteger(  
	                 android.R.integer.config_shortAnimTime);  
	   
	         mFeedBackStatusView.setVisibility(View.VISIBLE);  
	         mFeedBackStatusView.animate().setDuration(shortAnimTime)  
	                 .alpha(show ? 1 : 0)  
	                 .setListener(new AnimatorListenerAdapter() {  
	                     @Override  
	                     public void onAnimationEnd(Animator animation) {  
	                    	 mFeedBackStatusView.setVisibility(show ? View.VISIBLE  
	                                 : View.GONE);  
	                     }  
	                 });  
	   
	         mFeedBackFormView.setVisibility(View.VISIBLE);  
	         mFeedBackFormView.animate().setDuration(shortAnimTime)  
	                 .alpha(show ? 0 : 1)  
	                 .setListener(new AnimatorListenerAdapter() {  
	                     @Override  
	                     public void onAnimationEnd(Animator animation) {  
	                    	 mFeedBackFormView.setVisibility(show ? View.GONE  
	                                 : View.VISIBLE);  
	                     }  
	                 });  
	     } else {  
	         // The ViewPropertyAnimator APIs are not available, so simply show  
	         // and hide the relevant UI components.  
	    	 mFeedBackStatusView.setVisibility(show ? View.VISIBLE : View.GONE);  
	    	 mFeedBackFormView.setVisibility(show ? View.GONE : View.VISIBLE);  
	     }  
	 }  
}
