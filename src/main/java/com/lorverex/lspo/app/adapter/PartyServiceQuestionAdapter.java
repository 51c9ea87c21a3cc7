/*
 * Shows questions from PartyServiceEntry items, optionally with their answers and dates, in a list
 * whose rows cannot be selected. The contentType given at construction fixes the layout for every
 * row: "questionOnly" uses question_not_reply_list_cell, and any other value uses
 * question_list_cell with reply fields. Recycled rows keep their QuestionViewHolder as the view
 * tag, which works because one adapter never mixes the two layouts.
 */
package com.lorverex.lspo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lorverex.lspo.R;
import com.lorverex.lspo.entry.BaseEntry;
import com.lorverex.lspo.entry.PartyServiceEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PartyServiceQuestionAdapter extends RefreshListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private String  contentType;
    public PartyServiceQuestionAdapter(Context context, int textViewResourceId, List<BaseEntry> objects, ImageLoader imageLoader,String contentType) {
		super(context, textViewResourceId, objects, imageLoader);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.contentType = contentType;
	}
    
    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes all rows non-clickable and non-selectable in
        // the ListView.
        return false;
    }
    

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionViewHolder holder = null; 
		
		if (convertView == null) {
			holder = new QuestionViewHolder();
			// In the question-only layout replyTextView and replyTime stay null, and the binding
			// below never touches them in that mode.
			if (contentType.equals("questionOnly")) {
				convertView = mInflater.inflate(R.layout.question_not_reply_list_cell, null);
				holder.questionTextView = (TextView) convertView.findViewById(R.id.questiontextView);
				holder.questionTime= (TextView) convertView.findViewById(R.id.questionTime);				

			}else {
				convertView = mInflater.inflate(R.layout.question_list_cell, null);
				holder.questionTextView = (TextView) convertView.findViewById(R.id.textView);
				holder.replyTextView = (TextView) convertView.findViewById(R.id.replyContent);
				holder.questionTime= (TextView) convertView.findViewById(R.id.ReplyQuestionTime);				
				holder.replyTime= (TextView) convertView.findViewById(R.id.replyTime);				

			}

			convertView.setTag(holder);
		} else {
			holder = (QuestionViewHolder) convertView.getTag();
		}
		
		PartyServiceEntry serviceEntry = (PartyServiceEntry)this.getItem(position);
		if (contentType.equals("questionOnly")) {
			holder.questionTextView.setText(serviceEntry.getQuestion());
			SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
			// The stored time is in seconds. Multiplying by the long 1000L converts it to
			// milliseconds in long arithmetic, so 1500 becomes 1500000 ms, and the date is
			// formatted as year-month-day in the device's default time zone.
			holder.questionTime.setText(dateFormate.format(new Date(serviceEntry.getmQuestionTime()*1000L)));
		}else {
			holder.questionTextView.setText(serviceEntry.getQuestion());
			holder.replyTextView.setText(serviceEntry.getAnswer());
			SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd");
			holder.questionTime.setText(dateFormate.format(new Date(serviceEntry.getmQuestionTime()*1000L)));
			holder.replyTime.setText(dateFormate.format(new Date(serviceEntry.getmAnswerTime()*1000L)));
		}
		
		return convertView;
	}

	protected class QuestionViewHolder {
		TextView questionTextView;
		TextView replyTextView;
		TextView questionTime;
		TextView replyTime;
	}
}
