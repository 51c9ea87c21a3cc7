package com.lorverex.lspo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the signed-in user change their password. The fields are checked locally, the change is
 * posted to the server, and the screen closes only when the server answers errCode 10000.
 */
public class SettingChangePassword extends Activity{
	private EditText mUserNameView;  
	private EditText mCurrentPasswordView; 
    private EditText mNewPasswordView;  
    private EditText mNewConfirmView;  
    private String mUserName;  
    private String mCurrentPassword;
    private String mNewPassword;  
    private String mNewConfirm;  
    private Button submitBtn;  
    private Context mContext;
    private String result_text;
    private int errCode;
    private String errDesc;
    private View mChangePasswordFormView;
	 private View mChangePasswordStatusView;
	 private TextView mChangePasswordStatusMessageView;
	
	/**
	 * The account name comes from Macro.CurrentUserName and is locked, so only the three password
	 * fields take input.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_change_password);
		mContext = this;
		
		mChangePasswordFormView = findViewById(R.id.change_password_form);
		mChangePasswordStatusView = findViewById(R.id.change_password_status);
		mChangePasswordStatusMessageView = (TextView) findViewById(R.id.change_password_status_message);
		
		mUserNameView = (EditText) findViewById(R.id.change_password_account_name);  
		mUserNameView.setText(Macro.CurrentUserName);
		mUserNameView.setFocusable(false); // 不能编辑    
		
		mCurrentPasswordView = (EditText) findViewById(R.id.change_password_current_view);  
        mNewPasswordView = (EditText) findViewById(R.id.change_password_new_view);  
        mNewConfirmView = (EditText) findViewById(R.id.change_password_new_confirm_view); 
        submitBtn = (Button) findViewById(R.id.change_password_btn);  
        submitBtn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
				Submit(v);  
            }  
        }); 
        
        //将此activity添加到ActivityList中
		ExitApplication.getInstance().addActivity(this);
	}

	public void goBack(View v)
	{
		finish();
	}
	
	public void Submit(View v)
	{
		//检查输入
		mUserNameView.setError(null); 
		// Clear errors left from an earlier attempt so only the current problems are marked.
		mCurrentPasswordView.setError(null);// Reset errors.  
        mNewPasswordView.setError(null);  
        mNewConfirmView.setError(null);  
        
        mUserName = mUserNameView.getText().toString();  
        mCurrentPassword = mCurrentPasswordView.getText().toString();
        mNewPassword = mNewPasswordView.getText().toString();  
        mNewConfirm = mNewConfirmView.getText().toString();  
        
        // Every check runs even after one fails, so all bad fields are marked. Each failure
        // overwrites focusView, so it ends on the lowest failing field.
        boolean cancel = false;  
        View focusView = null;  
        
        if (TextUtils.isEmpty(mUserName)) { 
        	mUserNameView.setError(getString(R.string.error_field_required));  
            focusView = mUserNameView;  
            cancel = true;  
        } 
        
        
        if (TextUtils.isEmpty(mCurrentPassword)) {  
            // Check for a valid password, if the user entered one.  
			mCurrentPasswordView
                    .setError(getString(R.string.error_field_required));  
            focusView = mCurrentPasswordView;  
            cancel = true;  
        } 
        
        if (TextUtils.isEmpty(mNewPassword)) {  
            // Check for a valid password, if the user entered one.  
            mNewPasswordView
                    .setError(getString(R.string.error_field_required));  
            focusView = mNewPasswordView;  
            cancel = true;  
        } else if(mNewPassword.equals(mCurrentPassword)) {
        	mNewPasswordView
        	.setError(getString(R.string.error_equal_password));  
        	focusView = mNewPasswordView;  
        	cancel = true;
        }
        
        if (TextUtils.isEmpty(mNewConfirm)) {  
            // The confirmation must be entered and match the new password.  
            mNewConfirmView
                    .setError(getString(R.string.error_field_required));  
            focusView = mNewConfirmView;  
            cancel = true;  
        } else if(!mNewConfirm.equals(mNewPassword)) {
        	mNewConfirmView.setError(getString(R.string.error_unequal_password));  
            focusView = mNewConfirmView;  
            cancel = true;
        }
        
        if (cancel) {  
            // There was an error; don't send the request and focus the last  
            // form field with an error.  
            focusView.requestFocus();  
        } else {  
            // Show a progress spinner and send the password change request.  
            mChangePasswordStatusMessageView.setText(R.string.login_progress_signing_in);  
            // The form is hidden before the request goes out. Every response path calls
            // showProgress(false) to bring it back.
            showProgress(true);  
            startChange(); 
        } 
	}

	protected void startChange(){
    	// The path embeds the current user name, e.g. user "amy" gives BaseURL +
    	// "amy/password/change/".
    	String requestUrl = URL.BaseURL + Macro.CurrentUserName +"/password/change/";
    	
    	JSONObject object = null;
    	
    	try {
			// Both new_password1 and new_password2 carry mNewPassword, which Submit has already
			// required the confirmation to equal.
			object = new JSONObject().put("old_password", mCurrentPassword)
					.put("new_password1", mNewPassword)
					.put("new_password2", mNewPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Volley delivers both listeners on the main thread, so they can touch views directly.
		JsonObjectRequest jsonReq = new JsonObjectRequest(Method.POST,
				requestUrl,object ,
				createReqSuccessListener(), createReqErrorListener());

		jsonReq.setShouldCache(true); // 默认即：true
		HttpManager.getInstance().addToRequestQueue(jsonReq);
    }
    
    /**
     * A reply without an integer errCode or a string errDesc throws. The catch then shows a
     * failure toast and restores the form, and it also covers anything CheckResult throws.
     */
    private Response.Listener<JSONObject> createReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.d("==== lspo ====", "response"  + response); 
					errCode = response.getInt("errCode");
					errDesc = response.getString("errDesc");
					CheckResult();
				} catch (Exception e) {
					Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT)
					.show();
					showProgress(false);
				}
			}
		};
	}

	/**
	 * Network and HTTP failures never reach CheckResult.
	 */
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
		
		// In debug mode a fixed placeholder toast replaces the network error text.
		if(!Macro.DEBUG_MODE)
		{
			Toast.makeText(SettingChangePassword.this, R.string.error_network, Toast.LENGTH_SHORT)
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
		// 10000 is the only success code. Any other code keeps the form open and shows the
		// server's errDesc as is.
		showProgress(false);
		
		 if(errCode == 10000){
			 finish();
		 }
		 else {
			 Toast.makeText(mContext, errDesc, Toast.LENGTH_SHORT)
					.show();
		 }
	}
	
	 /**
	  * Cross-fades the progress view and the form over the system short animation time. Both views
	  * are made visible first so the fade shows, and GONE is applied only when each animation
	  * ends.
	  */
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)  
	 private void showProgress(final boolean show) {  
	     // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow  
	     // for very easy animations. If available, use these APIs to fade-in  
	     // the progress spinner.  
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {  
	         int shortAnimTime = getResources().getInteger(  
	                 android.R.integer.config_shortAnimTime);  
	   
	         mChangePasswordStatusView.setVisibility(View.VISIBLE);  
	         mChangePasswordStatusView.animate().setDuration(shortAnimTime)  
	                 .alpha(show ? 1 : 0)  
	                 .setListener(new AnimatorListenerAdapter() {  
	                     @Override  
	                     public void onAnimationEnd(Animator animation) {  
	                    	 mChangePasswordStatusView.setVisibility(show ? View.VISIBLE  
	                                 : View.GONE);  
	                     }  
	                 });  
	   
	         mChangePasswordFormView.setVisibility(View.VISIBLE);  
	         mChangePasswordFormView.animate().setDuration(shortAnimTime)  
	                 .alpha(show ? 0 : 1)  
	                 .setListener(new AnimatorListenerAdapter() {  
	                     @Override  
	                     public void onAnimationEnd(Animator animation) {  
	                    	 mChangePasswordFormView.setVisibility(show ? View.GONE  
	                                 : View.VISIBLE);  
	                     }  
	                 });  
	     } else {  
	         // The ViewPropertyAnimator APIs are not available, so simply show  
	         // and hide the relevant UI components.  
	    	 mChangePasswordStatusView.setVisibility(show ? View.VISIBLE : View.GONE);  
	    	 mChangePasswordFormView.setVisibility(show ? View.GONE : View.VISIBLE);  
	     }  
	 }  
}
