/*
 * Lists questions without answers, built inside the constructor. Ten PartyServiceEntry objects
 * with the same fixed question text go through QuestionModel.getQuestionData in "questionOnly"
 * mode. Each resulting map's "question" value is shown in a question_not_reply_list_cell row. The
 * QuestionNotReplyViewHolder is stored as the view tag, so recycled rows skip the view lookup.
 */
package com.lorverex.lspo.app.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorverex.lspo.R;
import com.lorverex.lspo.app.model.QuestionModel;
import com.lorverex.lspo.entry.PartyServiceEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionNotReplyListAdapter extends BaseAdapter{ 
	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
	private Point mPoint;
	private Context mContext;
	private ListView listView;
	private BaseAdapter mAdapter;
	private BaseAdapter baseAdapter;	
	
	public QuestionNotReplyListAdapter(Context context,ListView listView){
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mAdapter = this;
		this.listView = listView;
		mPoint = new Point();
		baseAdapter = this;

		
		listData = new ArrayList<Map<String,Object>>();
		
		PartyServiceEntry question = null;
		ArrayList<PartyServiceEntry> questionList = new ArrayList<PartyServiceEntry>();
		for (int i = 0; i < 10; i++) {
			question = new PartyServiceEntry();
			question.setQuestion("崂山区优惠政策，小微企业中介服务费用可享受区财政给予的补贴多少？");
			
			questionList.add(question);
		}
		
		listData =  QuestionModel.getQuestionData("questionOnly",questionList);
		
	}
	
	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionNotReplyViewHolder holder = null;
		
		if (convertView == null) {
			holder = new QuestionNotReplyViewHolder();
			convertView = mInflater.inflate(R.layout.question_not_reply_list_cell, null);
			// Only the question text is bound for this layout; no time or reply view is looked up.
			holder.questionTextView = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(holder);
		} else {
			holder = (QuestionNotReplyViewHolder) convertView.getTag();
		}
		
		// A map without a "question" value makes toString throw, so every row in this mode needs
		// that key.
		holder.questionTextView.setText(listData.get(position).get("question").toString());
		
		return convertView;
	}

	

}
