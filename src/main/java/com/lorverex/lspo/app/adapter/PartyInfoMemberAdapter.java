/*
 * Adapter for a member list that shows a name and a sex-based icon on each row, with a letter
 * heading above the first member of each initial. setMemberList derives one initial per member
 * from the pinyin of the name and keeps these in mLetters, parallel to the member list. getView,
 * getPositionForSection and getSectionForPosition all work from that list, which is what lets
 * SideBar jump to a letter.
 */
package com.lorverex.lspo.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorverex.lspo.R;
import com.lorverex.lspo.app.util.PingYinUtil;
import com.lorverex.lspo.entry.MemberInfoEntry;
import com.lorverex.lspo.global.Macro;

import java.util.ArrayList;
import java.util.List;

/**
 * 党员名单（已按拼音排好序）。每个字母的第一位党员上方显示该字母；
 * 作为SectionIndexer供SideBar使用，section就是拼音首字母的大写（非字母归为'#'）。
 */
public class PartyInfoMemberAdapter extends BaseAdapter implements SectionIndexer {
    private LayoutInflater mInflater;
    private List<MemberInfoEntry> mMemberList;
    // 每位党员的拼音首字母，与mMemberList一一对应
    private List<Character> mLetters = new ArrayList<Character>();

    public PartyInfoMemberAdapter(Context context, List<MemberInfoEntry> memberList) {
        mInflater = LayoutInflater.from(context);
        setMemberList(memberList);
    }

    /**
     * Replacing the list recomputes every initial: "张三" gives pinyin "zhangsan" and the initial
     * 'Z', while an empty name or one that starts with a digit gives '#'. A null list leaves
     * mLetters empty and the count at 0.
     */
    public void setMemberList(List<MemberInfoEntry> memberList) {
        mMemberList = memberList;
        mLetters.clear();
        if (memberList != null) {
            for (MemberInfoEntry member : memberList) {
                String pinyin = PingYinUtil.getPingYin(member.getMemberName());
                char letter = pinyin.length() > 0 ? Character.toUpperCase(pinyin.charAt(0)) : '#';
                mLetters.add(letter >= 'A' && letter <= 'Z' ? letter : '#');
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows empty.
        return mMemberList == null ? 0 : mMemberList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and their child views are cached in a ViewHolder tag, so recycled
        // rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.member_items, null);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.party_member_item_catalog);
            holder.header = (ImageView) convertView.findViewById(R.id.party_member_header);
            holder.name = (TextView) convertView.findViewById(R.id.party_member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MemberInfoEntry member = mMemberList.get(position);
        int section = getSectionForPosition(position);
        // A heading is shown only where this position is the first one with its letter, because
        // indexOf returns the first occurrence; the grouping is correct only when the list is
        // sorted by pinyin.
        if (getPositionForSection(section) == position) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(String.valueOf((char) section));
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.name.setText(member.getMemberName());
        holder.header.setImageResource(Macro.MALE.equals(member.getMemberSex())
                ? R.drawable.male_member : R.drawable.female_member);
        return convertView;
    }

    /**
     * section是字母本身，如'A'；没有以它开头的党员时返回-1。
     */
    @Override
    public int getPositionForSection(int section) {
        // Casting the int back to char turns e.g. 65 into 'A'; indexOf then finds the first member
        // with that initial, or returns -1.
        return mLetters.indexOf((char) section);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the stored char widened to an int, e.g. 'Z' as 90, which getView casts back to a
        // char for display.
        return mLetters.get(position);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    private static class ViewHolder {
        TextView catalog;
        ImageView header;
        TextView name;
    }
}
