/*
 * Lets the logged-in user change the account email: the form collects the current and new
 * addresses, validates them locally, then POSTs them to the server. Submit either marks and
 * focuses an offending field, or swaps the form for a progress view and calls startChange. The
 * Volley success listener stores errCode and errDesc, and CheckResult finishes the screen on code
 * 10000 or shows errDesc. Failures bring the form back through showProgress(false), except the
 * debug-mode branch of showErrorDialog, which closes the screen.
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
import android.widget.Button;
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

public class SettingChangeEmail extends Activity {

	private Context mContext;
	private EditText mUserNameView;
	private EditText mCurrentMailView;
	private EditText mNewMailView;
	private Button submitBtn;
	protected int errCode;
	protected String errDesc;

	private View mChangeMailStatusView;
	private TextView mChangeMailStatusMessageView;
	private View mChangeMailFormView;

	private String mUserName;
	private String mCurrentMail;
	private String mNewMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_change_email);
		mContext = this;
		mChangeMailFormView = findViewById(R.id.change_mail_form);
		mChangeMailStatusView = findViewById(R.id.change_mail_status);
		mChangeMailStatusMessageView = (TextView) findViewById(R.id.change_mail_status_message);
		
		mUserNameView = (EditText)findViewById(R.id.change_mail_account_name);
		// Prefilled and made unfocusable, so the name check in Submit fails only when
		// CurrentUserName is empty.
		mUserNameView.setText(Macro.CurrentUserName);
		mUserNameView.setFocusable(false);
		mCurrentMailView = (EditText)findViewById(R.id.change_mail_current_mail);
		mNewMailView = (EditText)findViewById(R.id.change_mail_new_mail);

		submitBtn = (Button)findViewById(R.id.change_mail_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Submit(v);
			}
		});
		ExitApplication.getInstance().addActivity(this);

	}

	public void goBack(View view) {
		finish();
	}

	/**
	 * Checks run in field order and each failure overwrites focusView, so the last failing field
	 * gets focus. Example: with both email fields empty, both are marked and the new-email field
	 * is focused.
	 */
	public void Submit(View view) {
		mUserNameView.setError(null);
		mCurrentMailView.setError(null);
		mNewMailView.setError(null);
		mUserName = mUserNameView.getText().toString();
		mCurrentMail = mCurrentMailView.getText().toString();
		mNewMail = mNewMailView.getText().toString();
		boolean cancel = false;
		View focusView = null;
		
		if (TextUtils.isEmpty(mUserName)) {
			mUserNameView.setError(getString(R.string.error_field_required));
			focusView = mUserNameView;
			cancel = true;
		}
		if (TextUtils.isEmpty(mCurrentMail)) {
			mCurrentMailView.setError(getString(R.string.error_field_required));
			focusView = mCurrentMailView;
			cancel = true;
		} else if (!mCurrentMail.contains("@")) {
			mCurrentMailView.setError(getString(R.string.error_invalid_email));
			focusView = mCurrentMailView;
			cancel = true;
		}
		if (TextUtils.isEmpty(mNewMail)) {
			mNewMailView.setError(getString(R.string.error_field_required));
			focusView = mNewMailView;
			cancel = true;
		} else if (!mNewMail.contains("@")) {
			mNewMailView.setError(getString(R.string.error_invalid_email));
			focusView = mNewMailView;
			cancel = true;
		} else if (mNewMail.equals(mCurrentMail)) {
			mNewMailView.setError(getString(R.string.error_equal_email));
			focusView = mNewMailView;
			cancel = true;
		}
		if (cancel) {
			focusView.requestFocus();
		} 
		else {
			mChangeMailStatusMessageView.setText(R.string.login_progress_signing_in);
			showProgress(true);
			startChange();
		}
	}

	protected void startChange() {

		// The path segment is Macro.CurrentUserName, the same value shown in the read-only name
		// field.
		String url = URL.BaseURL +
				Macro.CurrentUserName + "/changeemail/";
		
		JSONObject jsonobj = new JSONObject();
		// A JSONException is only printed; the request is still sent with whatever keys were
		// added.
		try {
			jsonobj.put("userName", mUserName)
			.put("old_email", mCurrentMail)
			.put("new_email", mNewMail);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
				url, jsonobj, createReqSuccessListener(),
				createReqErrorListener());
		jsonObjectRequest.setShouldCache(true);
		HttpManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}
	
	private Response.Listener<JSONObject> createReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				try {
					// A missing errCode or errDesc lands in the catch, which shows a failure toast
					// and restores the form.
					errCode = response.getInt("errCode");
					errDesc = response.getString("errDesc");
					CheckResult();
				} catch (Exception e) {
					Toast.makeText(mContext,"修改失败",Toast.LENGTH_SHORT).show();
					showProgress(false);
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
		// Outside debug mode the form returns for another attempt; in debug mode the screen closes
		// without hiding the progress view.
		if (!Macro.DEBUG_MODE) {
			showProgress(false);
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT)
			.show();
		} else {
			Toast.makeText(mContext, "debug...", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	private void CheckResult(){

		// The form is restored in both outcomes; on any code other than 10000 the user sees
		// errDesc and can resubmit.
		showProgress(false);

		if (errCode == 10000) {
			finish();
		} else {
			Toast.makeText(mContext, errDesc, Toast.LENGTH_SHORT).show();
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

			// Both views are made visible before fading so the outgoing one stays drawn while it
			// fades; each listener applies the final visibility when its animation ends.
			mChangeMailStatusView.setVisibility(View.VISIBLE);
			mChangeMailStatusView.animate().setDuration(shortAnimTime)
			.alpha(show ? 1 : 0)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mChangeMailStatusView.setVisibility(show ? View.VISIBLE
							: View.GONE);
				}
			});

			mChangeMailFormView.setVisibility(View.VISIBLE);
			mChangeMailFormView.animate().setDuration(shortAnimTime)
			.alpha(show ? 0 : 1)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mChangeMailFormView.setVisibility(show ? View.GONE
							: View.VISIBLE);
				}
			});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mChangeMailStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			// Without animation, the status and form views are simply toggled to opposite
			// visibility.
			mChangeMailFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}




}
