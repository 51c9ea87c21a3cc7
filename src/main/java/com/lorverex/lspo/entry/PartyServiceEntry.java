/*
 * Holds one consultation question and its answer, filled from a server JSON object by parse in one
 * pass. Tests also build entries through the setters alone.
 */
package com.lorverex.lspo.entry;

import org.json.JSONObject;

/**
 * 咨询服务：一条问题及其答复。时间以秒计；type 0 未答复（Macro.QUESTION_ONLY），1 已答复
 */
public class PartyServiceEntry extends BaseEntry {

	private int questionId;
	private String question;
	private String answer;
	private long mQuestionTime;
	private long mAnswerTime;
	private int type;

	@Override
	public void parse(JSONObject data) throws Exception {
		// getInt, getString and getLong throw when a key is missing, so a record without id,
		// content, question time or type fails the whole parse.
		questionId = data.getInt("question_id");
		question = data.getString("question_content");
		// 未答复的问题可以没有答复内容和答复时间
		answer = data.optString("answer_content");
		mQuestionTime = data.getLong("question_time");
		// A missing answer time becomes 0, and a missing answer (above) becomes the empty string
		// rather than null.
		mAnswerTime = data.optLong("answer_time");
		type = data.getInt("type");
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public long getmQuestionTime() {
		return mQuestionTime;
	}

	public void setmQuestionTime(long mQuestionTime) {
		this.mQuestionTime = mQuestionTime;
	}

	public long getmAnswerTime() {
		return mAnswerTime;
	}

	public void setmAnswerTime(long mAnswerTime) {
		this.mAnswerTime = mAnswerTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
