/*
 * Lets the user write a question of at most 300 characters, pick a question type from a
 * collapsible list, and post it to the server. A TextWatcher keeps an "n/300" counter up to date,
 * and checkCharCounter enforces the limit at submit time. goSubmit sends question_type and
 * question_content as a JSON POST to BaseURL plus the user name plus "/question/". While the
 * request runs, the submit control is disabled and a progress bar is shown. Success closes the
 * screen, and an HTTP error restores the button so the user can retry.
 */
package com.lorverex.lspo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorverex.lspo.app.adapter.QuestionTypeListAdapter;
import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.global.Macro;
import com.lorverex.lspo.global.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyServiceAskQuestionActivity extends Activity{

	private Context mContext;
	
	private ListView listView;
	private QuestionTypeListAdapter questionTypeAdapter;
	private RelativeLayout expander_cell;
	private ImageView expander_open;
	private ImageView expander_close;
	private EditText editer;
	private FrameLayout submitLayout;
	private ProgressBar progressBar;
	private ImageView submitBtn;
	private TextView editer_counter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_question);
		mContext = this;
		
		expander_open = (ImageView) findViewById(R.id.expander_open);
		expander_close = (ImageView) findViewById(R.id.expander_close);
		
		listView = (ListView) findViewById(R.id.question_type_list);
		questionTypeAdapter = new QuestionTypeListAdapter(this);
		listView.setAdapter(questionTypeAdapter);
		
		expander_cell = (RelativeLayout) findViewById(R.id.expander_cell);
		expander_cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	

				// The list toggles only when exactly one of the two arrow icons is visible. If
				// both are visible or both are gone, a click does nothing.
				if((expander_open.getVisibility() == View.VISIBLE)&&
						(View.GONE == expander_close.getVisibility())){
					expander_open.setVisibility(View.GONE);
					expander_close.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					
				}else if((View.GONE == expander_open.getVisibility())&&
						(expander_close.getVisibility() == View.VISIBLE)){
					expander_open.setVisibility(View.VISIBLE);
					expander_close.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);

				}
			}
		});
		
		editer = (EditText) findViewById(R.id.editer);
		editer_counter = (TextView) findViewById(R.id.editer_counter);
		editer.addTextChangedListener(mTextWatcher);
		submitLayout = (FrameLayout) findViewById(R.id.submitLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		submitBtn = (ImageView) findViewById(R.id.submitBtn);
		ExitApplication.getInstance().addActivity(this);
	}
	
	TextWatcher mTextWatcher =new TextWatcher() {  
		private CharSequence temp;
		private int editStart ;  
		private int editEnd ;  
		@Override  
		public void onTextChanged(CharSequence s, int start, int before, int count) {  
			// The text is kept here because afterTextChanged reads its length. Android calls
			// onTextChanged before afterTextChanged for each edit.
			temp = s;
		}     
		@Override  
		public void beforeTextChanged(CharSequence s, int start, int count,  
		    int after) { 
		}  
		     
		@Override  
		public void afterTextChanged(Editable s) {  
			editStart = editer.getSelectionStart();  
			editEnd = editer.getSelectionEnd();  
			// Example: 301 characters shows "301/300" in red with a toast. At length 0 the color
			// is left as it was, so clearing the field straight from over 300 keeps the counter
			// red.
			editer_counter.setText(temp.length()+"/300");
			
			if(temp.length() > 300){
				Toast.makeText(mContext, "您输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();  
				editer_counter.setTextColor(0xFFFF0000);
			}else if(temp.length() > 0){
				editer_counter.setTextColor(0xFF787878);
			}
		}  
      
	};    
	public boolean checkCharCounter() {
		// Exactly 300 characters passes. The limit is checked again here because the watcher only
		// warns and does not block input.
		if(editer.length() > 300){
			Toast.makeText(mContext, "您输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
   
	}
	
	
	
	public void goBack(View v) {
		finish();
	}
	public void goSubmit(View v) {
		
		if(checkCharCounter()){
			
			// The keyboard is hidden before the empty check, so it closes even when submission is
			// refused.
			InputMethodManager imm =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(editer.getApplicationWindowToken(),
					 InputMethodManager.HIDE_NOT_ALWAYS);
			
			// trim makes a question of only whitespace count as empty.
			if(editer.getText().toString().trim().equals("")){
				Toast.makeText(this, "问题为空, 不能提交！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Disabling the layout and hiding the button stops a second submit while the request
			// is pending. Only the error listener turns them back on, since success closes the
			// activity.
			submitLayout.setClickable(false);
			submitBtn.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			int questionType = questionTypeAdapter.getCheckedType();
			//send to server
			String Url = URL.BaseURL + Macro.CurrentUserName + "/question/";
			JSONObject jsonRequest = null;
			try {
			    jsonRequest = new JSONObject().put("question_type", questionType).put("question_content", editer.getText().toString());
			    Log.d("==== lspo ====", jsonRequest.toString());
			} catch (JSONException e) {
			    e.printStackTrace();
			}
			JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, Url, jsonRequest, createReqSuccessListener(), createReqErrorListener());
			// Not cached, so each submit goes to the server.
			jsonObjRequest.setShouldCache(false);
			HttpManager.getInstance().addToRequestQueue(jsonObjRequest);
		}
    }
	
	private Response.Listener<JSONObject> createReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
		// Finishes on any successful HTTP response without reading the body.
		finish();
            }
        };
    }
	
	 private Response.ErrorListener createReqErrorListener() {
		  return new Response.ErrorListener() {
			  @Override
			  public void onErrorResponse(VolleyError error) {
			  Log.d("==== lspo ====","http error");
				  submitLayout.setClickable(true);
					submitBtn.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
			  }

		  };
	 }
}
