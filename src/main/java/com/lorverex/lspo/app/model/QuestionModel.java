/*
 * Converts service entries into the row maps that a list adapter binds: every row gets "question",
 * and a row also gets "reply" from the entry's answer only when type equals "questionReply". Rows
 * follow the input order, and an empty list gives an empty result.
 */
package com.lorverex.lspo.app.model;

import com.lorverex.lspo.entry.PartyServiceEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把问题列表转成列表行数据："question"，"questionReply" 时还有 "reply"
 */
public class QuestionModel {

	public static List<Map<String, Object>> getQuestionData(String type, List<PartyServiceEntry> questionList) {
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		for (PartyServiceEntry entry : questionList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("question", entry.getQuestion());
			if (type.equals("questionReply")) {
				map.put("reply", entry.getAnswer());
			}
			listData.add(map);
		}
		return listData;
	}
}
