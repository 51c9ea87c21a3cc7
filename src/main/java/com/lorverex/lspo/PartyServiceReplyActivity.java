/*
 * Shows the current user's reply entries in a refreshable list, filled from the server on refresh
 * and from the local QuestionDB otherwise. A refresh requests the shared questions URL after
 * endTime, keeps only entries of type Macro.QUESTION_REPLY, stores them, and shows them directly
 * only if more than ten arrived; otherwise, or when parsing or the error code fails, loadLocalData
 * fills the list. Worker threads do database and parsing work, and all list changes pass through
 * setAdapterData on the UI thread, which resets the startTime/endTime window.
 */
package com.lorverex.lspo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorverex.lspo.app.adapter.PartyServiceQuestionAdapter;
import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.db.QuestionDB;
import com.lorverex.lspo.entry.BaseEntry;
import com.lorverex.lspo.entry.PartyServiceEntry;
import com.lorverex.lspo.global.Macro;
import com.lorverex.lspo.global.URL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyServiceReplyActivity extends BaseRefreshListNoTitlebarActivity{

	protected int errCode;
	protected String errDesc;
	private Context mContext;

	/**
	 * Set on a worker thread and consumed by the runOnUiThread callback right after.
	 */
	private ArrayList<PartyServiceEntry> localEntries = null;
	private ArrayList<PartyServiceEntry> httpEntries = null;

	protected JSONArray entries = new JSONArray();

	/**
	 * startTime is the answer time of the last listed entry and pages database reads; endTime is
	 * that of the first and bounds the refresh URL. Both remain 0 while the list is empty.
	 */
	private long startTime = 0;
	private long endTime = 0;
	private int dataSize = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so any base-class work inside that call already has it.
		mContext = this;
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}



	@Override
	protected ArrayAdapter<BaseEntry> initAdapter() {
		return new PartyServiceQuestionAdapter(PartyServiceReplyActivity.this, 0, getEntries(),
				HttpManager.getInstance().getImageLoader(), "questionReply");
	};

	/**
	 * Appends in order, then takes endTime from the first list item and startTime from the last.
	 * Example: times 900, 700 appended to an empty list give endTime 900, startTime 700.
	 */
	public void setAdapterData(ArrayList<PartyServiceEntry> localEntries) {
		if (localEntries != null) {
			for (int i = 0; i < localEntries.size(); i++) {
				getEntries().add(localEntries.get(i));
			}
			dataSize = getEntries().size();
			if (dataSize > 0) {
				endTime = ((PartyServiceEntry) getEntries().get(0)).getmAnswerTime();
				startTime = ((PartyServiceEntry) getEntries().get(dataSize - 1)).getmAnswerTime();
			}
		}
	}

	@Override
	protected void loadLocalData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// First load reads the whole stored reply list; later loads ask for entries past
				// startTime.
				if (getEntries().size() == 0) {
					localEntries = QuestionDB
							.queryQuestionList(mContext, Macro.CurrentUserName, Macro.QUESTION_REPLY);
				} else {
					localEntries = QuestionDB.queryOlderQuestionList(
							mContext, startTime, Macro.CurrentUserName, Macro.QUESTION_REPLY);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setAdapterData(localEntries);
						afterResponse();
					}
				});
			}
		}).start();
	}

	@Override
	protected void loadPage(ActionType type) {
		// Non-REFRESH actions never hit the network.
		if(type==ActionType.REFRESH){
			String url = URL.getNewsURL(Macro.CurrentUserName+"/questions", endTime, 0, 0, 0);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
					null, createReqSuccessListener(),
					createReqErrorListener());
			jsonObjectRequest.setShouldCache(true);
			HttpManager.getInstance().addToRequestQueue(jsonObjectRequest);
		}else{
			loadLocalData();
		}

	}

	private Response.Listener<JSONObject> createReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Any missing key throws into the catch; codes other than 10000 are
							// raised as an Exception carrying errDesc.
							errCode = response.getInt("errCode");
							errDesc = response.getString("errDesc");
							entries = response.getJSONArray("data");
							if (errCode != 10000) {
								throw new Exception(errDesc);
							}

							httpEntries = new ArrayList<PartyServiceEntry>();
							for (int i = 0; i < entries.length(); i++) {
								JSONObject entry = entries.getJSONObject(i);
								Log.d("==== lspo ====", entry.toString());
								PartyServiceEntry _entry = new PartyServiceEntry();
								_entry.parse(entry);
								// The response mixes entry types, so only replies are kept for
								// this screen.
								if(_entry.getType()==Macro.QUESTION_REPLY){
									httpEntries.add(_entry);
								}
							}
							// Stored before deciding how to fill the list, so a following
							// loadLocalData can return these entries.
							QuestionDB.saveQuestion(mContext, httpEntries, Macro.CurrentUserName);

							// More than ten fresh replies are shown as received; ten or fewer fall
							// through to the database read.
							if (httpEntries.size() > 10) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setAdapterData(httpEntries);
										afterResponse();
									}
								});
							} else {
								// too few fresh entries: show what is stored locally
								loadLocalData();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// the refresh failed: say so, and show what is stored locally
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showErrorDialog();
								}
							});
							loadLocalData();
						}
					}
				}).start();

			}
		};
	}

	private Response.ErrorListener createReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors show the dialog only; the list is not filled from the database
				// here.
				Log.d("==== lspo ====", "http error");
				showErrorDialog();
			}
		};
	}



}
