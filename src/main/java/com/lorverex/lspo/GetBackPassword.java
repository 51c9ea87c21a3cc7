/*
 * A screen that asks the server to send a user's password to their email address.
 * attemptGetPassword checks the typed address and, if it is valid, shows a progress view and calls
 * getPassword. getPassword posts a JSON body with an "email" key to URL.GetBackPasswordURL through
 * HttpManager's Volley queue. On a reply, errCode and errDesc are read and CheckResult shows the
 * outcome. On a network error, showErrorDialog runs instead. Every path hides the progress view
 * again before showing a toast.
 */
package com.lorverex.lspo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.global.Macro;
import com.lorverex.lspo.global.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBackPassword extends Activity {
	private String result_text;
	/**
	 * Filled from the reply's errCode field; 10000 means the mail was sent.
	 */
	protected int errCode;	//请求返回的错误码
	/**
	 * Server text for errCode, shown to the user when the code is not 10000.
	 */
	protected String errDesc;	//错误码含义
	private Context mContext;

	// 记录用户输入的邮箱
	private String mEmail;
	private EditText mEmailView;
    private View mGetPasswordFormView;
    private View mGetPasswordStatusView;
    private TextView mGetPasswordStatusMessageView;

	private UserRegister.UserLoginTask mAuthTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_back_password);
		
		mContext = this;
		
		mEmailView = (EditText) findViewById(R.id.get_password_user_mail);
		mGetPasswordFormView = findViewById(R.id.get_password_form);
        mGetPasswordStatusView = findViewById(R.id.get_password_status);
        mGetPasswordStatusMessageView = (TextView) findViewById(R.id.get_password_status_message);
        
        View getPasswordButton = findViewById(R.id.get_password_button);
        getPasswordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                attemptGetPassword();
			}
		});
        
        ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Validation stops at the first failure: an empty field gives a required-field error, and text
	 * without '@' gives an invalid-email error. Either way focus moves to the field and no request
	 * is sent.
	 */
	public void attemptGetPassword() {
        // Reset errors displayed in the form.
        mEmailView.setError(null);

        // Store the value entered by the user.
        mEmail = mEmailView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(mEmail)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!mEmail.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }
        
        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the request.
            mGetPasswordStatusMessageView.setText(R.string.login_progress_signing_in);
            // The progress view is shown before the request starts; each response path calls
            // showProgress(false) to bring the form back.
            showProgress(true);
            
            getPassword();
        }
    }
	
	protected void getPassword(){
		String url = URL.GetBackPasswordURL;
		
		JSONObject userMail = new JSONObject();
		try {
			userMail.put("email", mEmail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url, userMail, createReqSuccessListener(), createReqErrorListener());
		// Marks the request cacheable in Volley; the reply still goes to the listeners below.
		jr.setShouldCache(true);
		
		HttpManager.getInstance().addToRequestQueue(jr);
	}
	
	private Response.Listener<JSONObject> createReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// If errCode or errDesc is missing or has the wrong type, the getters throw. The
				// catch then hides progress and shows a fixed email error toast instead of calling
				// CheckResult.
				try {
					errCode = response.getInt("errCode");
					errDesc = response.getString("errDesc");

					CheckResult();
				} catch (Exception e) {
			    	Toast.makeText(mContext, "邮箱错误", Toast.LENGTH_SHORT).show();
			        showProgress(false);
				}
			}
		};
	}

	private Response.ErrorListener createReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley calls this for failed requests, for example no connection or an error
				// status.
				showErrorDialog();
			}
		};
	}
	
	protected void showErrorDialog() {
		// Both branches hide the progress view. DEBUG_MODE chooses only which toast text is shown.
		if (!Macro.DEBUG_MODE) {
	        showProgress(false);
			Toast.makeText(GetBackPassword.this, R.string.error_network,
					Toast.LENGTH_SHORT).show();
		} else {
			showProgress(false);
			Toast.makeText(mContext, "debug...", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void CheckResult(){
		showProgress(false);
		
		// Success is exactly errCode 10000. Any other code shows errDesc as sent by the server.
		if (errCode == 10000) {
			Toast.makeText(mContext, "密码已发至邮箱", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, errDesc, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The View argument is ignored; the activity just closes.
	 */
	public void goBack(View v) {
		finish();
	}
	
	/**
     * Shows the progress UI and hides the form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The system's short animation duration is used for both fades so they run in step.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible before fading, so the one fading in can be seen. The one
            // fading out is set to GONE in onAnimationEnd.
            mGetPasswordStatusView.setVisibility(View.VISIBLE);
            mGetPasswordStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                	mGetPasswordStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mGetPasswordFormView.setVisibility(View.VISIBLE);
            mGetPasswordFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                	mGetPasswordFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
        	mGetPasswordStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        	// Without animations, the two views are switched instantly: the status view shows
        	// exactly when the form is hidden.
        	mGetPasswordFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
