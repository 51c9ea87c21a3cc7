/*
 * Lets a user apply to be confirmed as a party manager and tracks that application against the
 * server, keeping the outcome in the static Macro fields and in the "user" SharedPreferences file.
 * onCreate picks one of three starting states from Macro.During_Confirm and Macro.Confirm_level.
 * The pending state immediately polls the user's /info/ endpoint, while the other two wait for
 * Submit, which validates the form and posts it to /party/verify/. Both requests share one success
 * listener, which reads Macro.During_Confirm when the reply arrives to decide whether it is a
 * status poll (CheckConfirmResult) or a submission reply (CheckResult). showProgress swaps the
 * form for the status view while a request is outstanding.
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
import android.util.Log;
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
 * Screen for confirming the user as a party manager.
 */
public class SettingsManagerConfirmActivity extends Activity {

    // UI references.
    private EditText mIdentityView;
    private EditText mUserNameView;
    private EditText mOrganizationView;
    private View mManagerConfirmFormView;
    private View mManagerConfirmStatusView;
    private TextView mManagerConfirmStatusMessageView;

    private Button submitBtn;

    /**
     * Snapshot of the three inputs, taken when a request starts; CheckResult and the debug path of
     * showErrorDialog copy these values, not the live EditText contents, into Macro.
     */
    private String mUserName;
    private String mIdentity;
    private String mOrganization;

    /**
     * Code and text from the last parsed reply; 10000 is the only code that CheckResult and
     * CheckConfirmResult treat as success.
     */
    protected int errCode;
    protected String errDesc;
    /**
     * Set only from a status poll reply, that is while Macro.During_Confirm is true, and read by
     * CheckConfirmResult; until a poll succeeds, is_manager is 0, is_verify is false and the three
     * strings are null.
     */
    protected Boolean is_verify = false;
    protected int is_manager;
    protected String realName;
    protected String realIdCard;
    protected String realOrganization;
    private Context mContext;

    /**
     * Binds the views and chooses the starting state from the static Macro values alone;
     * savedInstanceState is not consulted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_manager_confirm);
        mContext = this;

        // Set up the confirm form.
        mManagerConfirmFormView = findViewById(R.id.manager_confirm_form);
        mManagerConfirmStatusView = findViewById(R.id.manager_confirm_status);
        mManagerConfirmStatusMessageView = (TextView) findViewById(R.id.manager_confirm_status_message);
        mUserNameView = (EditText) findViewById(R.id.manager_confirm_name);
        mIdentityView = (EditText) findViewById(R.id.manager_confirm_identity);
        mOrganizationView = (EditText) findViewById(R.id.manager_confirm_org);
        submitBtn = (Button) findViewById(R.id.manager_confirm_btn);
        // The listener is attached before the branches below call setClickable(false), because
        // setOnClickListener makes a view clickable again; reversing the order would re-enable the
        // button.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Submit(view);
            }
        });

        // A pending application is tested before the stored level, so it takes precedence: the
        // form is locked with the values saved at submission and a status poll starts straight
        // away.
        if(Macro.During_Confirm) {
            submitBtn.setText("等待人工审核");
            submitBtn.setClickable(false);
            mUserNameView.setText(Macro.ConfirmRealName);
            mIdentityView.setText(Macro.ConfirmRealIdentity);
            mOrganizationView.setText(Macro.ConfirmRealOrganization);
            mUserNameView.setFocusable(false);
            mIdentityView.setFocusable(false);
            mOrganizationView.setFocusable(false);
            mUserName = mUserNameView.getText().toString();
            mIdentity = mIdentityView.getText().toString();
            mOrganization = mOrganizationView.getText().toString();
            mManagerConfirmStatusMessageView.setText(R.string.login_progress_signing_in);
            showProgress(true);
            CheckConfirmStatus();
        }else if(Macro.Confirm_level >= Macro.ConfirmLevelManager) {
            submitBtn.setText("已认证");
            submitBtn.setClickable(false);
            mUserNameView.setText(Macro.ConfirmRealName);
            mIdentityView.setText(Macro.ConfirmRealIdentity);
            mOrganizationView.setText(Macro.ConfirmRealOrganization);
            mUserNameView.setFocusable(false);
            mIdentityView.setFocusable(false);
            mOrganizationView.setFocusable(false);
        }else if(Macro.Confirm_level >= Macro.ConfirmLevelMember) {
            mUserNameView.setText(Macro.ConfirmRealName);
            mIdentityView.setText(Macro.ConfirmRealIdentity);
            mUserNameView.setFocusable(false);
            mIdentityView.setFocusable(false);
        }
        ExitApplication.getInstance().addActivity(this);
    }


    public void goBack(View view) {
        finish();
    }


    /**
     * Checks run in the order organization, name, identity, and each failure overwrites focusView,
     * so focus lands on the last failing field in that order; for example, an empty name plus a
     * 17-character identity marks both fields and focuses the identity field. Only when every
     * check passes are the progress view and the request started.
     */
    public void Submit(View view) {

        // Reset errors.
        mIdentityView.setError(null);
        mUserNameView.setError(null);
        mOrganizationView.setError(null);

        // Store values at the time of the confirm attempt.
        mUserName = mUserNameView.getText().toString();
        mIdentity = mIdentityView.getText().toString();
        mOrganization = mOrganizationView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for an organization.
        if (TextUtils.isEmpty(mOrganization)) {
            mOrganizationView.setError(getString(R.string.error_field_required));
            focusView = mOrganizationView;
            cancel = true;
        }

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
            mManagerConfirmStatusMessageView.setText(R.string.login_progress_signing_in);
            showProgress(true);



            startChange();


        }
    }


    /**
     * Sends the snapshot as JSON fields real_name, real_idcard and party_name to URL.BaseURL +
     * Macro.CurrentUserName + "/party/verify/". The request goes onto the shared HttpManager
     * queue, so this method returns before any reply, and the listeners below finish the flow.
     */
    protected void startChange() {
        String requestUrl = URL.BaseURL + Macro.CurrentUserName
                + "/party/verify/";
        JSONObject postData = new JSONObject();
        try {
            postData.put("real_name" , mUserName)
                    .put("real_idcard" , mIdentity)
                    .put("party_name" , mOrganization);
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
     * Fetches the user's /info/ record with a GET. The reply reaches the same success listener,
     * which routes it to CheckConfirmResult because Macro.During_Confirm is still true at that
     * point.
     */
    protected void CheckConfirmStatus() {
        String requestUrl = URL.BaseURL + Macro.CurrentUserName + "/info/";
        JSONObject postData = new JSONObject();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                requestUrl,
                postData,
                createReqSuccessListener(),
                createReqErrorListener());
        jsObjRequest.setShouldCache(true);
        // 将该请求加入全局请求队列
        HttpManager.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * The listener tells the two requests apart only by Macro.During_Confirm at reply time, not by
     * which request was sent. A poll reply must contain a data object with is_verified,
     * is_manager, real_name, real_idcard and real_organization. A missing key or wrong type
     * throws, and the reply then takes the same showErrorDialog path as a network failure.
     */
    private Response.Listener<JSONObject> createReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    errCode = response.getInt("errCode");
                    errDesc = response.getString("errDesc");

                    Log.d("==== lspo ====", "errDesc" + errDesc);
                    if (Macro.During_Confirm) {
                        JSONObject jsondata = response.getJSONObject("data");//获取data原始对象
                        Log.d("==== lspo ====", "is_verified=" + jsondata.getBoolean("is_verified") + "is_manager=" +  jsondata.getInt("is_manager"));
                        is_verify = jsondata.getBoolean("is_verified");
                        is_manager = jsondata.getInt("is_manager");
                        realName = jsondata.getString("real_name");
                        realIdCard = jsondata.getString("real_idcard");
                        realOrganization = jsondata.getString("real_organization");
                        CheckConfirmResult();
                    }else {
                        CheckResult();
                    }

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
                // 提示失败
                showErrorDialog();
            }
        };
    }


    /**
     * Outside debug mode this only hides the progress view and shows the network error toast. In
     * debug mode a failure becomes a success: while an application is pending, it fakes errCode
     * 10000 and runs CheckConfirmResult with whatever poll fields are set; with none set yet,
     * is_manager 0 and is_verify false lead to the branch that blanks the stored name, identity
     * and organization. Otherwise it marks the application pending in Macro as CheckResult does,
     * but writes nothing to SharedPreferences.
     */
    protected void showErrorDialog() {
        if (!Macro.DEBUG_MODE) {
            showProgress(false);
            Toast.makeText(SettingsManagerConfirmActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Macro.During_Confirm){
            errCode = 10000;
            errDesc = "审核通过";
            CheckConfirmResult ();
        }else {
            showProgress(false);
            Toast.makeText(mContext, "debug...", Toast.LENGTH_SHORT).show();
            submitBtn.setText("等待人工审核");
            submitBtn.setClickable(false);
            mUserNameView.setFocusable(false);
            mIdentityView.setFocusable(false);
            mOrganizationView.setFocusable(false);
            Macro.During_Confirm = true;
            Macro.ConfirmRealName = mUserName;
            Macro.ConfirmRealIdentity = mIdentity;
            Macro.ConfirmRealOrganization = mOrganization;
        }
    }




    /**
     * Handles a submission reply. On 10000 the application becomes pending: the form locks, Macro
     * takes the snapshot values, and those values are committed to SharedPreferences along with
     * the unchanged Confirm_level, so reopening this screen starts the status poll. Any other code
     * shows the server's errDesc and leaves the form editable for another attempt.
     */
    private void CheckResult() {
        showProgress(false);
        if (errCode == 10000) {
            submitBtn.setText("等待人工审核");
            submitBtn.setClickable(false);
            mUserNameView.setFocusable(false);
            mIdentityView.setFocusable(false);
            mOrganizationView.setFocusable(false);
            Macro.During_Confirm = true;
            Macro.ConfirmRealName = mUserName;
            Macro.ConfirmRealIdentity = mIdentity;
            Macro.ConfirmRealOrganization = mOrganization;
            SharedPreferences userinfo = getSharedPreferences("user", Context.MODE_PRIVATE);
            userinfo.edit()
                    .putInt("userLevel", Macro.Confirm_level)
                    .putString("userRealName", Macro.ConfirmRealName)
                    .putString("userIdCard", Macro.ConfirmRealIdentity)
                    .putString("userOrg", Macro.ConfirmRealOrganization)
                    .putBoolean("userConfirming", Macro.During_Confirm)
                    .commit();
        } else {
            Toast.makeText(mContext, errDesc, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Maps a status poll reply onto Macro and the form by is_manager. A value of 2 ends the
     * application at manager level, 1 keeps it pending with the server's values, and 3 ends it
     * without manager level and reopens the form. Any other value leaves During_Confirm as it is,
     * setting member level when verified and blanking the stored identity otherwise. Every success
     * case then commits the resulting state; a reply other than 10000 only logs.
     */
    private void CheckConfirmResult() {
        showProgress(false);
        if (errCode == 10000) {
            if(is_manager == 2) {
                Macro.During_Confirm = false;
                Macro.Confirm_level = Macro.ConfirmLevelManager;
                Macro.ConfirmRealName = realName;
                Macro.ConfirmRealIdentity = realIdCard;
                Macro.ConfirmRealOrganization = realOrganization;
                submitBtn.setText("已认证");
            }else if(is_manager == 3){
                Macro.During_Confirm = false;
                // For a verified member, name and identity come from the server and stay locked,
                // only the organization becomes editable, and the button is enabled again so
                // Submit can send a new manager application.
                if(is_verify) {
                    Macro.Confirm_level = Macro.ConfirmLevelMember;
                    Macro.ConfirmRealName = realName;
                    Macro.ConfirmRealIdentity = realIdCard;
                    Macro.ConfirmRealOrganization = realOrganization;
                    submitBtn.setClickable(true);
                    mUserNameView.setText(Macro.ConfirmRealName);
                    mIdentityView.setText(Macro.ConfirmRealIdentity);
                    mOrganizationView.setText(Macro.ConfirmRealOrganization);
                    mUserNameView.setFocusable(false);
                    mIdentityView.setFocusable(false);
                    // setFocusableInTouchMode(true) also makes the view focusable, undoing the
                    // setFocusable(false) applied in onCreate.
                    mOrganizationView.setFocusableInTouchMode(true);
                    submitBtn.setText("去认证");
                } else {
                    mUserNameView.setText(Macro.ConfirmRealName);
                    mIdentityView.setText(Macro.ConfirmRealIdentity);
                    mOrganizationView.setText(Macro.ConfirmRealOrganization);
                    Macro.ConfirmRealName = "";
                    Macro.ConfirmRealIdentity = "";
                    Macro.ConfirmRealOrganization = "";
                    submitBtn.setClickable(true);
                    mUserNameView.setFocusableInTouchMode(true);
                    mIdentityView.setFocusableInTouchMode(true);
                    mOrganizationView.setFocusableInTouchMode(true);
                    submitBtn.setText("去认证");
                }
            }else if(is_manager == 1) {
                Macro.During_Confirm = true;
                Macro.ConfirmRealName = realName;
                Macro.ConfirmRealIdentity = realIdCard;
                Macro.ConfirmRealOrganization = realOrganization;
            }else {
                if(is_verify) {
                    Macro.Confirm_level = Macro.ConfirmLevelMember;
                    Macro.ConfirmRealName = realName;
                    Macro.ConfirmRealIdentity = realIdCard;
                    Macro.ConfirmRealOrganization = realOrganization;
                }else{
                    Macro.ConfirmRealName = "";
                    Macro.ConfirmRealIdentity = "";
                    Macro.ConfirmRealOrganization = "";
                }
            }
            SharedPreferences userinfo = getSharedPreferences("user", Context.MODE_PRIVATE);
            userinfo.edit()
                    .putBoolean("userConfirming", Macro.During_Confirm)
                    .putInt("userLevel", Macro.Confirm_level)
                    .putString("userRealName", Macro.ConfirmRealName)
                    .putString("userIdCard", Macro.ConfirmRealIdentity)
                    .putString("userOrg", Macro.ConfirmRealOrganization)
                    .commit();
            // Read back after commit(), which writes synchronously, only for logging; 0 is what
            // the log shows if the key is absent.
            int  spUserLevel= userinfo.getInt("userLevel", 0);
            Log.d("==== lspo ====", "spUserLevel :" + spUserLevel);
        } else {
            Log.d("==== lspo ====", "获取权限失败");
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

            // Both views are made visible before fading so the fade shows even when a view was
            // GONE; the end listeners then set the final visibility, leaving only one of the two
            // shown.
            mManagerConfirmStatusView.setVisibility(View.VISIBLE);
            mManagerConfirmStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mManagerConfirmStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mManagerConfirmFormView.setVisibility(View.VISIBLE);
            mManagerConfirmFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mManagerConfirmFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mManagerConfirmStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mManagerConfirmFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

}
