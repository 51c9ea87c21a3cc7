/*
 * Shows the current user's own party-member record. It fetches the member list for the user's
 * branch and picks the entry whose name and ID card match the confirmed identity held in Macro.
 * That entry fills a header image and a list of labelled lines. The request goes through the
 * shared Volley queue; the success listener handles server error codes and parsing, and both
 * network and parsing failures end in the same toast.
 */
package com.lorverex.lspo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorverex.lspo.app.util.HttpManager;
import com.lorverex.lspo.entry.MemberInfoEntry;
import com.lorverex.lspo.global.Macro;
import com.lorverex.lspo.global.URL;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 党员信息——个人信息：从本支部党员名单中取出当前用户自己的记录
 */
public class PartyInfoPersonalActivity extends Activity {

	private ImageView headerImg;
	private ListView detailList;

	protected int errCode;
	protected String errDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_info_personal);

		headerImg = (ImageView) findViewById(R.id.party_info_personal_header);
		detailList = (ListView) findViewById(R.id.party_info_personal_detail);
		getPersonalInfo();

		ExitApplication.getInstance().addActivity(this);
	}

	private void getPersonalInfo() {
		// The URL path embeds Macro.CurrentUserName, so this screen needs a logged-in user.
		String requestUrl = URL.BaseURL + Macro.CurrentUserName + "/party/";
		// With a null body and no method given, this JsonObjectRequest constructor issues a GET.
		JsonObjectRequest objRequest = new JsonObjectRequest(requestUrl, null,
				createReqSuccessListener(), createReqErrorListener());
		// Caching is turned off so that each visit fetches the current list instead of a stored
		// response.
		objRequest.setShouldCache(false);
		HttpManager.getInstance().addToRequestQueue(objRequest);
	}

	private Response.Listener<JSONObject> createReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					errCode = response.getInt("errCode");
					errDesc = response.getString("errDesc");
					// Any code other than 10000 shows the server's errDesc text and leaves the
					// screen empty.
					if (errCode != 10000) {
						Toast.makeText(PartyInfoPersonalActivity.this, errDesc, Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray dataArray = response.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						MemberInfoEntry entry = new MemberInfoEntry();
						entry.parse(dataArray.getJSONObject(i));
						// The name must match exactly, while the ID card is compared
						// case-insensitively, e.g. a stored "...x" matches a confirmed "...X". The
						// first matching entry is shown and the loop stops; if no entry matches,
						// nothing is displayed and no message appears.
						if (Macro.ConfirmRealName.equals(entry.getMemberName())
								&& Macro.ConfirmRealIdentity.equalsIgnoreCase(entry.getMemberid_card())) {
							showMemberInfo(entry);
							break;
						}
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
				showErrorDialog();
			}
		};
	}

	protected void showErrorDialog() {
		Toast.makeText(PartyInfoPersonalActivity.this, R.string.error_network, Toast.LENGTH_SHORT).show();
	}

	private void showMemberInfo(MemberInfoEntry entry) {
		// Any sex value other than Macro.MALE, including null, gets the female header.
		if (Macro.MALE.equals(entry.getMemberSex())) {
			headerImg.setImageResource(R.drawable.male_header);
		} else {
			headerImg.setImageResource(R.drawable.female_header);
		}
		// The lines are shown in this fixed order as plain one-line rows through
		// simple_list_item_1, each one a Macro label followed by the value.
		ArrayList<String> lines = new ArrayList<String>();
		lines.add(Macro.MemberInfoname + entry.getMemberName());
		lines.add(Macro.MemberInfosex + entry.getMemberSex());
		lines.add(Macro.MemberInfonation + entry.getMemberNation());
		lines.add(Macro.MemberInfobirthday + entry.getMemberBirthday());
		lines.add(Macro.MemberInfobirthplace + entry.getMemberBirthplace());
		lines.add(Macro.MemberInfoworkTime + entry.getMemberWorktime());
		lines.add(Macro.MemberInfoeducation + entry.getMemberEducation());
		lines.add(Macro.MemberInfoJoinTime + entry.getMemberJoinPartyTime());
		lines.add(Macro.MemberInfotransferTime + entry.getMemberTransferCurrentOrg());
		lines.add(Macro.MemberInfoLivingAddress + entry.getMemberNowLivingAddress());
		// MemberInfoFamilyAddress 本身没有冒号
		lines.add(Macro.MemberInfoFamilyAddress + "：" + entry.getMemberFamilyAddress());
		lines.add(Macro.MemberInfoQQ + entry.getMemberQQNumber());
		lines.add(Macro.MemberInfoWeixin + entry.getMemberWeiXin());
		detailList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, lines));
	}
}
