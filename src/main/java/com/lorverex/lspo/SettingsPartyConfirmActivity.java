/*
 * Lets a user confirm as a party member by posting a name and identity number to the server, and
 * records success in the static Macro fields and the "user" SharedPreferences file. onCreate shows
 * a locked form when Macro already holds member level or higher. If Macro instead marks an
 * application as pending, onCreate re-sends the stored name and identity at once; otherwise Submit
 * validates the inputs and posts them. A 10000 reply grants member level directly in CheckResult,
 * with no review step, and showProgress hides the form while a request is outstanding.
 */
package com.lorverex.lspo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

/**
 * Screen for confirming the user as a party member.
 */
public class SettingsPartyConfirmActivity extends Activity {

    // UI references.
    private EditText mUserNameView;
    private EditText mIdentityView;
    private View mPartyConfirmFormView;
    private View mPartyConfirmStatusView;
    private TextView mPartyConfirmStatusMessageView;

    private Button submitBtn;

    /**
     * Snapshot sent by startChange and copied into Macro on success; the pending path in onCreate
     * fills it before calling startChange.
     */
    private String mUserName;
    private String mIdentity;

    protected int errCode;
    protected String errDesc;
    private String result_text;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_party_confirm);
        mContext = this;

        // Set up the confirm form.
        mPartyConfirmFormView = findViewById(R.id.party_confirm_form);
        mPartyConfirmStatusView = findViewById(R.id.party_confirm_status);
        mPartyConfirmStatusMessageView = (TextView) findViewById(R.id.party_confirm_status_message);
        mUserNameView = (EditText) findViewById(R.id.party_confirm_name);
        mIdentityView = (EditText) findViewById(R.id.party_confirm_identity);
        submitBtn = (Button) findViewById(R.id.party_confirm_btn);
        // The listener is attached before any setClickable(false) below, since setOnClickListener
        // would make the button clickable again.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Submit(view);
            }
        });

        // Member level is checked before the pending flag, so an already confirmed member never
        // re-sends a request.
        if(Macro.Confirm_level >= Macro.ConfirmLevelMember) {
            submitBtn.setText("已认证");
            submitBtn.setClickable(false);
            mUserNameView.setText(Macro.ConfirmRealName);
            mIdentityView.setText(Macro.ConfirmRealIdentity);
            mUserNameView.setFocusable(false);
            mIdentityView.setFocusable(false);
        } else if(Macro.During_Confirm) {
            submitBtn.setClickable(false);
            mUserNameView.setText(Macro.ConfirmRealName);
            mIdentityView.setText(Macro.ConfirmRealIdentity);
            mUserNameView.setFocusable(false);
            mIdentityView.setFocusable(false);
            mUserName = mUserNameView.getText().toString();
            mIdentity = mIdentityView.getText().toString();
            mPartyConfirmStatusMessageView.setText(R.string.login_progress_signing_in);
            showProgress(true);

            startChange();
        }
        ExitApplication.getInstance().addActivity(this);
    }


    public void goBack(View view) {
        finish();
    }


    /**
     * Identity is checked last, so its error takes focus; for example, an empty name and an empty
     * identity both get errors and focus goes to the identity field. The request starts only when
     * both checks pass.
     */
    public void Submit(View view) {

        // Reset errors.
        mUserNameView.setError(null);
        mIdentityView.setError(null);

        // Store values at the time of the confirm attempt.
        mUserName = mUserNameView.getText().toString();
        mIdentity = mIdentityView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a name and an 18-character identity number.
        if (TextUtils.isEmpty(mUserName)) {
            mUserNameView.setError(getString(R.string.error_field_required));
            focusView = mUserNameView;
            cancel = true;
        }
        if (TextUtils.isEmpty(mIdentity)) {
            mIdentityView.setError(getString(R.string.error_field_required));
            focusView = mIdentityView;
            cancel = true;
        } else if (mIdentity.length() != 18) {
            mIdentityView.setError("无效身份证长度");
            focusView = mIdentityView;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't submit and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the confirm request.
            mPartyConfirmStatusMessageView.setText(R.string.login_progress_signing_in);
            showProgress(true);


            startChange();

        }
    }


    /**
     * Posts real_name and real_idcard to URL.BaseURL + Macro.CurrentUserName + "/member/verify/";
     * the reply is handled asynchronously by the listeners below.
     */
    protected void startChange() {
        String requestUrl = URL.BaseURL + Macro.CurrentUserName
                + "/member/verify/";
        JSONObject postData = new JSONObject();
        try {
            postData.put("real_name", mUserName)
                    .put("real_idcard", mIdentity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                requestUrl,
                postData,
                createReqSuccessListener(),
                createReqErrorListener());
        jsObjRequest.setShouldCache(true);
        // 将该请求加入全局请求队列
        HttpManager.getInstance().addToRequestQueue(jsObjRequest);
    }


    /**
     * Reads only errCode and errDesc. If either key is missing, the reply shows a fixed failure
     * toast and hides the progress view directly instead of going through showErrorDialog.
     */
    private Response.Listener<JSONObject> createReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    errCode = response.getInt("errCode");
                    errDesc = response.getString("errDesc");
                    CheckResult();

                } catch (Exception e) {
                    Toast.makeText(mContext, "认证失败", Toast.LENGTH_SHORT).show();
                    showProgress(false);
                }
            }
        };
    }

    private Response.ErrorListener createReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 提示失败
                showErrorDialog();
            }
        };
    }

    /**
     * Debug mode treats a network failure as a confirmation: member level and the snapshot go into
     * Macro, but nothing is written to SharedPreferences.
     */
    protected void showErrorDialog() {
        if (!Macro.DEBUG_MODE) {
            showProgress(false);
            Toast.makeText(mContext, R.string.error_network, Toast.LENGTH_SHORT).show();
            return;
        } else {
            showProgress(false);
            Toast.makeText(mContext, "debug...", Toast.LENGTH_SHORT).show();
            submitBtn.setText("已认证");
            submitBtn.setClickable(false);
            mUserNameView.setFocusable(false);
            mIdentityView.setFocusable(false);
            Macro.Confirm_level = Macro.ConfirmLevelMember;
            Macro.ConfirmRealName = mUserName;
            Macro.ConfirmRealIdentity = mIdentity;
        }
    }


    /**
     * On 10000, member level is granted at once, the form locks, and level, name and identity are
     * committed to SharedPreferences; During_Confirm and the organization key are left untouched.
     * Any other code shows errDesc and keeps the form editable for correction.
     */
    private void CheckResult() {
        showProgress(false);
        if (errCode == 10000) {
            submitBtn.setText("已认证");
            submitBtn.setClickable(false);
            mUserNameView.setFocusable(false);
            mIdentityView.setFocusable(false);
            Macro.Confirm_level = Macro.ConfirmLevelMember;
            Macro.ConfirmRealName = mUserName;
            Macro.ConfirmRealIdentity = mIdentity;
            SharedPreferences userinfo = getSharedPreferences("user", Context.MODE_PRIVATE);
            userinfo.edit()
                    .putInt("userLevel", Macro.Confirm_level)
                    .putString("userRealName", Macro.ConfirmRealName)
                    .putString("userIdCard", Macro.ConfirmRealIdentity)
                    .commit();
        } else {
            Toast.makeText(mContext, errDesc, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the progress UI and hides the confirm form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views become visible before fading so the fade is seen; the end listeners then
            // leave only one of them shown.
            mPartyConfirmStatusView.setVisibility(View.VISIBLE);
            mPartyConfirmStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mPartyConfirmStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mPartyConfirmFormView.setVisibility(View.VISIBLE);
            mPartyConfirmFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mPartyConfirmFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mPartyConfirmStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mPartyConfirmFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

}
