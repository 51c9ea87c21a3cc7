/*
 * Holds the question string from JSON; parse rethrows if the key is missing and keeps any earlier
 * value.
 */
package com.lorverex.lspo.entry;

import org.json.JSONObject;

public class PartyPolicyEntry extends BaseEntry {

	private String mQuestion;

	public String getQuestion() {
		return mQuestion;
	}

	public void setQuestion(String question) {
		this.mQuestion = question;
	}

	@Override
	public void parse(JSONObject data) throws Exception {
		try {
			mQuestion = data.getString("question");
		} catch (Exception e) {
			throw e;
		}
	}
}
