/*
 * Registers a new account from a form with user name, password, repeated password and email.
 * attemptReg checks the fields locally and, if they pass, shows a progress view and calls
 * Register, which posts the values as JSON through the Volley queue from HttpManager. The success
 * listener reads errCode and errDesc and passes them to CheckResult: code 10000 saves the user
 * name and opens PersonalSettingsActivity, and any other code puts errDesc on the user name field.
 * Transport errors and unreadable responses go to showErrorDialog, which in Macro.DEBUG_MODE opens
 * the settings screen as if registration had worked. The form values and response codes are shared
 * between these steps through fields, so attemptReg must fill them before Register runs.
 */
package com.lorverex.lspo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.global.Macro;
import com.lorverex.lspo.version.Const;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A registration screen with user name, password and email.
 */
public class UserRegister extends Activity {

    /**
     * Set to this activity in onCreate and used for the debug-mode Toast in showErrorDialog.
     */
    private Context mContext;
    /**
     * A dummy authentication store containing known user names and passwords.
     */
    private static final String[] DUMMY_CREDENTIALS = new String[] {
            "foo@example.com:hello", "bar@example.com:world"
    };
    /**
     * Keep track of the login task to ensure we can cancel it if requested.
     */
    private UserLoginTask mAuthTask = null;

    // UI references.
    private EditText mUserNameView;
    private EditText mPasswordView;
    private EditText mEmailView;
    private EditText mRePasswordView;
    private View mRegFormView;
    private View mRegStatusView;
    private TextView mRegStatusMessageView;

    /**
     * Snapshot of the form taken by attemptReg; Register sends these and CheckResult and
     * showErrorDialog save mUserName, so editing the fields during a request does not change what
     * gets stored.
     */
    private String mUserName;
    private String mPassword;
    private String mRePassword;
    private String mEmail;
    // network response
    private int errCode;
    /**
     * Written by the success listener just before CheckResult reads them; errDesc becomes the
     * error text on the user name field when errCode is not 10000.
     */
    private String errDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        mContext = this;

        // Set up the register form.
        mUserNameView = (EditText) findViewById(R.id.reg_user_name);
        mPasswordView = (EditText) findViewById(R.id.reg_password);
        mRePasswordView = (EditText) findViewById(R.id.rereg_password);
        mEmailView = (EditText) findViewById(R.id.reg_user_mail);

        // Only the password field submits from the keyboard: the custom register action id or
        // IME_NULL (a hardware Enter key) starts attemptReg, and returning true consumes the event
        // so nothing else handles it.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.register || id == EditorInfo.IME_NULL) {
                    attemptReg();
                    return true;
                }
                return false;
            }
        });

        mRegFormView = findViewById(R.id.reg_form);
        mRegStatusView = findViewById(R.id.reg_status);
        mRegStatusMessageView = (TextView) findViewById(R.id.reg_status_message);

        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptReg();
            }
        });
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * Attempts to register the account specified by the register form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual register attempt is made.
     */
    public void attemptReg() {
        // Reset errors.
        mUserNameView.setError(null);
        mPasswordView.setError(null);
        mRePasswordView.setError(null);
        mEmailView.setError(null);

        // Store values at the time of the register attempt.
        mUserName = mUserNameView.getText().toString();
        mPassword = mPasswordView.getText().toString();
        mRePassword = mRePasswordView.getText().toString();
        mEmail = mEmailView.getText().toString();

        // Every check below runs even after an earlier one fails, so all bad fields show an error
        // at once; focusView is overwritten each time, so focus lands on the last failing field in
        // check order (password, repeat, email, name).
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 6) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(mRePassword)) {
            mRePasswordView.setError(getString(R.string.error_field_required));
            focusView = mRePasswordView;
            cancel = true;
        } else if (mRePassword.length() < 6) {
            mRePasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mRePasswordView;
            cancel = true;
        } else if (!mRePassword.equals(mPassword) ) {
            mRePasswordView.setError("密码不一致");
            focusView = mRePasswordView;
            cancel = true;
        }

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

        // Check for a valid name.
        if (TextUtils.isEmpty(mUserName)){
            mUserNameView.setError(getString(R.string.error_field_required));
            focusView = mUserNameView;
            cancel = true;
        }

        // Example: a four-character password and an empty name both fail, and focus goes to the
        // name field because it is checked last.
        if (cancel) {
            // There was an error; don't attempt register and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and send the register request.
            mRegStatusMessageView.setText(R.string.login_progress_signing_in);
            showProgress(true);
            Register();
        }
    }

    /**
     * Builds the JSON body from the snapshot fields and queues a POST to the register path under
     * Const.USER_BASE_URL; the result arrives later through the two listeners below.
     */
    protected void Register(){
        String url = Const.USER_BASE_URL + "/portal/v1/register/";
        JSONObject jsObj = null;
        try {
            Log.d("==== lspo ====", "parse json ok ");
            jsObj = new JSONObject()
                    .put("username", mUserName)
                    .put("password", mPassword)
                    .put("email", mEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url,
                jsObj, createReqSuccessListener(),
                createReqErrorListener());
        jsObjRequest.setShouldCache(true);
        // The request goes onto the shared queue held by HttpManager, which sends it without
        // blocking the UI thread.
        HttpManager.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * A response missing errCode or errDesc makes getInt or getString throw a JSONException; that,
     * and any exception from CheckResult, is caught and handled as a network failure.
     */
    private Response.Listener<JSONObject> createReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsObject) {
                try {
                    Log.d("==== lspo ====", "response" + jsObject);
                    errCode = jsObject.getInt("errCode");
                    errDesc = jsObject.getString("errDesc");
                    CheckResult();
                }catch (Exception e){
                    showErrorDialog();
                }
            }
        };
    }

    /**
     * Volley reports no connection, timeouts and error HTTP statuses here, and all of them are
     * treated the same way.
     */
    private Response.ErrorListener createReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorDialog();
            }
        };
    }

    /**
     * Outside debug mode, the progress view is hidden again so the form can be edited and
     * resubmitted.
     */
    protected void showErrorDialog(){
        if (!Macro.DEBUG_MODE) {
            showProgress(false);
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
        } else {
            // In debug mode a failed request is treated as success: the user name is set in Macro
            // but, unlike CheckResult, not written to SharedPreferences, and the progress view is
            // left up while this screen finishes.
            Macro.CurrentUserName = mUserName;
            Toast.makeText(mContext, "debug...", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(UserRegister.this, PersonalSettingsActivity.class);
            startActivity(intent);
            UserRegister.this.finish();
        }
    }

    /**
     * The progress view is hidden first so that, on failure, the form and its error are visible
     * again.
     */
    private void CheckResult(){
        showProgress(false);
        // Only errCode 10000 counts as success; any other value leaves the user on this form.
        if (errCode == 10000) {
            Macro.CurrentUserName = mUserName;
            SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            // commit() writes the "userName" entry of the private "user" preferences file
            // synchronously on the current thread; its boolean result is not checked.
            sp.edit().putString("userName", Macro.CurrentUserName).commit();
            Intent intent = new Intent(UserRegister.this, PersonalSettingsActivity.class);
            startActivity(intent);
            // Finishing removes the form from the back stack, so back from the settings screen
            // does not return to registration.
            UserRegister.this.finish();
        } else {
            // error
            mUserNameView.setError(errDesc);
            mUserNameView.requestFocus();
        }
    }
    /**
     * Finishes without starting anything, so the user returns to whichever activity is below this
     * one in the task.
     */
    public void goBack(View v){
        UserRegister.this.finish();
    }
    /**
     * Shows the progress UI and hides the register form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // From API 13 on, the two views cross-fade over the platform's short animation time
            // instead of switching at once.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible before fading so the fade can be seen; each end listener
            // then sets the faded-out view to GONE so it no longer takes layout space. Example:
            // show=true fades the status view to alpha 1 and the form to 0, then sets the form
            // GONE.
            mRegStatusView.setVisibility(View.VISIBLE);
            mRegStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRegStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mRegFormView.setVisibility(View.VISIBLE);
            mRegFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRegFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mRegStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mRegFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Represents an asynchronous login task that checks the dummy credentials.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }

            for (String credential : DUMMY_CREDENTIALS) {
                String[] pieces = credential.split(":");
                if (pieces[0].equals(mEmail)) {
                    // Account exists, return true if the password matches.
                    return pieces[1].equals(mPassword);
                }
            }

            // No matching account; accept.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clears the reference and hides the progress view before acting on the result;
            // success finishes the activity, and failure marks the password field.
            mAuthTask = null;
            showProgress(false);

            if (success) {
                finish();
            } else {
                mPasswordView.setError(getString(R.string.error_incorrect_password));
                mPasswordView.requestFocus();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            showProgress(false);
        }
    }
}
