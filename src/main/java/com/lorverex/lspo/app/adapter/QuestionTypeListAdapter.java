/*
 * Presents five fixed question categories as a single-choice list in which the first one starts
 * selected. Each row is a map holding a label and a check flag. getView shows one of two check
 * icons based on that flag. Tapping a row sets its flag, clears every other flag through
 * refreshStatus and redraws the list. Callers read the current choice as an index through
 * getCheckedType.
 */
package com.lorverex.lspo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorverex.lspo.R;
import com.lorverex.lspo.global.Macro;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionTypeListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Refers to this adapter, so the click listeners and refreshStatus can call
     * notifyDataSetChanged on it.
     */
    private BaseAdapter baseAdapter;
    /**
     * Each entry maps "question_type" to the label text and "is_checked" to Macro.IS_CHECKED or
     * Macro.NOT_CHECKED. List order is the index that getCheckedType returns.
     */
    private ArrayList<HashMap<String,Object>> questionTypeList=new ArrayList<HashMap<String,Object>>();

    public QuestionTypeListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext=context;
        baseAdapter=this;
        // Only the first category starts checked, so getCheckedType returns 0 before any tap.
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("question_type","企业党建");
        map.put("is_checked",Macro.IS_CHECKED);
        questionTypeList.add(map);

        HashMap<String,Object> map1 = new HashMap<String,Object>();
        map1.put("question_type","技改创新及企业培训");
        map1.put("is_checked",Macro.NOT_CHECKED);
        questionTypeList.add(map1);

        HashMap<String,Object> map2 = new HashMap<String,Object>();
        map2.put("question_type","软件和信息产业");
        map2.put("is_checked",Macro.NOT_CHECKED);
        questionTypeList.add(map2);

        HashMap<String,Object> map3 = new HashMap<String,Object>();
        map3.put("question_type","融资及小企业认证");
        map3.put("is_checked",Macro.NOT_CHECKED);
        questionTypeList.add(map3);

        HashMap<String,Object> map4 = new HashMap<String,Object>();
        map4.put("question_type","专精特新及清洁生产");
        map4.put("is_checked",Macro.NOT_CHECKED);
        questionTypeList.add(map4);
        baseAdapter=this;
    }

    @Override
    public int getCount() {

        return questionTypeList!=null?questionTypeList.size():0;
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
    public View getView(final int position, View convertView, ViewGroup arg2) {
        QuestionTypeViewHolder holder = null;
        // Rows are recycled: the holder built when a cell is first inflated is stored as the
        // view's tag and fetched back when that view is reused.
        if(convertView == null) {
            holder = new QuestionTypeViewHolder();
            convertView = mInflater.inflate(R.layout.question_type_list_cell, null);
            holder.questionType = (TextView)convertView.findViewById(R.id.question_type_name);
            holder.question_type_cell=(RelativeLayout)convertView.findViewById(R.id.question_type_cell);
            holder.check_on=(ImageView)convertView.findViewById(R.id.question_type_check_on);
            holder.check_off=(ImageView)convertView.findViewById(R.id.question_type_check_off);
            convertView.setTag(holder);
        } else {
            holder = (QuestionTypeViewHolder)convertView.getTag();
        }

        holder.questionType.setText((String)questionTypeList.get(position).get("question_type"));
        // The flag decides which of the two icons is visible, so each row shows exactly one of
        // them.
        if (Macro.IS_CHECKED==(Integer)questionTypeList.get(position).get("is_checked")){
            holder.check_on.setVisibility(View.VISIBLE);
            holder.check_off.setVisibility(View.GONE);
        }
        else{
            holder.check_on.setVisibility(View.GONE);
            holder.check_off.setVisibility(View.VISIBLE);
        }
        // Final copies let the anonymous listener reach the icons of this particular row.
        final ImageView check_on=holder.check_on;
        final ImageView check_off=holder.check_off;
        // A new listener is set on every bind, so a recycled cell always acts on its current
        // position. Tapping a row that is already checked only marks it again; a row cannot be
        // unchecked by tapping it.
        holder.question_type_cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_on.setVisibility(View.VISIBLE);
                check_off.setVisibility(View.GONE);
                questionTypeList.get(position).put("is_checked", Macro.IS_CHECKED);
                refreshStatus(position);
            }
        });
        return convertView;
    }

    /**
     * Clears the flag on every row except position, then redraws so all icons match the flags. For
     * example, tapping row 3 while row 0 was checked leaves only row 3 checked.
     */
    public void refreshStatus(int position){
        for (int i=0;i<questionTypeList.size();i++){
            if (position==i)
                continue;
            if (Macro.IS_CHECKED==(Integer)questionTypeList.get(i).get("is_checked")){
                questionTypeList.get(i).put("is_checked", Macro.NOT_CHECKED);
            }
        }
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the index of the first checked row. When no row is checked it returns 0, the same
     * result as the first category being chosen.
     */
    public int getCheckedType(){
        for (int i=0;i<questionTypeList.size();i++){
            if (Macro.IS_CHECKED==(Integer)questionTypeList.get(i).get("is_checked")){
                return i;
            }
        }
        return 0;
    }
}
