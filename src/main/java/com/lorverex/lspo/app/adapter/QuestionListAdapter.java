/*
 * Lists question-and-answer pairs that are built inside the constructor rather than passed in. Ten
 * PartyServiceEntry objects with the same fixed question and answer text are converted by
 * QuestionModel.getQuestionData in "questionReply" mode into maps. getView then reads each map's
 * "question" and "reply" values into a question_list_cell row, whose holder is kept as the view
 * tag.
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

public class QuestionListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<Map<String, Object>> listData;
	private Point mPoint;
	private Context mContext;
	private ListView listView;
	private BaseAdapter mAdapter;
	private BaseAdapter baseAdapter;	
	
	public QuestionListAdapter(Context context,ListView listView){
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
			question.setAnswer("问题的回答在这里");
			
			questionList.add(question);
		}
		
		// The list created above is replaced by whatever getQuestionData returns; getCount treats
		// a null result as zero rows.
		listData =  QuestionModel.getQuestionData("questionReply",questionList);
		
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
		QuestionViewHolder holder = null;
		
		if (convertView == null) {
			holder = new QuestionViewHolder();
			convertView = mInflater.inflate(R.layout.question_list_cell, null);
			holder.questionTextView = (TextView) convertView.findViewById(R.id.textView);
			holder.replyTextView = (TextView) convertView.findViewById(R.id.replyContent);
			convertView.setTag(holder);
		} else {
			holder = (QuestionViewHolder) convertView.getTag();
		}
		
		// Each row's map needs non-null "question" and "reply" values, since toString is called on
		// them directly.
		holder.questionTextView.setText(listData.get(position).get("question").toString());
		holder.replyTextView.setText(listData.get(position).get("reply").toString());
		
		return convertView;
	}
	
	protected class QuestionViewHolder {
		TextView questionTextView;
		TextView replyTextView;
		
	}

}
