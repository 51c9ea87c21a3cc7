/*
 * Validates the user name and password form, posts both as JSON through the shared Volley queue,
 * and on success copies the returned profile into the Macro globals and the "user" preferences
 * before it opens PersonalSettingsActivity. attemptLogin checks the fields, shows the spinner and
 * calls Login. The Volley listeners store errCode, errDesc and data in fields and hand off to
 * CheckResult, which hides the spinner again. A network failure or an unparsable response goes to
 * showErrorDialog instead. HttpManager.init must already have run, because Login calls
 * HttpManager.getInstance().
 */
package com.lorverex.lspo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.lorverex.lspo.global.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen with user name and password.
 */
public class LoginActivity extends Activity {

    // UI references.
    private EditText mUserNameView;
    private EditText mPasswordView;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;

    /**
     * Snapshot of the two fields taken in attemptLogin; Login sends these values and CheckResult
     * stores the name, so edits made while a request is pending are not used.
     */
    private String mUserName;
    private String mPassword;
    // network response
    private int errCode;
    private String errDesc;
    /**
     * The "data" object of the last response, or null when the response has none; CheckResult
     * reads it only after errCode equals 10000.
     */
    private JSONObject data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set up the login form.
        mUserNameView = (EditText) findViewById(R.id.user_name);
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's custom login action or IME_NULL (the Enter key) submits the form;
                // returning true marks the event as handled, and any other action falls through to
                // the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        findViewById(R.id.passwd_forget_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, GetBackPassword.class));
            }
        });
        findViewById(R.id.user_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, UserRegister.class));
            }
        });
        // Registers with ExitApplication so that the back key on the main screen also finishes
        // this screen.
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields, etc.), the errors are
     * presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // Reset errors.
        mUserNameView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mUserName = mUserNameView.getText().toString();
        mPassword = mPasswordView.getText().toString();

        // cancel and focusView collect validation errors; the name check runs after the password
        // check, so when both fail the focus goes to the user name field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 6) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid name.
        if (TextUtils.isEmpty(mUserName)) {
            mUserNameView.setError(getString(R.string.error_field_required));
            focusView = mUserNameView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and send the login request.
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            // The spinner is shown before the request is queued; every response path hides it
            // again, either through CheckResult or through showErrorDialog.
            showProgress(true);
            Login();
        }
    }

    protected void Login() {
        // Builds {"username": ..., "password": ...} from the values captured in attemptLogin and
        // queues a POST to URL.LoginURL; the result arrives later on the listeners created below.
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject()
                    .put("username", mUserName)
                    .put("password", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, URL.LoginURL,
                jsObj, createReqSuccessListener(),
                createReqErrorListener());
        HttpManager.getInstance().addToRequestQueue(jsObjRequest);
    }

    private Response.Listener<JSONObject> createReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsObject) {
                try {
                    Log.d("==== lspo ====", "response" + jsObject);
                    // getInt and getString throw when a field is missing or has the wrong type, so
                    // a malformed reply lands in the catch and shows the network error toast
                    // rather than a login error.
                    errCode = jsObject.getInt("errCode");
                    errDesc = jsObject.getString("errDesc");
                    // optJSONObject returns null instead of throwing, so a failed login that has
                    // no data object still reaches CheckResult.
                    data = jsObject.optJSONObject("data");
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
        Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only errCode 10000 counts as success; any other code is shown as a wrong password on the
     * password field. A JSONException from a missing data field propagates to onResponse, which
     * then shows the network error toast.
     */
    private void CheckResult() throws JSONException {
        showProgress(false);
        if (errCode == 10000) {
            boolean is_verified = data.getBoolean("is_verified");
            int is_manager = data.getInt("is_manager");
            Macro.CurrentUserName = mUserName;
            Macro.ConfirmRealName = data.getString("real_name");
            Macro.ConfirmRealIdentity = data.getString("real_idcard");
            Macro.ConfirmRealOrganization = data.getString("real_organization");
            // is_manager: 1 审核中, 2 管理员, 3 被拒绝
            if (is_manager == 2) {
                Macro.Confirm_level = Macro.ConfirmLevelManager;
            } else if (is_verified) {
                Macro.Confirm_level = Macro.ConfirmLevelMember;
            } else {
                Macro.Confirm_level = 0;
            }
            // During_Confirm is true only for is_manager 1; the values 2 and 3 both clear it.
            Macro.During_Confirm = is_manager == 1;

            // These keys are the ones MainActivity reads at startup, so renaming a key means
            // changing it in both places; commit writes synchronously before the next screen
            // starts.
            SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
            sp.edit().putString("userName", Macro.CurrentUserName)
                    .putString("userRealName", Macro.ConfirmRealName)
                    .putString("userIdCard", Macro.ConfirmRealIdentity)
                    .putString("userOrg", Macro.ConfirmRealOrganization)
                    .putInt("userLevel", Macro.Confirm_level)
                    .putBoolean("userConfirming", Macro.During_Confirm).commit();
            Intent intent = new Intent(LoginActivity.this, PersonalSettingsActivity.class);
            startActivity(intent);
            // Finishing removes the login screen from the back stack, so pressing back on the
            // settings screen does not return here.
            LoginActivity.this.finish();
        } else {
            // wrong user name or password
            mPasswordView.setError(getString(R.string.error_incorrect_password));
            mPasswordView.requestFocus();
        }
    }

    public void goBack(View v) {
        LoginActivity.this.finish();
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // The view is made visible first so that a fade-in starts from its current alpha
            // instead of staying hidden; the end listener then sets the final visibility, which is
            // GONE after a fade-out.
            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            // The form fades in the opposite direction to the status view, so once the animations
            // end only one of the two is shown.
            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
